/*
 * Tests writing a prescription from a chat: PrescribeActivity is started for a result, builds a
 * drug list, and sends it to ConsultServer, which stores it by productId. The chat then receives
 * that result and posts a notice message. A second test walks the form's checks in the order the
 * screen applies them and confirms that nothing reaches the server.
 */
package com.weltemex.onecard_backstage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.onecard_backstage.ui.activity.ChatActivity;
import com.weltemex.onecard_backstage.ui.activity.PrescribeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrescribeTest extends Harness {

	static void addDrug(PrescribeActivity prescribe, String name, String weight) {
		type(prescribe, R.id.drug_name_edt, name);
		type(prescribe, R.id.drug_weight_edt, weight);
		click(prescribe, R.id.add_btn);
	}

	/**
	 * Every adapter position is read, and each row's drug text is joined with ';'.
	 */
	static String drugs(PrescribeActivity prescribe) {
		ListView list = (ListView) prescribe.findViewById(R.id.prescription_lst);
		StringBuilder drugs = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			drugs.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.drug_content_txt))
					.getText()).append(';');
		}
		return drugs.toString();
	}

	@Test
	public void prescriptionIsStoredAndAnnouncedInTheChat() throws Exception {
		ChatActivity chat = ChatTest.openChat("W001").get();
		click(chat, R.id.add_btn);
		click(chat, R.id.prescribe_layout);
		// The chat asks for a result with request code 101 and passes the patient's userId, which
		// the stored prescription must carry.
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(101, request.requestCode);
		assertEquals("U01", request.intent.getStringExtra("userId"));
		PrescribeActivity prescribe = Robolectric.buildActivity(PrescribeActivity.class, request.intent).setup().get();

		// An empty weight is rejected before anything is added.
		addDrug(prescribe, "当归", "");
		assertEquals("药品名或重量不能为空", toast());
		addDrug(prescribe, "当归", "10");
		addDrug(prescribe, "川芎", "6");
		addDrug(prescribe, "白芍", "9");
		// After a successful add, the name field is cleared for the next drug.
		assertEquals("", ((TextView) prescribe.findViewById(R.id.drug_name_edt)).getText().toString());
		ListView list = (ListView) prescribe.findViewById(R.id.prescription_lst);
		// populateItems lays out child views, so getChildAt(1) is the second drug's row. Deleting
		// it leaves the first and third drugs, shown with a "g" after the weight.
		shadowOf(list).populateItems();
		assertTrue(list.getChildAt(1).findViewById(R.id.delete_btn).performClick());
		assertEquals("当归 10g;白芍 9g;", drugs(prescribe));
		type(prescribe, R.id.prescription_edt, "降压方");
		type(prescribe, R.id.advice_edt, "早晚各一次");
		type(prescribe, R.id.prescription_count_edt, "7");
		click(prescribe, R.id.confirm_btn);
		waitFor(prescribe::isFinishing);
		assertEquals("开药方成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(prescribe).getResultCode());
		// The productId from the activity's result is the key under which the server stored the
		// prescription.
		String productId = shadowOf(prescribe).getResultIntent().getStringExtra("productId");
		JSONObject stored = server.prescriptions.get(productId);
		assertEquals("U01", stored.getString("userId"));
		assertEquals("降压方", stored.getString("title"));
		// The stored drugs keep their list order, and their weights are the typed strings without
		// the "g".
		assertEquals("[{\"name\":\"当归\",\"weight\":\"10\"},{\"name\":\"白芍\",\"weight\":\"9\"}]",
				stored.getJSONArray("drugs").toString());

		// Returning the result to the chat makes it post a notice, so the chat grows from 5 to 6
		// messages.
		shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(prescribe).getResultIntent());
		drain();
		ListView messages = ChatTest.messages(chat);
		assertEquals(6, messages.getCount());
		View notice = ChatTest.bubble(chat, 5);
		assertEquals("您好！药方已经为您配好了，点击我的药方就能看到了。", ChatTest.text(notice, R.id.message_txt));
		// The notice is shown as the doctor's own message, view type 0; PushTest sees type 1 for a
		// pushed incoming one.
		assertEquals(0, messages.getAdapter().getItemViewType(5));
		// A newly opened chat also has 6 messages, so the notice was saved on the server and not
		// only added to the local list.
		assertEquals(6, ChatTest.messages(ChatTest.openChat("W001").get()).getCount());
	}

	@Test
	public void formIsCheckedInOrder() {
		// The screen is started without an intent, since none of the checks need a patient.
		PrescribeActivity prescribe = Robolectric.buildActivity(PrescribeActivity.class).setup().get();
		// Adding a drug checks for an empty field, then '#' in the name, then '#' in the weight,
		// and a rejected drug leaves the list empty.
		addDrug(prescribe, "", "10");
		assertEquals("药品名或重量不能为空", toast());
		addDrug(prescribe, "当#归", "10");
		assertEquals("药品名中不能含有#", toast());
		addDrug(prescribe, "当归", "1#0");
		assertEquals("药品重量中不能含有#", toast());
		assertEquals("", drugs(prescribe));
		// Confirming checks the title, then the drugs, then the advice, then the count, and stops
		// at the first one missing.
		click(prescribe, R.id.confirm_btn);
		assertEquals("药方名称不能为空", toast());
		type(prescribe, R.id.prescription_edt, "降压方");
		click(prescribe, R.id.confirm_btn);
		assertEquals("药品不能为空", toast());
		addDrug(prescribe, "当归", "10");
		click(prescribe, R.id.confirm_btn);
		assertEquals("服用建议不能为空", toast());
		type(prescribe, R.id.advice_edt, "早晚各一次");
		click(prescribe, R.id.confirm_btn);
		assertEquals("药方份数不能为空", toast());
		// Draining the executor first makes sure no request was left queued before the server is
		// checked as empty.
		drain();
		assertTrue(server.prescriptions.isEmpty());
	}
}
