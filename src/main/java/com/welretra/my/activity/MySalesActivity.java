/*
 * Shows the user's earnings account screen: total rebate, withdrawable and frozen amounts, plus
 * bank-card and identity-verification status, all taken from one finance-index request. The
 * request runs on every resume and on each pull-to-refresh, and its success path stores the
 * response's Data object in PROFIT_JSON. The withdraw, bank-card and verification entries then
 * read PROFIT_JSON (or status codes cached in shared preferences) to decide which screen to open.
 * A separate background-task path reports through the Handler at the end of the class, filling
 * SALES_JSON and caching both JSON objects as strings in preferences.
 */
package com.welretra.my.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.FinanceWithdrawCashActivity;
import com.chinamobile.yunnan.http.VolleyHelper;
import com.chinamobile.yunnan.task.MyProfitAsyncTask;
import com.chinamobile.yunnan.util.ProgressDialogOperate;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.ZteUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welretra.base.VpActivity;
import com.welretra.widget.ArrowItemView;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class MySalesActivity extends VpActivity implements View.OnClickListener{
	private static final String TAG = "MySalesFragment";
	/** 上下文对象 */
	private Context mContext = null;

	/**
	 * Parsed sales payload from handler message 36, with its countOrderList and totalSales keys
	 * removed; null until that message arrives.
	 */
	private JSONObject SALES_JSON = null;// 个人销售额
	/**
	 * Data object of the last accepted finance response; stays null until then, so every reader
	 * checks for null first.
	 */
	private JSONObject PROFIT_JSON = null;
	/** 用户信息 */
	SharedPreferencesHelper sharedPreferencesHelper = null;
	/** 个人销售线程 */
	private MyProfitAsyncTask myProfitAsyncTask = null;
	/**
	 * Points at the live screen; onDestroy clears it only when it still refers to this instance,
	 * so destroying an older screen never wipes a newer one.
	 */
	public static MySalesActivity instance = null;
	/**
	 * Starts true and is set false after the first finance response that parses fully.
	 */
	public static boolean isHttpSuccess = true;
	/** 可提现金额 */
	private double available_money = 0;


	LinearLayout ll_account_remind;
	ArrowItemView ll_account_withdraw,ll_bank_card,ll_auth_person;
	TextView tv_rebates_total,tv_can_withdraw_num,tv_freeze_num;
	///下拉ScrollView
	private PullToRefreshScrollView ll_pullview = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mysales);
		ButterKnife.bind(this);
		mContext = this;
		instance = this;
		initPublicTitle();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here keeps the amounts and statuses current after returning from the withdraw,
		// bank-card or verification screens.
		loadGainFinanceIndex();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyValue();
		if (instance == this) {
			instance = null;
		}
	}
	private void initView(){
		setTitle(R.string.view_bottom_my_sales);
		initHeaderView();
		ll_pullview = (PullToRefreshScrollView) findViewById(R.id.pull_ref_mysale_list);
		// A pull runs the same load as onResume; both result paths call onRefreshComplete so the
		// pull header always closes.
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
				 public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				   loadGainFinanceIndex();
								}
		});
	}
	
	private void initHeaderView(){
		ll_account_remind = (LinearLayout) findViewById(R.id.ll_account_remind);
		ll_account_withdraw = (ArrowItemView) findViewById(R.id.ll_account_withdraw);
		ll_bank_card = (ArrowItemView) findViewById(R.id.ll_bank_card);
		ll_auth_person = (ArrowItemView) findViewById(R.id.ll_auth_person);
		
		ll_account_withdraw.setLeftText(mContext.getString(R.string.remind_withdraw));
		ll_bank_card.setLeftText(mContext.getString(R.string.fragment_mysales_bank));
		ll_auth_person.setLeftText(mContext.getString(R.string.auth_person));
		
		ll_account_withdraw.setDrawableLeft(mContext.getResources().getDrawable(R.drawable.icon_withdraw));
		ll_bank_card.setDrawableLeft(mContext.getResources().getDrawable(R.drawable.credit));
		ll_auth_person.setDrawableLeft(mContext.getResources().getDrawable(R.drawable.id));
		tv_rebates_total = (TextView) findViewById(R.id.tv_rebates_total);
		tv_can_withdraw_num = (TextView) findViewById(R.id.tv_can_withdraw_num);
		tv_freeze_num = (TextView) findViewById(R.id.tv_freeze_num);
		
		// These listeners are set directly on the views, so clicks on the four entries are handled
		// here.
		findViewById(R.id.ll_account_remind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FinanceRecordsActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.ll_account_withdraw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAccountWithdraw();
			}
		});
		
		findViewById(R.id.ll_bank_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent bindcardIntent = new Intent(mContext, NewAddBankCardActivity.class);
					startActivity(bindcardIntent);
			}
		});
		
		findViewById(R.id.ll_auth_person).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Nothing opens until a finance response has been accepted, because the
					// verification status comes from that payload.
					if(PROFIT_JSON != null){
						Intent nameAuthIntent = new Intent(mContext,
								NameAuthActivity.class);
						nameAuthIntent.putExtra("isidentity", PROFIT_JSON.getInt("isidentity"));
						startActivity(nameAuthIntent);
					}
						
				
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
		});
		
	}

	private void loadGainFinanceIndex() {
		ProgressDialogOperate.showProgressDialog(mContext);
			// The same server path is passed as both the URL and the second argument.
			VolleyHelper.post("/FinanceServer/Finance/GainFinanceIndex", "/FinanceServer/Finance/GainFinanceIndex", new VolleyHelper.VolleyResponse() {
				@Override
				public void onSucceed(String result) {
					ProgressDialogOperate.dismissProgressDialog();
					// The response must pass handleHttpResult2 with a non-trivial Data field; on
					// failure that method has already shown the server's Message as a toast.
					if (handleHttpResult2(result,true,true)) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							PROFIT_JSON = jsonObject.getJSONObject("Data");
							// Both status codes are cached so onClick can route the bank-card
							// entry without needing PROFIT_JSON.
							SharedPreferencesHelper.getInstance(mContext).putIntegerValue("key_isidentity", PROFIT_JSON.getInt("isidentity"));//'认证状态：0未认证,1待认证,2已认证,3认证失败'
							SharedPreferencesHelper.getInstance(mContext).putIntegerValue("key_isbank", PROFIT_JSON.getInt("isbank"));//银行卡认证状态：0未认证,1待认证,2待初步绑卡,3绑卡失败,4已认证,7解绑
							tv_rebates_total.setText(PROFIT_JSON.getString("total_money"));
							tv_can_withdraw_num.setText("可提现金额  "+PROFIT_JSON.getString("available_money"));
							tv_freeze_num.setText("冻结金额  "+PROFIT_JSON.getString("disable_money"));
							ll_bank_card.setMiddleText(getBankStatusStrByKey( PROFIT_JSON.getInt("isbank")));
							ll_auth_person.setMiddleText(getNameAuthStatusStrByKey( PROFIT_JSON.getInt("isidentity")));
							// Reached only when every field above parsed; a missing key jumps to
							// the catch and leaves the flag unchanged.
							isHttpSuccess = false;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ll_pullview.onRefreshComplete();
				}

				@Override
				public void onFailed(String error) {
					ll_pullview.onRefreshComplete();
					ProgressDialogOperate.dismissProgressDialog();
					// Network failure leaves the previous amounts and PROFIT_JSON untouched.
					Toast.makeText(mContext, getString(R.string.common_network_timeout), 0).show();
				}
			});
	}

	private void reflashSalesOrderForNewData() {
		try {
			// Turns a rate such as "45.6%" into text "45.6" and an integer 46 via half-up
			// rounding; an empty rate gives "0" and 0.
			String rate = SALES_JSON.getString("myorderrate");
			if (TextUtils.isEmpty(rate)) {
				setProgressNum("0", 0);
			}else {
				String pro=rate.replace("%", "").trim();
				
				Log.e("CircularSeekBar", "pro====  "+pro);
				// Scale 0 with ROUND_HALF_UP rounds to a whole number: "12.5" becomes 13, "12.4"
				// becomes 12.
				BigDecimal progress = new BigDecimal(pro).setScale(0, BigDecimal.ROUND_HALF_UP);
				Log.e("CircularSeekBar", "progress====  "+progress);
				setProgressNum(pro, progress.intValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void setProgressNum(String text,int progress){
	}

	
	private void handlerSalesProfit(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			// Only result code "1000" counts as success; any other code shows the server message
			// and keeps the old PROFIT_JSON.
			if (!jo.getString("ResultCode").equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"), 0).show();
			} else {
				PROFIT_JSON = jo.getJSONObject("Data");
				reflashSalesProfit();
				// The profit object is cached as a JSON string under "profit_json".
				sharedPreferencesHelper.putStringValue("profit_json", PROFIT_JSON.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reflashSalesProfit() {
	}

	private void myProfitTasktask() {
		// Only one profit task runs at a time; the field is set back to null by stopAllTask or by
		// handler messages 0 and 36, which allows the next start.
		if (myProfitAsyncTask == null) {
			myProfitAsyncTask = new MyProfitAsyncTask(mContext, handler);
			myProfitAsyncTask.execute();
		}
	}

	/**
	 * Returns a copy of the bitmap keeping only a pie wedge; canvas angles are degrees measured
	 * clockwise from the 3 o'clock direction, so start -90 with sweep 90 keeps the top-right
	 * quarter.
	 */
	public Bitmap getSector(Bitmap oldbitmap, float startAngle, float sweepAngle) {
		Paint paint = new Paint();
		Bitmap output = Bitmap.createBitmap(oldbitmap.getWidth(),
				oldbitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF rectF = new RectF(0, 0, oldbitmap.getWidth(),
				oldbitmap.getHeight());
		Rect rect = new Rect(0, 0, oldbitmap.getWidth(), oldbitmap.getHeight());

		// Clears the new bitmap to fully transparent so pixels outside the wedge stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		// useCenter true closes the arc through the centre, producing a filled wedge rather than a
		// thin arc.
		canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
		// SRC_IN keeps the source bitmap's pixels only where the white wedge was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(oldbitmap, rect, rect, paint);
		return output;
	}

	private void stopAllTask() {
		if (myProfitAsyncTask != null) {
			// cancel(true) also allows the running thread to be interrupted; clearing the field
			// lets myProfitTasktask start a fresh task.
			myProfitAsyncTask.cancel(true);
			myProfitAsyncTask = null;
		}
	}

	private void destroyValue() {
		try {
			stopAllTask();
			// Any exception while stopping or flushing is only logged, so onDestroy always
			// completes.
			getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 导航返回
			finish();
			break;
		case R.id.ll_bank_card:// 银行卡
			// Routing uses the cached code: 0 (not verified) opens card binding, any other code,
			// including failures and unbound, opens the card list.
			int isbank = SharedPreferencesHelper.getInstance(mContext).getIntegerValue("key_isbank");
			if(isbank==0){
				Intent bindcardIntent = new Intent(mContext, BindcardActivity.class);
				startActivity(bindcardIntent);
			}else{
				Intent bindcardListIntent = new Intent(mContext, BindcardListActivity.class);
				startActivity(bindcardListIntent);
			}
			break;
		case R.id.ll_account_remind:// 提现记录
			Intent intent = new Intent(mContext, FinanceRecordsActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_account_withdraw:// 账户余额 提现
			onAccountWithdraw();
			break;
		case R.id.ll_auth_person:// 实名认证
			try {
				if(PROFIT_JSON != null){
					Intent nameAuthIntent = new Intent(mContext,
							NameAuthActivity.class);
					
					nameAuthIntent.putExtra("isidentity", PROFIT_JSON.getInt("isidentity"));
					startActivity(nameAuthIntent);
				}
					
			
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Withdrawal needs bank status 4; otherwise, or before any response has arrived, a tip dialog
	 * is shown instead.
	 */
	private void onAccountWithdraw() {
		if (isBind()) {
			Intent accountWithdrawIntent = new Intent(mContext,
					FinanceWithdrawCashActivity.class);
			accountWithdrawIntent.putExtra("isAuth", isAuth());
			try {
				// The amount string is passed through getUnitMoney and parsed to a double; if the
				// key is missing the screen still opens without an available_money extra.
				available_money = Double.parseDouble(ZteUtil.getUnitMoney(PROFIT_JSON.getString("available_money")));
				accountWithdrawIntent.putExtra("available_money",available_money);
			} catch (JSONException e) {
				e.printStackTrace();
			}
				startActivity(accountWithdrawIntent);

		}else{
			showTipDialog();
		}

	}

	/**
	 * True only for bank status 4 (verified); codes 0 to 3 and 7, a missing key or a null
	 * PROFIT_JSON all give false.
	 */
	private boolean isBind() {
		boolean ret = false;
		if(PROFIT_JSON != null){
			try {
				int bindType =PROFIT_JSON.getInt("isbank");
				if (bindType == 4) {
					ret = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * True only for identity status 2 (verified).
	 */
	private boolean isAuth() {
		boolean ret = false;
		if(PROFIT_JSON != null){
			try {
				int bindType =PROFIT_JSON.getInt("isidentity");
				if (bindType == 2) {
					ret = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	private void showTipDialog() {
		new AlertDialog.Builder(mContext).setTitle("提示")
				.setMessage(mContext.getString(R.string.bindcar_tip))
				.setCancelable(true)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).create().show();
	}

	/**
	 * Maps the bank status code to a label; 0, 7 and any unlisted code share the not-bound text,
	 * and code 2 reuses the generic in-progress text.
	 */
	private String getBankStatusStrByKey(int key){
		int resId = R.string.validate_no_bank;
		
//		银行卡认证状态：0未认证,1待认证,2待初步绑卡,3绑卡失败,4已认证,7解绑
		switch (key) {
		case 0:
			resId =R.string.validate_no_bank;
			break;
		case 1:
			resId =R.string.validate_approve_ongoing;
			break;
		case 2:
			resId =R.string.validate_ongoing;
			break;
			
		case 3:
			resId =R.string.validate_fail;
			break;
		case 4:
			resId =R.string.validate_succeed_bank;
			break;
		case 7:
			resId =R.string.validate_no_bank;
			break;

		default:
			break;
		}
		
		String status = getResources().getString(resId);
		return status;
		
	}
	
	/**
	 * Maps identity status to a label; unlisted codes fall back to the not-verified text, and code
	 * 1 shares the in-progress text used for bank code 2.
	 */
	private String getNameAuthStatusStrByKey(int key){
		int resId = R.string.validate_no_nameauth;
		switch (key) {
		case 0:
			resId =R.string.validate_no_nameauth;
			break;
		case 1:
			resId =R.string.validate_ongoing;
			break;
			
		case 2:
			resId =R.string.validate_succeed_nameauth;
			break;
		case 3:
			resId =R.string.validate_fail;
			break;
		default:
			break;
		}
		String status = getResources().getString(resId);
		return status;
		
	}
	
	/**
	 * 默认网络请求处理方法
	 */
	public Boolean handleHttpResult2(Object obj, boolean datatag, boolean showtag) {
		// Returns true only for result code "1000" whose Data text is not "null" and is longer
		// than 6 characters, unless datatag is false, which skips the Data test. For example Data
		// "{}" has length 2 and is rejected. A null input or any parse error returns false without
		// a toast.
		boolean result = false;
		if (obj == null) {
			result = false;
		} else {
			try {
				JSONObject jo = new JSONObject(obj.toString());
				if (jo.getString("ResultCode").equals("1000")) {
					if ((!jo.getString("Data").equalsIgnoreCase("null") && jo
							.getString("Data").length() > 6)
							|| !datatag) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				// The server message is shown only for a parsed response that was rejected and
				// only when showtag is set.
				if (!result && showtag) {
					Toast.makeText(mContext, jo.getString("Message"), 0).show();
				}
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Receives results from the profit task; every message first dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 155:
					stopAllTask();
					break;
				
				case 0:
					// Clearing the field before stopAllTask means the task is not cancelled, only
					// released.
					myProfitAsyncTask = null;
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout), 0).show();
					stopAllTask();
					break;
				case 1036:// 个人销售额数据请求失败
					Toast.makeText(mContext,
							getString(R.string.common_network_data_fail), 0).show();
					stopAllTask();
					break;

				case 28:// 个人销售总额，订单总量
					// The sales-profit payload arrives as msg.obj and is handled before the task
					// is stopped.
					handlerSalesProfit(msg.obj.toString());
					stopAllTask();
					break;
					
				case 36:// 个人销售额
					myProfitAsyncTask = null;
					Toast.makeText(mContext,
							getString(R.string.common_network_data_success), 0).show();
					SALES_JSON = new JSONObject(msg.obj.toString());
					// These two keys are dropped before the object is cached under "sales_json".
					SALES_JSON.remove("countOrderList");
					SALES_JSON.remove("totalSales");
					sharedPreferencesHelper.putStringValue("sales_json", SALES_JSON.toString());
					reflashSalesProfit();
					reflashSalesOrderForNewData();// 刷新个人销售额进度
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// A payload that fails to parse is reported like a timeout and the task is
				// stopped.
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout), 0).show();
				stopAllTask();
			}
		}
	};
}
