/*
 * Base screen that registers each activity with AppManager, offers helpers for a shared title bar,
 * and sends service requests through Task with itself as the callback. Replies are routed by
 * status: "user_invalid" forces one logout back to LoginActivity, "ok" goes to onJsonResponse, and
 * anything else goes to onErrorResponse. Subclasses override onJsonResponse, onErrorResponse,
 * exceptionCallBack and clickRightBtn. The title-bar buttons are wired to onClick here.
 */
package com.weltemex.onecard_backstage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.common.AppManager;
import com.weltemex.onecard_backstage.net.http.Task;
import com.weltemex.onecard_backstage.net.service.Service;

import java.util.Map;

public class BaseActivity extends Activity implements Task.DataCallBack,
        View.OnClickListener {
    /**
     * Guards the forced logout so that several "user_invalid" replies show one toast and launch
     * LoginActivity only once.
     */
    private boolean isLoginOut = false;

    @Override
    protected void onCreate(Bundle arg0) {
        // Registration lets AppManager.finishAllActivity close this screen during a forced logout.
        AppManager.getAppManager().addActivity(this);

        super.onCreate(arg0);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 标题栏是带双按钮背景
     */
    public void setBothSidesBtnBar(String title) {
        // The title-bar helpers look up fixed view IDs, so the current layout must contain
        // back_btn, right_btn and title_txt before this is called.
        ImageView leftBtn = (ImageView) findViewById(R.id.back_btn);
        ImageView rightBtn = (ImageView) findViewById(R.id.right_btn);
        TextView titleTxt = (TextView) findViewById(R.id.title_txt);

        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.group_btn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        titleTxt.setText(title);
    }
		
	/*
	 * 标题栏显示文字的右按钮
	 */
	public void setRightTxtBar(String title,String rightText){
		ImageView leftBtn = (ImageView) findViewById(R.id.back_btn);
		TextView rightBtn = (TextView) findViewById(R.id.right_txt);
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		
		rightBtn.setText(rightText);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		titleTxt.setText(title);
		
	}
	/*
	 * 标题栏只有一个左返回按钮
	 */
	public void setTitleLeftBtn(String title){
		ImageView leftBtn = (ImageView) findViewById(R.id.back_btn);
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		TextView rightTxt=(TextView)findViewById(R.id.right_txt);
		// Only the text button is hidden; right_btn keeps whatever visibility the layout gives it.
		rightTxt.setVisibility(View.GONE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		titleTxt.setText(title);
		
	}
	public void setTitleRightTxtBar(String title,String rightText){
		TextView rightBtn = (TextView) findViewById(R.id.right_txt);
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		
		rightBtn.setText(rightText);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		titleTxt.setText(title);
		
	}
	/**
	 * 发带加载动画的请求
	 * 
	 * @param sercie
	 *            请求的业务接口
	 * @param parames
	 *            传入的参数
	 */
	protected void sendRequest(Service sercie, Object... parames){
		// Results from this request come back to this activity's dataCallBack or
		// exceptionCallBack.
		new Task<String>(this, this, sercie).execute(parames);
	}
	/**
	 * 发不带加载动画的请求
	 * 
	 * @param sercie
	 *            请求的业务接口
	 * @param parames
	 *            传入的参数
	 */
	protected void sendRequest1(Service sercie, Object... parames) {
		Task task = new Task<String>(this, this, sercie);
		// 设置不显示加载动画
		task.setShowing(false);
		task.execute(parames);
	}
	@Override
	public void dataCallBack(Map<String, Object> map) {
        // The null check covers a map without status, which then falls through to onErrorResponse
        // because "ok".equals(null) is false.
        if (map.get("status") !=null && map.get("status").equals("user_invalid")) {
            if (!isLoginOut) {
                Log.e("dataCallBack", "account have failure");
                Toast.makeText(this, "您的账号已在其他地方登陆", Toast.LENGTH_LONG)
                        .show();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Closes every registered activity after starting LoginActivity, so only the login
                // screen remains.
                AppManager.getAppManager().finishAllActivity();
                finish();
                isLoginOut = true;
            }
        }else if ("ok".equals(map.get("status"))) {
			onJsonResponse(map);
		} else {
			onErrorResponse(map);
		}
	}

	/**
	 * Empty hook for successful replies; with the shown service parser the map holds reqFlag,
	 * status and msg.
	 */
	protected void onJsonResponse(Map<String, Object> map) {

	}

	protected void onErrorResponse(Map<String, Object> map) {
		// By default the server's msg is shown as a short toast.
		Toast.makeText(this, (String) map.get("msg"), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void exceptionCallBack(Exception exception, int reqFlag) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// right_btn and right_txt both lead to clickRightBtn, so either style of right button is
		// handled in one override.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_btn:
			clickRightBtn();
			break;
		case R.id.right_txt:
			clickRightBtn();
			break;

		default:
			break;

		}
	}

	/**
	 * 被点击右边标题图标 可重写
	 */
	public void clickRightBtn() {

	}
}
