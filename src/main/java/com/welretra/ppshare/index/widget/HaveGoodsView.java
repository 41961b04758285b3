/*
 * Search-result product card. initView inflates the layout, caches its views and sizes the picture
 * from the screen width. updateView fills in the name, picture and price, picks a footer label
 * from the sort radio button stored in the bean, and turns on clicks. A click builds a
 * StoreGoodsBean with the product id and calls its onPreview. The bean kept by updateView is the
 * state that display and click handling share.
 */
package com.welretra.ppshare.index.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.ppshare.index.bean.HaveGoodsBean;
import com.welretra.ppshare.store.bean.StoreGoodsBean;
import com.welretra.util.DensityUtil;
import com.welretra.util.GlideImg;
import com.welretra.util.ScreenBean;
import com.welretra.util.ScreenUtils;

/**
 * 有商品
 */
public class HaveGoodsView extends RelativeLayout implements OnClickListener {
    private ImageView ivSearchGoodsPic;
    private ImageView ivSearchGoodsIcon;
    private TextView ivSearchGoodsName;
    private TextView ivSearchGoodsPrice;
    private TextView ivSearchGoodsRebates;
    public int position;
    /**
     * Last bean passed to updateView; onClick reads it, and while it is null clicks do nothing.
     */
    public HaveGoodsBean haveGoodsBean;

    public HaveGoodsView(Context context) {
        super(context);
        initView();
    }

    public HaveGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HaveGoodsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        // In the layout editor preview, inflation and screen measurement are skipped entirely, so
        // every view field stays null.
        if (!isInEditMode()) {
            inflate(getContext(), R.layout.rrshare_search_goods_item, this);
            ivSearchGoodsPic = (ImageView) findViewById(R.id.iv_search_goods_pic);
            ivSearchGoodsIcon = (ImageView) findViewById(R.id.iv_search_goods_icon);
            ivSearchGoodsName = (TextView) findViewById(R.id.iv_search_goods_name);
            ivSearchGoodsPrice = (TextView) findViewById(R.id.iv_search_goods_price);
            ivSearchGoodsRebates = (TextView) findViewById(R.id.iv_search_goods_rebates);

            // A screen width of 0 means the shared ScreenBean has not been filled yet. In that
            // case the context must be an Activity, because it is cast for ScreenUtils.initScreen.
            if (ScreenBean.screenWidth == 0) {
                ScreenUtils.initScreen((Activity) getContext());
            }
            // The picture height is half the screen width minus 15 dp as converted by
            // DensityUtil.dip2px. For example, a width of 1080 with dip2px returning 45 gives 540
            // - 45 = 495.
            ViewGroup.LayoutParams params = ivSearchGoodsPic.getLayoutParams();
            params.height = ScreenBean.screenWidth / 2 - DensityUtil.dip2px(
                    getContext(), 15);
        }
    }

    public void updateView(HaveGoodsBean bean) {
        haveGoodsBean = bean;
        if (bean != null) {
            ivSearchGoodsName.setText(bean.productName);
            GlideImg.load(getContext(),ivSearchGoodsPic, bean.productImage);
            ivSearchGoodsPrice.setText(haveGoodsBean.productPrice);
            // orderby starts at the price value, so a select_rid that matches no case behaves like
            // the price sort.
            int orderby=2;//默认价格
            switch (bean.select_rid){
                case R.id.radio_sale:
                    orderby=4;//销量
                    break;
                case R.id.radio_price:
                    Log.d("search", "radio_price");
                    orderby=2;//价格
                    break;
                case R.id.radio_rebate:
                    Log.d("search", "radio_rebate");
                    orderby=5;//返利
                    break;
                case R.id.radio_dianping:
                    orderby=6;//点评
                    break;
            }
            // Only the rebate and review sorts change the footer; the price and sales sorts fall
            // through to the sold count in grey. For example, select_rid radio_rebate sets orderby
            // to 5, which shows "返￥" plus the rebate in orange.
            if(orderby==5){
                ivSearchGoodsRebates.setText("返￥"+bean.rebates);
                ivSearchGoodsRebates.setTextColor(Color.parseColor("#FF9B00"));
            }else if(orderby==6){
                ivSearchGoodsRebates.setText("好评："+bean.ProductGoodRate+"%");
                ivSearchGoodsRebates.setTextColor(Color.parseColor("#FF9B00"));
            }else {
                ivSearchGoodsRebates.setText("已售" + bean.soldNum + "件");
                ivSearchGoodsRebates.setTextColor(Color.parseColor("#999999"));
            }


            // The click listener is set only after a non-null bean has been shown.
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (haveGoodsBean == null) {
            return;
        }
        StoreGoodsBean bean=new StoreGoodsBean();
        bean.id=haveGoodsBean.productId;
        // onPreview receives the product id converted to a String.
        bean.onPreview(getContext(),haveGoodsBean.productId+"");
    }

}
