/*
 * A two-column product row for a list. The constructor inflates the row layout into this view,
 * looks up the left and right cells, and registers this view as the click listener on both cells
 * and their background images. setData maps a list row index to a pair of items. It always fills
 * the left cell and fills the right cell only when a second item exists. Images load through
 * Glide, and the price text depends on RebateUtils.isOpen().
 */
package com.welretra.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.yunnan.R;
import com.welretra.comm.RebateUtils;
import com.welretra.my.bean.MyInfoFragmentBean;

import java.util.List;

public class MyInfoListItem extends LinearLayout implements View.OnClickListener {
    private LinearLayout itemLeft;
    private ImageView leftIvImg;
    private TextView leftTvName;
    private TextView leftTvPrice;
    private ImageView leftIvGround;
    private LinearLayout itemRight;
    private ImageView rightIvImg;
    private TextView rightTvName;
    private TextView rightTvPrice;
    private ImageView rightGround;

    Context mContext;

    public MyInfoListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyInfoListItem(Context context) {
        this(context, null);
    }

    public MyInfoListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Inflating with this as the root attaches the layout's children to this view. initView
        // must run after this, because findViewById only finds views that are already attached,
        // and initOnclick relies on the fields that initView sets.
        LayoutInflater.from(context).inflate(R.layout.my_info_listview_item, this);
        initView();
        initOnclick();
    }



    private void initView() {
        itemLeft = (LinearLayout) findViewById(R.id.item_left);
        leftIvImg = (ImageView) findViewById(R.id.left_iv_img);
        leftTvName = (TextView) findViewById(R.id.left_tv_name);
        leftTvPrice = (TextView) findViewById(R.id.left_tv_price);
        leftIvGround = (ImageView) findViewById(R.id.left_iv_ground);
        itemRight = (LinearLayout) findViewById(R.id.item_right);
        rightIvImg = (ImageView) findViewById(R.id.right_iv_img);
        rightTvName = (TextView) findViewById(R.id.right_tv_name);
        rightTvPrice = (TextView) findViewById(R.id.right_tv_price);
        rightGround = (ImageView) findViewById(R.id.right_iv_ground);
    }

    private void initOnclick() {
        itemLeft.setOnClickListener(this);
        itemRight.setOnClickListener(this);
        leftIvGround.setOnClickListener(this);
        rightGround.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Row position maps to items 2*position and 2*position+1. For example, position 3 with 7 items
     * shows item 6 on the left and hides the right cell, because index 7 is out of range.
     * position*2 must be below mData.size() or get throws, and a null list leaves the row
     * unchanged.
     */
    public void setData(List<MyInfoFragmentBean.DataBean> mData, int position) {
        if (mData != null) {
            MyInfoFragmentBean.DataBean left = mData.get(position * 2);
            setLeftData(left);
            if ((position * 2 + 1) < mData.size()) {
                MyInfoFragmentBean.DataBean right = mData.get(position * 2 + 1);
                itemRight.setVisibility(View.VISIBLE);
                setRightData(right);
            } else {
                // INVISIBLE rather than GONE keeps the right cell's space in the layout on a last
                // row that has only one item.
                itemRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setRightData(MyInfoFragmentBean.DataBean right) {
        Glide.with(getContext()).load(right.productImage_300_300).into(rightIvImg);
        rightTvName.setText(right.productName);
        // With rebates switched on, the price line adds the item's rebates value after the price;
        // otherwise it shows only the price, with the same currency sign prefix in both cases.
        if(RebateUtils.isOpen()){
            rightTvPrice.setText("￥" + right.productPrice + "  返" + right.rebates);
        } else rightTvPrice.setText("￥" + right.productPrice);

    }

    private void setLeftData(MyInfoFragmentBean.DataBean left) {
        Glide.with(getContext()).load(left.productImage_300_300).into(leftIvImg);
        leftTvName.setText(left.productName);
        if(RebateUtils.isOpen()){
            leftTvPrice.setText("￥" + left.productPrice + "  返" + left.rebates);
        } else leftTvPrice.setText("￥" + left.productPrice);
    }
}
