/*
 * Fetches the chat history of one consultation by GET and converts it into MessageInfo objects.
 * getDataFromNet puts the woid into a query map, lets ApiClient append it to the URL and passes
 * the reply to parser. parser always fills status, msg and isMainDoctor, and adds messageInfoList
 * only when the reply carries a message array.
 */
package com.weltemex.onecard_backstage.net.service;

import com.weltemex.onecard_backstage.MyApplication;
import com.weltemex.onecard_backstage.bean.MessageInfo;
import com.weltemex.onecard_backstage.net.AppException;
import com.weltemex.onecard_backstage.net.http.ApiClient;
import com.weltemex.onecard_backstage.net.http.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//医生点击进入聊天界面
public class DoctorGoToChartPageService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... args)
			throws AppException {
		setReqFlag((Integer) args[0]);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("woid", args[1]);// 会诊号id
		// appendURL builds the query string from param, so woid is the only query value sent.
		response = ApiClient.httpGet(dataCallBack, reqFlag, MyApplication.getInstance(),
				ApiClient.appendURL("http://203.0.113.10/jkb/api/doctor/account/doctorGoToChartPage", param));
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
			map.put("isMainDoctor", jsonObj.optString("isMainDoctor"));
			// The list is skipped when msg equals the logged-in-elsewhere notice or when
			// chartMessage is absent; the map then holds no messageInfoList key at all, rather
			// than an empty list.
			if(!jsonObj.optString("msg").equals("您的账号在其他地方登陆了") && jsonObj.has("chartMessage")){
				// getJSONArray throws if chartMessage exists but is not an array, which ends in
				// AppException.
				JSONArray messageJsonArray = jsonObj.getJSONArray("chartMessage");

				int length = messageJsonArray.length();
				
				List<MessageInfo> messageInfoList = new ArrayList<MessageInfo>();
				// Each element must be a JSON object or getJSONObject throws; missing fields
				// become empty strings via optString.
				for (int i = 0; i < length; i++) {
					MessageInfo messageInfo = new MessageInfo();
					messageInfo.setId(messageJsonArray.getJSONObject(i).optString("id"));
					messageInfo.setFromName(messageJsonArray.getJSONObject(i).optString("fromName"));
					messageInfo.setToName(messageJsonArray.getJSONObject(i).optString("toName"));
					messageInfo.setToId(messageJsonArray.getJSONObject(i).optString("toId"));
					messageInfo.setFromId(messageJsonArray.getJSONObject(i).optString("fromId"));
					messageInfo.setImageDoctor(messageJsonArray.getJSONObject(i).optString("imageDoctor"));
					messageInfo.setReadFlg(messageJsonArray.getJSONObject(i).optString("readFlg"));
					messageInfo.setCreateTime(messageJsonArray.getJSONObject(i).optString("createTime"));
					messageInfo.setContent(messageJsonArray.getJSONObject(i).optString("content"));
					messageInfo.setDirection(messageJsonArray.getJSONObject(i).optString("direction"));

					messageInfo.setWoid(messageJsonArray.getJSONObject(i).optString("woid"));
					messageInfo.setIsMain(messageJsonArray.getJSONObject(i).optString("isMain"));
					// The reply field msgType is stored through setType.
					messageInfo.setType(messageJsonArray.getJSONObject(i).optString("msgType"));
					// Every entry parsed from the history gets its send flag set to false.
					messageInfo.setSend(false);
					messageInfoList.add(messageInfo);
				}
				map.put("messageInfoList", messageInfoList);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
