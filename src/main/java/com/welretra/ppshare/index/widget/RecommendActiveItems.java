/*
 * Promotion card for the home page. setDatas shows the activity image and fills a horizontal strip
 * with one RecommendScrollviewChild per product, followed by a "more" image. Clicking the
 * background or the "more" image opens the activity page in WebActivity, and clicking the share
 * icon opens the share sheet. Both read the bean stored by setDatas, so clicks before it do
 * nothing.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.chinamobile.yunnan.R;
import com.welretra.MainActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.ppshare.index.bean.RecommednActiveBean;
import com.welretra.util.DensityUtil;
import com.welretra.util.VpGlideUtils;

public class RecommendActiveItems extends LinearLayout implements OnClickListener {

    private ImageView imgBg;
    private ImageView imgShare;
    private HorizontalScrollView scrollview;
    private LinearLayout layout;
    /**
     * Bean set by setDatas; onClick does nothing while it is null.
     */
    private RecommednActiveBean.DataBean bean;

    public RecommendActiveItems(Context context) {
        this(context, null);
    }

    public RecommendActiveItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.recommend_active_item, this);
        imgShare = (ImageView) findViewById(R.id.img_share);
        imgBg = (ImageView) findViewById(R.id.img_bg);
        scrollview = (HorizontalScrollView) findViewById(R.id.horzontalscrollview);
        layout = (LinearLayout) findViewById(R.id.linearlayout);

        imgShare.setOnClickListener(this);
        imgBg.setOnClickListener(this);
    }

    public void setDatas(RecommednActiveBean.DataBean obj) {
        bean = obj;
        VpGlideUtils.displayImage(getContext(),obj.activityImage,imgBg);
        // Clearing the strip first stops repeated setDatas calls from stacking old products and
        // extra "more" images.
        layout.removeAllViews();
        // goodslist must be non-null; an empty list leaves only the "more" image in the strip.
        for (int i = 0; i < obj.goodslist.size(); i++) {
            RecommednActiveBean.GoodsListBean goodsListBean = obj.goodslist.get(i);
            RecommendScrollviewChild view = new RecommendScrollviewChild(getContext());
            view.setDatas(goodsListBean);
            layout.addView(view);
        }
        {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.home_more);
            // The "more" image is 100 dp wide through DensityUtil.dip2px, while its left margin of
            // 5 is in raw pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(),100), LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = 5;
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            layoutParams.gravity = Gravity.CENTER;
            // onClick recognizes the "more" image by this id, since no field refers to it.
            imageView.setId(123456);
            imageView.setOnClickListener(this);
            layout.addView(imageView,layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (bean != null) {
            if (v == imgBg || v.getId() == 123456) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                // The page opens with isapp=1 appended and gets the isapp=0 form as its share
                // link. The suffix starts with "&", so activityUrl is expected to already carry a
                // query; for example, "page?id=7" becomes "page?id=7&isapp=1".
                intent.putExtra("url",bean.activityUrl + "&isapp=1");
                intent.putExtra("shareUrl",bean.activityUrl + "&isapp=0");
                getContext().startActivity(intent);
            } else if (v == imgShare) {
                // Sharing needs MainActivity's support fragment manager, so in any other host the
                // share icon does nothing.
                if(getContext() instanceof MainActivity){
                    MainActivity ac= (MainActivity) getContext();
                    VpShareUtils.share(getContext(), ac.getSupportFragmentManager(), bean.activityName, getContext().getString(R.string.myshop_share_text), bean.activityUrl + "&isapp=0", null, bean.coverImage, false);
                }
            }
        }
    }
}
