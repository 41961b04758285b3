/*
 * Handles what follows a login and what the exit and logout dialogs do. It keeps session values in
 * SharedPreferencesHelper and then chooses the next screen. onLoginSuccessFromLoginActivity wipes
 * preferences except hot_time_share, saves the raw response and delegates to onLoginSuccess. That
 * method stores account and store fields from the Data object and then opens a web page, the main
 * screen or store registration. The static mContext is set at the start of each public method, and
 * the private start methods read it.
 */
package com.welretra.login.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.AddBankNumActivity;
import com.chinamobile.yunnan.download.DownloadExcutor;
import com.chinamobile.yunnan.util.CommonTipDialog;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.MainActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.RegActivity;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.util.VPLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLogoutAction {

	/**
	 * The Context passed in must be an Activity wherever a start method casts it and finishes it.
	 */
	private static Context mContext = null;
	private static final String TAG = "LoginLogoutAction";
	/**
	 * 登录成功后都保存下面的值
	 */
	public static void onLoginSuccessFromLoginActivity(Context ctx,
			JSONObject value, String username, String password)
			throws JSONException {
		SharedPreferencesHelper sh = SharedPreferencesHelper
				.getInstance(ctx);
		// Read before clearPreference so it survives the wipe; when it is null, nothing is
		// restored.
		String hot_time_share = sh.getStringValue("hot_time_share");
		sh.clearPreference();

		sh.putBooleanValue("netRemind", true);
		sh.putBooleanValue("oneint", true);
		if (hot_time_share != null) {
			sh.putStringValue("hot_time_share", hot_time_share);
		}
		sh.putStringValue("total_profit_info", value.toString());
		onLoginSuccess(ctx, value, username, password);
	}

	/**
	 * 登录成功
	 * 
	 * @throws JSONException
	 */
	public static void onLoginSuccess(Context ctx, JSONObject value,
			String username, String password) throws JSONException {
		mContext = ctx;
		SharedPreferencesHelper sh = SharedPreferencesHelper
				.getInstance(mContext);

		// These keys carry a leading space, and logout reads the same " username" key, so the two
		// places must stay in step.
		sh.putStringValue(" username", username);
		sh.putStringValue(" password", password);
		// A missing Data object throws JSONException, which propagates to the caller.
		JSONObject jsonObject = value.getJSONObject("Data");

		if (jsonObject.has("id")
				&& !"".equals(jsonObject.getString("id"))) {

			// A missing key here stops the rest of this block but is only logged, so later fields
			// in it may go unstored.
			try {
				sh.putStringValue("jpushid",
						jsonObject.getString("jpushid"));

				sh.putStringValue("jpushGroupId",
						jsonObject.getString("jpushGroupId"));
				sh.putStringValue("ShareRebate",
						jsonObject.getString("ShareRebate"));

				sh.putStringValue("IdentityId",
						jsonObject.getString("IdentityId"));
				sh.putStringValue("storeMasterId",
						jsonObject.getString("storeMasterId"));
				// 经销商标识，2为经销商
				sh.putStringValue("IsDirectSaler", jsonObject.getString("IsDirectSaler"));
				// An IdentityId of 1 stores false; any other number stores true.
				sh.putBooleanValue("isClerk", jsonObject.getInt("IdentityId") != 1);

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			sh.putStringValue("myshop", jsonObject.toString());

			// These reads are outside the try, so a missing key throws out of the method and skips
			// navigation.
			sh.putStringValue("storeid", jsonObject.getString("id"));
			sh.putStringValue("my_store_url", jsonObject.getString("storeUrl"));
			sh.putStringValue("my_store_logo", jsonObject.getString("storeLogo"));
			sh.putStringValue("storeMasterId",
					jsonObject.getString("storeMasterId"));
			sh.putStringValue("identityId", jsonObject.getString("IdentityId"));

			JSONObject counts = new JSONObject();
			counts.put("myOrder", jsonObject.getString("myOrder"));
			counts.put("storesNumber", jsonObject.getString("storesNumber"));
			sh.putStringValue("sales_json", jsonObject.toString());

			sh.putStringValue("token", jsonObject.getString("token"));
			sh.putStringValue("storeName", jsonObject.getString("storeName"));
			Contents.TOKEN = jsonObject.getString("token");
			VPLog.d("result", "token updated");

			// optInt gives 0 for a missing or non-numeric value, which sends the account to
			// MainActivity; "2" is coerced to 2 and opens the web page.
			if (jsonObject.optInt("IsDirectSaler") == 2) {
				String url = "%s/Pages/YDSaleclub/BusinessLogEdit.aspx?appid=%s&storemasterid=%s&token=%s&ctype=1";
				// The four %s slots take H5_URL, the fixed appid, the store master id and the
				// token, in that order.
				String turnUrl = String.format(url, Contents.H5_URL,
						"100000015",
						jsonObject.optString("storeMasterId"),
						jsonObject.optString("token"));

				VPLog.d("dd", "open direct saler page");
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", turnUrl);
				intent.putExtra("is_direct_saler", 2);
				mContext.startActivity(intent);
				((Activity) mContext).finish();
			} else {
					Intent intent = new Intent(mContext, MainActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).finish();
			}
		} else {
			startAddShopActivity();
		}
		// Runs only on normal completion; an exception thrown above leaves the context stored.
		mContext = null;
	}

	/**
	 * 添加银行卡
	 */
	private static void startAddBankNumActivity() {
		Intent intent = new Intent(mContext, AddBankNumActivity.class);
		intent.putExtra("addbank", true);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}

	/**
	 * 开店
	 */
	private static void startAddShopActivity() {
		Intent intent = new Intent(mContext, RegActivity.class);
		intent.putExtra("TAG", 1);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}

	/** 退出 dialog */
	public static void showExitDialog(Context ctx) {
		mContext = ctx;
		final CommonTipDialog mDialog = new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(mContext.getString(R.string.common_exit_tip));
		mDialog.setNegativeBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击了确定退出程序
				if (mDialog != null) {
					// Running downloads are shut down before killProcess ends the app.
					if (DownloadExcutor.getInstance().hasThread()) {
						DownloadExcutor.getInstance().shutdown();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
		mDialog.show();
		mContext = null;
	}
	
	/** 退出 dialog */
	public static void showLogoutDialog(final Context ctx){
		mContext = ctx;
		final CommonTipDialog lmDialog = new CommonTipDialog(mContext);
		lmDialog.setContainHeadVisi(View.GONE);
		lmDialog.setOneContentViewVisi(View.VISIBLE);
		lmDialog.setOneContentViewText(new StringBuilder().append(ctx.getString(R.string.exit_me_xiaowei)).append(" ").append(ctx.getString(R.string.exit_we_noplay)).toString());
		lmDialog.setNegativeBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lmDialog.dismiss();
			}
		});
		lmDialog.setPositiveBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击了确定注销登录
				if (lmDialog != null) {
					// Stops JPush delivery for the account that is logging out.
					JPushInterface.stopPush(ctx);
					
					// IsDirectSaler, username and hot_time_share are read before clearPreference
					// and written back after it, so they outlast logout. netRemind and oneint are
					// reset to true.
					SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(ctx);
					String IsDirectSaler = sharedPreferencesHelper.getStringValue("IsDirectSaler");
					
					SharedPreferencesHelper sh = SharedPreferencesHelper
							.getInstance(ctx);
					String username = sh.getStringValue(" username");
					String hot_time_share = sh.getStringValue("hot_time_share");
					sh.clearPreference();

					sh.putStringValue(" username", username);
					sh.putBooleanValue("netRemind", true);
					sh.putBooleanValue("oneint", true);
					if (hot_time_share != null) {
						sh.putStringValue("hot_time_share", hot_time_share);
					}
					Contents.TOKEN = "";
					if (DownloadExcutor.getInstance().hasThread()) {
						DownloadExcutor.getInstance().shutdown();
					}
					sh.putStringValue("IsDirectSaler", IsDirectSaler);
					Intent intent = new Intent(ctx, MainActivity.class);
					// The "logout" command extra is passed to MainActivity, and ctx itself is not
					// finished here.
					intent.putExtra("command", "logout");
					ctx.startActivity(intent);
				}
			}
		});
		lmDialog.show();
		mContext = null;
	}
}
