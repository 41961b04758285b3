/*
 * Shows one product from a store search result as a row with its image, name and price, and opens
 * a preview of that product when tapped. Each constructor inflates the row layout and caches its
 * child views. updateView fills them from an entry and stores the entry for onClick, which can
 * only run while a non-null entry is bound.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.ppshare.index.bean.SearchStoreGoodsBean;
import com.welretra.ppshare.store.bean.StoreGoodsBean;
import com.welretra.util.GlideImg;

public class SearchGoodsBodyView extends RelativeLayout implements View.OnClickListener{

    private ImageView leftPortraitImg;
    private TextView tvGoodsName;
    private TextView tvGoodsPrice;

    public SearchGoodsBodyView(Context context) {
        super(context);
        init();
    }

    public SearchGoodsBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchGoodsBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflating with this view as the root attaches the layout's views to it, so the
        // findViewById lookups below search inside this row.
        inflate(getContext(), R.layout.search_goods_group_body,this);
        leftPortraitImg = (ImageView) findViewById(R.id.left_portrait_img);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
    }
    private SearchStoreGoodsBean.ProductListEntity beanEntity;
    public void updateView(SearchStoreGoodsBean.ProductListEntity bEntity){
        if(bEntity==null){
            // Removing the listener keeps a tap from reaching onClick, which reads beanEntity. The
            // image, the texts and the previously stored entry are left as they were.
            setOnClickListener(null);
        }else {
            beanEntity = bEntity;
            GlideImg.load(getContext(),leftPortraitImg,bEntity.productImage);
            tvGoodsName.setText(bEntity.productName);
            tvGoodsPrice.setText("￥"+bEntity.productPrice);
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        StoreGoodsBean bean = new StoreGoodsBean();
        // Only the product id is copied into the new bean; it is then turned into a string for the
        // preview call.
        bean.id = beanEntity.productId;
        bean.onPreview(getContext(),""+bean.id);
    }
}
