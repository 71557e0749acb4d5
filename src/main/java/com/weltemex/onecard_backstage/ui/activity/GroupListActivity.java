/*
 * Lists the doctors in the conversation named by the woid extra and lets them be removed. onCreate
 * reads the woid and binds an empty list to AllMembersAdapter, then sends flag 0 to
 * QueryLastInvitedDoctorsService; its reply either fills the list or shows the no-data layout. The
 * right-bar button collects the entries marked with isSelect "1" and sends them as flag 1 to
 * AddOrDeleteMemberService, whose success closes the screen.
 */
package com.weltemex.onecard_backstage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.DoctorInfo;
import com.weltemex.onecard_backstage.net.service.AddOrDeleteMemberService;
import com.weltemex.onecard_backstage.net.service.QueryLastInvitedDoctorsService;
import com.weltemex.onecard_backstage.ui.adapter.AllMembersAdapter;
import com.weltemex.onecard_backstage.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends BaseActivity {

	private ListView allPeopleLst;
	private Button inviteBtn;
	private List<DoctorInfo> membersInfos;
	private AllMembersAdapter adapter;

	private LinearLayout noDataLayout;

	private String woid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_layout);
		initView();
		// initView must run first, because it reads the woid this request carries.
		sendRequest(new QueryLastInvitedDoctorsService(), 0, woid);
	}

	private void initView() {
		woid = getIntent().getStringExtra("woid");
		membersInfos = new ArrayList<DoctorInfo>();
		setRightTxtBar("会话人员", "清出会话");
		noDataLayout = (LinearLayout) findViewById(R.id.no_group_layout);
		inviteBtn = (Button) findViewById(R.id.invite_btn);
		inviteBtn.setOnClickListener(this);
		allPeopleLst = (ListView) findViewById(R.id.all_people);
		adapter = new AllMembersAdapter(this, membersInfos);
		allPeopleLst.setAdapter(adapter);
	}

	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		int reqFlag = (Integer) map.get("reqFlag");
		switch (reqFlag) {
		case 0:
			List<DoctorInfo> list = (List<DoctorInfo>) map
					.get("doctorInfoList");
			// A non-empty reply is appended to the list; an empty or missing list shows the
			// no-data layout instead.
			if (list != null && list.size() > 0) {
				membersInfos.addAll((List<DoctorInfo>) map.get("doctorInfoList"));
				adapter.notifyDataSetChanged();
			} else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			Toast.makeText(this, "清除会话成功", Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		super.onErrorResponse(map);
	}

	@Override
	public void exceptionCallBack(Exception exception, int reqFlag) {
		super.exceptionCallBack(exception, reqFlag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.invite_btn:
			Intent invateIntent = new Intent(this, InviteActivity.class);
			invateIntent.putExtra("woid", woid);
			startActivity(invateIntent);
			// This screen closes as the invite screen opens, so going back from the invite screen
			// does not return here.
			finish();
			break;
		}
	}

	@Override
	public void clickRightBtn() {
		super.clickRightBtn();

		String idStr = "";
		// Builds a comma-separated list of the selected ids. With ids 12 and 15 selected the loop
		// gives "12,15,", and the trailing comma is cut to give "12,15" before it is sent with the
		// woid and "delete".
		for (int i = 0; i < membersInfos.size(); i++) {
			if (membersInfos.get(i).getIsSelect().equals("1")) {
				idStr += membersInfos.get(i).getId() + ",";
			}
		}
		// With nothing selected idStr stays empty, so a toast is shown and no request is sent.
		if (StringUtils.isEmpty(idStr)) {
			Toast.makeText(this, "你还未选择要清除的医师", Toast.LENGTH_LONG).show();
		} else {
			idStr = idStr.substring(0, idStr.length() - 1);
			sendRequest(new AddOrDeleteMemberService(), 1, idStr, woid,
					"delete");
		}
	}
}
