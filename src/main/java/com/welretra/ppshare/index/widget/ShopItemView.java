/*
 * Shows a store's header row in search results (name, phone, positive rating, sales, distance and
 * image) and opens the store detail screen when tapped. updateView must run before a tap can
 * happen, because it both stores the bean that onClick reads and attaches the click listener. The
 * child views are cached once in init and exposed as public fields.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.ppshare.index.bean.SearchStoreGoodsBean;
import com.welretra.ppshare.store.activity.StoreInfoActivity;
import com.welretra.util.DoubleFromat;
import com.welretra.util.GlideImg;

public class ShopItemView extends RelativeLayout implements View.OnClickListener{

    public RelativeLayout headerRootLayout;
    public ImageView leftPortraitImg;
    public TextView tvShopName;
    public TextView tvShopPhone;
    public TextView tvComment;
    public TextView tvDistance;
    public TextView tvSaleVolume;
    private SearchStoreGoodsBean bean;
    public ShopItemView(Context context) {
        super(context);
        init();
    }

    public ShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShopItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.search_goods_group_header,this);
        headerRootLayout = (RelativeLayout) findViewById(R.id.header_root_layout);
        leftPortraitImg = (ImageView) findViewById(R.id.left_portrait_img);
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvShopPhone = (TextView) findViewById(R.id.tv_shop_phone);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvSaleVolume = (TextView) findViewById(R.id.tv_sale_volume);
    }


    /**
     * bean must not be null, because its fields are read directly without a check, and it replaces
     * any bean bound earlier.
     */
    public void updateView(SearchStoreGoodsBean bean){
        this.bean = bean;
        tvShopName.setText(bean.StoreName);
        tvComment.setText("好评率:"+bean.StoreGoodRate+"%");
        tvSaleVolume.setText("销量:"+bean.StoreSales+"件");
        tvShopPhone.setText(bean.cusServicePhone);
        // The m and km labels treat distance as kilometres. For example, 0.3 gives a fixed
        // under-500-m text. 0.73 is multiplied to 730.0 and shown in metres, 12.5 is shown in
        // kilometres, and 500 or more gives a fixed over-500-km text. Formatted values pass 2 as
        // the precision argument.
        if(bean.distance<0.5)
            tvDistance.setText("距离:<500m");
        else if(bean.distance<1){
            tvDistance.setText("距离: " + DoubleFromat.fromat(bean.distance*1000, 2) + "m");
        }else if(bean.distance<500)
            tvDistance.setText("距离: " + DoubleFromat.fromat(bean.distance, 2) + "km");
        else
            tvDistance.setText("距离:"+">500km");
        setOnClickListener(this);
        GlideImg.load(getContext(),leftPortraitImg,bean.StoreImage);
    }

    @Override
    public void onClick(View v) {
        Intent inten2t = new Intent(getContext(), StoreInfoActivity.class);
        // The store id from the most recently bound bean is passed under the ID key constant
        // defined on StoreInfoActivity.
        inten2t.putExtra(StoreInfoActivity.ID, bean.StoreId);
        getContext().startActivity(inten2t);
    }
}
