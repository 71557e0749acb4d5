package com.weltemex.onecard_backstage.net;

/**
 * 网络请求或解析出错
 */
public class AppException extends Exception {

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public static AppException json(Exception e) {
		return new AppException("数据解析错误", e);
	}

	public static AppException http(int code) {
		return new AppException("网络请求错误:" + code, null);
	}

	public static AppException io(Exception e) {
		return new AppException("网络连接错误", e);
	}
}
