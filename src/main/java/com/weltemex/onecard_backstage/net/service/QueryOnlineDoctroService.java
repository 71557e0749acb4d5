/*
 * Lists doctors for one consultation over GET and maps each reply entry to a DoctorInfo. The query
 * carries the stored token and doctorId, the woid from the caller, and a search value fixed to the
 * text null. parser always adds doctorInfoList, empty when the reply holds no doctorInfo array.
 */
package com.weltemex.onecard_backstage.net.service;

import com.weltemex.onecard_backstage.MyApplication;
import com.weltemex.onecard_backstage.bean.DoctorInfo;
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

//查询在线医生
public class QueryOnlineDoctroService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... args)
			throws AppException {
		Map<String, Object> param = new HashMap<String, Object>();
		// args[0] is the Integer request flag and args[1] the woid; the flag is stored before the
		// request because parser reads it from the instance.
		setReqFlag((Integer) args[0]);
		param.put("token", PreferenceUtils.getString(MyApplication.getInstance(), "token"));
		// search is sent as the four-letter string null, not a Java null.
		param.put("search", "null");
		param.put("doctorId", PreferenceUtils.getString(MyApplication.getInstance(), "doctorId"));
		param.put("woid", args[1]);
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(),
				ApiClient.appendURL("http://203.0.113.10/jkb/api/doctor/account/listDortors", param));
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
			JSONArray doctorJsonArray = jsonObj.has("doctorInfo") ? jsonObj.getJSONArray("doctorInfo") : new JSONArray();

			int length = doctorJsonArray.length();
			
			List<DoctorInfo> doctorInfoList = new ArrayList<DoctorInfo>();
			for (int i = 0; i < length; i++) {
				DoctorInfo doctorInfo = new DoctorInfo();
				// Every field is read with optString, so a missing key becomes an empty string;
				// the reply key image feeds setImageUrl.
				doctorInfo.setId(doctorJsonArray.getJSONObject(i).optString("id"));
				doctorInfo.setImageUrl(doctorJsonArray.getJSONObject(i).optString("image"));
				doctorInfo.setIntroduction(doctorJsonArray.getJSONObject(i).optString("introduction"));
				doctorInfo.setName(doctorJsonArray.getJSONObject(i).optString("name"));
				doctorInfo.setTag(doctorJsonArray.getJSONObject(i).optString("tag"));
				doctorInfoList.add(doctorInfo);
			}
			
			map.put("doctorInfoList", doctorInfoList);
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
