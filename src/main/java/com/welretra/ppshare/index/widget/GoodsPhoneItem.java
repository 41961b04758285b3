/*
 * Row for the shop screen that holds two product cells side by side. The constructor inflates
 * goodsphone_item into this LinearLayout and keeps a reference to each cell's image, add and flag
 * icons, name, price and container. The shown code only prepares these references and sets no
 * content.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;

/**
 * 商城界面的手机item
 */
public class GoodsPhoneItem extends LinearLayout   {
    private ImageView leftImg;
    private ImageView rightImg;
    private ImageView leftAdd;
    private ImageView rightAdd;
    private ImageView leftFlag;
    private ImageView rightFlag;
    private TextView leftName;
    private TextView rightName;
    private TextView leftPrice;
    private TextView rightPrice;
    /**
     * Containers of the left and right cells; the fields above are views inside them.
     */
    private ViewGroup left;
    private ViewGroup right;

    public GoodsPhoneItem(Context context) {
        this(context, null);
    }

    public GoodsPhoneItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation attaches the layout to this view first, so the findViewById lookups below can
        // find the children. Moving the lookups before it would leave every field null.
        LayoutInflater.from(context).inflate(R.layout.goodsphone_item, this);

        leftImg = (ImageView) findViewById(R.id.left_img);
        rightImg = (ImageView) findViewById(R.id.right_img);
        leftAdd = (ImageView) findViewById(R.id.left_add);
        rightAdd = (ImageView) findViewById(R.id.right_add);
        leftFlag = (ImageView) findViewById(R.id.left_flag);
        rightFlag = (ImageView) findViewById(R.id.right_flag);
        leftName = (TextView) findViewById(R.id.left_name);
        rightName = (TextView) findViewById(R.id.right_name);
        leftPrice = (TextView) findViewById(R.id.left_price);
        rightPrice = (TextView) findViewById(R.id.right_price);
        left = (ViewGroup) findViewById(R.id.left);
        right = (ViewGroup) findViewById(R.id.right);
    }
}
