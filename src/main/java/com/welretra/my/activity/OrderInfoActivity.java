/*
 * Shows one order's full details, chooses the actions its state allows, and runs the payment flow
 * for unpaid orders. The order comes from a JSON string passed in the launch intent or from a
 * GainOrder request, and setData fills the views before setTypeData wires the action buttons.
 * Paying goes showPayDialog, then goPay, then runPay, which picks the Alipay, UnionPay or WeChat
 * path from the server's payment code. Each path ends in its own callback, which reports the
 * outcome through notifyWeb, opens PayResultActivity with the shared resultBean and closes this
 * screen.
 */
package com.welretra.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.pay.PayOrder;
import com.chinamobile.yunnan.pay.PayType;
import com.chinamobile.yunnan.pay.ZTEPayFactory;
import com.chinamobile.yunnan.pay.alipay.WxPay;
import com.chinamobile.yunnan.util.DownloadImageFile;
import com.chinamobile.yunnan.util.PayTypeDialog;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welretra.base.VpActivity;
import com.welretra.bean.PayResultBean;
import com.welretra.bean.VPBaseBean;
import com.welretra.comm.activity.PayResultActivity;
import com.welretra.my.bean.OrderInfoBean;
import com.welretra.store.bean.OrderInfoGetOrderSuccess;
import com.welretra.util.VPLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class OrderInfoActivity extends VpActivity implements OnClickListener {
    /**
     * Row that holds both action buttons; setTypeData hides it for states with nothing to offer.
     */
    private LinearLayout btnContainer;
    /* 收货信息 */
    private LinearLayout ll_shipinfo;
    /* tv 收货信息 */
    private TextView tv_shipinfo;

    private LinearLayout ll_topbar;
    /* 拼团状态 */
    private TextView tv_type_title;
    /* 拼团状态结束行 */
    private Button mBtn;
    /* 收货人 */
    private TextView tv_consignee;
    /* 收货人电话 */
    private TextView tv_phoneNumber;
    /* 收货人地址 */
    private TextView tv_deliveryAddress;
    /* 订单商品信息 */
    private LinearLayout ll_poduct_goods;
    /* 商家优惠 */
    private TextView tv_ordersOffers;
    /* 配送费 */
    private TextView tv_shippingRates;
    /* 订单金额 */
    private TextView tv_totalPrice;
    /* 订单描述 */
    private TextView tv_orderDescription;
    /* 订单编号 */
    private TextView tv_orderCode;
    /* 付款时间 */
    private TextView tv_paymentTime;
    /* 下单时间 */
    private TextView tv_orderedTime;
    private Button mBtnTwo;

    /** 收益 */
    private TextView tvOrderProfit;

    /** 积分 */
    private TextView tvOrderIntegral;


    private int orderid;
    private String order_No;

    private ScrollView mScrollView;

    /**
     * True until the first onResume, so the scroll-to-top runs once and later resumes keep the
     * user's position.
     */
    private boolean isOnce = true;

    /**
     * Read from the "load_info" extra, defaulting to true; false means the order JSON is already
     * in the intent and no request is made.
     */
    private boolean mLoadInfo = false;

    private Context mContext = null;

    /**
     * WeChat API handle created in onCreate; isWeixinInstall uses it to test whether WeChat is
     * installed.
     */
    IWXAPI api;

    /**
     * Receives the Alipay result; runPay passes it to the pay call wrapped in a WeakReference.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Only what == 100 is handled, and the code's own comment marks it as Alipay;
                // other codes are ignored, and any exception in the callback is printed, not
                // rethrown.
                switch (msg.what) {
                    case 100: // 支付宝
                        runAliPayCallBack(msg);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Raw GainPayInfo reply, stored by goPay before it calls runPay, which reads its "Data" object
     * again; runPay depends on this order.
     */
    private  JSONObject ORDER_PAY;
    /**
     * Posts the client-side payment outcome to the PayCallBack endpoint, with i being 1 for
     * success and 0 for failure, as the trade_status comment says. The order number, amount and
     * payment fields are read from resultBean, so goPay must have filled it first.
     */
    private void notifyWeb(int i) {
        HashMap<String, String> params = new HashMap<>();
        params.put("payOrdeNo", resultBean.orderNo);
        params.put("tn","");
        params.put("trade_no", resultBean.orderNo);
        params.put("trade_status", i+"");// 0失败 1成功
        params.put("payAmount", resultBean.productPrice);
        params.put("payment", resultBean.payment+"");
        // The timestamp is the device's current time in its default time zone, for example
        // "2024-05-01 13:45:07" in this pattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = df.format(new Date());
        params.put("paymentDate", time);
        params.put("payBackRemark", "");
        params.put("appBackremark",i==1?"支付成功":"支付失败");
        OkHttpUtils.getInstance();
        // The reply is only handed to the base callback; the flow goes on to the result screen
        // without waiting for it.
        OkHttpUtils.post(this, "/PayServer/Pay/PayCallBack", params, new StringCallback() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
            }
        },false);
    }

    /**
     * Handles the UnionPay result string from onActivityResult: only "success", in any letter
     * case, counts as paid, so null or any other text is a failure.
     */
    private void runUnionPayCallBack(String data) {
        VPLog.d("pay result", "result " + data);

        resultBean.isSuccess = false;

        int result = 0 ;
        if ("success".equalsIgnoreCase(data)) {
            resultBean.isSuccess = true;
            result =1;
        }

        notifyWeb(result);


        // The result screen gets the whole resultBean as an extra, and this activity finishes so
        // Back does not return to a stale unpaid order.
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("obj", resultBean);
        startActivity(intent);

        this.finish();

    }

    /**
     * Alipay result delivered through handler; msg.arg2 carries the status code and msg.obj the
     * raw result, which is logged.
     */
    private void runAliPayCallBack(Message msg) {
        VPLog.d("pay result", "result " + msg.obj.toString() + "status "
                + msg.arg2);
        resultBean.isSuccess = false;

        int result = 0 ;
        // Only status 9000 is treated as success; every other code leads to a failure report and a
        // failure result screen.
        if (msg.arg2 == 9000) {
            resultBean.isSuccess = true;
            result =1;
        }
        notifyWeb(result);



        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("obj", resultBean);
        startActivity(intent);

        this.finish();
    }

    private SharedPreferencesHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_info);

        mContext = this;

        // Registering the app before use is required by the WeChat SDK; isWeixinInstall and
        // sendPayReq register again on their own handles.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");

        initPublicTitle();

        initView();

        // initValue may start a network request or parse the intent JSON right away, while helper
        // is set only afterwards; onResume is the first reader of helper and runs after onCreate
        // returns.
        initValue();
        helper = SharedPreferencesHelper.getInstance(this);

    }

    /**
     * Fetches the order by its order number and fills the screen when the reply reports success
     * with non-empty Data.
     */
    private void initData() {

        HashMap<String , String> params = new HashMap<String, String>();

        params.put("orderNo", order_No);

        OkHttpUtils.getInstance();
        OkHttpUtils.post(this, "/OrderServer/Order/GainOrder", params, new StringCallback() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    OrderInfoBean obj = JSON.parseObject(response, OrderInfoBean.class);
                    // A failed or empty reply is shown through the bean's own error message and
                    // leaves the views empty.
                    if (obj.isSuccess() && ! obj.isEmpty(obj.Data)) {
                        setData(obj.Data);
                    }
                    else {
                        obj.showErrorMsg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows the default error message of a fresh VPBaseBean.
                    VPBaseBean mVPBaseBean = new VPBaseBean();
                    mVPBaseBean.showErrorMsg();
                }
            }
        });
    }

    private void initView() {
        setTitle(R.string.order_info_name);

        mPublicTitleView.mRightLayout.setOnClickListener(this);

        /* 标题 */
        tv_type_title = (TextView) findViewById(R.id.tv_type_title);
        /* 订单描述 */
        tv_orderDescription = (TextView) findViewById(R.id.tv_orderDescription);
        /* 付款时间 */
        tv_paymentTime = (TextView) findViewById(R.id.tv_paymentTime);
        /* 下单时间 */
        tv_orderedTime = (TextView) findViewById(R.id.tv_orderedTime);
        /* 订单编号 */
        tv_orderCode = (TextView) findViewById(R.id.tv_orderCode);



        tvOrderProfit = (TextView) findViewById(R.id.tv_order_profit);
        tvOrderIntegral = (TextView) findViewById(R.id.tv_order_integral);


        /* 商家优惠 */
        tv_ordersOffers = (TextView) findViewById(R.id.tv_ordersOffers);
        /* 配送费 */
        tv_shippingRates = (TextView) findViewById(R.id.tv_shippingRates);
        /* 订单金额 */
        tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        /* 收货人 */
        tv_consignee = (TextView) findViewById(R.id.tv_consignee);
        /* 收货人电话 */
        tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
        /* 收货人地址 */
        tv_deliveryAddress = (TextView) findViewById(R.id.tv_deliveryAddress);
        /* 订单商品信息 */
        ll_poduct_goods = (LinearLayout) findViewById(R.id.ll_poduct_goods);
        /* 收货信息 */
        ll_shipinfo = (LinearLayout) findViewById(R.id.activityorderinfo_ll_shipinfo);
        /* textview 收货信息 */
        tv_shipinfo = (TextView) findViewById(R.id.activityorderinfo_shipinfo);
        /* 按钮 */

        mBtnTwo = (Button) findViewById(R.id.btn2);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        ll_topbar = (LinearLayout) findViewById(R.id.topbar);
        btnContainer = (LinearLayout) findViewById(R.id.btn_container);

        mBtn = (Button) findViewById(R.id.btn);

        // Long-pressing the order number copies it to the clipboard and shows a toast; returning
        // false leaves the long click unconsumed.
        tv_orderCode.setLongClickable(true);
        tv_orderCode.setOnLongClickListener(new OnLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(OrderInfoActivity.this, getString(R.string.layout_activityorderinfo_copy), 0).show();

                // 得到剪贴板管理器
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tv_orderCode.getText().toString());

                return false;
            }
        });
    }

    /**
     * Reads the launch extras: "orderid", "orderNo", "load_info" and, when load_info is false,
     * "order_info". getExtras() returns null when the intent carries no extras, so the activity
     * must always be started with them.
     */
    private void initValue() {
        // 获取intent传递过来的数据
        Bundle bundle = this.getIntent().getExtras();
        orderid = bundle.getInt("orderid");
        order_No = bundle.getString("orderNo");

        mLoadInfo = bundle.getBoolean("load_info",true);
        try {

            if (! mLoadInfo) {
                initOrderInfo(bundle.getString("order_info"));
            }

            else {
                initData();
            }


        } catch (Exception e) {
            e.printStackTrace();
            VPBaseBean mVPBaseBean = new VPBaseBean();
            mVPBaseBean.showErrorMsg();
        }
    }

    /**
     * Same success check as initData, applied to the JSON string from the intent; a parse
     * exception here reaches the catch in initValue.
     */
    private void initOrderInfo(String s) {
        OrderInfoBean obj = JSON.parseObject(s, OrderInfoBean.class);
        if (obj.isSuccess() && ! obj.isEmpty(obj.Data)) {
            setData(obj.Data);
        }
        else {
            obj.showErrorMsg();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Fills every view from the order and then sets up the buttons. Each call appends product rows
     * to ll_poduct_goods without clearing it, so it is meant to run once per screen.
     */
    protected void setData(final OrderInfoBean data) {

        /* 拼团状态 */
        tv_type_title.setText(data.orderStatusName);
        OrderInfoBean.CustomerBean customer = data.customer;
        /* 收货人 */
        tv_consignee.setText(customer.consignee);
        /* 收货人电话 */
        tv_phoneNumber.setText(customer.phoneNumber);
        // Tapping the phone number offers a call or an SMS to the number currently shown.
        tv_phoneNumber.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                final String inputStr = tv_phoneNumber.getText().toString();
                // A blank or whitespace-only number opens no dialog.
                if (inputStr.trim().length() == 0) {
                    // 判断号码有效效，若没有直接退出后续动作
                } else {
                    new AlertDialog.Builder(v.getContext()).setTitle(getString(R.string.order_info_conact_consignee) + inputStr).setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(getString(R.string.order_info_conact_consignee), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 拨号：调用系统的拨号服务实现
                                    Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + inputStr));
                                    startActivity(phoneIntent);
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getString(R.string.order_info_send_sms), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 拨号：调用系统界面发短信
                            Uri smsToUri = Uri.parse("smsto:" + inputStr);
                            Intent intent2 = new Intent(Intent.ACTION_SENDTO, smsToUri);
                            startActivity(intent2);
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        /* 收货人地址 */
        tv_deliveryAddress.setText(customer.deliveryAddress);

        List<OrderInfoBean.ProductListBean> productList = data.productList;

        // A null product list simply shows no product rows.
        if (productList != null) {


            for (int i = 0; i < productList.size(); i++) {
                OrderInfoBean.ProductListBean bean = productList.get(i);
                // Inflated without a parent, so the row's root layout params are dropped until
                // addView attaches it.
                View view = LayoutInflater.from(this).inflate(R.layout.view_order_info_goods, null);
                TextView tv_productName = (TextView) view.findViewById(R.id.tv_productName);
                TextView tv_productPrice = (TextView) view.findViewById(R.id.tv_productPrice);
                TextView tv_productQuantity = (TextView) view.findViewById(R.id.tv_productQuantity);
                TextView tags = (TextView) view.findViewById(R.id.tv_tags);
                ImageView iv_productImage = (ImageView) view.findViewById(R.id.iv_productImage);
                tv_productName.setText(bean.productName);
                tags.setText(TextUtils.isEmpty(bean.productAttrs) ? "" : bean.productAttrs);// sku
                tv_productPrice.setText("\u00a5" + bean.productPrice);
                tv_productQuantity.setText("x " + bean.quantity);

                String productImage = bean.productImage;
                DownloadImageFile downloadImageFile = new DownloadImageFile();
                // The URL is set as the view's tag before loading, so the loader can tell which
                // image belongs to a reused view.
                iv_productImage.setTag(productImage);
                downloadImageFile.loadimage(null, productImage, iv_productImage);

                ll_poduct_goods.addView(view);
            }
        }
        // Builds the discount text from whichever of integral, BonusPoints and CouponAmount are
        // positive, in that order. For example, integral 5 and CouponAmount 10 give the 积分 part
        // followed by the 购机券 part, with no 电子券 part.
        String str = "";
        if (data.integral > 0) {
            str += " 积分 \u00a5 " + data.integral;
        }
        if (data.BonusPoints > 0) {
            str += " 电子券 \u00a5 " + data.BonusPoints;
        }
        if (data.CouponAmount > 0) {
            str += " 购机券 \u00a5 " + data.CouponAmount;
        }
        // When no discount applies, the text falls back to a zero amount.
        if(TextUtils.isEmpty(str)){
            str=" \u00a5 0";
        }


        tv_ordersOffers.setText(str);
        tv_totalPrice.setText("\u00a5" + data.totalPrice);
        tv_shippingRates.setText("全场包邮");
        tv_orderCode.setText(data.orderNo);

        tvOrderProfit.setText(data.profit + "");
        tvOrderIntegral.setText(data . integral + "");


        tv_orderedTime.setText(data.orderedTime);
        tv_paymentTime.setText(data.paymentTime);
        tv_orderDescription.setText(data.orderDescription);

        // The field is assigned before the check below; a null or empty URL hides the
        // shipping-info block.
        orderStatusUrl = data.orderStatusUrl;
        setTypeData(data);
        if (orderStatusUrl == null || "".equals(orderStatusUrl)) {
            ll_shipinfo.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses button texts and actions from OrderStatus 1 to 5, and for statuses 1 and 3 also from
     * OrderType, where 6 gets different handling. ReturnStatus decides the label for status 5.
     */
    private void setTypeData(final OrderInfoBean data) {

        // OrderType 6 gets a share action in place of a pay action.
        if (data.OrderStatus == 1) { // 待付款
            if(data.OrderType!=6){
                mBtn.setText("去支付");
                mBtn.setBackgroundResource(R.drawable.bg_solid_redline);
                mBtn.setTextColor(getResources().getColor(R.color.red));
                mBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showPayDialog(data);
                    }
                });
            }else{
                mBtn.setText("催付款");
                mBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goShare(data);
                    }
                });
            }

        } else if (data.OrderStatus == 2) {
            // The first button starts hidden and is shown only as a refund button when IsCanRefund
            // is set; the second button always asks for shipment.
            mBtn.setVisibility(View.GONE);
            if (data.IsCanRefund) {
                mBtn.setText("退款");
                mBtn.setVisibility(View.VISIBLE);
                mBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        returnMoney(order_No);
                    }
                });
            }

            mBtnTwo.setVisibility(View.VISIBLE);
            mBtnTwo.setText("催发货");
            mBtnTwo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    applySend(order_No);
                }
            });

        } else if (data.OrderStatus == 3) {
            // OrderType 6 hides the whole button row instead of offering confirm receipt.
            if(data.OrderType!=6){
                mBtn.setVisibility(View.VISIBLE);
                mBtn.setText("确认收货");

                mBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        okReceiver(order_No);
                    }
                });
            }else{
                btnContainer.setVisibility(View.GONE);
            }
            mBtnTwo.setVisibility(View.GONE);
            if (data.IsCanRefund) {
                mBtnTwo.setText("退款");
                mBtnTwo.setVisibility(View.VISIBLE);
                mBtnTwo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        returnMoney(order_No);
                    }
                });
            }

        } else if (data.OrderStatus == 4) {
            // With no refund possible there is nothing left to do, so the row is hidden; otherwise
            // it is shown again, as it may have been hidden before.
            mBtn.setVisibility(View.GONE);
            if (data.IsCanRefund) {
                mBtn.setText("退款");
                mBtn.setVisibility(View.VISIBLE);
                mBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        returnMoney(order_No);
                    }
                });
                btnContainer.setVisibility(View.VISIBLE);
            } else {
                btnContainer.setVisibility(View.GONE);
            }

        } else if (data.OrderStatus == 5) { // 退款中
            // The button only shows the refund state here and takes no clicks. A ReturnStatus
            // outside 1 to 5 leaves the button's previous text unchanged.
            mBtn.setClickable(false);
            if (data.ReturnStatus == 1 || data.ReturnStatus == 2 || data.ReturnStatus == 3) {
                mBtn.setText("退款中");
            } else if (data.ReturnStatus == 4) {
                mBtn.setText("退款成功");
            } else if (data.ReturnStatus == 5) {
                mBtn.setText("不予退款");
            }

        } else {
            // Any other status shows no actions.
            btnContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the order's pay link, titled with the first product's name and using its 300x300
     * image, and passes the saved storeName along.
     */
    protected void goShare(OrderInfoBean data) {
        String storeName = SharedPreferencesHelper.getInstance(this).getStringValue("storeName");
        String tltle ="销售宝";
        String img="";
        // If the product list is null or empty, the exception is swallowed and the default title
        // and empty image stay.
        try{
            tltle =  data.productList.get(0).productName;

            img =   data.productList.get(0).productImage_300_300 ;
        }catch (Exception  es){

        }
        VpShareUtils.share(this, getSupportFragmentManager(), storeName, tltle, data.Payurl, null,img , true);
    }

    /**
     * Posts a receipt confirmation for the given order number; the parsed reply is passed to
     * showErrorMsg whatever its outcome, so the user sees the server's message.
     */
    protected void okReceiver(final String orderNo) {

        HashMap<String , String> params = new HashMap<String, String>();
        params.put("suborderno", orderNo);

        OkHttpUtils.getInstance();
        OkHttpUtils.post(this, "/OrderServer/OrderFlow/ConfirmReceipt", params, new StringCallback() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
                    obj.showErrorMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                    VPBaseBean mVPBaseBean = new VPBaseBean();
                    mVPBaseBean.showErrorMsg();
                }
            }
        });
    }

    /**
     * Asks the server to speed up shipping for the order; the reply is handled the same way as in
     * okReceiver.
     */
    protected void applySend(final String orderNo) {

        HashMap<String , String> params = new HashMap<String, String>();

        params.put("suborderno", orderNo);
        OkHttpUtils.getInstance();
        OkHttpUtils.post(this, "/OrderServer/OrderFlow/Expedite" , params, new StringCallback() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
                    obj.showErrorMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                    VPBaseBean mVPBaseBean = new VPBaseBean();
                    mVPBaseBean.showErrorMsg();
                }
            }
        });
    }

    /**
     * Asks for confirmation before a refund; the dialog cannot be closed by tapping outside it.
     */
    protected void returnMoney(final String orderNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要退款吗");
        // The button labelled 确定 triggers applyRefund; the 取消 button only dismisses.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyRefund(orderNo);

            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog create = builder.create();
        create.setCanceledOnTouchOutside(false);
        create.show();

    }


    /**
     * Registers the app again before checking, then reports whether WeChat is installed.
     */
    private Boolean isWeixinInstall() {
        api.registerApp("YOUR_WX_APP_ID");
        return api.isWXAppInstalled();// 检测是否安装
    }

    /**
     * Shows the pay-type picker for this order. Its confirm button needs a chosen method (payment
     * 0 means none) before goPay starts.
     */
    protected void showPayDialog(OrderInfoBean data) {
        try {
            PayTypeDialog mDialog = new PayTypeDialog(mContext);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setPositiveBtnListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 第一步，检查是否选择了支付方式
                    if (mDialog.payment == 0) {
                        // With no method chosen the dialog stays open, so the user can pick one.
                        Toast.makeText(mContext, "请选择支付方式", 0).show();
                    } else {
                        // 第二部，检查微信
                        if (mDialog.payment == 16 && !isWeixinInstall()) {
                            Toast.makeText(mContext, R.string.ConfirmOrderActivity_no_weixin, 0).show();

                        }

                        if (mDialog.payment != 0) {
                            VPLog.d("aaa","data.orderNo"+data.orderNo);
                            VPLog.d("aaa","order_No" +order_No);
                            // Copies the order into resultBean by a JSON round trip, so fields
                            // with matching names carry over and the result screen gets the order
                            // data.
                            resultBean = JSON.parseObject(JSON.toJSON(data).toString(), PayResultBean.class);
                            // 调用支付接口，传入支付方式
                            goPay(data.orderNo, mDialog.payment);
                        }
                        // The dialog closes right after the pay request is sent, not when it
                        // completes.
                        mDialog.cancel();
                    }
                }
            });
            mDialog.setNegativeBtnListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                }
            });
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests payment parameters for the order and chosen method; its success branch calls
     * runPay.
     */
    protected void goPay(String order, final int payment) {
        HashMap<String , String> params = new HashMap<String, String>();
        params.put("orderNo", order);
        params.put("payment", payment + "");

        OkHttpUtils.getInstance();
        OkHttpUtils.post(this, "/PayServer/Pay/GainPayInfo", params, new StringCallback() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    OrderInfoGetOrderSuccess obj = JSON.parseObject(response, OrderInfoGetOrderSuccess.class);
                    // Needs a success flag and non-empty Data before anything is read.
                    if (obj.isSuccess() && ! obj.isEmpty(obj.Data)) {
                        // Keeps the raw reply for runPay and fills resultBean now, so a failure
                        // report also has the pay order number and amount.
                        ORDER_PAY = new JSONObject(response);
                        JSONObject	data =ORDER_PAY.getJSONObject("Data");
                        String payId = data.getString("payOrdeNo");
                        resultBean.payId=payId;
                        // payAmount is divided by 100 for display, for example 1999 becomes
                        // "19.99" and 100 becomes "1.0".
                        resultBean.productPrice = (data.getDouble("payAmount") / 100)+"";
                        resultBean.orderNo =  data.getString("payOrdeNo");



                        // Only status 1000 goes on to pay; any other status shows payReamrk as the
                        // error message.
                        if (obj.Data.status == 1000) {
                            runPay();
                        } else {
                            obj.Message = obj.Data.payReamrk;
                            obj.showErrorMsg();
                        }

                    } else {
                        obj.showErrorMsg();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    VPBaseBean mVPBaseBean = new VPBaseBean();
                    mVPBaseBean.showErrorMsg();
                }
            }

        });
    }

    /**
     * Request code 10 is read as the UnionPay result, from the "pay_result" extra; a null intent
     * gives a null result, which counts as a failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            // getExtras() can return null even when data is not null, and that would throw here.
            String result = data == null ? null : data.getExtras().getString("pay_result");
            runUnionPayCallBack(result);
        }
    }

    /**
     * Each resume checks for a pending WeChat result, since that result comes back through shared
     * preferences and not through this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkNeedWeixnPayCallBack();
        if (isOnce) {
            isOnce = false;
            mScrollView.scrollTo(0, 0);

        }
    }

    /**
     * A stored weixinErrCode other than 1 means a WeChat result is waiting. It is handled once,
     * then reset to 1 so later resumes skip it. helper is null until onCreate has finished.
     */
    private void checkNeedWeixnPayCallBack() {
        if (helper != null && helper.getIntegerValue("weixinErrCode") != 1) {
            runWeixinPayCallBack(helper.getIntegerValue("weixinErrCode"));
            helper.putIntegerValue("weixinErrCode", 1);
        }

    }

    /**
     * The WeChat error code 0 means success; any other code is reported as a failure.
     */
    private void runWeixinPayCallBack(int result) {
        VPLog.d("pay result", "result " + result);

        resultBean.isSuccess = false;
        int status = 0;
        if (result == 0) {
            resultBean.isSuccess = true;
            status =1;
        }

        notifyWeb(status);



        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("obj", resultBean);
        startActivity(intent);

        this.finish();
    }

    private String orderStatusUrl;
    /**
     * Returns this activity for the pay APIs that take an Activity.
     */
    private Activity getActivity() {
        return this;
    }
    /**
     * Starts the platform payment from the stored ORDER_PAY reply. It chooses the path from the
     * "payment" field of that reply, not from the dialog's choice.
     */
    private void runPay() {





        try {

            // Refills resultBean, adding the buyer's phone, address and name; optString gives ""
            // for missing keys, unlike getString.
            JSONObject	data =ORDER_PAY.getJSONObject("Data");
            String payId = data.getString("payOrdeNo");
            resultBean.payId=payId;

            resultBean.productPrice = (data.getDouble("payAmount") / 100)+"";
            resultBean.orderNo =  data.getString("payOrdeNo");
            resultBean.phoneNumber =  data.optString("mobile");
            resultBean.deliveryAddress =  data.optString("address");
            resultBean.consignee =  data.optString("buyerName");




            // getString throws when payTitle, payReamrk, tn, frontUrl or backUrl is missing, which
            // ends in the Pay_None toast below. The PayOrder starts out typed as Alipay and is
            // re-typed per branch.
            PayOrder orderInfo = new PayOrder(data.getString("payOrdeNo"), data.getString("payTitle"), data.getDouble("payAmount") / 100, data.getString("payReamrk"), "", PayType.ALIPAY, data.getString("tn"), data.getString("frontUrl"), data.getString("backUrl"));
            orderInfo.content = data.optString("Content");
            // By the code's own comments, 14 is Alipay, 97 is UnionPay and 16 is WeChat; any other
            // value shows Pay_None.
            this.mPayment = data.getInt("payment");
            if (mPayment == 14) { // 支付宝
                orderInfo.setPayType(PayType.ALIPAY);
                ZTEPayFactory.getPay(PayType.ALIPAY).pay(getActivity(), new WeakReference<Handler>(handler), orderInfo, false);
            } else if (mPayment == 97) { // 银联
                // UnionPay needs a non-empty tn; without it, the server's payReamrk is shown and
                // no payment starts.
                if (data.getString("tn") != null && data.getString("tn").length() > 0) {
                    orderInfo.setPayType(PayType.UNIONPAY);


                    String tn = data.getString("tn");
                    orderInfo.setTn(tn);

                    ZTEPayFactory.getPay(PayType.UNIONPAY).pay(getActivity(), null, orderInfo, false);
                } else {
                    Toast.makeText(mContext, data.getString("payReamrk"), 0).show();
                }
            } else if (mPayment == 16) { // 微信
                // The outcome comes back later through the weixinErrCode preference read in
                // onResume.
                sendPayReq(data);
            } else{
                Toast.makeText(mContext, getString(R.string.Pay_None), 0).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.Pay_None), 0).show();
        }


    }

    /**
     * ExtendData is a JSON string inside Data that is parsed again here; WxPay receives a fresh,
     * registered API handle along with this activity.
     */
    private void sendPayReq(JSONObject data) throws JSONException {

        JSONObject	jsonParams =new JSONObject(data.getString("ExtendData"));
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        WxPay parserWXPay = new WxPay(getActivity(), api);

        parserWXPay.parseWxResult(jsonParams);
    }


    /**
     * Shared by showPayDialog, goPay, runPay and all three callbacks; it carries the order and
     * payment details through the flow to PayResultActivity.
     */
    private PayResultBean resultBean = new PayResultBean();

    /**
     * Payment code taken from the last GainPayInfo reply in runPay.
     */
    private int mPayment ;

    /**
     * 申请退款
     *
     * @param orderNo
     */
    protected void applyRefund(String orderNo) {

        // Note the key is "subOrderNo" here, while okReceiver and applySend send "suborderno"; the
        // reply is shown the same way as theirs.
        HashMap<String , String> params = new HashMap<String, String>();
        params.put("subOrderNo", orderNo);
        OkHttpUtils.getInstance();
        OkHttpUtils.post(this, "/OrderServer/OrderFlow/ApplyReturnBack", params, new StringCallback() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    VPBaseBean obj = JSON.parseObject(response, VPBaseBean.class);
                    obj.showErrorMsg();
                } catch (Exception e) {
                    e.printStackTrace();
                    VPBaseBean mVPBaseBean = new VPBaseBean();
                    mVPBaseBean.showErrorMsg();
                }
            }
        });
    }
}
