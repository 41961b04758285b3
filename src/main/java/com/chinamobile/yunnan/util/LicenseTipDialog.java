/*
 * Shows a dialog in the WeidianAlertDialogTheme style, inflated from dialog_register_license, with
 * one text view and one button. The constructor inflates the layout and finds both views, so the
 * setters work as soon as construction finishes. ChangeFont is called there but has an empty body.
 */
package com.chinamobile.yunnan.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.yunnan.R;

public class LicenseTipDialog extends Dialog{
	
	
	private TextView tvContent;
	private Button tvPositive;

	private Context context;
	
	private View mDialogView;
	public LicenseTipDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_register_license, null);
		setContentView(mDialogView);
		
		this.context = context;
		
		tvContent = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
		
		ChangeFont();
	}
	private void ChangeFont(){
	}
	
	public void setOneContentViewText(String wtext){
		tvContent.setText(wtext);
	}
	
	public void setPositiveBtnStr(String pBtnStr){
		tvPositive.setText(pBtnStr);
	}
	
	/**
	 * This replaces any earlier listener. Clicking does not close the dialog unless the listener
	 * itself dismisses it.
	 */
	public void setPositiveBtnListener(View.OnClickListener listener){
		tvPositive.setOnClickListener(listener);
	}
}
