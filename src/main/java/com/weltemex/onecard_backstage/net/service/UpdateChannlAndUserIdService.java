/*
 * Uploads the push client ID to the backend and turns the reply into a result map. Callers pass
 * the request flag first and the client ID second. getDataFromNet stores the flag, sends the ID as
 * a JSON body by POST, then hands the raw response to parser.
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

public class UpdateChannlAndUserIdService extends Service{

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack,
			Object... params) throws AppException {
		JSONObject obj = new JSONObject();
		
		 // params[0] must be an Integer. It becomes reqFlag, which parser copies into the result
		 // so the callback can tell this request apart from others.
		 setReqFlag((Integer)params[0]); 
		try {
			obj.put("clientId", params[1]);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		
		response = ApiClient.httpPost(dataCallBack, reqFlag,  MyApplication.getInstance(), "http://203.0.113.10/jkb/api/doctor/account/updateIosTokenByDoctor",obj.toString());

		return parser(response);
	}

	@Override
	 protected Map<String, Object> parser(String object) throws AppException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reqFlag", reqFlag);
        try {
			JSONObject jsonObj = new JSONObject(object) ;
            // optString gives a default instead of failing on a missing key, so only an unparsable
            // body raises AppException here.
            map.put("status", jsonObj.optString("status"));
            map.put("msg", jsonObj.optString("msg"));


        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return map;
    }

}
