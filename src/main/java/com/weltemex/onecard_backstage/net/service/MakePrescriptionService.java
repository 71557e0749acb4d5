/*
 * Creates a prescription by JSON POST and returns the status, msg and productId of the reply. The
 * body mixes operatorId and contact read from stored preferences with six caller arguments.
 */
package com.weltemex.onecard_backstage.net.service;

import com.weltemex.onecard_backstage.MyApplication;
import com.weltemex.onecard_backstage.net.AppException;
import com.weltemex.onecard_backstage.net.http.ApiClient;
import com.weltemex.onecard_backstage.net.http.Task;
import com.weltemex.onecard_backstage.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//处方接口
public class MakePrescriptionService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... args)
			throws AppException {
		// args[0] is the Integer request flag; it is set before the body is built so parser can
		// copy it into the result.
		setReqFlag((Integer) args[0]);
		JSONObject obj = new JSONObject();
		try {
			obj.put("operatorId", PreferenceUtils.getString(MyApplication.getInstance(), "operatorId"));
			obj.put("contact", PreferenceUtils.getString(MyApplication.getInstance(), "contact"));
			// args[1] through args[6] go, in order, to userId, title, detail, listName, listWeight
			// and num, each put as given.
			obj.put("userId", args[1]);
			obj.put("title", args[2]);
			obj.put("detail", args[3]);
			obj.put("listName", args[4]);
			obj.put("listWeight", args[5]);
			obj.put("num", args[6]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(dataCallBack, reqFlag, MyApplication.getInstance(),
				"http://203.0.113.10/jkb/api/doctor/account/makePrescription", obj.toString());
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
			// productId is an empty string when the reply lacks it.
			map.put("productId", jsonObj.optString("productId"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
