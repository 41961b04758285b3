/*
 * Shows an agreement page in a WebView and records the user's answer under the boolean preference
 * "agree". Agreeing stores true, opens LoginActivity and finishes this screen. Declining stores
 * false, then asks the application to exit and kills the process. Pressing back also exits and
 * kills the process but writes no preference.
 */
package com.chinamobile.yunnan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.GSApplication;
import com.welretra.base.VpActivity;
import com.welretra.login.activity.LoginActivity;

public class ContactActivity extends VpActivity {
	private WebView webview;

	// 声明对象
	private SharedPreferencesHelper sharedPreferencesHelper = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_contact);
		// 实例化
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		webview = (WebView) findViewById(R.id.license_webview);
		webview.loadUrl("http://license.example/html/rua_yph.html");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void agree(View v) {
		sharedPreferencesHelper.putBooleanValue("agree", true);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void disAgree(View v) {
		sharedPreferencesHelper.putBooleanValue("agree", false);
		GSApplication.getInstance().exit(this);
		// Killing the process after exit ends the app at once, so no further code in this process
		// runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		GSApplication.getInstance().exit(this);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
