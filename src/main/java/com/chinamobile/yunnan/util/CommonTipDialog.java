/*
 * Wraps the dialog_common_tip layout. The constructor looks up the views once; the setters then
 * switch between the head lines and the single content text, set button labels and listeners, and
 * read the check box. The visibility setters take View.VISIBLE, INVISIBLE or GONE, so showing one
 * mode and hiding the other is left to the caller.
 */
package com.chinamobile.yunnan.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;

/**
 * 通用的确认对话框: 两行标题式提示(默认显示)或一段正文, 可选“不再提示”, 取消/确定两个按钮.
 * 按钮不会自己关闭对话框, 由监听器处理
 */
public class CommonTipDialog extends Dialog {

	private LinearLayout llContainHead;
	private TextView tvFirstLine, tvSecondLine;
	private TextView tvOneContent;
	private CheckBox cbTip;
	private Button btnNegative, btnPositive;

	/**
	 * Each view is found once here, so the ids must exist in dialog_common_tip or the setters fail
	 * on null.
	 */
	public CommonTipDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip, null);
		setContentView(view);
		llContainHead = (LinearLayout) view.findViewById(R.id.ll_common_tip_head);
		tvFirstLine = (TextView) view.findViewById(R.id.tv_common_tip_first);
		tvSecondLine = (TextView) view.findViewById(R.id.tv_common_tip_second);
		tvOneContent = (TextView) view.findViewById(R.id.tv_common_tip_content);
		cbTip = (CheckBox) view.findViewById(R.id.cb_common_tip);
		btnNegative = (Button) view.findViewById(R.id.btn_tip_dialog_negative);
		btnPositive = (Button) view.findViewById(R.id.btn_tip_dialog_positive);
	}

	public void setContainHeadVisi(int visibility) {
		llContainHead.setVisibility(visibility);
	}

	public void setFirstLineContent(String str) {
		tvFirstLine.setText(str);
	}

	public void setSecondLineContentVisi(int visibility) {
		tvSecondLine.setVisibility(visibility);
	}

	public void setOneContentViewVisi(int visibility) {
		tvOneContent.setVisibility(visibility);
	}

	public void setOneContentViewText(String text) {
		tvOneContent.setText(text);
	}

	public void setOneContentViewGravity(int gravity) {
		// Takes Gravity constants, for example Gravity.LEFT for long text.
		tvOneContent.setGravity(gravity);
	}

	public void setCheckBoxVisible(boolean visible) {
		// Uses GONE rather than INVISIBLE, so a hidden box takes no space.
		cbTip.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean getCheckBoxChecked() {
		// Read it inside a button listener to act on the user's choice.
		return cbTip.isChecked();
	}

	public void setNegativeBtnStr(String str) {
		btnNegative.setText(str);
	}

	public void setPositiveBtnStr(String str) {
		btnPositive.setText(str);
	}

	public void setNegativeBtnListener(View.OnClickListener listener) {
		btnNegative.setOnClickListener(listener);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		btnPositive.setOnClickListener(listener);
	}
}
