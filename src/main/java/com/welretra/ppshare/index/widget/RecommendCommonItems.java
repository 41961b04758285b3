/*
 * Home-page product card showing the store logo and name, the product image, title and price, and
 * either an add button or a share button depending on whether the product is already in the user's
 * store. While attached, the card listens on the default EventBus, so an add made elsewhere can
 * flip it. Its own add button posts to the server and flips it the same way on success. The logo
 * opens the store page, the image opens product details, and share builds a title from the store
 * name saved in shared preferences.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.bumptech.glide.Glide;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.MainActivity;
import com.welretra.comm.EventBusTypes;
import com.welretra.ppshare.index.bean.RecommendCommonItemBean;
import com.welretra.ppshare.store.activity.StoreInfoActivity;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.util.ToastUtil;
import com.welretra.util.VpGlideUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首页上 每页上笔的 item
 */
public class RecommendCommonItems extends LinearLayout implements OnClickListener {

    private PorterShapeImageView imgLogo;
    private ImageView imgBg;
    private TextView storeName;
    private TextView share;
    private TextView add;
    private TextView price;
    private TextView goodsName;
    /**
     * Bean from setDatas; clicks are ignored while it is null. Both the event handler and addGoods
     * update its IsInCurrentStore in place.
     */
    private RecommendCommonItemBean.DataBean bean;
    /**
     * Preferences read on share to get the saved "storeName" value.
     */
    private SharedPreferencesHelper sp;

    public RecommendCommonItems(Context context) {
        this(context, null);
    }

    public RecommendCommonItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.recommend_common_item, this);

        imgLogo = (PorterShapeImageView) findViewById(R.id.logo);
        imgBg = (ImageView) findViewById(R.id.imgbg);
        storeName = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        share = (TextView) findViewById(R.id.share);
        add = (TextView) findViewById(R.id.add);
        goodsName = (TextView) findViewById(R.id.goodsname);
        sp = SharedPreferencesHelper.getInstance(getContext());

        share.setOnClickListener(this);
        add.setOnClickListener(this);
        imgLogo.setOnClickListener(this);
        imgBg.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so only cards in the window receive events, and
        // unregistering on detach keeps the bus from holding detached cards.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMore(Message event) {
        if(event.what == EventBusTypes.INDEX_ADDGODDS_SUCCESS.getType()){
            String id = (String) event.obj;
            if(id.equals(bean.id)){
                bean.IsInCurrentStore = 1;
                add.setVisibility(View.GONE);
                share.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setDatas(RecommendCommonItemBean.DataBean obj) {
        bean = obj;
        VpGlideUtils.displayImage(getContext(), obj.storelogo, imgLogo);
        Glide.with(getContext()).load(obj.img_url).
                placeholder(R.drawable.common_defult_logo1).
                error(R.drawable.common_defult_logo1).
                dontAnimate().
                into(imgBg);
        storeName.setText(obj.storename);
        goodsName.setText(obj.title);
        price.setText(obj.sell_price + "");
        // IsInCurrentStore 0 shows only add; any other value, such as 1, shows only share.
        if(obj.IsInCurrentStore == 0){
            //如果不是自己添加的商品, 就显示加入我的按钮
            add.setVisibility(VISIBLE);
            share.setVisibility(GONE);

        }else{
            add.setVisibility(GONE);
            share.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (bean != null) {
            if (v == share) { // 分享
                if(getContext() instanceof MainActivity){
                    //主页的分享
                    MainActivity ac= (MainActivity) getContext();
                    String storeName = sp.getStringValue("storeName");
                    // The title is the saved store name, then "为您推荐", then the product title; the
                    // link is previewUrl and the image is img_url.
                    VpShareUtils.share(getContext(), ac.getSupportFragmentManager(), storeName + "为您推荐" + bean.title, getContext().getString(R.string.myshop_share_text), bean.previewUrl, null, bean.img_url, false);
                }
            } else if (v == add) {
                //1 表示的是自己添加的产品. 0 是话题产品
                if(bean.IsInCurrentStore == 0){
                    addGoods();
                }
            } else if(v == imgLogo){
                Intent intent = new Intent(getContext(), StoreInfoActivity.class);
                intent.putExtra(StoreInfoActivity.ID,bean.storeid);
                getContext().startActivity(intent);
            }else if(imgBg == v){
                Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                // bean.id is both the detail key here and the id that INDEX_ADDGODDS_SUCCESS
                // events are matched against.
                intent.putExtra("addNotify",true);
                intent.putExtra("id",bean.id);
                getContext().startActivity(intent);
            }
        }
    }


    /**
     * 上架商品
     */
    private void addGoods() {
        HashMap<String, String> hm = new HashMap<>();
        // The request sends this single product id in the productIds field.
        hm.put("productIds", bean.id);
        OkHttpUtils.post(getContext(), "/ProductServer/Product/AddProducts", hm, new StringCallback() {

            @Override
            public void onResponse(String response) {
                // A null response is dropped without any message.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // ResultCode "1000" is the only success. Any other code shows the server's
                        // Message and leaves the button as it was, and a parse error or missing
                        // key lands in the catch with a fixed failure toast.
                        if (jsonObject.getString("ResultCode").equals("1000")) {
                            //上架成功后  隐藏上架 显示分享
                            bean.IsInCurrentStore = 1;
                            //更新界面
                            add.setVisibility(View.GONE);
                            share.setVisibility(View.VISIBLE);
                            ToastUtil.showToast(RecommendCommonItems.this.getContext(),jsonObject.getString("Message"), Toast.LENGTH_SHORT);
                        } else {
                            Toast.makeText(RecommendCommonItems.this.getContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RecommendCommonItems.this.getContext(), "商品上架失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Network failures show the same fixed failure text as a parse error, and the add
                // button stays visible.
                Toast.makeText(RecommendCommonItems.this.getContext(), "商品上架失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
