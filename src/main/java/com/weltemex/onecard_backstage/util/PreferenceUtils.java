package com.weltemex.onecard_backstage.util;

import android.content.Context;

/**
 * 保存登录信息
 */
public class PreferenceUtils {

	private static final String NAME = "onecard_backstage";

	public static String getString(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
