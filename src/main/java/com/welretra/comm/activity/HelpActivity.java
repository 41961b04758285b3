/*
 * Shows a static help page whose title-bar back button closes the screen. onCreate inflates the
 * layout and wires the bar, and onDestroy releases the views and requests garbage collection
 * before the superclass teardown.
 */
package com.welretra.comm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;

public class HelpActivity extends VpActivity  implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initTopBar();
	}
	@Override
	protected void onDestroy() {
		this.destoryImageBackGround();
		System.gc();
		super.onDestroy();
	}
	
	private void destoryImageBackGround(){
		VpAux.destroyView(this);
	}
	private void initTopBar() {
		TextView tv = (TextView) findViewById(R.id.tv_top_title);
		tv.setText(R.string.set_menu_help);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_back);
		ll.setOnClickListener(this);
		ll.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back container is registered with this listener; any other id falls to the
		// empty default.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		default:
			break;
		}
	}
}
