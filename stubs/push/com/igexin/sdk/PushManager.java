/*
 * Stand-in for the push SDK's PushManager, which no registry here serves. It has only the members
 * the app calls. Once initialised it does what the push service does when it connects: it hands the
 * app's receiver a client id, as a broadcast with the extras action 10002 and clientid.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PushManager {

	/** The action that the app's receiver filters on. */
	public static final String ACTION = "com.igexin.sdk.action.PUSH";

	private static PushManager instance;
	private String clientId;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** Takes the receipt of a delivered message; true when it names the task and the message. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		// Only logs the receipt here; the push SDK reports it to its service.
		Log.d("PushManager", "feedback " + taskid + " " + messageid + " " + actionid);
		return taskid != null && messageid != null;
	}
}
