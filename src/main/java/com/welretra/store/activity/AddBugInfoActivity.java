/*
 * Collects a buyer's name, phone and delivery address and hands them back to the calling screen as
 * a ReceiveAddressBean through setResult. With the common flag set, the entered address goes back
 * at once; otherwise an SMS code is checked first and a privilege lookup adds points or coupon
 * data before returning. Requesting a code starts a countdown driven by timeHandle and
 * setButtonStatus, which share mTimeCount, isFinish and smsType. The path is startSave, then
 * checkAuthCode, then selectIntegral, then finish.
 */
package com.welretra.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.welretra.base.VpActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.my.bean.ReceiveAddressBean;
import com.welretra.my.dialog.SelectAddressDialog;
import com.welretra.store.bean.SelectIntegralResultBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBugInfoActivity extends VpActivity implements View.OnClickListener,SelectAddressDialog.OnSelectedListener{

	private SelectAddressDialog addRessDialog;
	private LinearLayout selectLayout;
	private EditText tvAddressInfo;
	private TextView tvAddress;
	private EditText tvName;
	private EditText tvPhone,tvAuthCode;
	
	private Button btnAudioTesting;
	private Button btnSmsTesting;
	private Button mBtnSave;
	//需要传递的数据
	private String id;
	/**
	 * Sent together with id as the "products" parameter of the privilege lookup.
	 */
	private int skuid;
	private boolean isCommon;//通用领取，直接返回地址信息
	/**
	 * Existing address passed in for editing; when present, its id replaces the "id" extra in
	 * setNormalData.
	 */
	private ReceiveAddressBean obj;
	private boolean isIntegral;//true 积分 false 优惠券
	
	
	/**
	 * Records which button started the current countdown, so the handler knows which button shows
	 * the seconds and setButtonStatus knows which one stays enabled.
	 */
	private int smsType = SMSTYPE_NOR;
	private static final int SMSTYPE_NOR = 0;
	private static final int SMSTYPE_VOICE = 1;
	/**
	 * Seconds left in the running countdown; reset to defaultTime when the countdown ends.
	 */
	private int mTimeCount = 120;
	private static final int defaultTime = 120;// 倒计时秒数
	/**
	 * True while no countdown is running. It blocks new code requests and stops the handler loop.
	 */
	private boolean isFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_buy_info_layout);
		initPublicTitle();
		initView();
		isIntegral =getIntent().getBooleanExtra("isIntegral", false);
		id = getIntent().getStringExtra("id");
		isCommon = getIntent().getBooleanExtra("isCommon", false);
		skuid = getIntent().getIntExtra("skuid", 0);
		obj = (ReceiveAddressBean) getIntent().getSerializableExtra("obj");
		// Runs after initView has bound the fields and after the extras are read, so the prefill
		// can write into the views and override id.
		setNormalData();
	}
	
	private void setNormalData() {
		if (obj != null) {
			id = obj.id;
			tvName.setText(obj.receiveUserName);
			tvPhone.setText(obj.receiveUserTel);
			try {
				// Expects the "region&detail" form that createAddressBean builds. "A&B" fills "A"
				// and "B". A value without '&' fills only the region: split[1] then throws and the
				// catch leaves the detail empty.
				String[] split = obj.deliveryAddress.split("&");
				tvAddress.setText(split[0]);
				tvAddressInfo.setText(split[1]);
			} catch (Exception e) {
			}
		}
	}

	private void initView() {
		setTitle("买家信息");
		addRessDialog = new SelectAddressDialog(this, this);
		tvName = (EditText) findViewById(R.id.tv_name);
		tvPhone = (EditText) findViewById(R.id.tv_phone);
		btnAudioTesting = (Button) findViewById(R.id.btn_audio_testing);
		btnSmsTesting = (Button) findViewById(R.id.btn_sms_testing);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvAddressInfo = (EditText) findViewById(R.id.tv_address_info);
		tvAuthCode = (EditText) findViewById(R.id.et_auth_code);
		selectLayout = (LinearLayout) findViewById(R.id.select_address);
		mBtnSave = (Button) findViewById(R.id.save);
		
		btnSmsTesting.setOnClickListener(this);
		btnAudioTesting.setOnClickListener(this);
		selectLayout.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// If the dialog is already showing, a click on the layout matches no later branch and is
		// ignored.
		if (v.equals(selectLayout) && !addRessDialog.isShowing()) {
			addRessDialog.show();
		}else if (v.equals(mBtnSave)) {
			startSave();
		}else if (v.equals(btnSmsTesting)) {
			// During a countdown only the button that started it stays enabled, so smsType cannot
			// switch to the other kind mid-count.
			smsType = SMSTYPE_NOR;
			if (checkLegal()&&isFinish) {
				getSmsCode();
			}
		}else if (v.equals(btnAudioTesting)) {
			smsType = SMSTYPE_VOICE;
			if (checkLegal()&&isFinish) {
				getSmsCode();
			}
		}
	}
	
	private void getSmsCode() {
		String phone = tvPhone.getText().toString();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("phonenumber", phone);
		hm.put("smstype", "4");
		if (smsType == SMSTYPE_VOICE) {
			// A voice request differs from a text request only by this extra parameter.
			hm.put("isivr", "4");
		}
		OkHttpUtils.post(this, "/SmsServer/SMS/SendSmsCode", hm, new StringCallback() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String ResultCode = jsonObject.getString("ResultCode");
						// The countdown starts only for ResultCode "1000". Other codes show the
						// server's Message. A parse error is only logged and the buttons stay as
						// they were.
						if (ResultCode.equals("1000")) {
							setButtonStatus(false);
						}else {
							Toast.makeText(AddBugInfoActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void setButtonStatus(boolean btnStatus){
		if (btnStatus) {
			btnAudioTesting.setEnabled(btnStatus);
			btnSmsTesting.setEnabled(btnStatus);
			btnSmsTesting.setText(getString(R.string.get_sms_nor));
			btnAudioTesting.setText(getString(R.string.get_sms_voice));
			mTimeCount = defaultTime;
			isFinish = true;
		} else
		{
			isFinish = false;
			// The button for the other code type is disabled. The active one stays enabled, but
			// isFinish being false blocks a repeat request.
			btnSmsTesting.setEnabled(smsType==SMSTYPE_NOR?true:false);
			btnAudioTesting.setEnabled(smsType==SMSTYPE_VOICE?true:false);
			// The first tick is handled at once, so the button shows "120s" right away.
			timeHandle.sendEmptyMessage(0);
			
		}
	}
	
	Handler timeHandle = new Handler(){
		public void handleMessage(Message msg) {
			// Checking isFinish lets a tick that is still queued stop quietly after the countdown
			// has been reset.
			if(!isFinish){
				// Starting at 120, the handler shows "120s", decrements and reposts every second.
				// After it shows "1s" the count is 0, and the next tick restores both buttons and
				// their labels.
				if(mTimeCount<=0)
				{
					setButtonStatus(true);
				}else{
					if (smsType == SMSTYPE_NOR) {
						btnSmsTesting.setText(mTimeCount+"s");
					}else {
						btnAudioTesting.setText(mTimeCount+"s");
					}
					mTimeCount--;
				    timeHandle.sendEmptyMessageDelayed(0, 1000);
				}
			}
		};
	};
	
	/**
	 * Returns true only for a non-empty number that passes isPhoneNumberValid; each failure shows
	 * its own toast.
	 */
	private boolean checkLegal() {
		boolean result = false;
		String phone = tvPhone.getText().toString();
		if (!TextUtils.isEmpty(phone)) {
			if(isPhoneNumberValid(phone)){
				result = true;
			}else {
				Toast.makeText(this, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	private void startSave() {
		if (TextUtils.isEmpty(tvName.getText().toString().trim())) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(tvPhone.getText().toString().trim())) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(tvAddress.getText().toString().trim())||"请选择地址".equals(tvAddress.getText().toString().trim())) {
			Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(tvAddressInfo.getText().toString().trim())) {
			Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
		}else {
			// Common receipt returns the entered address at once, with no network call. Otherwise
			// the SMS code is checked first, and then the privilege lookup decides what is returned.
			if (isCommon) {//通用领取
				ReceiveAddressBean addressBean = createAddressBean();
				addressBean.isCommon = isCommon;
				Intent intent = new Intent();
				intent.putExtra("obj", addressBean);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else {
				checkAuthCode();
			}
		}
	}
	
	
	/**
	 * 验证验证码是否正确
	 */
	private void checkAuthCode(){
		final String phone = tvPhone.getText().toString().trim();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signcode", tvAuthCode.getText().toString().trim());
		params.put("phonenumber", phone);
		
 		OkHttpUtils.getInstance().post(this, "/SmsServer/SMS/VerifySignCode", params,new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					// This local obj hides the field of the same name. A null or unparsable
					// response throws and is swallowed with no message.
					VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
					if(obj.isSuccess()){
						if (isCommon) {
							ReceiveAddressBean addressBean = createAddressBean();
							addressBean.isCommon = isCommon;
							Intent intent = new Intent();
							intent.putExtra("obj", addressBean);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}else {
							selectIntegral(phone);
						}
					}else{
						obj.showErrorMsg();
					}
				} catch (Exception e) {
				}
				
			}
		});
	}
	
	/**
	 * 请求积分或者优惠券
	 * @param phone
	 */
	protected void selectIntegral(String phone) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telphone", phone);	
		// The value is id and skuid joined by a comma, e.g. id "57" and skuid 3 give "57,3".
		params.put("products", id+","+skuid);
		OkHttpUtils.getInstance().post(this, "/ProductServer/Integral/GetPrivilege", params, new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				try {
					JSONObject jsonObje = new JSONObject(response);
					// "Data" is read after ResultCode is checked. A successful response without
					// "Data" lands in the outer catch and shows the generic error toast.
					if (jsonObje.optInt("ResultCode") == 1000) {
						JSONObject jsonData = jsonObje.getJSONObject("Data");
						if (isIntegral) {//积分
							ReceiveAddressBean addressBean = createAddressBean();
							// If the "Integral" key is missing, an empty IntegralBean is attached.
							// If the array is present but empty, integral is not assigned at all.
							try {
								JSONArray jsonArray = jsonData.getJSONArray("Integral");
								if (jsonArray != null && jsonArray.length() != 0) {
									SelectIntegralResultBean.IntegralBean integralBean = new SelectIntegralResultBean.IntegralBean();
									JSONObject jsonObject = jsonArray.getJSONObject(0);
									// Only the first array entry is used. optDouble yields NaN and
									// optInt yields 0 for absent keys.
									integralBean.Integral = jsonObject.optDouble("Integral");
									integralBean.ECoupon = jsonObject.optDouble("ECoupon");
									integralBean.Proportion = jsonObject.optDouble("Proportion");
									integralBean.Amount = jsonObject.optInt("Amount");
									addressBean.integral = integralBean;
								}
							} catch (Exception e) {
								addressBean.integral = new SelectIntegralResultBean.IntegralBean();
							}
							
							addressBean.id = id;
							addressBean.skuid = skuid;
							addressBean.isIntegral = isIntegral;
							try {
								// Only the first ECoupons value is kept; a missing array leaves
								// the field unassigned.
								JSONArray eCouponsArray = jsonData.getJSONArray("ECoupons");
								if (eCouponsArray != null && eCouponsArray.length() != 0) {
									addressBean.ECoupons = eCouponsArray.getInt(0);
								}
							} catch (Exception e) {
							}
							try {
								// "Attached" is optional. A parse failure is logged, and the
								// result is still returned without it.
								JSONArray attjsonArray = jsonData.optJSONArray("Attached");
								if(attjsonArray!=null && attjsonArray.length() > 0){
									SelectIntegralResultBean.AttachedBean attachedBean = JSON.parseObject(attjsonArray.get(0).toString(), SelectIntegralResultBean.AttachedBean.class);
									addressBean.attachedBean = attachedBean;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent();
							intent.putExtra("obj", addressBean);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}else {//优惠券
							ReceiveAddressBean addressBean = createAddressBean();
							try {
								// One try covers both Coupons and Attached. A missing Coupons
								// array skips Attached, and an Attached failure replaces any
								// parsed coupon with an empty CouponsBean.
								JSONArray jsonArray = jsonData.getJSONArray("Coupons");
								if (jsonArray != null && jsonArray.length() != 0) {
									JSONObject jsonObject = jsonArray.getJSONObject(0);
									SelectIntegralResultBean.CouponsBean ban = new SelectIntegralResultBean.CouponsBean();
									ban.couponCode = jsonObject.optString("couponCode");
									ban.appid = jsonObject.optInt("appid");
									ban.jiGouId = jsonObject.optInt("jiGouId");
									ban.couponTitle = jsonObject.optString("couponTitle");
									ban.couponType = jsonObject.optInt("couponType");
									ban.amount = jsonObject.optInt("amount");
									ban.beginTime = jsonObject.optString("beginTime");
									ban.endTime = jsonObject.optString("endTime");
									ban.limitGoodsType = jsonObject.optInt("limitGoodsType");
									ban.limitGoods = jsonObject.optString("limitGoods");
									ban.Description = jsonObject.optString("Description");
									ban.StatusName = jsonObject.optString("StatusName");
									ban.status = jsonObject.optInt("status");
									addressBean.coupons = ban;
								}
								JSONArray attjsonArray = jsonData.optJSONArray("Attached");
								if(attjsonArray!=null && attjsonArray.length() > 0){
									SelectIntegralResultBean.AttachedBean attachedBean = JSON.parseObject(attjsonArray.get(0).toString(), SelectIntegralResultBean.AttachedBean.class);
									addressBean.attachedBean = attachedBean;
								}
							} catch (Exception e) {
								addressBean.coupons = new SelectIntegralResultBean.CouponsBean();
							}
							// Unlike the points branch, isIntegral is not set on the returned
							// bean.
							addressBean.id = id;
							addressBean.skuid = skuid;
							Intent intent = new Intent();
							intent.putExtra("obj", addressBean);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}else {
						// Any ResultCode other than 1000 shows the server's Message and keeps the
						// screen open.
						Toast.makeText(getApplicationContext(), jsonObje.optString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Covers unparsable JSON and a success response without "Data"; the screen
					// stays open so the user can retry.
					Toast.makeText(AddBugInfoActivity.this, "出现错误,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected ReceiveAddressBean createAddressBean() {
		ReceiveAddressBean bean = new ReceiveAddressBean();
		bean.receiveUserName = tvName.getText().toString().trim();
		bean.receiveUserTel = tvPhone.getText().toString().trim();
		// The region text is joined untrimmed and the detail trimmed, with '&' as the separator.
		// If the detail itself contains '&', setNormalData later restores only the part before
		// that '&'.
		bean.deliveryAddress = tvAddress.getText().toString()+"&"+tvAddressInfo.getText().toString().trim();
		return bean;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued countdown ticks so the handler does not update views after the activity is
		// gone.
		timeHandle.removeCallbacksAndMessages(null);
		// The dialog created in initView is released here.
		addRessDialog.destory();
	}


	@Override
	public void onSelected(String prov, String city, String district,
			String code) {
		// Switches the label from its placeholder styling to normal text once a region is chosen.
		tvAddress.setTextColor(Color.parseColor("#222222"));
		// Province, city and district are joined with no separator; the code argument is not used.
		tvAddress.setText(prov + city + district);
	}
}
