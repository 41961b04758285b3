/*
 * Shows an order or payment confirmation dialog built from the dialog_pay layout. The constructor
 * inflates the layout once and caches every view, and each setter then writes straight into one
 * cached view. setButtonNum chooses between a one-button and a two-button layout by hiding or
 * showing the negative button. The dialog attaches no click handling of its own to either button,
 * so callers supply both listeners.
 */
package com.chinamobile.yunnan.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;

public class PayDialog extends Dialog
{
	private TextView tvContent1, tvContent2,tvName,tvTel,tvAddress,tvMoney,tvOrderNo;
	private LinearLayout llcontainhead;
	private Button btn_common_dialog_negative;		//取消按钮（只有一个按钮时不显示此按钮）
	private Button btn_common_dialog_positive;		//确定按钮
	private TextView tvDes;
	private ImageView img;

	private View mDialogView;
	private Context context;
	public static final int BUTTON_ONE = 1;
	public static final int BUTTON_TWO = 2;
	private void ChangeFont()
	{
	}

	public PayDialog(Context context)
	{
		// The dialog's look comes from the WeidianAlertDialogTheme style rather than the platform
		// default.
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
		this.setContentView(mDialogView);
		this.context = context;
		tvContent1 = (TextView) mDialogView.findViewById(R.id.tvContent1);
		tvContent2 = (TextView) mDialogView.findViewById(R.id.tvContent2);
		tvName = (TextView) mDialogView.findViewById(R.id.tvName);
		tvTel = (TextView) mDialogView.findViewById(R.id.tvTel);
		tvAddress = (TextView) mDialogView.findViewById(R.id.tvAddress);
		tvMoney = (TextView) mDialogView.findViewById(R.id.tvMoney);
		tvOrderNo = (TextView) mDialogView.findViewById(R.id.tvOrderNo);
		// The button fields are read from the btn_tip_dialog_* ids in the layout, not from ids
		// matching the field names.
		btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_negative);
		btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
		tvDes = (TextView)mDialogView.findViewById(R.id.tvDes);
		img=(ImageView) mDialogView.findViewById(R.id.img);

		ChangeFont();
	}

	/***
	 *
	 * @param num  设置按钮个数,只有1个按钮则不显示negative按钮,有2个按钮则显示negative按钮
	 */
	public void setButtonNum(int num)
	{
		// Values other than BUTTON_ONE or BUTTON_TWO fall to default and leave visibility as it
		// is. For example, setButtonNum(3) keeps whatever the layout or an earlier call set.
		switch (num)
		{
			case BUTTON_ONE:
				btn_common_dialog_negative.setVisibility(View.GONE);

				break;
			case BUTTON_TWO:
				btn_common_dialog_negative.setVisibility(View.VISIBLE);

				break;
			default:
				break;
		}
	}

	/**
	 * 设置支付说明
	 */
	public void setPayDes(String str)
	{
		tvDes.setText(str);
	}

	/**
	 * 设置第一条提示文本
	 */
	public void setFirstLineContent(String str)
	{
		tvContent1.setText(str);
	}

	/**
	 * 设置第二条提示文本
	 */
	public void setSecondLineContent(String str)
	{
		tvContent2.setText(str);
	}

	/******
	 *
	 * @param str 商品名称
	 */
	public void setTvNameContent(String str)
	{
		tvName.setText(str);
	}

	/******
	 *
	 * @param str 设置电话内容
	 */
	public void setTvTelContent(String str)
	{
		tvTel.setText(str);
	}

	/******
	 *
	 * @param str 设置地址内容
	 */
	public void setTvAddressContent(String str)
	{
		tvAddress.setText(str);
	}

	/******
	 *
	 * @param str 设置订单金额
	 */
	public void setTvMoneyContent(String str)
	{
		tvMoney.setText(str);
	}

	/******
	 *
	 * @param str 设置订单号
	 */
	public void setTvOrderNoContent(String str)
	{
		tvOrderNo.setText(str);
	}
	public void setImageBackground(int resid)
	{
		// Sets the view's background rather than its image content. resid is a drawable resource
		// id, and passing 0 removes the background.
		img.setBackgroundResource(resid);
	}
	/******
	 *
	 * 设置negative按钮的监听
	 */
	public void setNegativeBtnListener(View.OnClickListener listener)
	{
		// A View holds a single OnClickListener, so each call replaces the previous one.
		btn_common_dialog_negative.setOnClickListener(listener);
	}

	/******
	 *
	 * 设置positive按钮的监听
	 */
	public void setPositiveBtnListener(View.OnClickListener listener)
	{
		btn_common_dialog_positive.setOnClickListener(listener);
	}
}
