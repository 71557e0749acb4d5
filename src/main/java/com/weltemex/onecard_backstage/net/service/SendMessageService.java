/*
 * Sends a chat message with an attached file by building a query URL and uploading the file
 * through ApiClient.httpPostFile, then returns the reply's status and msg.
 */
package com.weltemex.onecard_backstage.net.service;

import com.weltemex.onecard_backstage.MyApplication;
import com.weltemex.onecard_backstage.net.AppException;
import com.weltemex.onecard_backstage.net.http.ApiClient;
import com.weltemex.onecard_backstage.net.http.Task;
import com.weltemex.onecard_backstage.util.PreferenceUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//发送消息
public class SendMessageService extends Service {

	@Override
	public Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... args)
			throws AppException {
		setReqFlag((Integer) args[0]);
		// Arguments map as args[1] woid, args[2] content, args[3] nikeName, args[4] userId,
		// args[5] productId, args[6] type; content, the stored doctorName and nikeName are
		// URL-encoded, while the others, including the stored image, are appended as their string
		// form without encoding.
		String url = "http://203.0.113.10/jkb/api/doctor/account/sendToUser" + "?woid=" + args[1] + "&content="+ URLEncoder.encode(args[2].toString())
				+ "&doctorName=" + URLEncoder.encode(PreferenceUtils.getString(MyApplication.getInstance(),"doctorName"))
				+ "&nikeName=" + URLEncoder.encode(args[3].toString()) + "&userId=" + args[4]
				+ "&image=" + PreferenceUtils.getString(MyApplication.getInstance(),"image") + "&productId=" + args[5]
				+ "&type=" + args[6];
		
		// args[7] must be a File or the cast throws ClassCastException before any request is made.
		response = ApiClient.httpPostFile(dataCallBack, reqFlag, MyApplication.getInstance(), url, (File)args[7]);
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
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

}
