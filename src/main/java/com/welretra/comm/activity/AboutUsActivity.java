/*
 * Shows the app's about screen: a title bar with a back button, the current version name, and an
 * entry that starts an update check. Views are looked up once in onCreate, and one listener
 * handles clicks by switching on the view id. The inflated views are released in onDestroy before
 * the superclass call.
 */
package com.welretra.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.download.DownloadSharedPreferences;
import com.chinamobile.yunnan.util.UpdateOperation;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.GSApplication;
import com.welretra.base.VpActivity;

public class AboutUsActivity extends VpActivity implements View.OnClickListener {

	private TextView check_view, version_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the init steps, since each of them looks up views in it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar();
		initView();
		initValue();
	}

	private void initTitleBar() {
		TextView tv = (TextView) findViewById(R.id.tv_top_title);
		tv.setText(R.string.set_menu_aboutus);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_back);
		ll.setOnClickListener(this);
		ll.setVisibility(View.VISIBLE);
	}

	private void initView() {
		check_view = (TextView) findViewById(R.id.check_view);
		version_view = (TextView) findViewById(R.id.about_version);
		check_view.setOnClickListener(this);
	}

	private void initValue() {
		String version = GSApplication.getInstance().getVersionName(this);
		// Shows the installed version name followed by the version suffix, e.g. 2.1 becomes 2.1版本.
		version_view.setText(version + "版本");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_view:
			// Stores the usercheck flag as true before starting the check, so the flag is already
			// set when the update operation runs.
			DownloadSharedPreferences.getInstance(this).putBooleanValue("usercheck", true);
			new UpdateOperation(this).checkUpdateNow();
			break;
		case R.id.ll_back:
			onBackPressed();
			break;

		}
	}
	
	@Override
	protected void onDestroy() {
		// Views are released while the activity is still alive, before the superclass teardown.
		this.destoryImageBackGround();
		super.onDestroy();
	}
	
	private void destoryImageBackGround(){
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_about));
		VpAux.destroyView(findViewById(R.id.aboutapp_app_icon));
		VpAux.destroyView(findViewById(R.id.check_view));
	}
}
