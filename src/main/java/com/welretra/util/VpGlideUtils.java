package com.welretra.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chinamobile.yunnan.R;

/**
 * Glide工具类
 */
public class VpGlideUtils {

   /**默认类型*/
    public final static int TYPE_DEFAULT = 0;

   /**轮播图类型*/
    public final static int TYPE_BANNER = 1;

    /**
     * 加载默认类型图片
     *
     * @param context context
     * @param url     图片url
     * @param iv      imageview
     */
    public static void displayImage(Context context, String url, ImageView iv) {
        // Same as TYPE_DEFAULT: centre-cropped, with logo2 as placeholder and error drawable.
        displayImage(context, url, iv, TYPE_DEFAULT);
    }

    /**
     * 加载图片
     *
     * @param context  context
     * @param url      图片url
     * @param iv       imageview
     * @param showType 显示类型
     */
    public static void displayImage(Context context, String url, ImageView iv, int showType) {
        //图片加载类
        switch (showType) {

            // A showType other than the two constants loads nothing and leaves the ImageView as it
            // was.
            case TYPE_DEFAULT:

                //显示默认图片(没数据时)
                Glide.with(context).load(url)
                .centerCrop()
                .placeholder(R.drawable.common_defult_logo2)
                .error(R.drawable.common_defult_logo2)
                .dontAnimate()
                .into(iv);
                break;
            // Banners use logo1 instead of logo2 for both placeholder and error.
            case TYPE_BANNER:
                //显示默认图片(没数据时)
                Glide.with(context).load(url)
                .centerCrop()
                .placeholder(R.drawable.common_defult_logo1)
                .error(R.drawable.common_defult_logo1)
                .dontAnimate()
                .into(iv);
                break;
        }

    }

}
