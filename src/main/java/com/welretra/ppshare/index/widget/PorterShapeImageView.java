/*
 * Clips an ImageView's drawing to a circle that is rebuilt whenever the view's size changes.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的图片 (门店头像)
 */
public class PorterShapeImageView extends ImageView {

    private Path mShape = new Path();

    public PorterShapeImageView(Context context) {
        super(context);
    }

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PorterShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mShape.reset();
        // The circle is centered and fits the shorter side: a 100 by 80 view gets center (50, 40)
        // and radius 40.
        mShape.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mShape);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not limited to the circle.
        canvas.restoreToCount(save);
    }
}
