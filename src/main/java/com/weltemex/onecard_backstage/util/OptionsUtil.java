package com.weltemex.onecard_backstage.util;

import com.weltemex.onecard_backstage.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class OptionsUtil {

	/**
	 * 圆形头像
	 */
	public static DisplayImageOptions getCircleOption() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_head_icon)
				.showImageForEmptyUri(R.drawable.user_head_icon).showImageOnFail(R.drawable.user_head_icon)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
	}
}
