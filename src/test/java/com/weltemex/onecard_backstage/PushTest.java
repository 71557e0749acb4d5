/*
 * Tests push delivery: the client id sent after login, and chat messages pushed as broadcasts to
 * the app's receiver. The tests set the process importance to decide the case. In the foreground,
 * a message for the logged-in doctor joins the open chat of its consultation; in the background it
 * is posted as a notification instead.
 */
package com.weltemex.onecard_backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.weltemex.onecard_backstage.ui.MyPushMessageReceiver;
import com.weltemex.onecard_backstage.ui.activity.ChatActivity;
import com.weltemex.onecard_backstage.ui.activity.LoginActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends Harness {

	/** The phone's part: whether the app's process is in the foreground. */
	static void processImportance(int importance) {
		// One process entry is registered for the app's package and pid, and the receiver reads it
		// back from ActivityManager.
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** The push service's part: a pushed chat message for that doctor and consultation. */
	static void push(String toId, String woid, String content) throws Exception {
		// toId chooses the doctor the message is for and woid chooses the consultation, while the
		// other fields are fixed sample values.
		JSONObject message = new JSONObject().put("content", content).put("createTimeLong", "1700000300000")
				.put("direction", "Y").put("fromId", "U01").put("fromName", "张三").put("id", "9001")
				.put("imageDoctor", "").put("isMain", "no").put("readFlg", "0").put("toId", toId)
				.put("toName", "张伟").put("msgType", "0").put("woid", woid);
		// The broadcast carries action 10001 and the JSON payload as UTF-8 bytes under
		// "chartMessage"; drain lets the receiver's follow-up work finish.
		Intent intent = new Intent(PushManager.ACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("action", 10001).putExtra("taskid", "T1").putExtra("messageid", "M1")
				.putExtra("payload", new JSONObject().put("chartMessage", message).toString().getBytes("UTF-8"));
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		drain();
	}

	@Test
	public void clientIdReachesTheServer() {
		login("zhangwei", "123456");
		drain();
		// Login registers exactly one client id, 32 characters long.
		assertEquals(1, server.clientIds.size());
		assertEquals(32, server.clientIds.get(0).length());
	}

	@Test
	public void pushedMessageJoinsTheOpenChatOfItsConsultation() throws Exception {
		processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		ChatActivity other = ChatTest.openChat("W002").get();
		ChatActivity chat = ChatTest.openChat("W001").get();
		// A message for operator 1002 is ignored and the chat stays at 5; only the one for 1001 is
		// added.
		push("1002", "W001", "给别的医生的消息");
		assertEquals(5, ChatTest.messages(chat).getCount());
		push("1001", "W001", "今天血压140/90");
		assertEquals(6, ChatTest.messages(chat).getCount());
		assertEquals("今天血压140/90", ChatTest.text(ChatTest.bubble(chat, 5), R.id.message_txt));
		// The added message has view type 1, the incoming kind, unlike the doctor's own messages.
		assertEquals(1, ChatTest.messages(chat).getAdapter().getItemViewType(5));
		// The other consultation's chat is left at its 2 messages.
		assertEquals(2, ChatTest.messages(other).getCount());
	}

	@Test
	public void pushedMessageInTheBackgroundIsNotified() throws Exception {
		ChatActivity chat = ChatTest.openChat("W001").get();
		// The importance is set after opening the chat, so the push arrives while the process
		// counts as in the background.
		processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		push("1001", "W001", "今天血压140/90");
		// In the background the open chat does not grow; notification 0 is posted and its intent
		// leads to LoginActivity.
		assertEquals(5, ChatTest.messages(chat).getCount());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("新消息提醒", notification.tickerText.toString());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// MyPushMessageReceiver.ehList, cleared in Harness before each test, is still empty.
		assertTrue(MyPushMessageReceiver.ehList.isEmpty());
	}
}
