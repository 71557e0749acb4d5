/*
 * Tests MainActivity's list of the logged-in doctor's consultations: order, unread badges, the
 * empty and refused cases, search, pull-to-refresh and the back press. Each test logs in through
 * Harness.login and then reads the rows from the list's adapter. The search tests rely on the
 * filter staying in place across a refresh and being cleared by the clean icon.
 */
package com.weltemex.onecard_backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.onecard_backstage.bean.MembersInfo;
import com.weltemex.onecard_backstage.ui.activity.ChatActivity;
import com.weltemex.onecard_backstage.ui.activity.MainActivity;
import com.weltemex.onecard_backstage.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentListTest extends Harness {

	/** The rows' texts: name, badge (or - when hidden) and last message. */
	static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		// The list's adapter counts header and footer views too, so both ends are skipped. A
		// hidden badge is written as "-".
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView badge = (TextView) row.findViewById(R.id.hint_txt);
			rows.append(((TextView) row.findViewById(R.id.contact_name)).getText()).append(' ')
					.append(badge.getVisibility() == View.VISIBLE ? badge.getText() : "-").append(' ')
					.append(((TextView) row.findViewById(R.id.message_txt)).getText()).append(';');
		}
		return rows.toString();
	}

	@Test
	public void listShowsTheDoctorsConsultationsNewestFirst() {
		MainActivity main = login("zhangwei", "123456");
		ListView list = (ListView) main.findViewById(R.id.all_contact);
		// Rows are newest first, and the badge shows the unread count; a row with no unread
		// messages has its badge hidden.
		assertEquals("赵小红 - 指标正常，继续服药;张三 2 需要吃药吗？;孙明 1 孩子发烧两天了;", rows(list));
		// Position header+1 is the second row, whose consultation must be W001.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent chat = next(main);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("W001", ((MembersInfo) chat.getSerializableExtra("membersInfo")).getWoid());
	}

	@Test
	public void doctorWithoutConsultationsSeesNoData() {
		// This account has no consultations, so the no-data view appears once the list loads.
		MainActivity main = login("liuyang", "123456");
		TextView noData = (TextView) main.findViewById(R.id.no_data);
		waitFor(() -> noData.isShown());
		assertEquals("暂无相关内容", noData.getText().toString());
	}

	@Test
	public void refusedListShowsTheServersWordsAndNoData() {
		MainActivity main = login("zhangwei", "123456");
		// A doctor name the server does not know makes the refresh fail; the server's message is
		// shown as a toast, and the list falls back to no data.
		PreferenceUtils.setString(main, "doctorName", "无此医生");
		main.OnRefresh();
		TextView noData = (TextView) main.findViewById(R.id.no_data);
		waitFor(() -> noData.isShown());
		assertEquals("暂无相关内容", noData.getText().toString());
		assertEquals("医生不存在", toast());
	}

	@Test
	public void searchNarrowsByInitialsAndPinyinAndClears() {
		MainActivity main = login("zhangwei", "123456");
		ListView list = (ListView) main.findViewById(R.id.all_contact);
		// "zs" matches by pinyin initials, "zhao" by full pinyin and "孙" by the name itself.
		type(main, R.id.search_edt, "zs");
		assertEquals("张三 2 需要吃药吗？;", rows(list));
		// A refresh keeps the active filter, so the same single row remains.
		main.OnRefresh();
		drain();
		assertEquals("张三 2 需要吃药吗？;", rows(list));
		assertTrue(main.findViewById(R.id.clean_icon).isShown());
		type(main, R.id.search_edt, "zhao");
		assertEquals("赵小红 - 指标正常，继续服药;", rows(list));
		type(main, R.id.search_edt, "孙");
		// The first row after the headers is the one match left, and the chat opens with its name
		// as the title.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next(main)).setup().get();
		assertEquals("孙明", ((TextView) chat.findViewById(R.id.title_txt)).getText().toString());
		assertFalse(chat.findViewById(R.id.right_btn).isShown());
		// The clean icon empties the search field and brings back all 3 rows.
		click(main, R.id.clean_icon);
		assertEquals(3, rows(list).split(";").length);
		assertEquals("", ((TextView) main.findViewById(R.id.search_edt)).getText().toString());
	}

	@Test
	public void pullDownRefreshesTheList() {
		MainActivity main = login("zhangwei", "123456");
		ListView list = (ListView) main.findViewById(R.id.all_contact);
		TextView tips = (TextView) main.findViewById(R.id.pull_to_refresh_text);
		long time = SystemClock.uptimeMillis();
		// Dragging down 350 px from the top arms the header, and lifting starts the refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
		assertEquals("松开刷新", tips.getText().toString());
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, 500, 0));
		assertEquals("正在刷新…", tips.getText().toString());
		// A tap on a row while the list reloads.
		View second = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_DOWN, 100, second.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 350, MotionEvent.ACTION_UP, 100, second.getTop() + 5, 0));
		// Once the reload ends, the header text resets and its negative top padding hides it
		// again. The tap during the reload leaves the 3 rows intact.
		waitFor(() -> tips.getText().toString().equals("下拉刷新"));
		assertTrue(main.findViewById(R.id.pull_to_refresh_header).getPaddingTop() < 0);
		assertEquals(3, rows(list).split(";").length);
	}

	@Test
	public void firstBackPressAsksForASecond() {
		MainActivity main = login("zhangwei", "123456");
		// A single back press only warns with a toast.
		main.onBackPressed();
		assertEquals("再按一次返回键关闭程序", toast());
	}
}
