package com.welretra.orange.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.MUtil;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.chinamobile.yunnan.util.ZteUtil;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.my.activity.CustomerActivity;
import com.welretra.my.activity.MyNewsActivity;
import com.welretra.my.activity.NewAddBankCardActivity;
import com.welretra.my.activity.NewMySalesActivity;
import com.welretra.my.activity.OrderActivity;
import com.welretra.my.activity.RefundActivity;
import com.welretra.my.activity.SettingActivity;
import com.welretra.my.bean.MyNewsBean;
import com.welretra.util.VPLog;
import com.welretra.widget.PublicTitleView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 我的页面
 */

public class OrangeMyInfoFragment extends Fragment implements View.OnClickListener {

    PublicTitleView topHead;

    RelativeLayout mOrderAll;
    RelativeLayout mIncome;
    RelativeLayout mWelfare;
    RelativeLayout mCard;
    RelativeLayout mClinet;
    TextView mTvWaitPay;
    TextView mTvWaitDeliver;
    TextView mTvWaitReceive;
    TextView mTvOver;
    TextView mTvRefund;
    RelativeLayout mMyNews;
    ImageView mRedPoint;
    RelativeLayout mSetting;

    Context mContext;
    private String tag = "news_";
    private SharedPreferencesHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment manager
        // attaches the returned view.
        View view = inflater.inflate(R.layout.orange_my_info_gridview_head, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        // Views must be looked up before initOnclick registers listeners on them. helper is only
        // needed later, by the news request that onResume starts.
        initPublicTitle(view);
        initView(view);
        initOnclick();

        helper = SharedPreferencesHelper.getInstance(getActivity());
    }

    /**
     * Any exception here is swallowed so the rest of the page still sets up. topHead may then be
     * null or only partly styled.
     */
    public void initPublicTitle(View view) {
        try {
            topHead = (PublicTitleView) view.findViewById(R.id.publicTitleView1);
            // INVISIBLE hides the back button but keeps its space, so the title stays where it
            // was.
            topHead.mLeftLayout.setVisibility(View.INVISIBLE);
            topHead.setTitle("我的");
            topHead.mTvTitle.setTextColor(getResources().getColor(R.color.white));
            topHead.setBackgroundResource(R.drawable.orange_toobar_bg_andriod);
        } catch (Exception e) {
        }
    }

    /**
     * Needs onViewCreated to have run. GONE removes the title bar from layout instead of leaving a
     * blank strip.
     */
    public void setHeadVisiable(boolean isshow) {
        topHead.setVisibility(isshow ? View.VISIBLE : View.GONE);
    }

    private void initOnclick() {
        mOrderAll.setOnClickListener(this);
        mIncome.setOnClickListener(this);
        mWelfare.setOnClickListener(this);
        mCard.setOnClickListener(this);
        mClinet.setOnClickListener(this);

        mTvWaitPay.setOnClickListener(this);
        mTvWaitDeliver.setOnClickListener(this);
        mTvWaitReceive.setOnClickListener(this);
        mTvOver.setOnClickListener(this);
        mTvRefund.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mMyNews.setOnClickListener(this);
    }

    private void initView(View view) {
        mOrderAll = (RelativeLayout) view.findViewById(R.id.my_order_all);
        mIncome = (RelativeLayout) view.findViewById(R.id.my_income);
        mWelfare = (RelativeLayout) view.findViewById(R.id.my_welfare);
        mCard = (RelativeLayout) view.findViewById(R.id.my_card);
        mClinet = (RelativeLayout) view.findViewById(R.id.my_client);
        mTvWaitPay = (TextView) view.findViewById(R.id.ib_wait_paid);
        mTvWaitDeliver = (TextView) view.findViewById(R.id.ib_wait_deliver);
        mTvWaitReceive = (TextView) view.findViewById(R.id.ib_wait_receive);
        mTvOver = (TextView) view.findViewById(R.id.ib_trade);
        mTvRefund = (TextView) view.findViewById(R.id.ib_return);
        mSetting = (RelativeLayout) view.findViewById(R.id.my_setting);
        mMyNews = (RelativeLayout) view.findViewById(R.id.my_news_layout);
        mRedPoint = (ImageView) view.findViewById(R.id.my_news_remind_redpoint);
        // The red point stays hidden until startNewsHttp decides otherwise.
        mRedPoint.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_wait_paid://待付款
                // Each status tab passes its own view id as "selected", so OrderActivity must
                // compare against these same R.id values. The all-orders row passes 0 instead.
                Intent intentOrder = new Intent(mContext, OrderActivity.class);
                intentOrder.putExtra("selected", R.id.ib_wait_paid);
                mContext.startActivity(intentOrder);
                break;
            case R.id.ib_wait_deliver://待发货
                Intent intentOrder1 = new Intent(mContext, OrderActivity.class);
                intentOrder1.putExtra("selected", R.id.ib_wait_deliver);
                mContext.startActivity(intentOrder1);
                break;
            case R.id.ib_wait_receive://待收货
                Intent intentOrder2 = new Intent(mContext, OrderActivity.class);
                intentOrder2.putExtra("selected", R.id.ib_wait_receive);
                mContext.startActivity(intentOrder2);
                break;
            case R.id.ib_trade://待评论
                Intent intentOrder3 = new Intent(mContext, OrderActivity.class);
                intentOrder3.putExtra("selected", R.id.ib_trade);
                mContext.startActivity(intentOrder3);
                break;
            case R.id.ib_return://退货
                // The refund entry opens its own screen and passes no "selected" extra.
                Intent intentOrder4 = new Intent(mContext, RefundActivity.class);
                mContext.startActivity(intentOrder4);
                break;
            case R.id.my_order_all:
                Intent intentOrderTitle = new Intent(mContext, OrderActivity.class);
                intentOrderTitle.putExtra("selected", 0);
                mContext.startActivity(intentOrderTitle);
                break;
            case R.id.my_income:
                Intent intentMyprofit = new Intent(mContext, NewMySalesActivity.class);
                mContext.startActivity(intentMyprofit);
                break;
            case R.id.my_news_layout:
                Intent newsIntent = new Intent(mContext, MyNewsActivity.class);
                mContext.startActivity(newsIntent);
                break;
            case R.id.my_welfare:
                Intent welfare = new Intent(mContext, WebViewActivity.class);
                // The URL is rebuilt on every tap, so token, timestamp and digest are read at
                // click time rather than cached.
                String timestamp = MUtil.getTimeStamp();
                welfare.putExtra("url", "https://wap.shop.example/Home/Index?token=" + Contents.TOKEN + "&appkey=YOUR_APP_KEY&timestamp=" + timestamp + "&digest=" + toDigest(timestamp) + "&v=202&origin=1");
                mContext.startActivity(welfare);
                break;
            case R.id.my_card:
                Intent bindcardIntent = new Intent(mContext, NewAddBankCardActivity.class);
                mContext.startActivity(bindcardIntent);
                break;
            case R.id.my_client:
                Intent intentcustomer = new Intent(mContext, CustomerActivity.class);
                mContext.startActivity(intentcustomer);
                break;
            case R.id.my_setting:
                Intent setting = new Intent(mContext, SettingActivity.class);
                mContext.startActivity(setting);
                break;
        }
    }

    /**
     * 拼接digest：
     * md5(appkey+timestamp+secret)
     */
    public static String toDigest(String time) {
        String value = "appkey" + "YOUR_APP_KEY" + "timestamp" + time + "YOUR_APP_SECRET";
        return ZteUtil.stringToMD5(value);
    }

    /**
     * 刷新
     */

    public void updateNewsInfo(boolean have) {
        VPLog.d("news", "xxxx" + have);
        // INVISIBLE rather than GONE keeps the row layout from shifting when the point toggles.
        if (have) {
            mRedPoint.setVisibility(View.VISIBLE);
        } else {
            mRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * my-news
     */
    public void startNewsHttp() {
        HashMap<String, String> params = new HashMap<>();
        // Only the first page of 10 items is checked; a flagged item beyond that never lights the
        // red point.
        params.put("pageindex", "1");
        params.put("pagesize", "10");
        OkHttpUtils.post(getContext(), "/StoreServer/NewsInfo/GetNewsList", params, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    MyNewsBean obj = JSON.parseObject(response, MyNewsBean.class);
                    VPLog.d(tag, "news my : " + obj);

                    // On an empty list the method returns early and leaves the red point as it
                    // was; it does not hide it.
                    if (obj.isEmpty(obj.Data)) {
                        return;
                    }
                    for (int i = 0; i < obj.Data.size(); i++) {

                        MyNewsBean.DataBean dataBean = obj.Data.get(i);
                        // Preference keys are the "news_" prefix plus the item id, e.g. Newsid 42
                        // reads "news_42". Only a stored value of exactly 1 lights the point, and
                        // the first such item ends the loop.
                        int newid = helper.getIntegerValue(tag + dataBean.Newsid);
                        if (newid == 1) {
                            updateNewsInfo(true);
                            return;
                        }
                    }
                    updateNewsInfo(false);
                } catch (Exception e) {
                    // A parse failure, including a null result, is only logged, and the red point
                    // keeps its previous state. Request errors are ignored the same way.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Exception e) {
            }
        }, false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the page returns to the foreground. It is skipped when detached or when
        // initView has not run yet; mOrderAll stands in for "views ready".
        if (getActivity() == null || mOrderAll == null) {
            return;
        }
        startNewsHttp();
    }
}
