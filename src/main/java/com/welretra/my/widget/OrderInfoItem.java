/*
 * A single product row in an order's goods list. It inflates its layout, keeps references to the
 * name, price, quantity, image and tag views, and exposes setters that a caller uses to fill them
 * one by one. addTags places up to four tag texts into a fixed slot array spread over two rows,
 * while setTags(String) hides the tag rows and shows a single attributes text instead.
 */
package com.welretra.my.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.squareup.picasso.Picasso;
import com.welretra.my.view.GoodsGroupView;

public class OrderInfoItem extends LinearLayout implements GoodsGroupView.UpdateItemView {
    TextView tv_title;
    TextView tv_num;
    TextView tv_price;
    LinearLayout tagsContainerOne;
    LinearLayout tagsContainerTwo;
    ImageView img;
    LinearLayout root;
    TextView tagOne;
    TextView tagTwo;
    TextView tagThree;
    TextView tagFour;
    LinearLayout tagsContainer;
    TextView tv_tags;
    /**
     * Holds the four tag views in slot order and is filled by initView. setTags writes into these
     * slots, which is why addTags caps the count at 4.
     */
    TextView[] tags = new TextView[4];
    View line;
    public OrderInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_order_info_goods,this);
        initView();
    }

    public OrderInfoItem(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public OrderInfoItem(Context context) {
        this(context,null);
    }

    @Override
    public void updateView(Object obj) {
    }

    /**
     * 初始化所有控件
     */
    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        tagsContainerOne = (LinearLayout) findViewById(R.id.tag_container_1);
        tagsContainerTwo = (LinearLayout) findViewById(R.id.tag_container_2);
        tv_title = (TextView) findViewById(R.id.tv_productName);
        tv_price = (TextView) findViewById(R.id.tv_productPrice);
        tv_num = (TextView) findViewById(R.id.tv_productQuantity);
        img = (ImageView) findViewById(R.id.iv_productImage);

        tagOne = (TextView) findViewById(R.id.tag_1);
        tagTwo = (TextView) findViewById(R.id.tag_2);
        tagThree = (TextView) findViewById(R.id.tag_3);
        tagsContainer = (LinearLayout) findViewById(R.id.tags_container);
        tv_tags = (TextView) findViewById(R.id.tv_tags);
        tagFour = (TextView) findViewById(R.id.tag_4);

        line = (View) findViewById(R.id.line);

        tags[0]=tagOne;
        tags[1]=tagTwo;
        tags[2]=tagThree;
        tags[3]=tagFour;
    }

    public void isShowLine(boolean isShow){
        line.setVisibility(isShow?VISIBLE:INVISIBLE);
    }

    public void setNum(int num){
        // Shows the quantity as x followed by the number, so 3 becomes "x 3".
        tv_num.setText("x "+num);
    }

    /**
     * Concatenating a double uses Java's default formatting, so 12.5 shows as ¥12.5 and 12 as
     * ¥12.0; the String overload shows the text as given.
     */
    public void setPrice(double price){
        tv_price.setText("¥"+price);
    }

    public void setPrice(String price){
        tv_price.setText("¥"+price);
    }

    public void addTags(String... tags) {
        if (tags != null) {
            // More than four values are cut to the first four, because only four tag views exist;
            // a null array changes nothing.
            if(tags.length > 4){
                setTags(4,tags);
            }else setTags(tags.length,tags);
        }
    }

    public void setTitle(String title){
        // A null or empty title is ignored, leaving the previous text in place.
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
    }

    public void setBgColor(int color){
        root.setBackgroundColor(color);
    }

    public void setImage(String url){
        // A null or empty URL skips loading, so the image view keeps whatever it showed before.
        if(!TextUtils.isEmpty(url)){
            Picasso.with(getContext()).load(url).into(img);
        }
    }

    /**
     * 设置数据展示tag
     * @param lengs
     * @param tags
     */
    private void setTags(int lengs,String... tags) {
        // More than two tags show both rows; two or fewer show only the first row and keep the
        // second as invisible space. The count includes empty strings, so ["a","","b"] shows both
        // rows.
        if (lengs>2){
            tagsContainerOne.setVisibility(VISIBLE);
            tagsContainerTwo.setVisibility(VISIBLE);
        }else if (lengs <=2){
            tagsContainerOne.setVisibility(VISIBLE);
            tagsContainerTwo.setVisibility(INVISIBLE);
        }
        int position=0;
        for (int i = 0;i< lengs;i++){
            String str = tags[i];
            // Empty entries are skipped and later ones move up, so ["a","","b"] puts a in slot 0
            // and b in slot 1.
            if (!TextUtils.isEmpty(str)){
                this.tags[position].setText(str);
                this.tags[position].setVisibility(VISIBLE);
                position++;
            }
        }
    }

    /**
     * 设置扩展属性内容
     * @param productAttrs
     */
    public void setTags(String productAttrs){
        // Hides the tag rows' container and shows the attributes as one line of text instead.
        tagsContainer.setVisibility(GONE);
        tv_tags.setText(productAttrs);
    }
}
