/*
 * Posts a single woid to switch the doctor's online state and returns the reply's status and msg
 * in a map that also carries the request flag.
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

//医生上下线
public class DoctorChangeOnlineService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack callBack, Object... args)
			throws AppException {
		JSONObject obj = new JSONObject();
		// args[0] is the Integer request flag and args[1] the woid; the flag is stored on the
		// instance so parser, which runs next on the same object, can put it in the result.
		setReqFlag((Integer) args[0]);
		try {
			obj.put("woid", args[1]);// 会诊号
		} catch (JSONException e) {
			e.printStackTrace();
		}
		response = ApiClient.httpPost(callBack, reqFlag, MyApplication.getInstance(),
				"http://203.0.113.10/jkb/api/doctor/account/doctorChangeOnline", obj.toString());
		return parser(response);
	}

	@Override
	protected Map<String, Object> parser(String object) throws AppException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqFlag", reqFlag);
		try {
			// Reply text that is not a JSON object makes this constructor throw, which becomes
			// AppException.json.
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
