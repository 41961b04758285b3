/*
 * Drives a two-step phone flow shared by sign-up, shop opening and password change: step one
 * requests an SMS code and has it checked, and step two collects and checks a new password. Button
 * clicks start background tasks that report back through the handler. The handler hides step one
 * and shows step two once the code is accepted. The phone and code captured in step one stay in
 * mPhone and mCode and are reused by the final submit. Sign-up and shop opening submit through
 * VerifyPasswordTask and open login on success; password change posts directly and stores the new
 * password locally.
 */
package com.welretra.comm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.task.ValidateTask;
import com.chinamobile.yunnan.task.VerifyPasswordTask;
import com.chinamobile.yunnan.task.VerifyPhoneNumberTask;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.VpActivity;
import com.welretra.login.activity.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册 (login=1), 开店 (TAG=1), 修改密码 (TAG=5, isChangePwd).
 * 第一步: 手机号和短信验证码, 验证通过后第二步设置密码.
 * 注册和开店提交到 RegisterStore, 修改密码提交到 ResetPassword
 */
public class RegActivity extends VpActivity implements View.OnClickListener {

    /** 开店 */
    private static final int TAG_ADD_SHOP = 1;

    private Context mContext;
    private LinearLayout llStep1, llStep2;
    private EditText etPhone, etCode, etPassword, etPasswordRepeat;
    private Button btnGetCode, btnNext, btnSubmit;

    /**
     * Read from the intent and checked before TAG, so a password change that also carries TAG=1
     * still gets the password-change title and the reset request.
     */
    private boolean isChangePwd;
    private int mTag;
    /**
     * mPhone is refreshed by checkPhone on every get-code or next tap; mCode is set only by the
     * next tap, so submit uses the code entered when Next was last pressed.
     */
    private String mPhone, mCode;
    private CountDownTimer mTimer;

    /**
     * Each task field is non-null while its request is outstanding. Click handlers start a new
     * task only when the field is null, and the handler clears it when a reply or a timeout
     * arrives, which blocks duplicate requests.
     */
    private VerifyPhoneNumberTask verifyPhoneNumberTask;
    private ValidateTask validateTask;
    private VerifyPasswordTask verifyPasswordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        initPublicTitle();
        mContext = this;
        // Missing extras fall back to 0 and false, which selects the plain sign-up mode.
        mTag = getIntent().getIntExtra("TAG", 0);
        isChangePwd = getIntent().getBooleanExtra("isChangePwd", false);
        initView();
    }

    private void initView() {
        llStep1 = (LinearLayout) findViewById(R.id.ll_reg_step1);
        llStep2 = (LinearLayout) findViewById(R.id.ll_reg_step2);
        etPhone = (EditText) findViewById(R.id.et_reg_phone);
        etCode = (EditText) findViewById(R.id.et_reg_code);
        etPassword = (EditText) findViewById(R.id.et_reg_password);
        etPasswordRepeat = (EditText) findViewById(R.id.et_reg_password_repeat);
        btnGetCode = (Button) findViewById(R.id.btn_reg_get_code);
        btnNext = (Button) findViewById(R.id.btn_reg_next);
        btnSubmit = (Button) findViewById(R.id.btn_reg_submit);
        btnGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        if (isChangePwd) {
            setTitle(getString(R.string.reg_title_change_pwd));
            btnSubmit.setText(R.string.reg_submit_change_pwd);
        } else if (mTag == TAG_ADD_SHOP) {
            setTitle(getString(R.string.reg_title_add_shop));
            btnSubmit.setText(R.string.reg_submit_add_shop);
        } else {
            setTitle(getString(R.string.reg_title_register));
            btnSubmit.setText(R.string.reg_submit_register);
        }
        // 修改密码和开店用的是已登录的手机号
        if (isChangePwd || mTag == TAG_ADD_SHOP) {
            // The field is locked to the stored login value, but checkPhone still reads and
            // validates it, so an empty stored value stops the flow at the phone check.
            etPhone.setText(SharedPreferencesHelper.getInstance(mContext).getStringValue(" username"));
            etPhone.setEnabled(false);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                    case 224:
                        // A timeout does not say which request failed, so all three in-flight
                        // markers are cleared to let any button retry.
                        verifyPhoneNumberTask = null;
                        validateTask = null;
                        verifyPasswordTask = null;
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 5:// 发送验证码
                        verifyPhoneNumberTask = null;
                        JSONObject sms = new JSONObject(msg.obj.toString());
                        Toast.makeText(mContext, sms.getString("Message"), Toast.LENGTH_SHORT).show();
                        // Only a success code starts the 60-second lock on the get-code button;
                        // after a failure the button stays usable for an immediate retry.
                        if (sms.getString("ResultCode").equals("1000")) {
                            startCountDown();
                        }
                        break;
                    case 225:// 验证码校验
                        validateTask = null;
                        JSONObject validate = new JSONObject(msg.obj.toString());
                        // Passing validation switches the visible step instead of opening a new
                        // screen, so the step-one fields and mPhone/mCode stay in place for
                        // submit.
                        if (validate.getString("ResultCode").equals("1000")) {
                            llStep1.setVisibility(View.GONE);
                            llStep2.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(mContext, validate.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:// 注册或开店
                        verifyPasswordTask = null;
                        JSONObject register = new JSONObject(msg.obj.toString());
                        Toast.makeText(mContext, register.getString("Message"), Toast.LENGTH_SHORT).show();
                        // On success this screen closes and login opens; on failure the user stays
                        // on step two with the entered passwords.
                        if (register.getString("ResultCode").equals("1000")) {
                            startActivity(new Intent(mContext, LoginActivity.class));
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reg_get_code:
                // The null check ignores taps while a send request is still pending; after a
                // successful send, the countdown also disables the button.
                if (checkPhone() && verifyPhoneNumberTask == null) {
                    // 修改密码发找回密码类型(2)的短信, 注册和开店发注册类型(1)
                    verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
                    verifyPhoneNumberTask.execute(isChangePwd ? "2" : "1", mPhone);
                }
                break;
            case R.id.btn_reg_next:
                // The code is trimmed before the empty check, so a code of only spaces counts as
                // empty.
                mCode = etCode.getText().toString().trim();
                if (checkPhone()) {
                    if (TextUtils.isEmpty(mCode)) {
                        Toast.makeText(mContext, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
                    } else if (validateTask == null) {
                        validateTask = new ValidateTask(mContext, handler);
                        validateTask.execute(mPhone, mCode);
                    }
                }
                break;
            case R.id.btn_reg_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the trimmed field text in mPhone even when the check then fails. It shows a toast for
     * the first failing rule: empty first, then the format test from isPhoneNumberValid.
     */
    private boolean checkPhone() {
        mPhone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isPhoneNumberValid(mPhone)) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks run in order and stop at the first failure, so each tap shows at most one toast.
     * Unlike the step-one fields, the password is not trimmed, so spaces count toward its length
     * and then fail the character rule.
     */
    private void submit() {
        String password = etPassword.getText().toString();
        String repeat = etPasswordRepeat.getText().toString();
        // The length test runs before the pattern so a wrong length gets its own message, even
        // though the pattern repeats the 6 to 16 bound.
        if (password.length() < 6 || password.length() > 16) {
            Toast.makeText(mContext, getString(R.string.RegActivity_password_pattern), Toast.LENGTH_SHORT).show();
        } else if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$", password)) {
            Toast.makeText(mContext, getString(R.string.edit_fragment_password_retype_hint2), Toast.LENGTH_SHORT).show();
        } else if (!password.equals(repeat)) {
            Toast.makeText(mContext, getString(R.string.RegActivity_password_diffrent), Toast.LENGTH_SHORT).show();
        } else if (isChangePwd) {
            changePassword(password);
        } else if (verifyPasswordTask == null) {
            verifyPasswordTask = new VerifyPasswordTask(mContext, handler);
            // Sends phone, code and both password entries; the reply reaches the handler as the
            // sign-up or shop-opening result.
            verifyPasswordTask.execute(mPhone, mCode, password, repeat);
        }
    }

    /**
     * 修改密码, 成功后保存新密码供自动登录使用
     */
    private void changePassword(final String password) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("RndCode", mCode);
        params.put("newPassword", password);
        params.put("phoneNumber", mPhone);
        // Sends the code kept from step one as RndCode; the reply arrives in this callback rather
        // than in the handler.
        OkHttpUtils.post(mContext, "/StoreServer/StoreSet/ResetPassword", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                // A null response is ignored and any parse failure is only printed, so in those
                // cases the user sees no message.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.getString("ResultCode").equals("1000")) {
                            // The new password is stored only after a success code; the screen
                            // then closes without opening login.
                            SharedPreferencesHelper.getInstance(mContext).putStringValue(" password", password);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** 60 秒后才能再次获取验证码 */
    private void startCountDown() {
        btnGetCode.setEnabled(false);
        // Counts down 60000 ms in 1000 ms steps, and the button stays disabled until onFinish.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows the whole seconds left; for example, 42700 ms shows 42.
                btnGetCode.setText(getString(R.string.reg_code_countdown, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // This is the only place the button is unlocked again after a successful send.
                btnGetCode.setEnabled(true);
                btnGetCode.setText(R.string.reg_get_code);
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the button after the activity is gone; the
        // timer is null if no code was ever sent.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
