/*
 * Shows the doctors returned by QueryOnlineDoctroService for the conversation whose "woid" arrives
 * in the intent, and invites the selected ones through AddOrDeleteMemberService with the "add"
 * action. Two lists work together: allMembersInfos keeps the full response, and membersInfos is
 * the list the adapter shows, rebuilt from the full list whenever the search text changes. The
 * request flag picks the branch in onJsonResponse: 0 fills the lists, and 1 confirms the
 * invitation and closes the screen.
 */
package com.weltemex.onecard_backstage.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.DoctorInfo;
import com.weltemex.onecard_backstage.net.service.AddOrDeleteMemberService;
import com.weltemex.onecard_backstage.net.service.QueryOnlineDoctroService;
import com.weltemex.onecard_backstage.ui.adapter.AllMembersAdapter;
import com.weltemex.onecard_backstage.util.SearchUtil;
import com.weltemex.onecard_backstage.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InviteActivity extends BaseActivity implements TextWatcher{

	private ListView allMemberLst;
	
	private AllMembersAdapter adapter;
	
	/**
	 * Bound to the adapter in initView, so it is only cleared and refilled in place; assigning a
	 * new list here would leave the adapter showing the old one.
	 */
	private List<DoctorInfo> membersInfos;

	/**
	 * Unfiltered source for searching; it is replaced by the response list in case 0 of
	 * onJsonResponse.
	 */
	private List<DoctorInfo> allMembersInfos;
	
	private ImageView cleanIcon;
	
	private EditText searchEdt;
	
	private View headerView;
	
	/**
	 * Conversation id from the intent, sent with both the doctor query and the invite request.
	 */
	private String woid="";
	private LinearLayout noSearchLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_layout);
		// The views and adapter must exist before the request is sent, because the response
		// handler writes into membersInfos and notifies the adapter.
		initView();
		woid = this.getIntent().getStringExtra("woid");
		sendRequest(new QueryOnlineDoctroService(), 0, woid);
		
	}
	
	private void initView(){
		setRightTxtBar("会话人员", "确认邀请");
		
		membersInfos = new ArrayList<DoctorInfo>();
		allMembersInfos = new ArrayList<DoctorInfo>();
		
		allMemberLst = (ListView) findViewById(R.id.all_member_lst);
		noSearchLayout = (LinearLayout) findViewById(R.id.no_search_result);
		
		adapter = new AllMembersAdapter(InviteActivity.this, membersInfos);
		
		// The header holding the search box is added before setAdapter, since older ListView
		// versions reject addHeaderView after an adapter is set.
		setHeaderView();
		
		allMemberLst.setAdapter(adapter);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 *  设置头布局
	 */
	private void setHeaderView() {
		View headerView = getLayoutInflater().inflate(R.layout.header_view_layout,null);
		searchEdt = (EditText) headerView.findViewById(R.id.search_edt);
		cleanIcon = (ImageView) headerView.findViewById(R.id.clean_icon);
		searchEdt.addTextChangedListener(this);
		// Clicks on the clear icon go to onClick below.
		cleanIcon.setOnClickListener(this);
		allMemberLst.addHeaderView(headerView);
	}
	
	
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		int reqFlag = (Integer)map.get("reqFlag");
		switch (reqFlag) {
		case 0:
			// The response list becomes the search source and is copied into the displayed list.
			allMembersInfos = (List<DoctorInfo>)map.get("doctorInfoList");
			membersInfos.addAll(allMembersInfos);
			adapter.notifyDataSetChanged();
			break;
		case 1:
			Toast.makeText(InviteActivity.this, "邀请成功", Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			break;
		}
		
	}
	
	
	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		super.onErrorResponse(map);
	}
	
	
	@Override
	public void exceptionCallBack(Exception ex, int reqFlag) {
		super.exceptionCallBack(ex, reqFlag);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clean_icon:
			// Setting empty text fires afterTextChanged, whose empty branch restores the full
			// list.
			searchEdt.setText("");
			cleanIcon.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void clickRightBtn() {
		super.clickRightBtn();
		// Builds a comma-joined id list from the rows whose isSelect is "1"; for example, selected
		// ids 3 and 7 give "3,7,", and the trailing comma is cut off below to give "3,7".
		String idStr="";
		for(int i=0;i<membersInfos.size();i++){
			if(membersInfos.get(i).getIsSelect().equals("1")){
				idStr += membersInfos.get(i).getId()+",";
			
			}
		}
		// An empty string means no row is selected, so no request is sent.
		if (StringUtils.isEmpty(idStr)) {
			Toast.makeText(InviteActivity.this, "你还未邀请医师", Toast.LENGTH_LONG).show();
			return;
		}
		idStr = idStr.substring(0, idStr.length()-1);
		sendRequest(new AddOrDeleteMemberService(), 1,idStr ,woid,"add");
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.e("InviteActivity", "-->执行查询操作");
		// Non-empty text filters the full list by the key through SearchUtil, and the no-result
		// layout is shown when nothing matches.
		if (s.length() > 0) {
			membersInfos.clear();
			String key = searchEdt.getText().toString();
			/*
			 * 根据条件查询
			 */
			membersInfos.addAll(SearchUtil.getContactInfosByKey(allMembersInfos,key));
			adapter.notifyDataSetChanged();
			 if(SearchUtil.getContactInfosByKey(allMembersInfos,key).size()==0){
				 noSearchLayout.setVisibility(View.VISIBLE);
			 }else{
				 noSearchLayout.setVisibility(View.GONE);
			 }
		} else {
			/*
			 * 还原
			 */
			membersInfos.clear();
			membersInfos.addAll(allMembersInfos);
			adapter.notifyDataSetChanged();
			noSearchLayout.setVisibility(View.GONE);
		}
		
	}
	
}
