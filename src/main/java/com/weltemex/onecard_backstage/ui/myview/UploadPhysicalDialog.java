/*
 * A full-width bottom dialog offers three buttons: album, camera and cancel. It reports the choice
 * to an OperationListener as code 1, 2 or 3. The constructor's type decides the flow. With type 1,
 * either choice reports and closes at once. With type 0, the album button reports 1 and stays
 * open. After setButtonText, the same buttons become confirm, which reports 3 and closes, and
 * re-choose, which restores the labels. The current step is read back from the button labels.
 */
package com.weltemex.onecard_backstage.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.weltemex.onecard_backstage.R;

/**
 * 自定义弹出菜单，实现从相册选择图片或拍摄图片的选择，结果返回给实现监听者
 *
 */
public class UploadPhysicalDialog extends Dialog{
	private OperationListener mOperation;
	private int type;
	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	/**
	 * type 0 gives the two-step flow and 1 the single step. With any other value the album button
	 * does nothing, and the camera button follows the type 0 branch.
	 */
	public UploadPhysicalDialog(Context context,OperationListener operation,int type) {
		super(context, R.style.Dialog);
		this.mContext = context;
		this.mOperation = operation;
		this.type = type;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.upload_physical_dialog, null);
		setContentView(view);
		lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT ;
		lp.gravity = Gravity.BOTTOM;
		lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
		this.getWindow().setAttributes(lp);
		
		selectBtn = (Button) findViewById(R.id.select_from_photo);
		takePhotoBtn = (Button) findViewById(R.id.take_photo);
		Button cancelBtn = (Button) findViewById(R.id.cancel_button);
		
		selectBtn.setOnClickListener(mOnCancelListener);
		takePhotoBtn.setOnClickListener(mOnCancelListener);
		cancelBtn.setOnClickListener(mOnCancelListener);
		
	}
	/**
	 * This enters the confirm step. It only changes the labels; the click handler reads them back
	 * to pick the action.
	 */
	public void setButtonText(){
		selectBtn.setText(R.string.confirm);
		takePhotoBtn.setText("重新选择");
	}
	View.OnClickListener mOnCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.select_from_photo:
				// The step is found by comparing the label with the R.string.confirm text. The
				// text set by setButtonText must match it exactly.
				if(type==0 && !selectBtn.getText().equals(mContext.getString(R.string.confirm))){
				mOperation.operationPhoto(1);
				}else if(type==0 && selectBtn.getText().equals(mContext.getString(R.string.confirm))){
					mOperation.operationPhoto(3);
					UploadPhysicalDialog.this.cancel();
				}
				if(type==1){
					mOperation.operationPhoto(1);
					UploadPhysicalDialog.this.cancel();
				}
				break;
			case R.id.take_photo:
				if(type==1){
				mOperation.operationPhoto(2);
				UploadPhysicalDialog.this.cancel();
				}else{
					// The literal must equal the one set in setButtonText. The reset does not call
					// the listener and leaves the dialog open.
					if(takePhotoBtn.getText().equals("重新选择")){
						selectBtn.setText("从相册中选择");
						takePhotoBtn.setText("拍照");
					}else{
				mOperation.operationPhoto(2);
				UploadPhysicalDialog.this.cancel();
				}
				}
				
				break;
			case R.id.cancel_button:
				UploadPhysicalDialog.this.cancel();
				break;
			}
		}
	};
	
	@Override
	protected void onStop() {
		Log.i("UploadPhysicalDialog", "onStop()");
		super.onStop();
	
	}

	/**
	 * 选择结果的监听者：1 从相册中选择，2 拍照，3 确认
	 */
	public interface OperationListener{
		public void operationPhoto(int type);
		
	}
	Button selectBtn;
	Button takePhotoBtn;
	
}
