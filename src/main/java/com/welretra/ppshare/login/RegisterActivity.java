/*
 * Registration screen that collects a phone number, an image captcha, an SMS or voice code and a
 * password entered twice, then posts them to the server. On start it fetches the captcha, whose
 * response also carries a guid. encrypt combines that guid with the typed code when the SMS or
 * voice code is requested. A successful code request disables the request buttons and starts a
 * Timer whose ticks go to the Handler on the main thread, which shows the countdown and re-enables
 * the buttons when it ends. Registration is sent only after isEmpty passes every field check, and
 * success moves to the login screen.
 */
package com.welretra.ppshare.login;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.welretra.base.VpActivity;
import com.welretra.login.activity.LoginActivity;
import com.welretra.util.AESUtil;
import com.welretra.util.Base64Utils;
import com.welretra.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

public class RegisterActivity extends VpActivity implements View.OnClickListener {

    private EditText phone;
    private EditText smsCode;
    private EditText pass;
    private Button register;
    private TextView smsBtn;
    private TextView radioBtn;
    private TextView login;
    private EditText imgCode;
    private ImageView imgBtn;
    private ImageView display;
    /**
     * isShow and okOkshow record what the next tap on the matching eye icon does: true means the
     * next tap masks that password field.
     */
    private boolean isShow = true;
    private ImageView okdiaplay;
    private EditText okpass;
    private boolean okOkshow = true;
    /**
     * Set from the captcha response and sent back inside the encrypted captcha value, so the
     * request carries the identifier of the image that was shown.
     */
    private String guid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
        initPublicTitle();
        initViews();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        // The timer and any queued countdown messages are cleared before the activity goes away,
        // so no later tick touches its views.
        hand.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initDatas() {
        loadImgCode();
    }

    private void loadImgCode(){
        OkHttpUtils.post(this, "/StoreServer/Store/GraphicVerificationCode", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.getString("ResultCode").equals("1000")){
                            // Data is expected as a guid and image text separated by a vertical
                            // bar. The bar is escaped because split takes a regex. With fewer than
                            // two parts, neither the guid nor the image changes.
                            String[] dataStr = jsonObject.getString("Data").split("\\|");
                            if(dataStr.length >1){
                                guid = dataStr[0];
                                // The Base64 image is written to a file named by the current time
                                // in app storage and decoded into a bitmap. The file is deleted
                                // once the bitmap is set. If writing fails, the old image and file
                                // state stay as they were.
                                String destPath = new File(getFilesDir(), System.currentTimeMillis()+".png").getAbsolutePath();
                                File file = new File(destPath);
                                boolean isSuccess = Base64Utils.generateImage(dataStr[1], destPath);
                                if(isSuccess){
                                    imgBtn.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                                    file.delete();
                                }
                            }
                        }else{
                            Toast.makeText(RegisterActivity.this,jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RegisterActivity.this,"图片验证码获取失败,请点击重试",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(RegisterActivity.this,"图片验证码获取失败,请点击重试",Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void initViews() {
        setTitle("注册");
        phone = (EditText) findViewById(R.id.phone);
        smsBtn = (TextView) findViewById(R.id.smsBtn);
        radioBtn = (TextView) findViewById(R.id.radioBtn);
        login = (TextView) findViewById(R.id.login);
        smsCode = (EditText) findViewById(R.id.smsCode);
        imgCode = (EditText) findViewById(R.id.edt_imgcode);
        pass = (EditText) findViewById(R.id.password);
        register = (Button) findViewById(R.id.register);
        imgBtn = (ImageView) findViewById(R.id.img_code);
        display = (ImageView) findViewById(R.id.display);
        okpass=(EditText)findViewById(R.id.okpassword);
        okdiaplay=(ImageView)findViewById(R.id.okdisplay);

        imgBtn.setOnClickListener(this);
        okdiaplay.setOnClickListener(this);
        display.setOnClickListener(this);
        register.setOnClickListener(this);
        smsBtn.setOnClickListener(this);
        radioBtn.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the captcha image fetches a new image and with it a new guid.
        if (v == imgBtn) {
            loadImgCode();
            return;
        }

        if (v == register) {
            if(!isEmpty()){
                register();
            }
            return;
        }

        // Both buttons share the same checks; the flag tells sendCommonSMScode whether the voice
        // button was the one tapped.
        if (smsBtn == v || radioBtn == v) {
            if(isEditContentEmpty(phone)){
                ToastUtil.showToast(this,"手机号码不能为空",Toast.LENGTH_SHORT);
            }else if(!isPhoneNumberValid(getEditConent(phone))){
                ToastUtil.showToast(this,"手机号码格式不正确",Toast.LENGTH_SHORT);
            }else if(isEditContentEmpty(imgCode)){
                ToastUtil.showToast(this,"图形验证码不能为空",Toast.LENGTH_SHORT);
            }else{
                sendCommonSMScode(getEditConent(phone),getEditConent(imgCode),radioBtn == v);
            }
            return;
        }

        if (v == login) {
            stopTimer();
            // The countdown is stopped before switching screens, so no tick arrives while this
            // screen is finishing.
            hand.removeCallbacksAndMessages(null);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        if (display == v) {
            if (isShow) {
                pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                display.setImageResource(R.drawable.sign_integral_hidden);
            } else {
                pass.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                display.setImageResource(R.drawable.sign_integral_display);
            }
            // Setting the selection to the text length keeps the cursor at the end after the
            // display mode changes.
            pass.setSelection(pass.getText().toString().length());
            isShow = !isShow;
        }

        // Same toggle for the confirm field, with its own flag so the two fields switch
        // independently.
        if(okdiaplay == v){
            if (okOkshow) {
                okpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                okdiaplay.setImageResource(R.drawable.sign_integral_hidden);
            } else {
                okpass.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                okdiaplay.setImageResource(R.drawable.sign_integral_display);
            }
            okpass.setSelection(okpass.getText().toString().length());
            okOkshow = !okOkshow;
        }
    }
    private void register(){
        // Only the password, phone and SMS code are sent; the captcha is used only when requesting
        // the code.
        HashMap<String,String> params = new HashMap<>();
        params.put("password",getEditConent(pass));
        params.put("phonenumber",getEditConent(phone));
        params.put("smscode",getEditConent(smsCode));
        OkHttpUtils.post(this, "/StoreServer/Store/RegisterAccount", params,
                new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server message is shown whatever the result. Only ResultCode
                            // "1000" moves on to login. optString gives an empty string for a
                            // missing key, so that case stays on this screen.
                            ToastUtil.showToast(RegisterActivity.this,jsonObject.optString("Message"),Toast.LENGTH_SHORT);
                            if (jsonObject.optString("ResultCode").equals("1000")) {
                                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                finish();
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(RegisterActivity.this,"注册失败，请重试",Toast.LENGTH_SHORT);
                        }
                    }
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(RegisterActivity.this,"注册失败，请重试",Toast.LENGTH_SHORT);
                    };

                });
    }
    private void sendCommonSMScode(String phone,String imgCode,final boolean isRadio){
        HashMap<String,String> params = new HashMap<>();
        // Fixed values for the request type and the captcha check; vcode carries the encrypted
        // guid and captcha pair.
        params.put("smstype","1");
        params.put("phonenumber",phone);
        params.put("isvcode","1");
        params.put("vcode",encrypt(imgCode));
        if(isRadio)
            params.put("isivr", "4");//否则是短信模式
        OkHttpUtils.post(this, "/SmsServer/SMS/IsValidAccount", params,
                new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ToastUtil.showToast(RegisterActivity.this,jsonObject.optString("Message"),Toast.LENGTH_SHORT);
                            if(jsonObject.optString("ResultCode").equals("1000")){
                                // On success all three buttons are disabled, so no new code can be
                                // requested. The captcha image, and so the guid, also stays fixed
                                // while the countdown runs.
                                radioBtn.setEnabled(false);
                                smsBtn.setEnabled(false);
                                imgBtn.setEnabled(false);
                                startTimer(isRadio);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(RegisterActivity.this,"短信验证码获取失败，请重新获取",Toast.LENGTH_SHORT);
                        }
                    }

                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(RegisterActivity.this,"短信验证码获取失败，请重新获取",Toast.LENGTH_SHORT);
                    }

                    ;

                });
    }

    /**
     * time is null whenever no countdown runs, and timenum holds the seconds left on the one that
     * does.
     */
    private Timer time;
    private void stopTimer(){
        if(time != null){
            time.cancel();
            time = null;
            // timenum is zeroed only when a timer was running; the Handler's end-of-countdown path
            // then sets it back to 60.
            timenum = 0;
        }
    }
    private int timenum = 60;
    /**
     * Only reached after a successful code request made while the buttons were enabled. At that
     * point no timer runs, and timenum is 60, either from its initial value or from the last
     * reset.
     */
    protected void startTimer(final boolean isRadio){
        stopTimer();
        time = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timenum--;
                Message msg = Message.obtain();
                msg.what = 126;
                msg.obj = isRadio;
                // Views may only change on the main thread, so each tick from the Timer thread is
                // handed to the Handler. The message uses 126 as its what value and carries the
                // tapped-button flag as obj.
                hand.sendMessage(msg);
            }
        };
        // The first tick runs at once and then one runs every second. The shown count therefore
        // goes 59, 58 down to 0, and the 61st tick, about 60 seconds in, drops timenum to -1 and
        // ends the countdown.
        time.schedule(task, 0, 1000);
    }
    private Handler hand = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 126){
                boolean isRadio = (Boolean) msg.obj;
                // Below zero the countdown ends. stopTimer zeroes timenum, so the reset to 60 has
                // to come after that call.
                if(timenum<0){
                    stopTimer();
                    radioBtn.setEnabled(true);
                    smsBtn.setEnabled(true);
                    imgBtn.setEnabled(true);
                    if(!isRadio)
                        smsBtn.setText("获取验证码");
                    else
                        radioBtn.setText("语音验证");
                    timenum = 60;
                }else{
                    if(!isRadio)
                        smsBtn.setText(timenum+"s");
                    else
                        radioBtn.setText(timenum+"s");
                }
            }
        };
    };

    /**
     * 对图片验证码进行加密
     */
    private String encrypt(String imgCode){
        // If encryption throws, the plain captcha text is returned, so the request is still sent.
        String result = imgCode;
        try {
            // The guid and the typed code are joined with a vertical bar and then encrypted with
            // the fixed key.
            result = AESUtil.Encrypt(guid+"|"+imgCode, "PLACEHOLDER_KEY_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true when a check fails, after showing the toast for the first failing check, and
     * false only when all checks pass. Each password must be 8 to 16 characters after trimming: 7
     * fails, while 8 and 16 pass. The match check runs only after both lengths pass.
     */
    private boolean isEmpty(){
        String phoneNum = getEditConent(phone);
        String sms = getEditConent(smsCode);
        String img = getEditConent(imgCode);
        if(isEditContentEmpty(phone)){
            ToastUtil.showToast(this,"手机号码不能为空",Toast.LENGTH_SHORT);
        }else if(!isPhoneNumberValid(phoneNum)){
            ToastUtil.showToast(this,"手机号码格式不正确",Toast.LENGTH_SHORT);
        }else if(isEditContentEmpty(imgCode)){
            ToastUtil.showToast(this,"图形验证码不能为空",Toast.LENGTH_SHORT);
        }else if(isEditContentEmpty(smsCode)){
            ToastUtil.showToast(this,"短信验证码不能为空",Toast.LENGTH_SHORT);
        }else if(isEditContentEmpty(pass)){
            ToastUtil.showToast(this,"密码不能为空",Toast.LENGTH_SHORT);
        }else if(getEditConent(pass).length()<8||getEditConent(pass).length()>16){
            ToastUtil.showToast(this,"密码长度不符合，请重新输入",Toast.LENGTH_SHORT);
        }else if(isEditContentEmpty(okpass)){
            ToastUtil.showToast(this,"确认密码不能为空",Toast.LENGTH_SHORT);
        }else if(getEditConent(okpass).length()<8||getEditConent(okpass).length()>16){
            ToastUtil.showToast(this,"确认密码长度不符合，请重新输入",Toast.LENGTH_SHORT);
        }  else if(!getEditConent(pass).equals(getEditConent(okpass))){
            ToastUtil.showToast(this,"两次输入密码不一致",Toast.LENGTH_SHORT);
        }else{
            return false;
        }
        return true;
    }
    public String getEditConent(EditText edt) {
        // Trimming means a field holding only spaces counts as empty in every check.
        return edt.getText().toString().trim();
    }
    /**
     * Returns true as soon as any given field is empty after trimming; with no arguments it
     * returns false.
     */
    public boolean isEditContentEmpty(EditText... edts) {
        boolean flag = false;
        int len = edts.length;
        for (int i = 0; i < len; i++) {
            if (TextUtils.isEmpty(getEditConent(edts[i]))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

}
