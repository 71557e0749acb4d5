/*
 * A modal loading dialog. The constructor inflates the loading layout and keeps its text view for
 * setLoadText. It centres the window without dimming what lies behind it. Back-press and outside
 * touches cannot close it, so the caller must dismiss it in code.
 */
package com.weltemex.onecard_backstage.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltemex.onecard_backstage.R;

public class LoadingDialog extends Dialog{
	
	private TextView loadtext;
	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	
	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		
		this.mContext = context;
		
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) view.findViewById(R.id.loading_text);
		setContentView(view);
		
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
		this.getWindow().setAttributes(lp);
		// With both cancel paths off, an unpaired show() stays on screen until dismiss() or
		// cancel() is called.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	public void setLoadText(String str){
		loadtext.setText(str);
	}
}
