package com.weltemex.onecard_backstage.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AndroidUtils {

	/**
	 * 本应用的进程是否在前台
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/**
	 * 本应用是否有界面在任务栈中
	 */
	public static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
			if (task.baseActivity != null && task.baseActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isHttpImg(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
