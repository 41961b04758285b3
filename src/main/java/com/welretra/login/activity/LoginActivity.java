/*
 * Signs a user in with a phone number and password, and routes to registration, password recovery
 * and two preview screens. On creation it fills the fields from saved preferences unless opened
 * with isforgetPwd true. It also wires text watchers that toggle each field's clear icon and
 * filter the password as it is typed. login validates locally and posts the credentials; a "1000"
 * ResultCode response goes to LoginLogoutAction, and other codes show the server message. A layout
 * listener scrolls the root view so the password field stays above the soft keyboard.
 */
package com.welretra.login.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.RegActivity2;
import com.chinamobile.yunnan.activity.RoamActivity;
import com.chinamobile.yunnan.util.FileUtils;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.ZteUtil;
import com.welretra.GSApplication;
import com.welretra.base.VpActivity;
import com.welretra.bean.VPBaseBean;
import com.welretra.comm.activity.WebActivity;
import com.welretra.login.bean.LoginLogoutAction;
import com.welretra.ppshare.login.RegisterActivity;
import com.welretra.util.VPLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 登入界面
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class LoginActivity extends VpActivity implements View.OnClickListener  {
	private EditText et_username = null;
	private EditText et_password = null;
	private Button btn_forgetpw = null;;
	private SharedPreferencesHelper sharedPreferencesHelper = null;
	// These hold the last entered or saved credentials. login refreshes them from the fields, and
	// the response callback passes them on.
	private String username = "";
	private String password = "";
	private ImageView mIvNameDel;
	private ImageView mIvPwdDel;//密码的删除
	private View mRootView;
	private Button register;//注册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		initialization();
		// Pan mode shifts the window instead of resizing it; the layout listener in initView adds
		// its own scroll on top of that.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	private void initialization(){
		initView();
		// With isforgetPwd true the saved credentials are not filled in. The default of false
		// fills them.
		boolean isforgetPwd = getIntent().getBooleanExtra("isforgetPwd", false);
		if(!isforgetPwd){
			initLogin();
		}
	}
	@Override
	public void onBackPressed() {
			super.onBackPressed();
			// After the normal back handling, the application exits and the process is killed, so
			// leaving this screen ends the app.
			GSApplication.getInstance().exit(this);
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void login(View view) {
		try {
			username = et_username.getText().toString();
			password= et_password.getText().toString();
			// Both fields must contain non-blank text, so a password made only of spaces counts as
			// missing. The untrimmed values are the ones sent.
			if (username!=null
					&&!username.trim().equals("")
					&&password!=null
					&&!password.trim().equals("")) {

				// Only the length is checked here: anything under 11 characters is rejected, and
				// longer input goes to the server as typed.
				if (username.length() < 11) {
					ZteUtil.showToast(this, getString(R.string.LoginActivity_num_error), Toast.LENGTH_SHORT);

				} else {

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("username", username);
					params.put("password", password);
					VPLog.d("result", "go login" + username);
					OkHttpUtils.post(this, "/StoreServer/Store/VerifyAccount", params, new StringCallback() {
						@Override
						public void onResponse(String response) {
							if (null != response) {
								try {
									JSONObject jsonObject = new JSONObject(response);
									// On "1000" the whole response plus the entered credentials go
									// to LoginLogoutAction. Other codes show the server Message,
									// and parse errors are only logged.
									if (jsonObject.getString("ResultCode").equals("1000")) {

										LoginLogoutAction.onLoginSuccessFromLoginActivity(LoginActivity.this, jsonObject, username, password);

									} else {
										Toast.makeText(LoginActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onError(Call call, Exception e) {
							// Network failures show the shared error message instead of a server
							// message.
							new VPBaseBean().showErrorMsg();
						}
					});
				}
				
			}else {
				ZteUtil.showToast(this, getString(R.string.LoginActivity_login_input), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			
		}
		 

	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		// Opens RegActivity2 with login=1 and finishes this screen. The register button wired in
		// initView differs: it opens RegisterActivity and keeps this screen.
		Intent intent = new Intent(this, RegActivity2.class);
		intent.putExtra("login", 1);
		startActivity(intent);
		this.finish();

	}
	
	/**
	 * 忘记密码
	 * 
	 * @param view
	 */
	public void forgetpwd(View view) {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		// Passes the current username so the recovery screen can prefill it; that screen ignores
		// empty text.
		intent.putExtra("phoneNumber", et_username.getText().toString());
		startActivity(intent);
	}

	public void previewold(View view) {
		Intent intent = new Intent(this, RoamActivity.class);
		startActivity(intent);
	}
	
	
	public void preview(View view) {
		// Posts an empty parameter map. A "1000" reply is checked again in getPreviewUrlSuccess
		// before anything opens.
		OkHttpUtils.post(LoginActivity.this, "/WXServer/WxServer/GetGuanYiGuanUrl", new HashMap<String, String>(), new StringCallback() {
			@Override
			public void onResponse(String response) {
				if (null != response) {
					try {
						JSONObject jsonObject = new JSONObject(response);

						if (jsonObject.getString("ResultCode").equals("1000")) {
							getPreviewUrlSuccess(jsonObject);
						} else {
							Toast.makeText(LoginActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				new VPBaseBean().showErrorMsg();
			}
		});

	}

    private void getPreviewUrlSuccess(JSONObject value) throws JSONException {
        // Opens the URL only if Data is not the text "null" in any letter case and is longer than
        // five characters. For example, "http" fails and shows the Message instead.
        if (value.getString("ResultCode").equals("1000")&&!value.getString("Data").equalsIgnoreCase("null")
                &&value.getString("Data").length()>5) {
            String previewUrl = value.getString("Data");
            Intent intent = new Intent(this,WebActivity.class);
            intent.putExtra("url", previewUrl);
            startActivity(intent);
        }else {
            Toast.makeText(LoginActivity.this, value.getString("Message"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化
     */
	private void initView() {
		mRootView = findViewById(R.id.root_view);
		et_username = (EditText) findViewById(R.id.edit_login_username);
		et_password = (EditText) findViewById(R.id.edit_login_pwd);
		btn_forgetpw = (Button) findViewById(R.id.btn_forget_pw);
		mIvNameDel = (ImageView) findViewById(R.id.iv_username_del);
		mIvPwdDel = (ImageView) findViewById(R.id.iv_pwd_del);
		register = (Button) findViewById(R.id.register);

		createTextChangeListener(et_username);
		createTextChangeListener(et_password);

		mIvNameDel.setOnClickListener(this);
		mIvPwdDel.setOnClickListener(this);

		//注册
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1=new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent1);

			}
		});

		// Runs on every layout pass of the window, so it also reacts when the keyboard opens or
		// closes.
		et_password.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					@TargetApi(16)
					public void onGlobalLayout() {
						Rect r = new Rect();
						// “r”将获得应用程序中的可视区域
						mRootView.getWindowVisibleDisplayFrame(r);
						// 获取屏幕的高度
						int screenHeight = mRootView.getRootView().getHeight();
						// 屏幕高度减去可视区域底部即为键盘高度
						int keyboardHeight = screenHeight - r.bottom;
						// A gap of more than 100 px between the root view's height and the visible
						// frame's bottom is treated as an open keyboard. For example, a root
						// height of 1920 and a visible bottom of 1100 give 820. A password field
						// at y 1000 and 150 tall then scrolls the root by 1000+150-1100 = 50. A
						// smaller gap scrolls back to the top.
						if (keyboardHeight > 100) {
							int[] location = new int[2];
							et_password.getLocationInWindow(location);
							int srollHeight = location[1]
									+ et_password.getHeight() - r.bottom;

							mRootView.scrollTo(0, srollHeight);
						} else {
							mRootView.scrollTo(0, 0);
						}
					}
				});
	}

	private void createTextChangeListener(final EditText etView) {
		etView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each field gets its own watcher instance, and the field's id picks which branch
				// runs.
				switch (etView.getId()) {
					case R.id.edit_login_username:
						mIvNameDel.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
						break;
					case R.id.edit_login_pwd:

						String editable = et_password.getText().toString();
						String str = FileUtils.stringFilter(editable);
						// If the filter changed the text, the text is replaced, which fires this
						// watcher again, and the cursor goes back to where the edit started.
						if(!editable.equals(str)){
							et_password.setText(str);
							//设置新的光标所在位置
							et_password.setSelection(start);
						}else {

							// For an insertion that removed nothing, the cursor moves one past
							// start. For example, typing x into "ab" at position 1 gives "axb"
							// with start 1 and before 0, so the cursor lands at 2. An edit that
							// removed characters puts the cursor at start.
							if(start<editable.length()&&before<=0){
								et_password.setSelection(start+1);

							}else {
								et_password.setSelection(start);
							}
						}
						mIvPwdDel.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
						break;
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/** 原有账号自动填充 */
	private void initLogin() {
		// Saved values are read under the keys " username" and " password", leading space
		// included. A null result leaves the field as it is; otherwise the cursor goes to the end
		// of the filled text.
		username = sharedPreferencesHelper.getStringValue(" username");
		password = sharedPreferencesHelper.getStringValue(" password");

		/** 默认用户名密码填充 */
		if (username != null) {
			et_username.setText(username);
			et_username.setSelection(username.length());
		}

		if (password != null) {
			et_password.setText(password);
			et_password.setSelection(password.length());
		}


	}

	public void stopAllTask() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_username_del:
				// Clearing the text fires the watcher, which hides this icon, and focus then
				// returns to the emptied field.
				et_username.setText("");
				et_username.setFocusable(true);
				et_username.setFocusableInTouchMode(true);
				et_username.requestFocus();
				break;
			case R.id.iv_pwd_del:
				et_password.setText("");
				et_password.setFocusable(true);
				et_password.setFocusableInTouchMode(true);
				et_password.requestFocus();
				break;
			default:
				break;
		}
	}

}
