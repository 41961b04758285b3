/*
 * Store tile for the shop screen: the constructor inflates the goodshop_gridview_item layout into
 * this FrameLayout and caches its views, and callers then style it with setRootBgResource and
 * setTopViewIsVisiable and fill it with setData. Each setter only touches the cached views, so all
 * of them must be called after construction.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.ppshare.index.bean.GoodsShopBean;
import com.welretra.util.VpGlideUtils;
import com.welretra.widget.PraiseView;

/**
 * 商城界面的门店item
 */
public class GoodShopItems extends FrameLayout {
    private PorterShapeImageView logo;
    private TextView name;
    private PraiseView praise;
    private AdaptFramelayout root;
    private ImageView topImg;

    /**
     * Code-side constructor; it passes null attributes so both paths share the same
     * inflate-and-lookup logic.
     */
    public GoodShopItems(Context context) {
        this(context, null);
    }

    public GoodShopItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.goodshop_gridview_item, this);
        logo = (PorterShapeImageView) findViewById(R.id.logo);
        name = (TextView) findViewById(R.id.name);
        praise = (PraiseView) findViewById(R.id.praise);
        root = (AdaptFramelayout) findViewById(R.id.root);
        topImg = (ImageView) findViewById(R.id.top_img);
    }




    public void setRootBgResource(int res) {
        root.setBackgroundResource(res);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden top image takes no space in the layout.
     */
    public void setTopViewIsVisiable(boolean isVisiable) {
        topImg.setVisibility(isVisiable ? VISIBLE : GONE);
    }

    public void setData(GoodsShopBean.DataBean bean) {
        // A null bean is ignored, and the tile keeps whatever it showed before.
        if (bean != null) {
            VpGlideUtils.displayImage(getContext(),bean.StoreImage,logo);
            name.setText(bean.StoreName);
            praise.setTextContent(bean.StoreGoodRate);
        }
    }
}
