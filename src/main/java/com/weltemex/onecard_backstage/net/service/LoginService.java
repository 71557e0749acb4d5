/*
 * Logs a doctor in with account and password by JSON POST and unpacks the session and profile
 * fields from the reply. The body's type is fixed to android. parser copies status, msg, token,
 * doctorName, image, operatorId, doctorId and contact into the map as strings, each empty when
 * absent.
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

public class LoginService extends Service{
	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack callBack, Object... args)
			throws AppException {
		JSONObject obj = new JSONObject();
		// args[0] is the Integer request flag, args[1] the account and args[2] the password.
		setReqFlag((Integer) args[0]);
		try {
			obj.put("account", args[1]);
			obj.put("password", args[2]);
			obj.put("type", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(callBack, reqFlag, MyApplication.getInstance(),
				"https://203.0.113.10/jkb/api/doctor/account/doctorLogin", obj.toString());
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			// Only a reply that is not a JSON object fails here; a reply missing any field still
			// returns a map with that entry empty.
			JSONObject jsonObj = new JSONObject(object);
			map.put("status", jsonObj.optString("status"));
			map.put("msg",jsonObj.optString("msg"));
			map.put("token",jsonObj.optString("token"));
			map.put("doctorName",jsonObj.optString("doctorName"));
			map.put("image",jsonObj.optString("image"));
			map.put("operatorId",jsonObj.optString("operatorId"));
			map.put("doctorId",jsonObj.optString("doctorId"));
			map.put("contact",jsonObj.optString("contact"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
