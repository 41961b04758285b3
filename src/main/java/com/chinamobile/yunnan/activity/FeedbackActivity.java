/*
 * Shows a feedback screen whose call link opens the phone dialer preloaded with a number from
 * string resources, and whose back button closes the screen. On destroy it passes the activity and
 * the call view to VpAux.destroyView before the superclass teardown.
 */
package com.chinamobile.yunnan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.VpAux;
import com.welretra.base.VpActivity;

public class FeedbackActivity extends VpActivity implements View.OnClickListener {

    private TextView tvInfo = null;
    private TextView tvCall = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTopView();
        initView();
    }

    private void initView() {
        tvInfo = (TextView) findViewById(R.id.feedback_info);
        tvCall = (TextView) findViewById(R.id.feedback_call);
        tvCall.setOnClickListener(this);
    }


    private void initTopView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_top_title);
        tv_title.setText(R.string.feedback_title);
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.feedback_call:
            Intent intent = new Intent();
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            intent.setAction(Intent.ACTION_DIAL);
            String strPhone = "tel:" + this.getString(R.string.feedback_phone_num);
            intent.setData(Uri.parse(strPhone));
            startActivity(intent);
            break;
        case R.id.ll_back:
            this.finish();
            break;
        }
    }

    @Override
    protected void onDestroy() {

        // Runs before super.onDestroy so the call view can still be found by its id.
        destoryImageBackGround();
        super.onDestroy();
    }

    private void destoryImageBackGround(){
        VpAux.destroyView(this);
        VpAux.destroyView(findViewById(R.id.feedback_call));
    }
}
