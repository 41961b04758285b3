/*
 * Confirmation screen shown after a bank card is saved; onFinshCommit stores 1 under "key_isbank"
 * in shared preferences and then closes the screen through onFinish.
 */
package com.chinamobile.yunnan.activity.sales;

import android.os.Bundle;
import android.view.View;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.BaseActivity;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;

public class BindcardDoneActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcard_done);
		mContext=this;
		initTitleBar();
	}
	
	private void initTitleBar(){
		setTopViewTitleBack(getString(R.string.common_commit_succeed));
	}
	
	public void onFinshCommit(View view){
		SharedPreferencesHelper.getInstance(mContext).putIntegerValue("key_isbank", 1);
		onFinish();
	}

}
