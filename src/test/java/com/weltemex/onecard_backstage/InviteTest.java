/*
 * Tests inviting doctors into a consultation's group chat, removing them again, and searching the
 * invite list, all against the ConsultServer that Harness starts for each test. The helpers read a
 * list by building every adapter row anew, so they see what the adapter would show and not what
 * happens to be laid out. In the first test, state carries from screen to screen: the doctors
 * chosen on the invite screen are the ones the group list later shows, and a removal there shrinks
 * it on the next opening.
 */
package com.weltemex.onecard_backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.weltemex.onecard_backstage.ui.activity.ChatActivity;
import com.weltemex.onecard_backstage.ui.activity.GroupListActivity;
import com.weltemex.onecard_backstage.ui.activity.InviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteTest extends Harness {

	/** The doctors' rows: name and labels shown, by the screen's list. */
	static String doctors(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		StringBuilder rows = new StringBuilder();
		// Starting at the header count keeps header views out of the result; a null convertView
		// makes getView build a fresh row each time.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(ChatTest.text(row, R.id.members_name_txt)).append(' ')
					.append(ChatTest.text(row, R.id.lable_txt1));
			// The second label is appended only when visible, so a one-label row reads "name
			// dept;" and a two-label row reads "name dept,label;".
			if (row.findViewById(R.id.lable_txt2).getVisibility() == View.VISIBLE) {
				rows.append(',').append(ChatTest.text(row, R.id.lable_txt2));
			}
			rows.append(';');
		}
		return rows.toString();
	}

	/**
	 * Every row whose name matches gets its select button clicked, and the assertion requires a
	 * click listener. The row is built and thrown away, so a later confirm sees the choice only if
	 * the click is recorded outside that view.
	 */
	static void select(Activity screen, int listId, String name) {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (ChatTest.text(row, R.id.members_name_txt).equals(name)) {
				assertTrue(row.findViewById(R.id.select_btn).performClick());
			}
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Draining after setup lets the screen's first requests be answered, so the lists are
		// filled before anything is read.
		drain();
		return activity;
	}

	@Test
	public void invitedDoctorsJoinAndCanBeRemoved() {
		ChatActivity chat = ChatTest.openChat("W002").get();
		click(chat, R.id.add_btn);
		click(chat, R.id.add_chat_layout);
		// The invite screen is started with the consultation's woid, which decides whose doctors
		// it lists.
		Intent inviteIntent = next(chat);
		assertEquals("W002", inviteIntent.getStringExtra("woid"));
		InviteActivity invite = open(InviteActivity.class, inviteIntent);
		assertEquals("李娜 儿科;王芳 内分泌科,糖尿病;陈静 中医科,针灸;", doctors(invite, R.id.all_member_lst));
		ListView members = (ListView) invite.findViewById(R.id.all_member_lst);
		// The first row, which has one label, is passed back as convertView for the second row,
		// which has two. The second label must turn visible again, so the adapter has to reset
		// visibility when it reuses a row.
		View recycled = members.getAdapter().getView(members.getHeaderViewsCount(), null, members);
		members.getAdapter().getView(members.getHeaderViewsCount() + 1, recycled, members);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.lable_txt2).getVisibility());
		assertEquals("糖尿病", ChatTest.text(recycled, R.id.lable_txt2));
		// Confirming with nothing selected only gives a toast; the screen stays open.
		click(invite, R.id.right_txt);
		assertEquals("你还未邀请医师", toast());
		select(invite, R.id.all_member_lst, "李娜");
		select(invite, R.id.all_member_lst, "陈静");
		click(invite, R.id.right_txt);
		// The invite is answered asynchronously, so the test waits for the screen to finish before
		// reading the success toast.
		waitFor(invite::isFinishing);
		assertEquals("邀请成功", toast());

		chat.clickRightBtn();
		GroupListActivity group = open(GroupListActivity.class, next(chat));
		// Only the two doctors selected above are in the group now.
		assertEquals("李娜 儿科;陈静 中医科,针灸;", doctors(group, R.id.all_people));
		click(group, R.id.right_txt);
		assertEquals("你还未选择要清除的医师", toast());
		select(group, R.id.all_people, "陈静");
		click(group, R.id.right_txt);
		waitFor(group::isFinishing);
		assertEquals("清除会话成功", toast());

		chat.clickRightBtn();
		// A fresh group list after the removal shows that the server dropped that doctor.
		GroupListActivity again = open(GroupListActivity.class, next(chat));
		assertEquals("李娜 儿科;", doctors(again, R.id.all_people));
		click(again, R.id.invite_btn);
		// The invite button reopens the invite screen for the same consultation and closes the
		// group list.
		assertEquals("W002", next(again).getStringExtra("woid"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void consultationWithoutInvitedDoctorsShowsNoGroup() {
		// Logging in first stores the doctor's preferences that the group list request relies on.
		login("zhangwei", "123456");
		GroupListActivity group = open(GroupListActivity.class, new Intent().putExtra("woid", "W002"));
		assertTrue(group.findViewById(R.id.no_group_layout).isShown());
	}

	@Test
	public void inviteSearchByInitialsAndPinyin() {
		login("zhangwei", "123456");
		InviteActivity invite = open(InviteActivity.class, new Intent().putExtra("woid", "W001"));
		// For W001 only two of the three doctors are offered, so the list depends on the
		// consultation.
		assertEquals("王芳 内分泌科,糖尿病;陈静 中医科,针灸;", doctors(invite, R.id.all_member_lst));
		// "wf" matches by pinyin initials and "chen" by full pinyin; "xyz" matches nothing and
		// shows the no-result view.
		type(invite, R.id.search_edt, "wf");
		assertEquals("王芳 内分泌科,糖尿病;", doctors(invite, R.id.all_member_lst));
		type(invite, R.id.search_edt, "chen");
		assertEquals("陈静 中医科,针灸;", doctors(invite, R.id.all_member_lst));
		assertFalse(invite.findViewById(R.id.no_search_result).isShown());
		type(invite, R.id.search_edt, "xyz");
		assertEquals("", doctors(invite, R.id.all_member_lst));
		assertTrue(invite.findViewById(R.id.no_search_result).isShown());
		type(invite, R.id.search_edt, "");
		// Clearing the search restores both rows; split drops the trailing empty string, so "a;b;"
		// counts as 2.
		assertEquals(2, doctors(invite, R.id.all_member_lst).split(";").length);
	}
}
