/*
 * Login screen that takes an account, a password and a picture code that AuthCodeUtil draws. The
 * code bitmap is first drawn in onPreDraw, once the image view has a measured size, and it is
 * redrawn at that same size each time the image is tapped. The login button checks the fields in
 * order and compares the typed code with acUtil.getCode(), ignoring case, before it sends
 * LoginService with flag 0. On success the response fields are saved in preferences and
 * MainActivity replaces this screen.
 */
package com.weltemex.onecard_backstage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.net.service.LoginService;
import com.weltemex.onecard_backstage.util.AuthCodeUtil;
import com.weltemex.onecard_backstage.util.PreferenceUtils;
import com.weltemex.onecard_backstage.util.StringUtils;

import java.util.Map;

public class LoginActivity extends BaseActivity implements TextWatcher,ViewTreeObserver.OnPreDrawListener{
	
	/**
	 * 输入的账号
	 */
	private EditText userAccountEdt;
	/**
	 * 输入的密码
	 */
	private EditText passwordEdt;
	/**
	 * 输入的验证码
	 */
	private EditText authCodeET;
	
	private ImageView authCodeIMG;
	/**
	 * 登录按钮
	 */
	private Button loginBtn;
	
	/**
	 * Shared instance that both draws the code bitmap and supplies the code that the typed input
	 * is compared with.
	 */
	private AuthCodeUtil acUtil;
	
	/**
	 * onPreDraw runs before every frame, so this flag limits the first bitmap drawing to a single
	 * pass.
	 */
	private boolean isFirstEntry = true;
	
	/**
	 * Measured size of the code image, captured in onPreDraw and reused for every redraw when the
	 * image is tapped.
	 */
	private int mWidth;
	
	private int mHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initView();
	}
	
	/**
	 *  初始化
	 */
	private void initView(){
		userAccountEdt = (EditText) findViewById(R.id.login_user_name);
		passwordEdt = (EditText) findViewById(R.id.login_password);
		authCodeIMG = (ImageView) findViewById(R.id.auth_code_img);
		authCodeET = (EditText) findViewById(R.id.auth_code);
		loginBtn = (Button) findViewById(R.id.login_btn);
		acUtil = AuthCodeUtil.getInstance();
		authCodeIMG.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		authCodeET.addTextChangedListener(this);
		// The image view's size is not known yet during onCreate, so drawing waits for the
		// pre-draw pass. The listener is never removed, so it keeps firing, and isFirstEntry stops
		// the redraws.
		ViewTreeObserver vto = authCodeIMG.getViewTreeObserver(); 
		vto.addOnPreDrawListener(this); 
		// Fills in the account saved at the last successful login.
		if (!StringUtils.isEmpty(PreferenceUtils.getString(this, "userAccount"))){
			userAccountEdt.setText(PreferenceUtils.getString(this, "userAccount"));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.auth_code_img:
			//切换图片
			authCodeIMG.setImageBitmap(acUtil.createBitmap(mWidth, mHeight));
			break;
		case R.id.login_btn:
			//提交
			checkSendReq();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The checks run in order (account, then password, then picture code), and only the first
	 * failing one shows a toast. Both sides are upper-cased before comparing, so typing "ab3d"
	 * matches a code of "AB3D".
	 */
	private void checkSendReq(){
		if (StringUtils.isEmpty(userAccountEdt.getText().toString())) {
			Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_LONG).show();
		}else if (StringUtils.isEmpty(passwordEdt.getText().toString())) {
			Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
		}else{
			String authCode = authCodeET.getText().toString();
	        if (authCode.toUpperCase().equals(acUtil.getCode().toUpperCase())) {
	        	// Flag 0 sends the result to case 0 of onJsonResponse.
	        	sendRequest(new LoginService(), 0, userAccountEdt.getText().toString(),passwordEdt.getText().toString());
	        } else {
	        	Toast.makeText(LoginActivity.this, "您输入的图形验证码不正确", Toast.LENGTH_SHORT).show();
	        }
		}
	}
	
	
	
	/**
	 * 验证码
	 */
	private void checkAuthCode(){
		String authCode = authCodeET.getText().toString();
        // This check runs while the user types and warns only when exactly four characters are
        // entered and they differ from the code. For example, "AB3" gives no toast, while "AB3X"
        // against "AB3D" shows one.
        if (!(authCode.toUpperCase().equals(acUtil.getCode().toUpperCase()))&&authCode.length()==4) {
        	Toast.makeText(LoginActivity.this, "您输入的图形验证码不正确", Toast.LENGTH_SHORT).show();
        }
	}
	
	@Override
	protected void onJsonResponse(Map<String, Object> map) {
		super.onJsonResponse(map);
		int reqFlag = (Integer)map.get("reqFlag");
		switch (reqFlag) {
		case 0:
			Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
			PreferenceUtils.setString(this, "userAccount", userAccountEdt.getText().toString());
			// The password is not kept; this clears one that an earlier version stored.
			PreferenceUtils.setString(this, "password", "");
			// toString is called on each value directly, so every one of these keys must be
			// present in a successful response.
			PreferenceUtils.setString(this, "token", map.get("token").toString());
			PreferenceUtils.setString(this, "doctorName", map.get("doctorName").toString());
			PreferenceUtils.setString(this, "image", map.get("image").toString());
			PreferenceUtils.setString(this, "operatorId", map.get("operatorId").toString());
			PreferenceUtils.setString(this, "doctorId", map.get("doctorId").toString());
			PreferenceUtils.setString(this, "contact", map.get("contact").toString());
			
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Finishing after starting MainActivity takes the login screen off the back stack.
			finish();
			
			break;

		default:
			break;
		}
		
	}
	
	
	@Override
	protected void onErrorResponse(Map<String, Object> map) {
		// This replaces the base handling and shows the server's "msg" text instead.
		Toast.makeText(LoginActivity.this,(String)map.get("msg") , Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public void exceptionCallBack(Exception ex, int reqFlag) {
		super.exceptionCallBack(ex, reqFlag);
	}
	

	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		// Every edit to the code field runs the four-character check.
		checkAuthCode();
	}
	

	@Override
	public boolean onPreDraw() {
		if (isFirstEntry) {
	        isFirstEntry = false;
	        mHeight = authCodeIMG.getMeasuredHeight();        
	        mWidth = authCodeIMG.getMeasuredWidth();        
	        authCodeIMG.setImageBitmap(acUtil.createBitmap(mWidth, mHeight));        
	    }
		// Returning true lets each frame draw as usual.
		return true;
	}

	
}
