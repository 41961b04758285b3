/*
 * Lets the user rate one order item and submit that rating. onCreate reads the order item passed
 * in the intent. It fills the product summary views and builds styled labels for three rating
 * buttons. Tapping the title bar's right button sends the chosen score and the item's sub-order
 * number to the order-comment endpoint. On a success code the item is flagged as reviewed and
 * posted on the default EventBus, and the screen closes a second later; any other reply or error
 * only shows a toast.
 */
package com.welretra.ppshare.index.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.welretra.base.VpActivity;
import com.welretra.my.bean.MyOrderBean;
import com.welretra.util.DensityUtil;
import com.welretra.util.ToastUtil;
import com.welretra.util.VpGlideUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CommentActivity extends VpActivity implements View.OnClickListener {

    /**
     * Rating button labels. Each has a two-character heading, a newline at index 2, then a
     * subtitle, which is why the bold span below covers indices 0 to 2.
     */
    private String[] strs = new String[]{"完美\n绝对不容错过", "凑合\n可以考虑", "很差\n不推荐"};
    private RadioGroup group;
    private TextView tv_productName;
    private TextView tv_productPrice;
    private TextView tv_productQuantity;
    private ImageView iv_productImage;

    private RadioButton good;
    private RadioButton pass;
    private RadioButton poor;
    private MyOrderBean.OrderDataBean obj;
    private TextView tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_layout);
        initPublicTitle();
        initViews();
    }

    private void initViews() {
        // A missing extra ends the screen before any view is looked up or the submit listener is
        // set, so setData and submit never see a null item from here.
        obj = (MyOrderBean.OrderDataBean) getIntent().getSerializableExtra("obj");
        if (obj == null) {
            ToastUtil.showToast(this, "商品id不能为空", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        setTitle("写评论");
        mPublicTitleView.mBtnRight.setVisibility(View.VISIBLE);
        mPublicTitleView.mBtnRight.setText("提交");
        mPublicTitleView.mBtnRight.setTextColor(Color.parseColor("#F53F36"));// #FFF53F36
        mPublicTitleView.mBtnRight.setOnClickListener(this);

        group = (RadioGroup) findViewById(R.id.group);
        good = (RadioButton) findViewById(R.id.good);
        pass = (RadioButton) findViewById(R.id.pass);
        poor = (RadioButton) findViewById(R.id.poor);
        tv_productName = (TextView) findViewById(R.id.tv_productName);
        tv_productPrice = (TextView) findViewById(R.id.tv_productPrice);
        tv_productQuantity = (TextView) findViewById(R.id.tv_productQuantity);
        tags = (TextView) findViewById(R.id.tv_tags);
        iv_productImage = (ImageView) findViewById(R.id.iv_productImage);
        // applyDimension with COMPLEX_UNIT_PX returns its input unchanged, so textSize is just the
        // pixel value dip2px gives for 18, cast to int.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 18), getResources().getDisplayMetrics());
        ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#333333"));
        SpannableStringBuilder ssb = new SpannableStringBuilder(strs[0]);
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, Typeface.BOLD, textSize, colorStateList, null);
        // The range 0 to 2 styles only the heading, bold in dark grey at textSize; the subtitle
        // after the newline keeps the button's own style.
        ssb.setSpan(textAppearanceSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        good.setText(ssb);

        // clear() drops the previous text and its span, so the builder can be reused for the next
        // label without keeping the old style.
        ssb.clear();
        ssb = ssb.append(strs[1]);
        textAppearanceSpan = new TextAppearanceSpan(null, Typeface.BOLD, textSize, colorStateList, null);
        ssb.setSpan(textAppearanceSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        pass.setText(ssb);

        ssb.clear();
        ssb = ssb.append(strs[2]);
        textAppearanceSpan = new TextAppearanceSpan(null, Typeface.BOLD, textSize, colorStateList, null);
        ssb.setSpan(textAppearanceSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        poor.setText(ssb);

        setData(obj);
    }

    public void setData(MyOrderBean.OrderDataBean dataBean) {
        MyOrderBean.OrderDataBean data = dataBean;
        tv_productName.setText(data.product);
        tags.setText(TextUtils.isEmpty(data.productAttrs) ? "" : data.productAttrs);
        tv_productPrice.setText("¥" + data.productPrice);
        tv_productQuantity.setText("x " + data.quantity);
        VpGlideUtils.displayImage(this, data.productImage_300_300, iv_productImage);
    }

    @Override
    public void onClick(View v) {
        // The null check matches the early exit in initViews.
        if (mPublicTitleView.mBtnRight == v && obj != null) {
            submit();
        }
    }

    private void submit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("suborderno", obj.orderNo_sub);
        // Score mapping: good gives 1 and pass gives 0. Anything else gives -1, including the case
        // where no button is checked, because getCheckedRadioButtonId then returns -1 and matches
        // neither id.
        int sorce = 0;
        if (group.getCheckedRadioButtonId() == R.id.good) {
            sorce = 1;
        } else if (group.getCheckedRadioButtonId() == R.id.pass) {
            sorce = 0;
        } else {
            sorce = -1;
        }
        params.put("sorce", sorce + "");
        // The comment text is always sent empty; only the score carries the user's choice.
        params.put("comment", "");

        OkHttpUtils.post(this, "/OrderServer/Order/AddOrderComment", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    ToastUtil.showToast(getApplicationContext(), json.optString("Message"), Toast.LENGTH_SHORT);
                    String resultCode = json.optString("ResultCode");
                    // Only ResultCode "1000" counts as success. The server's Message is shown
                    // whatever the code, and a body that is not JSON falls into the catch and
                    // shows the generic failure toast instead.
                    if ("1000".equals(resultCode)) {
                        // This same item instance is flagged and then posted as the event, so a
                        // subscriber holding it sees IsReviewed as true. The activity finishes
                        // 1000 ms later.
                        obj.IsReviewed = true;
                        EventBus.getDefault().post(obj);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000l);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(getApplicationContext(), "评论提交失败,请重试", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showToast(getApplicationContext(), "评论提交失败,请重试", Toast.LENGTH_SHORT);
            }
        });
    }
}
