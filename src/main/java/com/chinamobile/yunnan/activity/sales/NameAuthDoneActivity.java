/*
 * Confirmation screen shown after real-name authentication is submitted; onFinshCommit leaves
 * through onBackPressed.
 */
package com.chinamobile.yunnan.activity.sales;

import android.os.Bundle;
import android.view.View;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;

public class NameAuthDoneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_authentication_done);
		mContext=this;
		initTitleBar();
	}
	private void initTitleBar(){
		setTopViewTitleBack(getString(R.string.common_commit_succeed));
	}
	
	public void onFinshCommit(View view){
		onBackPressed();
	}
	
	/**
	 * The flag is written here and not in onFinshCommit, so both the button and the system back
	 * key store 1 under "key_isidentity" before the screen closes.
	 */
	@Override
	public void onBackPressed() {
		SharedPreferencesHelper.getInstance(mContext).putIntegerValue("key_isidentity", 1);
		super.onBackPressed();
	}
}
