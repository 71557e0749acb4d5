package com.weltemex.onecard_backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.onecard_backstage.bean.MembersInfo;
import com.weltemex.onecard_backstage.ui.activity.ChatActivity;
import com.weltemex.onecard_backstage.ui.activity.MainActivity;
import com.weltemex.onecard_backstage.ui.activity.PhotoActivity;
import com.weltemex.onecard_backstage.ui.adapter.ChatMsgAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Harness {

	/**
	 * The phone's media store, as the gallery and the camera use it: a picked picture's Uri answers
	 * with the file's path in the DATA column, and a file that the camera is to write is scanned in.
	 */
	public static class Media extends ContentProvider {
		static String picked;
		static String scanned;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs in as zhangwei and opens that consultation's row of the recent list, once its history has loaded. */
	static ActivityController<ChatActivity> openChat(String woid) {
		MainActivity main = login("zhangwei", "123456");
		ListView list = (ListView) main.findViewById(R.id.all_contact);
		int row = list.getHeaderViewsCount();
		while (!((MembersInfo) list.getItemAtPosition(row)).getWoid().equals(woid)) {
			row++;
		}
		list.performItemClick(null, row, 0);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next(main)).setup();
		waitFor(() -> messages(chat.get()).getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return chat;
	}

	static ListView messages(Activity chat) {
		return (ListView) chat.findViewById(R.id.all_message);
	}

	static View bubble(Activity chat, int position) {
		ListView list = messages(chat);
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static File picture(String name, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		if (size > 0) {
			RandomAccessFile grown = new RandomAccessFile(file, "rw");
			grown.setLength(size);
			grown.close();
		}
		return file;
	}

	/** Picks the file from the gallery through the chat's 图片 panel. */
	static void pick(ChatActivity chat, File file) {
		Media.picked = file == null ? null : file.getPath();
		click(chat, R.id.add_btn);
		click(chat, R.id.add_pic_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_from_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
	}

	@Test
	public void historyShowsEachSideAndTheMainDoctorsControls() {
		ChatActivity chat = openChat("W001").get();
		ListView list = messages(chat);
		assertEquals(5, list.getCount());
		int[] outgoing = { 1, 0, 1, 1, 1 };
		for (int i = 0; i < outgoing.length; i++) {
			assertEquals(outgoing[i], list.getAdapter().getItemViewType(i));
		}
		View doctor = bubble(chat, 1);
		assertEquals("请问您的血压是多少？", text(doctor, R.id.message_txt));
		assertEquals(ChatMsgAdapter.getFormatedDateTime(1700000060000L), text(doctor, R.id.date));
		assertTrue(chat.findViewById(R.id.right_btn).isShown());
		assertFalse(chat.findViewById(R.id.add_layout).isShown());
		click(chat, R.id.add_btn);
		assertTrue(chat.findViewById(R.id.add_chat_layout).isShown());
		assertTrue(chat.findViewById(R.id.prescribe_layout).isShown());
		click(chat, R.id.add_btn);
		assertFalse(chat.findViewById(R.id.add_layout).isShown());
	}

	@Test
	public void sendingTextAddsTheOutgoingBubbleOnce() {
		ChatActivity chat = openChat("W001").get();
		click(chat, R.id.send_btn);
		assertEquals("发送的消息内容不能为空", toast());
		type(chat, R.id.message_edt, "每天量两次血压");
		click(chat, R.id.send_btn);
		click(chat, R.id.send_btn);
		drain();
		assertEquals(6, messages(chat).getCount());
		assertEquals(0, messages(chat).getAdapter().getItemViewType(5));
		assertEquals("每天量两次血压", text(bubble(chat, 5), R.id.message_txt));
		assertEquals("", text(chat.findViewById(android.R.id.content), R.id.message_edt));
		type(chat, R.id.message_edt, "少吃盐");
		click(chat, R.id.send_btn);
		type(chat, R.id.message_edt, "多运动");
		drain();
		assertEquals("少吃盐", text(bubble(chat, 6), R.id.message_txt));
		assertEquals("多运动", text(chat.findViewById(android.R.id.content), R.id.message_edt));

		ChatActivity reloaded = openChat("W001").get();
		assertEquals(7, messages(reloaded).getCount());
		assertEquals("每天量两次血压", text(bubble(reloaded, 5), R.id.message_txt));
	}

	@Test
	public void galleryPictureReachesTheServerAndOpensInPhotoActivity() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ChatActivity chat = openChat("W001").get();
		pick(chat, picture("picked.png", 0));
		assertEquals(6, messages(chat).getCount());
		assertEquals("正在发送", text(bubble(chat, 5), R.id.send_fail));
		drain();
		assertEquals(View.GONE, bubble(chat, 5).findViewById(R.id.send_fail).getVisibility());

		ChatActivity reloaded = openChat("W001").get();
		ListView list = messages(reloaded);
		waitFor(() -> {
			View row = list.getChildAt(5 - list.getFirstVisiblePosition());
			CharSequence shown = row == null ? null : ((TextView) row.findViewById(R.id.message_txt)).getText();
			return shown instanceof Spanned && ((Spanned) shown).getSpans(0, 1, ImageSpan.class).length == 1;
		});
		View content = list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.message_txt);
		assertTrue(content.performClick());
		Intent photo = next(reloaded);
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getStringExtra("url").startsWith(server.url() + "/jkb/files/"));

		// A row bound to the picture is recycled for a text before the picture arrives.
		View recycled = list.getAdapter().getView(5, null, list);
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			LockSupport.parkNanos(10000000);
		}
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		list.getAdapter().getView(1, recycled, list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请问您的血压是多少？", text(recycled, R.id.message_txt));
	}

	@Test
	public void tooLargeOrPathlessPictureIsRefused() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ChatActivity chat = openChat("W001").get();
		pick(chat, picture("large.png", 4 * 1024 * 1024));
		assertEquals("上传的文件太大,重新上传", toast());
		pick(chat, null);
		drain();
		assertEquals(5, messages(chat).getCount());
	}

	@Test
	public void failedPictureIsSentAgainOnTap() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ChatActivity chat = openChat("W001").get();
		System.setProperty("api.server", "http://127.0.0.1:1");
		pick(chat, picture("picked.png", 0));
		drain();
		TextView failed = (TextView) bubble(chat, 5).findViewById(R.id.send_fail);
		assertEquals("发送失败，重新发送", failed.getText().toString());
		System.setProperty("api.server", server.url());
		assertTrue(failed.performClick());
		drain();
		assertEquals(View.GONE, bubble(chat, 5).findViewById(R.id.send_fail).getVisibility());
		assertEquals(6, messages(openChat("W001").get()).getCount());
	}

	@Test
	public void photoActivityShowsTheUrlItWasGiven() throws Exception {
		String url = Uri.fromFile(picture("photo.png", 0)).toString();
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		ImageView image = (ImageView) photo.findViewById(R.id.photo);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(40, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void leavingTheChatGoesOffline() {
		ActivityController<ChatActivity> chat = openChat("W001");
		assertTrue(server.leftChats.isEmpty());
		chat.pause().stop();
		drain();
		assertEquals("W001", server.leftChats.get(0));
	}

	@Test
	public void recreatedChatKeepsItsMessagesAndTakesTheCameraPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ActivityController<ChatActivity> controller = openChat("W001");
		click(controller.get(), R.id.add_btn);
		click(controller.get(), R.id.add_pic_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertTrue(Media.scanned.contains("/physicalPhoto/"));

		controller.recreate();
		ChatActivity chat = controller.get();
		assertEquals(5, messages(chat).getCount());
		assertEquals("请问您的血压是多少？", text(bubble(chat, 1), R.id.message_txt));
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(Media.scanned));
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(6, messages(chat).getCount());
		drain();
		assertEquals(6, messages(openChat("W001").get()).getCount());
	}
}
