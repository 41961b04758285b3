/*
 * Shows a themed dialog built from the dialog_not_yidong layout. Its one clickable text view,
 * tv_not_yidong, serves as the positive button, and callers attach its click behaviour through
 * setPositiveBtnListener.
 */
package com.chinamobile.yunnan.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.yunnan.R;

public class NoYidongDialog extends Dialog {
	private TextView tv_not_yidong;
	private View mDialogView;
	private Context context;

	public NoYidongDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_not_yidong, null);
		this.setContentView(mDialogView);
		this.context = context;
		tv_not_yidong = (TextView) mDialogView.findViewById(R.id.tv_not_yidong);
	}

	/******
	 * 
	 * 设置按钮的监听
	 */
	public void setPositiveBtnListener(View.OnClickListener listener) {
		try {
			// If the layout lacks tv_not_yidong, the field is null. The resulting exception is
			// printed and swallowed here instead of crashing the caller.
			tv_not_yidong.setOnClickListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
