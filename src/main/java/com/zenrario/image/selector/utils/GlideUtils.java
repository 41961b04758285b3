/*
 * Loads images into ImageViews through Glide with centre-crop scaling and placeholder drawables.
 * One entry point shows the image as it is. The other decodes it as a Bitmap and wraps it in a
 * circular drawable before showing it.
 */
package com.zenrario.image.selector.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide 加载图片
 */
public class GlideUtils {

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        // The same drawable serves as placeholder and error image, so a failed load looks like one
        // still in progress.
        Glide.with(context).load(url).centerCrop().placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * 加载为圆形图片
     */
    public static void loadRound(final Context context, String url, ImageView imageView, int placeholder, int error) {
        // asBitmap makes Glide hand a Bitmap to the target, which RoundedBitmapDrawableFactory
        // needs to build the round drawable.
        Glide.with(context).load(url).asBitmap().centerCrop().placeholder(placeholder).error(error)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circle.setCircular(true);
                        // view is the ImageView held by BitmapImageViewTarget; setting the
                        // circular drawable here replaces the default setImageBitmap.
                        view.setImageDrawable(circle);
                    }
                });
    }
}
