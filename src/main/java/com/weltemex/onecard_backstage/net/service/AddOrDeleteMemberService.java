/*
 * Sends a consultation member change as a JSON POST and turns the reply into a result map.
 * getDataFromNet stores the request flag, builds the body from its arguments, posts it through
 * ApiClient and hands the reply text to parser, which copies the stored reqFlag into the map.
 */
package com.weltemex.onecard_backstage.net.service;

import com.weltemex.onecard_backstage.MyApplication;
import com.weltemex.onecard_backstage.net.AppException;
import com.weltemex.onecard_backstage.net.http.ApiClient;
import com.weltemex.onecard_backstage.net.http.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 添加和删除会诊人员
public class AddOrDeleteMemberService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... args)
			throws AppException {
		// args[0] must be an Integer request flag, saved first so parser can echo it; args[1] to
		// args[3] fill operatorId, woid and type in that order.
		setReqFlag((Integer) args[0]);
		JSONObject obj = new JSONObject();
		try {
			obj.put("operatorId", args[1]);
			obj.put("woid", args[2]);
			obj.put("type", args[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(),
				"http://203.0.113.10/jkb/api/doctor/account/inviteDocors", obj.toString());
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			// A reply that is not a JSON object raises AppException; a missing status or msg
			// becomes an empty string through optString.
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg", jsonObj.optString("msg"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
