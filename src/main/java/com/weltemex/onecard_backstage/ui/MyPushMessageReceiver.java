/*
 * Receives broadcasts from the push SDK and acts on two action codes. For pass-through data it
 * sends a feedback receipt, parses an optional chartMessage JSON object into a MessageInfo, and
 * handles it only if its toId matches the stored operatorId. While the app is in the foreground,
 * that message goes to every registered EventHandler; otherwise the handlers are cleared and a
 * notification is posted. For a client-ID broadcast it uploads the ID through
 * UpdateChannlAndUserIdService, and the outcome returns to dataCallBack or exceptionCallBack.
 */
package com.weltemex.onecard_backstage.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.weltemex.onecard_backstage.MyApplication;
import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.MessageInfo;
import com.weltemex.onecard_backstage.net.http.Task;
import com.weltemex.onecard_backstage.net.service.Service;
import com.weltemex.onecard_backstage.net.service.UpdateChannlAndUserIdService;
import com.weltemex.onecard_backstage.ui.activity.LoginActivity;
import com.weltemex.onecard_backstage.ui.activity.MainActivity;
import com.weltemex.onecard_backstage.util.AndroidUtils;
import com.weltemex.onecard_backstage.util.PreferenceUtils;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MyPushMessageReceiver extends BroadcastReceiver implements
        Task.DataCallBack {
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();
    /**
     * A fixed ID, so each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFY_ID = 0;
    /**
     * Static, so registrations are shared by every receiver instance. onReceive only iterates it
     * or clears it; whatever adds handlers does so elsewhere.
     */
    public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();

    /**
     * Callback that receives each parsed message addressed to the operator while the app is in the
     * foreground.
     */
    public interface EventHandler {
        public void onMessage(MessageInfo msgInfo);
    }

    @Override
    public void dataCallBack(Map<String, Object> map) {
        // Success needs both reqFlag 0, the flag the client-ID upload sends, and a server status
        // of "ok". Any other combination is logged as failure.
        if ((Integer) map.get("reqFlag") == 0
                && map.get("status").toString().equals("ok")) {
            Log.d(TAG, "上传channelId成功");
        } else {
            Log.d(TAG, "上传channelId失败");
        }

    }

    @Override
    public void exceptionCallBack(Exception exception, int reqFlag) {
        Log.d(TAG, "上传channelId出现异常");
    }

    /**
     * Runs the service on a Task with the application context and the loading animation turned
     * off. Results come back to this object's dataCallBack or exceptionCallBack.
     */
    protected void sendRequest(Service sercie, Object... parames) {
        Task task = new Task<String>(MyApplication.getInstance(), this, sercie);
        task.setShowing(false);
        task.execute(parames);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "action=" + bundle.getInt("action"));

        TelephonyManager tel = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        switch (bundle.getInt("action")) {
            // 透传数据
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                // 第三方回执调用接口
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // The receipt is sent before the payload is checked, so it goes out even when
                // payload is null.
                boolean result = PushManager.getInstance().sendFeedbackMessage(
                        context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用"
                        + (result ? "成功" : "失败"));
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String message = new String(payload);
                    Log.d("GetuiSdkDemo", "透传消息 message=" + message);

                    // msgInfo is created even when the text is empty, lacks chartMessage or fails
                    // to parse. Its fields then keep whatever MessageInfo starts with.
                    MessageInfo msgInfo = new MessageInfo();
                    if (!TextUtils.isEmpty(message)) {
                        try {
                            JSONObject obj = new JSONObject(message);
                            // Only the nested chartMessage object is read; other top-level keys
                            // are ignored.
                            if (obj.has("chartMessage")) {
                                JSONObject chartMessage = obj
                                        .optJSONObject("chartMessage");
                                msgInfo.setContent(chartMessage
                                        .optString("content"));
                                // Some JSON keys differ from the setter names: createTimeLong
                                // feeds setCreateTime and msgType feeds setType.
                                msgInfo.setCreateTime(chartMessage
                                        .optString("createTimeLong"));
                                msgInfo.setDirection(chartMessage
                                        .optString("direction"));
                                msgInfo.setFromId(chartMessage
                                        .optString("fromId"));
                                msgInfo.setFromName(chartMessage
                                        .optString("fromName"));
                                msgInfo.setId(chartMessage.optString("id"));
                                msgInfo.setImageDoctor(chartMessage
                                        .optString("imageDoctor"));
                                msgInfo.setIsMain(chartMessage
                                        .optString("isMain"));
                                msgInfo.setReadFlg(chartMessage
                                        .optString("readFlg"));
                                msgInfo.setSend(false);
                                msgInfo.setToId(chartMessage.optString("toId"));
                                msgInfo.setToName(chartMessage
                                        .optString("toName"));
                                msgInfo.setType(chartMessage
                                        .optString("msgType"));
                                msgInfo.setWoid(chartMessage.optString("woid"));
                            }

                        } catch (Exception e) {
                            // A parse error is printed and swallowed, so processing continues with
                            // a partly filled msgInfo.
                            e.printStackTrace();
                        }
                    }
                    // 处理推送过来的普通消息
                    if (msgInfo.getToId().equals(PreferenceUtils.getString(MyApplication.getInstance(), "operatorId"))) {
                        if (AndroidUtils
                                .isRunningForeground(MyApplication
                                        .getInstance())) {
                            Log.d(TAG, "在前台运行");
                            if (ehList.size()>0) {
                                // Handlers are called in registration order on the broadcast's
                                // thread.
                                for (int i = 0; i < ehList.size(); i++) {
                                    ehList.get(i).onMessage(
                                            msgInfo);
                                }
                            }
                        } else {
                            Log.d(TAG, "不在前台运行");
                            // In the background the handlers are dropped and the user is alerted
                            // by a notification instead.
                            ehList.clear();
                            showNotify();
                        }
                    }else{
                        Log.d(TAG, "toId-->"+msgInfo.getToId()+"--operatorId-->"+PreferenceUtils.getString(MyApplication.getInstance(), "operatorId"));
                    }

                }

                break;
            // 获取ClientID(CID)
            case 10002:
                String cid = bundle.getString("clientid");
                Log.i(TAG, "clientid-->" + cid);
                // Passes 0 as reqFlag, the value dataCallBack checks to recognise this upload,
                // followed by the client ID the service expects second.
                sendRequest(new UpdateChannlAndUserIdService(), 0, cid);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a legacy Notification that auto-cancels when tapped and adds the default sound,
     * vibration and lights. Tapping it opens MainActivity when the app is running, or
     * LoginActivity otherwise.
     */
    private void showNotify() {
        MyApplication mAppliction = MyApplication.getInstance();
        int icon = R.drawable.smile_icon;
        CharSequence tickerText = "新消息提醒";
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        notification.contentView = null;

        Intent notificationIntent = null;
        if (AndroidUtils.isAppRunning(MyApplication.getInstance())) {
            Log.d(TAG, "程序在运行");
            notificationIntent = new Intent(mAppliction, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else{
            Log.d(TAG, "程序不在运行");
            notificationIntent = new Intent(mAppliction, LoginActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Request code 0 with no flags means a PendingIntent for an equal Intent is reused rather
        // than created anew.
        PendingIntent contentIntent = PendingIntent.getActivity(mAppliction, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(MyApplication.getInstance(),
                "新消息提醒", "瑞康宝提醒您：您有新的未读消息，请及时查看！",
                contentIntent);

        NotificationManager mNotifiManager = mAppliction
                .getNotificationManager();
        // Posting under NOTIFY_ID replaces any notification still shown from an earlier message.
        mNotifiManager.notify(NOTIFY_ID, notification);
    }

}
