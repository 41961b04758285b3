package com.welretra.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.base.VpActivity;
import com.welretra.comm.Contents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the store's QR code. initValue reads the stored "myshop" JSON, uses its "id" as StoreId in
 * a GetStoreQrCode URL under Contents.URL_HTTP, and passes the URL to Universal Image Loader for
 * the ImageView. onDestroy releases the views through VpAux before the superclass teardown.
 */
public class MyErweimaActivity extends VpActivity implements View.OnClickListener {
	ImageView im_my_erweima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.chinamobile.yunnan.R.layout.activity_my_erweima);
		initPublicTitle();
		setTitle(com.chinamobile.yunnan.R.string.menu_sliding_erweima);
		initValue();
	}
	
	SharedPreferencesHelper sharedPreferencesHelper = null;
	JSONObject SHOP_JSON = null;

	private void initValue() {
		 im_my_erweima=(ImageView) findViewById(com.chinamobile.yunnan.R.id.im_my_erweima);
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(MyErweimaActivity.this);
		try {

			// The stored value must be a JSON object with an "id" field. If it is malformed or
			// "id" is missing, a JSONException is thrown, the stack trace is printed, and the
			// image stays empty.
			SHOP_JSON = new JSONObject(sharedPreferencesHelper
					.getStringValue("myshop"));
		 
			String url = Contents.URL_HTTP
					+ "/StoreServer/Store/GetStoreQrCode" + "?&appkey="
					+ "YOUR_APP_KEY" + "&StoreId=" + SHOP_JSON.getString("id");
		 
			   // The image loads asynchronously with the shared display options from
			   // UILApplication.
			   DisplayImageOptions options2 = UILApplication.setOptions();
			   ImageLoader imageLoader = ImageLoader.getInstance();
		       imageLoader.displayImage(url, im_my_erweima, options2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back area is handled; every other view id is ignored.
		case com.chinamobile.yunnan.R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// The views are released before super.onDestroy runs.
		destoryImageBackGround();
		super.onDestroy();
	}

	/**
	 * 销毁背景图片 释放资源
	 */
	private void destoryImageBackGround() {
		// 释放布局资源 以免内存泄漏
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(com.chinamobile.yunnan.R.id.im_my_erweima));
	}
}
