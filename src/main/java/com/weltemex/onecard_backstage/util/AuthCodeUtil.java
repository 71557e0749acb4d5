package com.weltemex.onecard_backstage.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：4位字母和数字
 */
public class AuthCodeUtil {

	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
	private static AuthCodeUtil instance;
	private Random random = new Random();
	private String code = "";

	public static AuthCodeUtil getInstance() {
		if (instance == null) {
			instance = new AuthCodeUtil();
		}
		return instance;
	}

	/**
	 * 生成新的验证码并画成指定大小的图片
	 */
	public Bitmap createBitmap(int width, int height) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = builder.toString();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(height * 0.7f);
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			canvas.drawText(String.valueOf(code.charAt(i)), width * (i + 0.3f) / 4, height * 0.75f, paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
