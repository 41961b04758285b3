/*
 * Collects a feedback message and a contact value and posts them to the feedback endpoint,
 * together with a store id and user name read from SharedPreferences. The title bar's right button
 * checks both fields before it calls submitFeedback. The server reply is shown as a toast, and on
 * success both fields are cleared.
 */
package com.welretra.ppshare.index.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.VpActivity;
import com.welretra.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class FeedBackActivity extends VpActivity {

    private EditText content;
    private EditText contact;
    private SharedPreferencesHelper sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_layout);
        initPublicTitle();
        initViews();
    }

    private void initViews() {
        sp = SharedPreferencesHelper.getInstance(this);
        setTitle("意见反馈");
        mPublicTitleView.mBtnRight.setVisibility(View.VISIBLE);
        mPublicTitleView.mBtnRight.setText("提交");
        mPublicTitleView.mBtnRight.setTextColor(Color.parseColor("#F53F36"));
        // The listener is attached before the EditTexts are looked up below. It reads them only on
        // a click, which comes after onCreate has set them.
        mPublicTitleView.mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _content = content.getText().toString().trim();
                String _contact = contact.getText().toString().trim();
                // Checks run with content first, so an empty form reports only the missing
                // content. Both values are trimmed, so input that is only whitespace counts as
                // empty.
                if (TextUtils.isEmpty(_content)) {
                    ToastUtil.showToast(getApplicationContext(), "意见内容不可以为空", Toast.LENGTH_SHORT);
                }else if(TextUtils.isEmpty(_contact)){
                    ToastUtil.showToast(getApplicationContext(), "联系方式不可以为空", Toast.LENGTH_SHORT);
                }else{
                    submitFeedback(_content,_contact);
                }
            }
        });
        content = (EditText) findViewById(R.id.content);
        contact = (EditText) findViewById(R.id.contact);
    }
    protected void submitFeedback(String content,String tel){
        HashMap<String,String> params = new HashMap<String,String>();
        // The store id and user name come from shared preferences, and origin is always sent as
        // "1".
        params.put("storeid",sp.getStringValue("storeid"));
        params.put("user_name",sp.getStringValue(" username"));
        params.put("question",content);
        params.put("origin","1");
        params.put("contact_tel",tel);
        OkHttpUtils.post(this, "/StoreServer/NewsInfo/AddFeedBack", params, new StringCallback() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    ToastUtil.showToast(FeedBackActivity.this, obj.optString("Message"), Toast.LENGTH_SHORT);
                    if ("1000".equals(obj.optString("ResultCode"))) {
                        // The field needs FeedBackActivity.this because the content parameter
                        // shadows it; contact is not shadowed since that parameter is named tel.
                        // The fields are cleared only on ResultCode "1000", so after a failure the
                        // typed text stays for a retry.
                        FeedBackActivity.this.content.getEditableText().clear();
                        contact.getEditableText().clear();
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(FeedBackActivity.this, "反馈失败,请重试", Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showToast(FeedBackActivity.this, "反馈失败,请重试", Toast.LENGTH_SHORT);
            }
        });
    }
}
