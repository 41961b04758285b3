/*
 * Releases the drawables held by views. The single-view method clears the background and any
 * ImageView image, the array method applies it to each element, and the Activity method finds View
 * fields by reflection and does the same. Each method ends by requesting a garbage collection.
 */
package com.chinamobile.yunnan.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * 说明：View的版助类
 */

public class VpAux {

    /**
     * 回收View
     *
     * @param v View
     */
    public static void destroyView(View v) {
        if (v != null) {

            Drawable d = v.getBackground();//获取这个View的背景
            if (d != null) {

                // Clearing the callback removes the drawable's reference back to this view.
                d.setCallback(null);
                v.destroyDrawingCache();

                v.setBackgroundResource(0);

                // setBackground only exists from API 16, so older devices use
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT < 16) {
                    v.setBackgroundDrawable(null);
                } else {
                    v.setBackground(null);
                }

            }
            if (v instanceof ImageView) {
                Drawable dw = ((ImageView) v).getDrawable();//获取这个View的图片
                if (dw != null) {
                    dw.setCallback(null);
                    ((ImageView) v).setImageResource(0);
                    ((ImageView) v).setImageDrawable(null);
                }
            }

            System.gc();
        }
    }

    /**
     * 回收View数组
     *
     * @param vs View
     */
    public static void destroyView(View[] vs) {
        if (vs == null || vs.length == 0) {

            return;
        }


        int count = vs.length;
        for (int i = 0; i < count; i++) {
            // Null elements are passed on and skipped by the single-view null check.
            destroyView(vs[i]);
        }

        System.gc();
    }


    /**
     * 回收某个界面的View
     *
     * @param ac Activity
     */
    public static void destroyView(Activity ac) {


        // getDeclaredFields covers only fields declared by the activity's own runtime class, not
        // inherited ones.
        Field[] fs = ac.getClass().getDeclaredFields();
        int fc = fs.length;

        for (int i = 0; i < fc; i++) {

            try {
                //获取可访问权限
                fs[i].setAccessible(true);
                Object ob = fs[i].get(ac);

                if (ob instanceof View) {//验证是不是android控件
                    destroyView((View) ob);//回收
                }
            } catch (IllegalArgumentException e) {
                // A field that cannot be read is logged, and the loop moves on to the next field.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.gc();
    }
}
