/*
 * Dialog over the dialog_hot layout with two buttons. The caller attaches the listeners and has to
 * dismiss the dialog, since nothing here does.
 */
package com.chinamobile.yunnan.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.chinamobile.yunnan.R;

/**
 * 爆款活动提示: 立即分享 / 以后再说, 按钮的动作由调用方设置
 */
public class HotDialog extends Dialog {

	private Button btnNegative, btnPositive;

	public HotDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_hot, null);
		setContentView(view);
		// These ids must exist in dialog_hot, or the listener setters fail on null.
		btnNegative = (Button) view.findViewById(R.id.btn_hot_dialog_negative);
		btnPositive = (Button) view.findViewById(R.id.btn_hot_dialog_positive);
	}

	public void setNegativeBtnListener(View.OnClickListener listener) {
		btnNegative.setOnClickListener(listener);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		btnPositive.setOnClickListener(listener);
	}
}
