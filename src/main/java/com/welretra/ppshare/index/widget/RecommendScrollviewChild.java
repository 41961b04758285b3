/*
 * Product tile inside the promotion strip of RecommendActiveItems. setDatas stores the
 * GoodsListBean and shows its image and title, and a tap anywhere on the tile opens
 * GoodsDetailActivity for that product.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.ppshare.index.bean.RecommednActiveBean;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.util.VpGlideUtils;

public class RecommendScrollviewChild extends LinearLayout implements OnClickListener {


    private ImageView goodsImg;
    private TextView goodsDes;
    private RecommednActiveBean.GoodsListBean bean;

    public RecommendScrollviewChild(Context context) {
        this(context, null);
    }

    public RecommendScrollviewChild(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.recommend_scrollview_child, this);
        goodsImg = (ImageView) findViewById(R.id.goods_img);
        goodsDes = (TextView) findViewById(R.id.goods_des);
        // The listener is on the whole tile, so the image and text need no handlers of their own.
        setOnClickListener(this);
    }

    public void setDatas(RecommednActiveBean.GoodsListBean goodsListBean) {
        bean = goodsListBean;
        VpGlideUtils.displayImage(getContext(),goodsListBean.img_url, goodsImg);
        goodsDes.setText(goodsListBean.title);
    }

    @Override
    public void onClick(View v) {
        // Taps before setDatas are ignored; after it, the detail screen receives productId under
        // the "id" extra.
        if (bean != null) {
			Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
			intent.putExtra("id",bean.productId);
			getContext().startActivity(intent);
        }
    }
}
