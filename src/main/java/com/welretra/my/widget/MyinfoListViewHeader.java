/*
 * The header of the personal page list. It inflates its layout, hides the title bar's left area
 * and sets its title, then collects the order-status, income, welfare, card, client, settings and
 * news entries. All their clicks go through one onClick, which starts the matching activity. Order
 * shortcuts open the order screen with the clicked view id as the selected value, the income entry
 * branches on a stored seller type, and the welfare entry builds a signed web URL with toDigest.
 * startNewsHttp fetches the first page of news and drives the red dot through updateNewsInfo,
 * reading flags through the SharedPreferencesHelper obtained in the constructor.
 */
package com.welretra.my.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;

public class MyinfoListViewHeader extends LinearLayout implements View.OnClickListener {

    RelativeLayout mOrderAll;
    RelativeLayout mIncome, mWelfare, mCard, mClinet;
    Context mContext;
    TextView mTvWaitPay, mTvWaitDeliver, mTvWaitReceive, mTvOver, mTvRefund;
    RelativeLayout mSetting;
    PublicTitleView topHead;
    RelativeLayout mMyNews;
    ImageView mRedPoint;

    /**
     * Prefix of the preference keys that hold per-news flags, read as tag + Newsid in
     * startNewsHttp; it is also the log tag used there.
     */
    private String tag = "news_";
    private SharedPreferencesHelper helper;

    public MyinfoListViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyinfoListViewHeader(Context context) {
        this(context, null);
    }

    public MyinfoListViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.my_info_gridview_head, this);
        initPublicTitle();
        initView();
        initOnclick();
        // helper is not obtained in the layout editor, where isInEditMode() is true, so
        // startNewsHttp only has it when construction ran inside the app.
        if(!isInEditMode()){
            helper = SharedPreferencesHelper.getInstance(context);
        }
    }

    /**
     * Any exception while finding or configuring the title view is swallowed, so the rest of
     * construction still runs.
     */
    public void initPublicTitle() {
        try {
            topHead = (PublicTitleView) findViewById(R.id.publicTitleView1);
            topHead.mLeftLayout.setVisibility(View.INVISIBLE);
            topHead.setTitle("我的");
        } catch (Exception e) {

        }
    }

    /**
     * GONE removes the title bar from the layout, so the header shrinks while it is hidden.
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


    private void initView() {
        mOrderAll = (RelativeLayout) findViewById(R.id.my_order_all);
        mIncome = (RelativeLayout) findViewById(R.id.my_income);
        mWelfare = (RelativeLayout) findViewById(R.id.my_welfare);
        mCard = (RelativeLayout) findViewById(R.id.my_card);
        mClinet = (RelativeLayout) findViewById(R.id.my_client);


        mTvWaitPay = (TextView) findViewById(R.id.ib_wait_paid);
        mTvWaitDeliver = (TextView) findViewById(R.id.ib_wait_deliver);
        mTvWaitReceive = (TextView) findViewById(R.id.ib_wait_receive);
        mTvOver = (TextView) findViewById(R.id.ib_trade);
        mTvRefund = (TextView) findViewById(R.id.ib_return);
        mSetting = (RelativeLayout) findViewById(R.id.my_setting);
        mMyNews = (RelativeLayout) findViewById(R.id.my_news_layout);
        mRedPoint = (ImageView) findViewById(R.id.my_news_remind_redpoint);
        // The red dot starts hidden until updateNewsInfo is told there is news.
        mRedPoint.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_wait_paid:
                Intent intentOrder = new Intent(mContext, OrderActivity.class);
                // The order screen receives the clicked view's own id under selected, so each
                // shortcut is identified by its id; the all-orders entry passes 0 instead.
                intentOrder.putExtra("selected", R.id.ib_wait_paid);
                mContext.startActivity(intentOrder);
                break;
            case R.id.ib_wait_deliver:
                Intent intentOrder1 = new Intent(mContext, OrderActivity.class);
                intentOrder1.putExtra("selected", R.id.ib_wait_deliver);
                mContext.startActivity(intentOrder1);
                break;
            case R.id.ib_wait_receive:
                Intent intentOrder2 = new Intent(mContext, OrderActivity.class);
                intentOrder2.putExtra("selected", R.id.ib_wait_receive);
                mContext.startActivity(intentOrder2);
                break;
            case R.id.ib_trade:
                Intent intentOrder3 = new Intent(mContext, OrderActivity.class);
                intentOrder3.putExtra("selected", R.id.ib_trade);
                mContext.startActivity(intentOrder3);
                break;
            case R.id.ib_return:
                // Refunds open their own screen, with no selected extra.
                Intent intentOrder4 = new Intent(mContext, RefundActivity.class);
                mContext.startActivity(intentOrder4);
                break;
            case R.id.my_order_all:
                Intent intentOrderTitle = new Intent(mContext, OrderActivity.class);
                intentOrderTitle.putExtra("selected", 0);
                mContext.startActivity(intentOrderTitle);
                break;
            case R.id.my_income:
                // The income entry branches on the stored IsDirectSaler value. "5" opens a web
                // revenue page, and any other value, null included, opens the native sales screen.
                String IsDirectSaler = SharedPreferencesHelper.getInstance(getContext()).getStringValue("IsDirectSaler");
                if ("5".equals(IsDirectSaler)) {
                    String storeid = SharedPreferencesHelper.getInstance(getContext()).getStringValue("storeid");
                    String StoreMasterId = SharedPreferencesHelper.getInstance(getContext()).getStringValue("storeMasterId");
                    String username = SharedPreferencesHelper.getInstance(getContext()).getStringValue(" username");

                    String url ="%s/Pages/YDSaleclub/Revenue.aspx?storeid=%s&storemasterid=%s&month=%s&userName=%s&appkey=%s&token=%s";

                    // The format fills in the H5 base URL, store id, master id, current month,
                    // user name, app key and token in that order. Calendar.MONTH is zero-based, so
                    // in March it yields 2 and the URL carries month=3.
                    String turnUrl = String.format(url, Contents.H5_URL, storeid, StoreMasterId, Calendar.getInstance().get(Calendar.MONTH) + 1, username, "YOUR_APP_KEY", Contents.TOKEN);
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", turnUrl);
                    intent.putExtra("share_visiable", false);
                    getContext().startActivity(intent);
                } else {
                    Intent intentMyprofit = new Intent(mContext, NewMySalesActivity.class);
                    mContext.startActivity(intentMyprofit);
                }
                break;
            case R.id.my_news_layout:
                Intent newsIntent = new Intent(mContext, MyNewsActivity.class);
                mContext.startActivity(newsIntent);
                break;
            case R.id.my_welfare:
                Intent welfare = new Intent(mContext, WebViewActivity.class);
                // The timestamp is generated once and used both in the URL and in toDigest, so the
                // digest is computed over the same timestamp that the URL carries.
                String timestamp = MUtil.getTimeStamp();
                welfare.putExtra("url", "http://portal.example/Home/Index?token=" + Contents.TOKEN + "&appkey=YOUR_APP_KEY&timestamp=" + timestamp + "&digest=" + toDigest(timestamp) + "&v=202&origin=1");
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
     * Concatenates a fixed app key label, a timestamp label, the given time and a fixed suffix,
     * then passes the string to ZteUtil.stringToMD5. The result depends only on time, so the same
     * timestamp always gives the same digest.
     */
    public static String toDigest(String time) {
        String value = "appkeyYOUR_APP_KEYtimestamp" + time + "YOUR_DIGEST_KEY";
        return ZteUtil.stringToMD5(value);
    }

    /**
     * Shows the red dot when isNew is true and hides it otherwise; INVISIBLE keeps its space, so
     * the news row does not shift.
     */
    public void updateNewsInfo(boolean isNew){
        VPLog.d("news","xxxx"+isNew);
        if(isNew){
            mRedPoint.setVisibility(View.VISIBLE);
        }else mRedPoint.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts a request for page 1 with 10 items. onError does nothing, so a failed request leaves
     * the red dot as it was.
     */
    public void startNewsHttp(){
        HashMap<String, String> params = new HashMap<>();
        params.put("pageindex", "1");
        params.put("pagesize", "10");
        OkHttpUtils.post(getContext(), "/StoreServer/NewsInfo/GetNewsList", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }
            @Override
            public void onResponse(String response) {
                try {
                    MyNewsBean obj = JSON.parseObject(response, MyNewsBean.class);
                    VPLog.d((tag),"news my : "+obj);
                    // The dot is shown as soon as any news item's stored flag under tag + Newsid
                    // equals 1, and the callback returns at that first match. If no item matches,
                    // the dot is hidden. When obj.isEmpty reports Data empty, the dot is left
                    // untouched.
                    if(!obj.isEmpty(obj.Data)){
                        for(int i = 0;i < obj.Data.size();i++){
                            MyNewsBean.DataBean bean = obj.Data.get(i);
                            int newid = helper.getIntegerValue(tag+bean.Newsid);
                            if(newid == 1){
                                updateNewsInfo(true);
                                return;
                            }
                        }
                        // 如果消息都点过了
                        updateNewsInfo(false);
                    }
                } catch (Exception e) {
                    // Parse failures, a null parsed object and any other exception in this
                    // callback only print the stack trace, so the dot keeps its previous state.
                    e.printStackTrace();
                }
            }
        },false);
    }
}
