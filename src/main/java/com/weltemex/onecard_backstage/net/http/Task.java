package com.weltemex.onecard_backstage.net.http;

import android.content.Context;
import android.os.AsyncTask;

import com.weltemex.onecard_backstage.net.service.Service;
import com.weltemex.onecard_backstage.ui.myview.LoadingDialog;

import java.util.Map;

/**
 * 在后台执行一个业务接口，结果回到主线程交给回调；params[0]是请求标识
 */
public class Task<T> extends AsyncTask<Object, T, Map<String, Object>> {

	public interface DataCallBack {
		void dataCallBack(Map<String, Object> map);

		void exceptionCallBack(Exception exception, int reqFlag);
	}

	private Context context;
	private DataCallBack callBack;
	private Service service;
	private boolean showing = true;
	private LoadingDialog dialog;
	private Exception exception;
	private int reqFlag;

	public Task(Context context, DataCallBack callBack, Service service) {
		this.context = context;
		this.callBack = callBack;
		this.service = service;
	}

	/**
	 * 是否显示加载动画
	 */
	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	@Override
	protected void onPreExecute() {
		if (showing) {
			dialog = new LoadingDialog(context);
			dialog.show();
		}
	}

	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		reqFlag = (Integer) params[0];
		try {
			return service.getDataFromNet(callBack, params);
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Map<String, Object> map) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (exception != null) {
			callBack.exceptionCallBack(exception, reqFlag);
		} else {
			callBack.dataCallBack(map);
		}
	}
}
