/*
 * Lets a user set a new password after verification: the phone number and sign code arrive as
 * intent extras, the two entries are checked locally, and only a passing pair is posted to the
 * reset endpoint. When the ResultCode is "1000", it opens the login screen flagged as a
 * forgotten-password return and closes itself. Any other ResultCode shows the server's Message.
 */
package com.welretra.login.activity;

import android.content.Intent;
import android.os.Bundle;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RestPwdActivity extends VpActivity {
	
	@Bind(R.id.btn_next)
	protected Button mBtnNext;
	@Bind(R.id.et_pwd)
	protected EditText etPwd;
	@Bind(R.id.et_pwd_retype)
	protected EditText etPwdRetype;
	/**
	 * Read from the launching intent and sent unchanged as phoneNumber and RndCode; getStringExtra
	 * yields null when an extra is absent.
	 */
	private String phoneNum,signCode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		// Must follow setContentView so the ids resolve in this layout; initView then relies on
		// mBtnNext being bound.
		ButterKnife.bind(this,this);
		phoneNum = getIntent().getStringExtra("phonenumber");
		signCode = getIntent().getStringExtra("signcode");
		initView();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.tv_top_title)).setText(R.string.tv_reset_pw);
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPwd();
			}
		});
	}
	
	private void resetPwd(){
		String newPwd = etPwd.getText().toString();
		String newPwdRetype = etPwdRetype.getText().toString();
		// The lookaheads reject all-digit and all-letter input, so a password needs at least one
		// digit and one ASCII letter, 6 to 16 alphanumerics in total.
		String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
		// The length and equality checks run before the regex. For example, "abc12" (length 5)
		// shows the length toast; "abcdef" typed twice passes these checks but fails the regex and
		// shows the hint toast; "abc123" typed twice is posted.
		if (newPwd.length() > 5 && newPwd.length() < 17&& newPwdRetype.equals(newPwd)) {
			if(!(match(reg, newPwd))){//密码以数字+大小写字母组成
				Toast.makeText(RestPwdActivity.this,getString(R.string.edit_fragment_password_retype_hint2), Toast.LENGTH_LONG).show();
			}else{
				runResetPwdTask(newPwd);
			}
		}else{
			// Both toasts can appear when the length is out of range and the two entries also
			// differ.
			if (newPwd.length() < 6 || newPwd.length() > 16) {
				Toast.makeText(RestPwdActivity.this,
						getString(R.string.RegActivity_password_pattern), Toast.LENGTH_SHORT).show();
			}
			if (!newPwdRetype.equals(newPwd)) {
				Toast.makeText(RestPwdActivity.this,
						getString(R.string.RegActivity_password_diffrent), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 修改密码
	 */
	private void runResetPwdTask(String pwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RndCode", signCode);
		params.put("newPassword", pwd);
		params.put("phoneNumber", phoneNum);
		
		OkHttpUtils
		.post(RestPwdActivity.this,
				"/StoreServer/StoreSet/ResetPassword", params,
				new StringCallback() {
					@Override
					public void onResponse(
							String response) {
						// A parse error or a missing ResultCode or Message key is caught and only
						// printed, and the screen stays open.
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								 if(jsonObject.getString("ResultCode").equals("1000")){
									 Intent it = new Intent(RestPwdActivity.this,LoginActivity.class);
									 it.putExtra("isforgetPwd", true);
									 startActivity(it);
									 finish();		 
								 }else{
									 Toast.makeText(RestPwdActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show(); 
								 }
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}
				});
	}
	
	 /**
	  * 字符检查
	  */
	  private static boolean match(String regex, String str) {
           Pattern pattern = Pattern.compile(regex);
           Matcher matcher = pattern.matcher(str);
           return matcher.matches();
	  }

}
