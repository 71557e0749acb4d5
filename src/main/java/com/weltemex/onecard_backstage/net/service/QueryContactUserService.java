/*
 * Searches the doctor's contacts page by page over GET and turns the reply into MembersInfo
 * objects plus a page count. The query combines name, pageNo and pageSize from the caller with the
 * doctorName stored in preferences. parser always returns memberInfoList, empty when the reply has
 * no chartContactUser array.
 */
package com.weltemex.onecard_backstage.net.service;

import com.weltemex.onecard_backstage.MyApplication;
import com.weltemex.onecard_backstage.bean.MembersInfo;
import com.weltemex.onecard_backstage.net.AppException;
import com.weltemex.onecard_backstage.net.http.ApiClient;
import com.weltemex.onecard_backstage.net.http.Task;
import com.weltemex.onecard_backstage.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 查询联系人
public class QueryContactUserService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... args)
			throws AppException {
		// args[0] is the Integer request flag; args[1], args[2] and args[3] are name, pageNo and
		// pageSize.
		setReqFlag((Integer) args[0]);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("name", args[1]);
		param.put("pageNo", args[2]);
		param.put("pageSize", args[3]);
		param.put("doctorName", PreferenceUtils.getString(MyApplication.getInstance(), "doctorName"));
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(),
				ApiClient.appendURL("http://203.0.113.10/jkb/api/doctor/account/getContactUsers", param));
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));

			// 出错的回复可能不带列表
			JSONArray membersJsonArray = jsonObj.has("chartContactUser") ? jsonObj.getJSONArray("chartContactUser") : new JSONArray();

			int length = membersJsonArray.length();

			List<MembersInfo> memberInfoList = new ArrayList<MembersInfo>();
			for (int i = 0; i < length; i++) {
				MembersInfo membersInfo = new MembersInfo();
				membersInfo.setCounts(membersJsonArray.getJSONObject(i).optString("counts"));
				membersInfo.setFromUserId(membersJsonArray.getJSONObject(i).optString("fromUserId"));
				membersInfo.setInTime(membersJsonArray.getJSONObject(i).optString("inTime"));
				membersInfo.setLastContent(membersJsonArray.getJSONObject(i).optString("lastContent"));
				// The reply key nickName is stored through setNikeName.
				membersInfo.setNikeName(membersJsonArray.getJSONObject(i).optString("nickName"));
				membersInfo.setWoid(membersJsonArray.getJSONObject(i).optString("woid"));
				membersInfo.setIsMainDoctor(membersJsonArray.getJSONObject(i).optString("isMainDoctor"));
				memberInfoList.add(membersInfo);
			}
			map.put("memberInfoList", memberInfoList);
			// pages stays a string, empty when absent; a reply with pages 3 yields "3".
			map.put("pages", jsonObj.optString("pages"));
			
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
