/*
 * Lets a user recover a password by phone. The number is checked locally, an SMS or voice code is
 * requested from the server, and a five-character code is sent back for verification before the
 * reset screen opens with both values. A successful code request starts a 120-second countdown
 * driven by a Handler that re-posts itself each second. isFinish, mTimeCount and smsType are
 * shared by the click handler, the request callbacks and that Handler, and the countdown blocks
 * new code requests until it restores the buttons.
 */
package com.welretra.login.activity;

import android.content.Intent;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;
import com.welretra.base.VpActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPwdActivity extends VpActivity implements View.OnClickListener {

	@Bind(R.id.btn_next)
	protected Button mBtnNext;
	@Bind(R.id.btn_getsms_nor)
	protected Button mBtnGetSmsNor;
	@Bind(R.id.et_phone)
	protected EditText etPhone;
	@Bind(R.id.btn_getsms_voice)
	protected  Button mBtnGetSmsVoice;
	@Bind(R.id.et_smscode)
	protected EditText etCode;

	private final static int SMSTYPE_NOR = 0;
	private final static int SMSTYPE_VOICE = 1;
	/**
	 * Records which code button was tapped last. It is set in onClick before the request, so the
	 * callback and the countdown act on that button.
	 */
	private int smsType = SMSTYPE_NOR;

	private static final int defaultTime = 120;
	private int mTimeCount = defaultTime;
	/**
	 * Stays false while a countdown runs, so onClick refuses new code requests until
	 * setButtonStatus(true) sets it back.
	 */
	private boolean isFinish = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		// Binding must follow setContentView, and initView relies on the bound buttons being
		// non-null.
		ButterKnife.bind(this,this);
		initView();
	}

	private void initView() {
		initTopBar();
		mBtnGetSmsNor.setOnClickListener(this);
		mBtnGetSmsVoice.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		
		// Prefills the number passed by the login screen. An empty or absent extra leaves the
		// field untouched.
		String phoneNumber =getIntent().getStringExtra("phoneNumber");
		if(!TextUtils.isEmpty(phoneNumber)){
			etPhone.setText(phoneNumber);
		}
	}

	private void initTopBar() {
		TextView title = (TextView) findViewById(R.id.tv_top_title);
		title.setText(R.string.tv_forget_pw);

		LinearLayout back = (LinearLayout) findViewById(R.id.ll_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_getsms_voice:
			smsType = SMSTYPE_VOICE;
			// checkLegal is evaluated first, so an invalid number still shows its toast even while
			// a countdown is running.
			if (checkLegal() && isFinish) {
				getSmsCode();
			}
			break;
		case R.id.btn_getsms_nor:
			smsType = SMSTYPE_NOR;
			if (checkLegal() && isFinish) {
				getSmsCode();
			}
			break;
		case R.id.btn_next:
			if(checkLegal()){
				setSignCode();
			}
			break;
		case R.id.ll_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only for a non-empty number that passes isPhoneNumberValid. Each kind of
	 * failure shows its own toast and returns false.
	 */
	private boolean checkLegal() {

		boolean result = false;
		String phone = etPhone.getText().toString();
		if (!TextUtils.isEmpty(phone)) {
			if (isPhoneNumberValid(phone)) {
				result = true;
			} else {
				Toast.makeText(ForgetPwdActivity.this, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(ForgetPwdActivity.this, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	private void setSignCode() {

		String code = etCode.getText().toString();
		final String phone = etPhone.getText().toString();
		if (!TextUtils.isEmpty(code)) {
			// Only codes of exactly five characters reach the server. For example, "1234" or
			// "123456" just show the code-error toast.
			if (code.length() == 5) {
				checkSmsCode(phone, code);

			} else {
				Toast.makeText(ForgetPwdActivity.this, getString(R.string.RegActivity_validate_code_error), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(ForgetPwdActivity.this, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getSmsCode() {
		final String phone = etPhone.getText().toString();

		HashMap<String,String> params = new HashMap<String,String>();
		params.put("phonenumber",phone);
		// Both request types send smstype 2. A voice request also adds isivr 4 and is otherwise
		// identical.
		params.put("smstype","2");
		if (smsType==SMSTYPE_VOICE){
			params.put("isivr","4");
		}
			OkHttpUtils.post(ForgetPwdActivity.this, "/SmsServer/SMS/SendSmsCode", params, new StringCallback() {
				@Override
				public void onResponse(String response) {
					if(null != response){
						try {
							JSONObject jsonObject = new JSONObject(response);
							// ResultCode "1000" starts the countdown, and any other code shows the
							// server's Message. Malformed JSON or a missing key is caught and only
							// logged, which leaves the buttons unchanged.
							if(jsonObject.getString("ResultCode").equals("1000")) {

								setButtonStatus(false);

							}else {

								Toast.makeText(ForgetPwdActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			});


	}

	/**
	 * 验证短信验证码是否正确,成功后进入重置密码界面
	 * @param phone
	 * @param signCode
	 */
	private void checkSmsCode(final String phone, final String signCode) {

		HashMap<String,String> params = new HashMap<String,String>();
		params.put("signcode",signCode);
		params.put("phonenumber",phone);
		OkHttpUtils.post(ForgetPwdActivity.this, "/SmsServer/SMS/VerifySignCode", params, new StringCallback() {
			@Override
			public void onResponse(String response) {
				if(null != response){
					try {
						JSONObject jsonObject = new JSONObject(response);
						if(jsonObject.getString("ResultCode").equals("1000")) {
							Intent intent = new Intent(ForgetPwdActivity.this,
									RestPwdActivity.class);
							intent.putExtra("phonenumber", phone);
							intent.putExtra("signcode", signCode);
							startActivity(intent);
						}else {
							Toast.makeText(ForgetPwdActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		});


	}

	/**
	 * 按钮的状态变化
	 * 
	 */
	private void setButtonStatus(boolean btnStatus) {

		// The true branch restores both buttons to their idle text, color and enabled state, and
		// it resets the counter so a new request can start.
		if (btnStatus) {
			mBtnGetSmsNor.setEnabled(btnStatus);
			mBtnGetSmsVoice.setEnabled(btnStatus);

			mBtnGetSmsNor.setText(getString(R.string.get_sms_nor));
			mBtnGetSmsVoice.setText(getString(R.string.get_sms_voice));

			mBtnGetSmsNor.setTextColor(getResources().getColor(R.color.public_nor_textview));
			mBtnGetSmsVoice.setTextColor(getResources().getColor(R.color.public_nor_textview));

			mTimeCount = defaultTime;
			isFinish = true;

		} else {
			isFinish = false;
			// During a countdown only the tapped button stays enabled; it turns gray and shows the
			// seconds, while the other is disabled and shown in white. Repeated taps on the
			// enabled button are stopped by isFinish.
			mBtnGetSmsNor.setEnabled(smsType == SMSTYPE_NOR ? true : false);
			mBtnGetSmsVoice.setEnabled(smsType == SMSTYPE_VOICE ? true : false);

			mBtnGetSmsNor.setTextColor(smsType == SMSTYPE_NOR ?
					getResources().getColor(R.color.text_gray) :
					getResources().getColor(R.color.white));

			mBtnGetSmsVoice.setTextColor(smsType == SMSTYPE_VOICE ?
					getResources().getColor(R.color.text_gray) :
					getResources().getColor(R.color.white));

			// Starts the first tick immediately; the Handler then schedules each following one.
			timeHandle.sendEmptyMessage(0);
			
		}
	}

	/**
	 * Each message shows mTimeCount on the active button, decrements it and schedules the next
	 * tick 1000 ms later. Starting at 120, the button reads 120s, 119s … 1s. About 120 seconds in,
	 * the count reaches 0 and the buttons are restored. A message that arrives once isFinish is
	 * true does nothing.
	 */
	Handler timeHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinish) {
				if (mTimeCount <= 0) {
					setButtonStatus(true);
				} else {

					if (smsType == SMSTYPE_NOR) {
						mBtnGetSmsNor.setText(mTimeCount + "s");
					} else {
						mBtnGetSmsVoice.setText(mTimeCount + "s");
					}

					mTimeCount--;
					timeHandle.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops any pending tick, so the Handler stops touching the views once the activity is
		// destroyed.
		timeHandle.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
}
