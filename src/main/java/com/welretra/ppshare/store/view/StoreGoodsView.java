/*
 * Shows one store product as a card and lets the owner preview, recommend, share, or move it on or
 * off the shelf. updateView copies a StoreGoodsBean into the child views and makes this view the
 * click listener; onClick hands each action to the bean's own request methods. On a successful
 * NetResultBean reply the bean's flag is flipped and updateView redraws, so the held bean is the
 * state the card shows.
 */
package com.welretra.ppshare.store.view;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chinamobile.yunnan.R;
import com.welretra.bean.NetResultBean;
import com.welretra.comm.EventBusTypes;
import com.welretra.ppshare.store.bean.StoreGoodsBean;
import com.welretra.util.DensityUtil;
import com.welretra.util.GlideImg;
import com.welretra.util.ScreenBean;
import com.welretra.util.ScreenUtils;
import com.welretra.widget.CustomImageView;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品页单条布局
 */
public class StoreGoodsView extends RelativeLayout implements View.OnClickListener {
    public RelativeLayout left;
    public CustomImageView leftImg;//中小店商品图片
    public TextView leftPrice;//中小店商品售价
    public TextView leftName;//中小店商品名称
    public TextView leftLike;//中小店商品超赞数
    public ImageView leftDelete;//中小店商品删除按钮
    public ImageView leftShare;//中小店商品分享
    public ImageView leftZan;//中小店商品推荐
    public ImageView leftFlag;//中小店商品标识

    /**
     * Product last passed to updateView; click handlers read and change it. They only fire after a
     * non-null bean has been bound, because the listeners are registered inside updateView.
     */
    public StoreGoodsBean storeInfoBean;

    public int position;

    //*********************************** 构造方法 start *********************************

    public StoreGoodsView(Context context) {
        super(context);
        initView();
    }

    public StoreGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StoreGoodsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    //*********************************** 构造方法 end *********************************


    public void initView() {
        // Nothing is inflated in the layout editor, leaving every child field null there.
        if (!isInEditMode()) {
            inflate(getContext(), R.layout.myshop_item_layout, this);
            left = (RelativeLayout) findViewById(R.id.left);
            leftImg = (CustomImageView) findViewById(R.id.left_img);
            leftName = (TextView) findViewById(R.id.left_name);
            leftLike = (TextView) findViewById(R.id.left_like);
            leftPrice = (TextView) findViewById(R.id.left_price);
            leftDelete = (ImageView) findViewById(R.id.left_delete);
            leftShare = (ImageView) findViewById(R.id.left_share);
            leftZan = (ImageView) findViewById(R.id.left_zan);
            leftFlag = (ImageView) findViewById(R.id.left_flag);
            // The screen width must be known before the height calculation below; a zero width
            // triggers measurement, which needs an Activity context.
            if (ScreenBean.screenWidth == 0) {
                ScreenUtils.initScreen((Activity) getContext());
            }


            // Image height is half the screen width minus a 15dp margin; e.g. at width 1080 and if
            // dip2px returns 45, the height becomes 540 - 45 = 495 pixels.
            ViewGroup.LayoutParams params = leftImg.getLayoutParams();
            params.height = ScreenBean.screenWidth / 2 - DensityUtil.dip2px(getContext(), 15);
        }
    }

    public void updateView(StoreGoodsBean data) {
        // The bean is stored even when null, but then no view is touched and no listeners are set.
        storeInfoBean = data;
        if (storeInfoBean != null) {
            leftName.setText(storeInfoBean.productName);
            GlideImg.load(getContext(),leftImg,storeInfoBean.productImage_300_300);
            leftLike.setText("" + storeInfoBean.Superb);
            int hot = storeInfoBean.is_hot;
            // Only is_hot values 14 and 11 show a flag image. Other values hide it with INVISIBLE,
            // so the flag keeps its space in the layout.
            if (hot == 14) {
                leftFlag.setImageResource(R.drawable.h_store_integral);
                leftFlag.setVisibility(View.VISIBLE);
            } else if (hot == 11) {
                leftFlag.setImageResource(R.drawable.h_store_ticketh);
                leftFlag.setVisibility(View.VISIBLE);
            } else {
                leftFlag.setVisibility(View.INVISIBLE);
            }
            int is_red = storeInfoBean.is_red;
            if (is_red == 1) {
                leftZan.setImageResource(R.drawable.shop_recommend_press);
            } else {
                leftZan.setImageResource(R.drawable.orange_shop_recommend);
            }
            // An on-shelf product gets orange_shop_off and an off-shelf one gets orange_shop_on.
            if (storeInfoBean.IsOnShelf) {
                leftDelete.setImageResource(R.drawable.orange_shop_off);
            } else {
                leftDelete.setImageResource(R.drawable.orange_shop_on);
            }
            // Price text is the unit string followed by the price, and only its first character is
            // drawn at half size. With a one-character unit before 12.5, that gives a small symbol
            // and full-size digits; any further unit characters stay full size.
            String price=getContext().getString(R.string.common_money_unit)+storeInfoBean.productPrice;
            SpannableString msp = new SpannableString(price);
            msp.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            leftPrice.setText(msp);


            setOnClickListener(this);
            leftZan.setOnClickListener(this);
            leftShare.setOnClickListener(this);
            leftDelete.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the card itself, rather than one of the icons, opens the preview for the
        // product id turned into a string.
        if (v.equals(this)) {
            storeInfoBean.onPreview(getContext(), storeInfoBean.id + "");
        } else if (v.equals(leftZan)) {//推荐
            // Recommending is refused with a toast while the product is not on the shelf, so no
            // request is sent.
            if (!storeInfoBean.IsOnShelf) {
                Toast.makeText(getContext(), "请先上架到自己店铺", Toast.LENGTH_SHORT).show();
                return;
            }
            storeInfoBean.onTuijian(getContext(), storeInfoBean.id + "", new StringCallback() {
                @Override
                public void onResponse(String response) {
                    super.onResponse(response);
                    try {
                        TypeReference<NetResultBean<Object>> tf = new TypeReference<NetResultBean<Object>>() {
                        };
                        NetResultBean<Object> result = JSON.parseObject(response, tf);
                        // A null parse result is replaced by an empty result so showErrorMsg and
                        // isSuccess can still be called.
                        if (result == null) {
                            result = new NetResultBean<Object>();
                        }
                        result.showErrorMsg();
                        if (result.isSuccess()) {
                            // On success is_red is toggled: 1 becomes 0 and any other value
                            // becomes 1, then the card is redrawn.
                            int is_red = storeInfoBean.is_red;
                            if (is_red == 1) {
                                storeInfoBean.is_red = 0;
                            } else {
                                storeInfoBean.is_red = 1;
                            }
                            updateView(storeInfoBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } else if (v.equals(leftShare)) {//分享
            storeInfoBean.onShaeGoods(getContext());
        } else if (v.equals(leftDelete)) {//上下架
            // Both shelf requests share onAddOption, which decides the direction from IsOnShelf at
            // the moment the reply arrives.
            if (storeInfoBean.IsOnShelf) {
                storeInfoBean.onDelete(getContext(), storeInfoBean.id + "", new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        onAddOption(response);
                    }
                });
            } else {
                storeInfoBean.oNaddGoods(getContext(), storeInfoBean.id + "", new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        onAddOption(response);
                    }
                });
            }

        }
    }

    /**
     * Handles the reply to either shelf request: on success it flips IsOnShelf and redraws. Only
     * the on-to-off case posts a REFRESH_STORE_GOODS Message carrying the bean on the default
     * EventBus, so subscribers can react to a product leaving the shelf. Putting a product on the
     * shelf posts nothing.
     */
    void onAddOption(String response) {
        try {
            TypeReference<NetResultBean<Object>> tf = new TypeReference<NetResultBean<Object>>() {
            };
            NetResultBean<Object> result = JSON.parseObject(response, tf);
            if (result == null) {
                result = new NetResultBean<Object>();
            }
            result.showErrorMsg();
            if (result.isSuccess()) {
                boolean isadd = storeInfoBean.IsOnShelf;
                if (isadd) {
                    storeInfoBean.IsOnShelf = false;

                    Message msg = new Message();
                    msg.what = EventBusTypes.REFRESH_STORE_GOODS.getType();
                    msg.obj = storeInfoBean;
                    EventBus.getDefault().post(msg);
                } else {
                    storeInfoBean.IsOnShelf = true;
                }
                updateView(storeInfoBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
