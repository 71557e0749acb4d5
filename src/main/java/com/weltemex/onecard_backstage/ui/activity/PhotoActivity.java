package com.weltemex.onecard_backstage.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.weltemex.onecard_backstage.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看聊天中的图片，图片地址由"url"传入
 */
public class PhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"),
				(ImageView) findViewById(R.id.photo));
	}
}
