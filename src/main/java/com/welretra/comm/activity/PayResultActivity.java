/*
 * Shows the outcome of an online payment from a PayResultBean passed under the intent extra "obj".
 * onCreate reads the bean and inflates the layout, then initView binds the views and buttons
 * before initData fills them, so that order must be kept. One button opens the order details and
 * closes this screen; the other only closes it.
 */
package com.welretra.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.base.VpActivity;
import com.welretra.bean.PayResultBean;
import com.welretra.my.activity.OrderInfoActivity;

/**
 * 类描述：支付结果
 */
public class PayResultActivity extends VpActivity {
	private Button btnOrderInfo, btnBuyNext;
	private TextView tvPayReceiveName, tvPayReceivePhone, tvPayReceiveAddress,
			tvPayOrder, tvPayFlag, tvPayType, tvPayMoney;
	private ImageView ivPayFlag;
	private PayResultBean bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set; initData reads its fields directly, so callers are
		// expected to put this extra.
		bean = (PayResultBean) getIntent().getSerializableExtra("obj");
		setContentView(R.layout.common_pay_result_activity);
		initPublicTitle();
		initView();
		initData();
	}

	private void initData() {
		tvPayType.setText("支付方式：在线支付");
		tvPayMoney.setText("订单金额：￥" + bean.productPrice);
		
		// The success flag picks the title, icon and status text together; false covers every
		// outcome other than success.
		if(bean.isSuccess){
			this.setTitle("支付成功");
			ivPayFlag.setImageResource(R.drawable.asv);
			tvPayFlag.setText("支付成功!");
		}else{
			this.setTitle("支付失败");
			ivPayFlag.setImageResource(R.drawable.action_btn);
			tvPayFlag.setText("支付失败!");
		}
		
		tvPayOrder.setText("订单号：" + bean.orderNo);
		tvPayReceiveName.setText("收货人："+bean.consignee);
		tvPayReceivePhone.setText("电    话："+bean.phoneNumber);
		tvPayReceiveAddress.setText("收货地址 ："+bean.deliveryAddress);
	}

	private void initView() {
		// Clears the title until initData sets it from the payment result.
		this.setTitle("");
		
		tvPayType = (TextView) findViewById(R.id.tv_pay_type);
		tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
		ivPayFlag = (ImageView) findViewById(R.id.iv_pay_flag);
		tvPayFlag = (TextView) findViewById(R.id.tv_pay_flag);
		tvPayOrder = (TextView) findViewById(R.id.tv_pay_order);
		tvPayReceiveName = (TextView) findViewById(R.id.tv_pay_receive_name);
		tvPayReceivePhone = (TextView) findViewById(R.id.tv_pay_receive_phone);
		tvPayReceiveAddress = (TextView) findViewById(R.id.tv_pay_receive_address);

		btnOrderInfo = (Button) findViewById(R.id.btn_order_info);
		btnBuyNext = (Button) findViewById(R.id.btn_buy_next);
		btnOrderInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bean != null) {
					Intent in = new Intent(PayResultActivity.this,
							OrderInfoActivity.class);
					// The order number goes under orderid and the pay id under orderNo, with the
					// order type fixed at 10; this screen then finishes so back does not return to
					// it.
					in.putExtra("orderid", bean.orderNo);
					in.putExtra("order_type", 10);
					in.putExtra("orderNo", bean.payId);
					startActivity(in);
					finish();
				}

			}
		});
		btnBuyNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
