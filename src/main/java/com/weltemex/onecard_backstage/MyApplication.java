package com.weltemex.onecard_backstage;

import android.app.Application;
import android.app.NotificationManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 适配器和看图页都通过ImageLoader加载图片
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
}
