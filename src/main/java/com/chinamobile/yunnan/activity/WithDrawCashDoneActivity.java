/*
 * Shows the confirmation of a finished cash withdrawal, using the amount, bank name, card number
 * and bank type passed as intent extras. Confirming starts ActMainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP so the activities above it are removed, then closes this screen.
 */
package com.chinamobile.yunnan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.ActMainActivity;

public class WithDrawCashDoneActivity extends BaseActivity {
	private Button bt_confirm_withdraw_cash;
	private TextView tv_withdraw_num, tv_withdraw_bank_name, tv_withdraw_bank_endnum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrw_cash_done);
		mContext = this;
		initView();
		initTitleBar();
	}
	
	private void initView() {
		bt_confirm_withdraw_cash = (Button) getView(R.id.bt_confirm_withdraw_cash);
		bt_confirm_withdraw_cash.setOnClickListener(this);
		tv_withdraw_num = (TextView) getView(R.id.tv_withdraw_num);
		tv_withdraw_bank_name = (TextView) getView(R.id.tv_withdraw_bank_name);
		tv_withdraw_bank_endnum = (TextView) getView(R.id.tv_withdraw_bank_endnum);
		
		String money = getIntent().getStringExtra("money");
		String bankcardnum = getIntent().getStringExtra("bankcardnum");
		String Substr = getIntent().getStringExtra("banktype");

		// Keeps only the last four characters of the card number; for example "1234567890" gives
		// "7890", and the bank type string follows it directly.
		String bankcardnum4 = bankcardnum.substring(bankcardnum.length() - 4, bankcardnum.length());
		String bankName = getIntent().getStringExtra("bankName");
		
		tv_withdraw_num.setText("￥" + money);
		tv_withdraw_bank_endnum.setText("尾号" + bankcardnum4 + Substr);
		tv_withdraw_bank_name.setText(bankName);
	}
	
	@Override
	public void onClick(View v) {
		// The base class's click handling runs before this screen's own button check.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.bt_confirm_withdraw_cash:
				jumpToWalletFragment();
				break;
			default:
				break;
		}
	}
	
	private void initTitleBar() {
		setTopViewTitleBack(mContext.getResources().getString(R.string.withdraw_cash));
	}
	
	private void jumpToWalletFragment() {
		Intent intent = new Intent(mContext, ActMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		onFinish();
	}
	
}
