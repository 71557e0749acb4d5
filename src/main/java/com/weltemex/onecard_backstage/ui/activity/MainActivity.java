/*
 * Recent-contacts list shown after login, with search, pull-to-refresh, logout and a double-press
 * back exit. Each onResume requests QueryContactUserService with flag 1 and registers this screen
 * in MyPushMessageReceiver.ehList until onPause, so a push message triggers the same query through
 * onMessage. A flag-1 response replaces allMembersInfos and then re-runs afterTextChanged, which
 * rebuilds the displayed membersInfos from the current search key. The right bar button sends
 * LogoutService with flag 0, and a logout response finishes this screen and opens LoginActivity.
 */
package com.weltemex.onecard_backstage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.MembersInfo;
import com.weltemex.onecard_backstage.bean.MessageInfo;
import com.weltemex.onecard_backstage.net.service.LogoutService;
import com.weltemex.onecard_backstage.net.service.QueryContactUserService;
import com.weltemex.onecard_backstage.ui.MyPushMessageReceiver;
import com.weltemex.onecard_backstage.ui.adapter.RecentContactAdapter;
import com.weltemex.onecard_backstage.ui.myview.pulltorefrsh.IOnLoadMoreListener;
import com.weltemex.onecard_backstage.ui.myview.pulltorefrsh.IOnRefreshListener;
import com.weltemex.onecard_backstage.ui.myview.pulltorefrsh.RefreshListView;
import com.weltemex.onecard_backstage.util.SearchUtil;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher,IOnRefreshListener, IOnLoadMoreListener,MyPushMessageReceiver.EventHandler{
	
	private RefreshListView mPullRefreshListView;
	
	private RecentContactAdapter adapter;
	
	private ImageView cleanIcon;
	
	private EditText searchEdt;
	
	private TextView noDataTxt;
	
	/**
	 * List bound to the adapter; it is only cleared and refilled so that the adapter keeps the
	 * same list.
	 */
	private List<MembersInfo> membersInfos;
	
	/**
	 * Full contact list from the last flag-1 response, used as the source for searching.
	 */
	private List<MembersInfo> allMembersInfos;
	
	private boolean isSend =false;
	
	/**
	 * Every query in this class sends page 1 with pageSize 1000, so one request fetches up to 1000
	 * contacts.
	 */
	private int currentPage = 1;

	private int totalPage = 0;
	
	private String name = "";
	
	private int pageSize = 1000;
	
	/**
	 * Message 0 ends the three-second exit window that onBackPressed opens. Message 1 ends the
	 * refresh animation after a request exception.
	 */
	private Handler timeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				exiteFlag = false;
				super.handleMessage(msg);
			}else if (msg.what ==1) {
				mPullRefreshListView.onRefreshComplete();
				isSend =false;
			}
		}
	};
	
	/**
	 * True during the three seconds after a first back press.
	 */
	private boolean exiteFlag =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the push SDK with the application context before any view is built.
		PushManager.getInstance().initialize(this.getApplicationContext());
		setContentView(R.layout.activity_main);
		initView();
	}
	
	@Override
	protected void onResume() {
		// Querying on every resume refreshes the list when the user comes back from a chat.
		sendRequest(new QueryContactUserService(), 1, name,currentPage,pageSize);
		// Registered here and removed in onPause, so push callbacks reach this screen only while
		// it is in the foreground.
		MyPushMessageReceiver.ehList.add(this);// 增加消息传输监听
		super.onResume();
	}

	/**
	 *  初始化
	 */
	private void initView(){
		membersInfos = new ArrayList<MembersInfo>();
		allMembersInfos =  new ArrayList<MembersInfo>();
		setTitleRightTxtBar(getString(R.string.recent_contact), "登出");
		noDataTxt = (TextView) findViewById(R.id.no_data);
		mPullRefreshListView = (RefreshListView) findViewById(R.id.all_contact);
		adapter = new RecentContactAdapter(this,membersInfos);
		setHeaderView();
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLoadMoreListener(this);
		mPullRefreshListView.onLoadMoreComplete(true);
	}
	
	/**
	 *  设置头布局
	 */
	private void setHeaderView() {
		View headerView = getLayoutInflater().inflate(R.layout.header_view_layout,null);
		searchEdt = (EditText) headerView.findViewById(R.id.search_edt);
		cleanIcon = (ImageView) headerView.findViewById(R.id.clean_icon);
		searchEdt.addTextChangedListener(this);
		cleanIcon.setOnClickListener(this);
		mPullRefreshListView.addHeaderView(headerView);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// List positions count header views, including the search header, so they are subtracted
		// to index membersInfos; with one header, position 1 maps to index 0.
		int countHeader = mPullRefreshListView.getHeaderViewsCount();
		Intent intent = new Intent(MainActivity.this, ChatActivity.class);
		intent.putExtra("membersInfo",membersInfos.get(position-countHeader));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clean_icon:
			// Clearing the text fires afterTextChanged, which restores the full list and hides the
			// icon.
			searchEdt.setText("");
			cleanIcon.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A non-empty key filters the full list through SearchUtil and shows the clear icon, while
		// empty text restores every contact.
		if (s.length() > 0) {
			membersInfos.clear();
			String key = searchEdt.getText().toString();
			/*
			 * 根据条件查询
			 */
			membersInfos.addAll(SearchUtil.getMembersInfosByKey(allMembersInfos,key));
			adapter.notifyDataSetChanged();
			cleanIcon.setVisibility(View.VISIBLE);
		} else {
			/*
			 * 还原
			 */
			membersInfos.clear();
			membersInfos.addAll(allMembersInfos);
			adapter.notifyDataSetChanged();
			cleanIcon.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		int reqFlag = (Integer)map.get("reqFlag");
		switch (reqFlag) {
		case 0:
			Toast.makeText(MainActivity.this, "登出成功", Toast.LENGTH_LONG).show();
			// Logout succeeded, so this screen closes and the login screen opens.
			finish();
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		case 1:
			
			isSend = false;
			membersInfos.clear();
			// The old list is emptied before the field is pointed at the new response list.
			allMembersInfos.clear();
			totalPage = Integer.parseInt(map.get("pages").toString());
			allMembersInfos = (List<MembersInfo>) map.get("memberInfoList");
			// 按搜索框中的关键字重新筛选
			afterTextChanged(searchEdt.getText());
			mPullRefreshListView.onRefreshComplete();
			
			// A missing or empty contact list shows the no-data label.
			if(allMembersInfos==null || allMembersInfos.size()==0){
				noDataTxt.setVisibility(View.VISIBLE);
				noDataTxt.setText("暂无相关内容");
			}else{
				noDataTxt.setVisibility(View.GONE);
			}
			break;
		
		default:
			break;
		}
		
	}
	
	
	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		super.onErrorResponse(map);
		// Any error stops the refresh state, and a failed contact query (flag 1) also shows the
		// no-data label.
		isSend = false;
		mPullRefreshListView.onRefreshComplete();
		Toast.makeText(MainActivity.this, map.get("msg").toString(), Toast.LENGTH_LONG).show();
		int reqFlag = (Integer)map.get("reqFlag");
		switch (reqFlag){
			case 1:
				noDataTxt.setVisibility(View.VISIBLE);
				noDataTxt.setText("暂无相关内容");
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void exceptionCallBack(Exception ex, int reqFlag) {
		super.exceptionCallBack(ex, reqFlag);
		// Ends the refresh through timeHandler, which was created on the main thread, so the list
		// is touched from that thread.
		timeHandler.sendEmptyMessage(1);
	}
	
	
	@Override
	public void clickRightBtn() {
		super.clickRightBtn();
		sendRequest(new LogoutService(), 0);
	}

	@Override
	public void OnLoadMore() {
	}

	@Override
	public void OnRefresh() {
		// Pull-to-refresh empties the visible list and queries with an empty name, and the
		// response filters again by the search box text.
		membersInfos.clear();
		adapter.notifyDataSetChanged();
		sendRequest(new QueryContactUserService(), 1, "",currentPage,pageSize);
	}

	@Override
	protected void onPause() {
		MyPushMessageReceiver.ehList.remove(this);// 移除监听
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed() {
		// The first press arms the flag and schedules message 0 for 3000 ms later. A second press
		// before that message arrives calls System.exit(0), and a later press starts the cycle
		// again.
		if (!exiteFlag) {
			exiteFlag = true;
			Toast.makeText(this, "再按一次返回键关闭程序", Toast.LENGTH_LONG).show();
			timeHandler.sendEmptyMessageDelayed(0, 3000);
		}else {
			System.exit(0);
		}
	}
	
	/**
	 *  个推消息回调
	 */
	@Override
	public void onMessage(MessageInfo message) {
		Log.d("onMessage", "列表页回调");
		// Re-queries with flag 1, so the push result goes through the same case-1 handling as a
		// normal refresh.
		sendRequest1(new QueryContactUserService(), 1, name,currentPage,pageSize);
		
	}
}
