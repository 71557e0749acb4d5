/*
 * Base of the request classes: each subclass sets reqFlag, stores the raw reply in response, then
 * parses it into a map.
 */
package com.weltemex.onecard_backstage.net.service;

import android.content.Context;

import com.weltemex.onecard_backstage.MyApplication;
import com.weltemex.onecard_backstage.net.AppException;
import com.weltemex.onecard_backstage.net.http.Task;

import java.util.Map;

public abstract class Service {
	/**
	 * -100 marks a flag that has not been set; each subclass overwrites it from args[0] before the
	 * request.
	 */
	protected int reqFlag = -100;
	protected String response;
	/**
	 * The application context is taken once, when the object is created.
	 */
	protected Context context = MyApplication.getInstance();


	public void setReqFlag(int reqFlag) {
		this.reqFlag = reqFlag;
	}

	public abstract Map<String, Object> getDataFromNet(Task.DataCallBack dataCallBack, Object... args) throws AppException;

	protected abstract Map<String, Object> parser(String object) throws AppException;
}
