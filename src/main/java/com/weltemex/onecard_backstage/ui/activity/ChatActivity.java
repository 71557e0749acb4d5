/*
 * Runs one chat conversation, keyed by the woid of the MembersInfo passed in the intent. On a
 * fresh start it loads the history with request flag 0. Text, prescription notices and images go
 * out through SendMessageService with flags 1, 2 and 4, and their replies come back to
 * onJsonResponse, onErrorResponse or exceptionCallBack under that same flag. Pushed messages
 * arrive through onMessage while the activity is registered with MyPushMessageReceiver, and image
 * bubbles show a send state that the adapter holds through setSuccess. Each stop sends flag 3 to
 * DoctorChangeOnlineService.
 */
package com.weltemex.onecard_backstage.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.onecard_backstage.MyApplication;
import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.MembersInfo;
import com.weltemex.onecard_backstage.bean.MessageInfo;
import com.weltemex.onecard_backstage.net.service.DoctorChangeOnlineService;
import com.weltemex.onecard_backstage.net.service.DoctorGoToChartPageService;
import com.weltemex.onecard_backstage.net.service.SendMessageService;
import com.weltemex.onecard_backstage.ui.MyPushMessageReceiver;
import com.weltemex.onecard_backstage.ui.adapter.ChatMsgAdapter;
import com.weltemex.onecard_backstage.ui.myview.UploadPhysicalDialog;
import com.weltemex.onecard_backstage.util.PreferenceUtils;
import com.weltemex.onecard_backstage.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the views set up in initView, as the adapter's retry callback
 * through operation, and as a push event handler through onMessage.
 */
public class ChatActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ChatMsgAdapter.OperationCallback, MyPushMessageReceiver.EventHandler {

	private TextView sendBtn;
	private EditText messageEdt;
	private RelativeLayout addLayout;
	private LinearLayout addPicLayout, addChatLayout, prescribeLayout;
	private ListView messageLst;
	private List<MessageInfo> messageInfos;
	private ChatMsgAdapter adapter;
	private UploadPhysicalDialog dialog;
	private ImageView addBtn;
	private MembersInfo membersInfo;
	/**
	 * Set from the PrescribeActivity result under request 101 and then kept. A later text send
	 * whose text equals the fixed prescription notice carries it, and so does every image send.
	 */
	private String productId = "";//获取到的处方id

	/**
	 * The file the camera is told to write to. It is put in the saved state, so a recreated
	 * activity still has it when the capture result under request 2 arrives.
	 */
	private String path = "";

	/**
	 * True while a text send under flag 1 is waiting. The send button does nothing until the
	 * success, error or exception path for flag 1 sets it back to false.
	 */
	private boolean isSend = false;
	/**
	 * The text of the flag 1 request in flight; the box may have changed by its answer.
	 */
	private String sendText = "";
	/**
	 * Used by exceptionCallBack for flag 4. It sets the adapter to state "2" and redraws the list
	 * on the looper this Handler was created with, which is the thread that built the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.setSuccess("2");
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		// On restore, initView and initData run before the saved fields are read; the saved
		// messages go into the list that initData bound to the adapter.
		if (savedInstanceState != null) {
			initView();
			initData();
			path = savedInstanceState.getString("path");
			membersInfo = (MembersInfo) savedInstanceState.get("membersInfo");
			messageInfos.addAll((List<MessageInfo>) savedInstanceState
					.get("messageInfos"));
			adapter.notifyDataSetChanged();
		} else {
			initView();
			initData();
			sendRequest(new DoctorGoToChartPageService(), 0,
					membersInfo.getWoid());
		}

		// The registration lasts until onDestroy removes it, so pushed messages are appended even
		// while the activity is stopped.
		MyPushMessageReceiver.ehList.add(this);// 增加消息监听事件
	}

	private void initView() {
		membersInfo = (MembersInfo) getIntent().getSerializableExtra(
				"membersInfo");
		setBothSidesBtnBar(membersInfo.getNikeName());

		messageLst = (ListView) findViewById(R.id.all_message);
		addBtn = (ImageView) findViewById(R.id.add_btn);
		messageEdt = (EditText) findViewById(R.id.message_edt);
		sendBtn = (TextView) findViewById(R.id.send_btn);
		addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		addPicLayout = (LinearLayout) findViewById(R.id.add_pic_layout);
		addChatLayout = (LinearLayout) findViewById(R.id.add_chat_layout);
		prescribeLayout = (LinearLayout) findViewById(R.id.prescribe_layout);
		addBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		addPicLayout.setOnClickListener(this);
		addChatLayout.setOnClickListener(this);
		prescribeLayout.setOnClickListener(this);
		messageLst.setOnItemClickListener(this);

		// The invite, prescribe and right-bar buttons are shown only when this flag reads "yes";
		// any other value hides all three.
		if (membersInfo.getIsMainDoctor().equals("yes")) {
			addChatLayout.setVisibility(View.VISIBLE);
			prescribeLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.right_btn).setVisibility(View.VISIBLE);
		} else {
			addChatLayout.setVisibility(View.GONE);
			prescribeLayout.setVisibility(View.GONE);
			findViewById(R.id.right_btn).setVisibility(View.GONE);
		}
	}

	private void initData() {
		messageInfos = new ArrayList<MessageInfo>();
		adapter = new ChatMsgAdapter(this, messageInfos);
		messageLst.setAdapter(adapter);
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("path", path);
		savedInstanceState.putSerializable("membersInfo", membersInfo);
		savedInstanceState.putSerializable("messageInfos",
				(Serializable) messageInfos);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		// Requests here use flag 0 for history, 1 for text, 2 for the prescription notice and 4
		// for images. A reply with flag 3, which onStop sends, matches no case.
		int reqFlag = (Integer) map.get("reqFlag");
		MessageInfo messageInfo = null;
		switch (reqFlag) {
		// The history replaces whatever the list held, and the view scrolls to the newest entry.
		case 0:
			messageInfos.clear();
			if (map.get("messageInfoList") != null) {
				messageInfos.addAll((List<MessageInfo>) map
						.get("messageInfoList"));
				adapter.notifyDataSetChanged();
				messageLst.setSelection(messageInfos.size() - 1);
			}
			break;

		case 1:// 发送文本消息

			// Clearing the guard first lets the next send go out. The bubble is built locally as
			// direction "N" and type "0" rather than taken from the reply.
			isSend = false;
			messageInfo = new MessageInfo();
			// The bubble shows the text that was sent; the box is cleared only if it still holds
			// that text, so what was typed meanwhile stays.
			messageInfo.setContent(sendText);
			messageInfo.setCreateTime(getCurrentTime() + "");
			messageInfo.setDirection("N");
			messageInfo.setType("0");
			messageInfo.setImageDoctor(PreferenceUtils.getString(
					MyApplication.getInstance(), "image"));
			if (messageEdt.getText().toString().equals(sendText)) {
				messageEdt.setText("");
			}
			messageInfos.add(messageInfo);
			adapter.notifyDataSetChanged();
			messageLst.setSelection(messageInfos.size() - 1);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
			break;
		// The notice bubble always shows the fixed text, not what is in the box, and the
		// attachment panel is closed if it is open.
		case 2:// 发送处方
			messageInfo = new MessageInfo();
			messageInfo.setContent("您好！药方已经为您配好了，点击我的药方就能看到了。");
			messageInfo.setCreateTime(getCurrentTime() + "");
			messageInfo.setDirection("N");
			messageEdt.setText("");
			messageInfo.setType("0");
			messageInfo.setImageDoctor(PreferenceUtils.getString(
					MyApplication.getInstance(), "image"));
			messageInfos.add(messageInfo);
			adapter.notifyDataSetChanged();
			messageLst.setSelection(messageInfos.size() - 1);
			if (addLayout.isShown()) {
				addLayout.setVisibility(View.GONE);
			}
			messageEdt.setText("");
			break;

		// The image bubble was already added when the send began. Success sets the adapter state
		// to "0" and marks the last list entry as no longer sending.
		case 4:// 发送图片
			if (addLayout.isShown()) {
				addLayout.setVisibility(View.GONE);
			}
			adapter.setSuccess("0");
			messageInfos.get(messageInfos.size() - 1).setSend(false);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		// A failed image send moves the adapter to state "2"; a failed text send only releases the
		// isSend guard.
		if ((Integer) map.get("reqFlag") == 4) {
			adapter.setSuccess("2");
			adapter.notifyDataSetChanged();
		} else if ((Integer) map.get("reqFlag") == 1) {
			isSend = false;
		}
		super.onErrorResponse(map);
	}

	@Override
	public void exceptionCallBack(Exception exception, int reqFlag) {
		switch (reqFlag) {
		case 1:
			isSend = false;
			break;

		case 4:
			handler.sendEmptyMessage(0);
			break;
		}
		super.exceptionCallBack(exception, reqFlag);
	}

	@Override
	protected void onStop() {
		// Sent on every stop, before the superclass call.
		sendRequest1(new DoctorChangeOnlineService(), 3,
				membersInfo.getWoid());
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyPushMessageReceiver.ehList.remove(this);// 移除消息监听事件
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_btn:
			if (addLayout.isShown()) {
				addLayout.setVisibility(View.GONE);
			} else {
				addLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.send_btn:
			// Empty input is refused with a toast. Text equal to the fixed prescription notice is
			// sent with the current productId and anything else with an empty one; both go as type
			// "0" with no file.
			if (!isSend) {
				if (StringUtils.isEmpty(messageEdt.getText().toString())) {
					Toast.makeText(this, "发送的消息内容不能为空", Toast.LENGTH_LONG).show();
					break;
				} else if (messageEdt.getText().toString()
						.equals("您好！药方已经为您配好了，点击我的药方就能看到了。")) {
					sendRequest1(new SendMessageService(), 1,
							membersInfo.getWoid(), messageEdt.getText()
									.toString(), membersInfo.getNikeName(),
							membersInfo.getFromUserId(), productId, "0", null);
				} else {
					sendRequest1(new SendMessageService(), 1,
							membersInfo.getWoid(), messageEdt.getText()
									.toString(), membersInfo.getNikeName(),
							membersInfo.getFromUserId(), "", "0", null);
				}
				sendText = messageEdt.getText().toString();
				isSend = true;
			}

			break;
		case R.id.add_pic_layout:// 上传图片
			// The dialog reports the chosen source back through mOperationListener.operationPhoto.
			dialog = new UploadPhysicalDialog(this, mOperationListener, 1);
			dialog.show();
			break;

		case R.id.prescribe_layout:// 开处方

			Intent prescribeIntent = new Intent(this, PrescribeActivity.class);
			prescribeIntent.putExtra("userId", membersInfo.getFromUserId());
			// The result under request 101 supplies the productId and starts the flag 2 send.
			startActivityForResult(prescribeIntent, 101);
			break;

		case R.id.add_chat_layout:// 邀请会话

			Intent invateIntent = new Intent(this, InviteActivity.class);
			invateIntent.putExtra("woid", membersInfo.getWoid());
			startActivity(invateIntent);
			break;
		}
	}

	UploadPhysicalDialog.OperationListener mOperationListener = new UploadPhysicalDialog.OperationListener() {

		@Override
		public void operationPhoto(int which) {
			switch (which) {
			case 1:
				// 上传图片
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 0);
				break;

			case 2:
				String storageState = Environment.getExternalStorageState();
				// The camera path needs mounted external storage; without it a toast is shown and
				// no capture starts.
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/physicalPhoto");
					if (!file.exists()) {
						file.mkdirs();// 创建文件夹
					}

					SimpleDateFormat format = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date();
					String str = format.format(date);

					// The file name is the current time as yyyyMMddHHmmss followed by "photo.jpg".
					// path is set before the capture starts so the request 2 result can read it,
					// and it names the same file as the Uri handed to the camera.
					path = Environment.getExternalStorageDirectory()
							+ "/physicalPhoto/" + str + "photo.jpg";

					Intent i = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri u = Uri.fromFile(new File(file, str + "photo.jpg"));
					i.putExtra("orientation", 0);
					i.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(i, 2);
				} else {
					Toast.makeText(ChatActivity.this, "存储卡不可用",
							Toast.LENGTH_LONG).show();
				}
				break;

			default:

				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For a gallery pick, the chosen content Uri is resolved to a file path through the
		// MediaStore DATA column, because both createFile and the bubble need a path.
		if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// An empty cursor, or a picture without a file path, leaves picturePath null and
			// nothing is sent.
			boolean found = cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = found ? cursor.getString(columnIndex) : null;
			cursor.close();
			File file = picturePath != null ? createFile(picturePath) : null;
			if (file != null) {
				// The request goes out first, and then the bubble is added, marked as sending,
				// with the local path as its content. The flag 4 success later clears the sending
				// mark on the last entry.
				sendRequest1(new SendMessageService(), 4,
						membersInfo.getWoid(), "", membersInfo.getNikeName(),
						membersInfo.getFromUserId(), productId, "1", file);
				MessageInfo messageInfo = new MessageInfo();
				messageInfo.setCreateTime(getCurrentTime() + "");
				messageInfo.setDirection("N");
				messageInfo.setType("1");
				messageInfo.setSend(true);
				messageInfo.setContent(picturePath);
				messageInfo.setImageDoctor(PreferenceUtils.getString(this,
						"image"));
				messageEdt.setText("");
				messageInfos.add(messageInfo);
				// The adapter holds state "1" while an image send is in flight; success sets "0"
				// and failure sets "2".
				adapter.setSuccess("1");
				adapter.notifyDataSetChanged();
				messageLst.setSelection(messageInfos.size() - 1);
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// The camera wrote the photo to path, which is checked for existence and size in the
			// same way as a picked image.
			File file = createFile(path);
			if (file != null) {
				sendRequest1(new SendMessageService(), 4,
						membersInfo.getWoid(), "", membersInfo.getNikeName(),
						membersInfo.getFromUserId(), productId, "1", file);
				MessageInfo messageInfo = new MessageInfo();
				messageInfo.setCreateTime(getCurrentTime() + "");
				messageInfo.setDirection("N");
				messageInfo.setType("1");
				messageInfo.setSend(true);
				messageInfo.setContent(path);
				messageInfo.setImageDoctor(PreferenceUtils.getString(this,
						"image"));
				messageEdt.setText("");
				messageInfos.add(messageInfo);
				adapter.setSuccess("1");
				adapter.notifyDataSetChanged();
				messageLst.setSelection(messageInfos.size() - 1);
			}
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			// A prescription was made, so its id is stored, the fixed notice is put in the box,
			// and that text is sent as flag 2 with the id.
			Log.e("ChatActivity",
					"productId-->" + data.getStringExtra("productId"));
			productId = data.getStringExtra("productId");
			messageEdt.setText("您好！药方已经为您配好了，点击我的药方就能看到了。");
			sendRequest1(new SendMessageService(), 2, membersInfo.getWoid(),
					messageEdt.getText().toString(), membersInfo.getNikeName(),
					membersInfo.getFromUserId(), productId, "0", null);
		}
	}

	/**
	 * Returns the file only if it exists and is under the size limit, and null otherwise; a toast
	 * is shown only for the size case. Every image send, first or retried, passes through here.
	 */
	private File createFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			// Integer division gives whole MiB, so only files of 4 MiB or more are refused. For
			// example, 4,194,303 bytes gives 3 and passes, while 4,194,304 gives 4 and is refused.
			long size = file.length() / 1048576;
			if (size >= 4) {
				file = null;
				Toast.makeText(this, "上传的文件太大,重新上传", Toast.LENGTH_LONG).show();
			}
		} else {
			file = null;
		}
		return file;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void clickRightBtn() {
		super.clickRightBtn();
		Intent groupIntent = new Intent(this, GroupListActivity.class);
		groupIntent.putExtra("woid", membersInfo.getWoid());
		startActivity(groupIntent);
	}

	/**
	 * 获取当前时间（取自系统时间）
	 */
	private long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Resends the image at this position through the adapter's retry callback. If the file is now
	 * missing or too big, nothing is sent.
	 */
	@Override
	public void operation(int position) {
		// For image bubbles the content is the local file path, as set when the image was first
		// sent.
		File file = createFile(messageInfos.get(position).getContent());
		if (file != null) {
			sendRequest1(new SendMessageService(), 4, membersInfo.getWoid(), "",
					membersInfo.getNikeName(), membersInfo.getFromUserId(),
					productId, "1", file);
			adapter.setSuccess("1");
			adapter.notifyDataSetChanged();
			messageLst.setSelection(messageInfos.size() - 1);
		}
	}

	@Override
	public void onMessage(MessageInfo message) {
		Log.d("onMessage", "聊天页回调");
		// Only pushes for this conversation's woid are shown; all others are ignored here.
		if (message.getWoid().equals(membersInfo.getWoid())) {
			messageInfos.add(message);
			adapter.notifyDataSetChanged();
			messageLst.setSelection(messageInfos.size() - 1);
		}
	}
}
