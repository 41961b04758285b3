/*
 * Draws a round badge: a stroked circle, a centered number followed by a smaller percent sign, and
 * a fixed label below them. The constructor reads sizes and colors from attributes, then init
 * prepares the paints and measures the parts that never change, the label and the sign. Each
 * onDraw re-measures the number, because setTextContent can change it, and places all three texts
 * from those bounds. Only the number is kept through saved instance state.
 */
package com.welretra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.chinamobile.yunnan.R;

public class PraiseView  extends View{
    private Paint circlePaint;
    private Paint textPaint;
    private int width = 100;
    private int height = 100;
    private float strokeWidth = 2; //轮廓宽度
    private String bottomText = "好评率"; //底部固定字符串
    private String textContent = "0"; //中间文本内容
    private int bottomTextSize = 10; //底部文字大小
    private int contentTextSize = 20; //内容文字大小
    private int spacHeight = 20; //文字间的的间隔
    private Point bottomTextPoint;
    private Point contentTextPoint;
    private Point flagPoint;
    private int offset;
    private int spce = 5;
    private int bottomTextColor;
    private int contentTextColor;
    private int strokeColor;


    public PraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
       TypedArray array =  context.obtainStyledAttributes(attrs, R.styleable.PraiseView);
        // Both size fields fall back to 100 px when absent; the larger one becomes width, the side
        // of the square the view is measured and drawn in.
        width = (int)array.getDimension(0,width);
        height = (int)array.getDimension(0,height);
        // The stroke is read as a plain float, not a dimension, so it is used as raw pixels.
        strokeWidth = array.getFloat(2,strokeWidth);
        bottomTextSize = (int)array.getDimension(3,bottomTextSize);
        contentTextSize = (int)array.getDimension(4,contentTextSize);
        spacHeight = (int)array.getDimension(5,spacHeight);
        bottomTextColor = array.getColor(7,bottomTextColor);
        contentTextColor = array.getColor(8,contentTextColor);
        strokeColor = array.getColor(6,strokeColor);
        width = Math.max(width,height);
        array.recycle();
        init();
    }

    public PraiseView(Context context) {
        this(context,null);
    }

    private void init() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(strokeColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        //测量底部文字的高度与宽度
        Rect bounds = new Rect();
        textPaint.setTextSize(bottomTextSize);
        textPaint.getTextBounds(bottomText,0,bottomText.length(),bounds);
        // The Point holds text bounds as x = width and y = height in pixels.
        bottomTextPoint = new Point(bounds.right - bounds.left,bounds.bottom - bounds.top);
        //测量%的实际宽度与高度
        textPaint.setTextSize(contentTextSize * 0.7f);
        textPaint.getTextBounds("%",0,1,bounds);
        flagPoint = new Point(bounds.right - bounds.left,bounds.bottom - bounds.top);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs use width, so the view is always a square of that side whatever the parent
        // asks for.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSpceWidth(int spce) {
        this.spce = spce;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is width / 2 minus the stroke width: with width 100 and stroke 2 the circle has
        // radius 48 around (50, 50).
        canvas.drawCircle(width / 2,width / 2,width / 2 - strokeWidth,circlePaint);
        measuContentText();
        textPaint.setTextSize(contentTextSize);
        textPaint.setColor(contentTextColor);
        //绘制%前面的文本
        int y = offset + contentTextPoint.y;
        // Centers the number and sign together, reserving spce px between them.
        int x = (width - flagPoint.x - contentTextPoint.x - spce) / 2;
        // Example: with width 100, a number 24 px wide, a sign 10 px wide and spce 5, x is (100 -
        // 10 - 24 - 5) / 2 = 30, and the sign starts at 24 + 30 + 5 = 59.
        canvas.drawText(textContent,x,y,textPaint);
        textPaint.setTextSize(contentTextSize * 0.7f);
        canvas.drawText("%",contentTextPoint.x + x + spce,y,textPaint);
        textPaint.setTextSize(bottomTextSize);
        textPaint.setColor(bottomTextColor);
        // The label's baseline sits spacHeight plus its own height below the number's baseline,
        // centered horizontally.
        canvas.drawText(bottomText,(width - bottomTextPoint.x) / 2,spacHeight + y + bottomTextPoint.y,textPaint);
    }

    //测量中间文字的高度与宽度
    private void measuContentText() {
        Rect bounds = new Rect();
        textPaint.setTextSize(contentTextSize);
        textPaint.getTextBounds(textContent,0,textContent.length(),bounds);
        contentTextPoint = new Point(bounds.right - bounds.left,bounds.bottom - bounds.top);
        // offset halves the space left after number, gap, label and both strokes: width 100,
        // number 14, gap 20, label 8, stroke 2 give (100 - 14 - 20 - 8 - 4) / 2 = 27, so the
        // number's baseline is 41 and the label's 69.
        int y = (int) (width - contentTextPoint.y - spacHeight - bottomTextPoint.y - (strokeWidth * 2));
        offset = y / 2;
    }


    public void setTextContent(String content) {
        this.textContent = content;
        invalidate();
    }

    public void setTextContent(int content) {
        // Appending to an empty string turns the int into text, then the String overload stores it
        // and redraws.
        setTextContent(content + "");
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the superclass state under "super" so restore can unwrap it before handing it
        // back.
        bundle.putParcelable("super",super.onSaveInstanceState());
        bundle.putString("content",textContent);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof  Bundle){
            Bundle bd = (Bundle)state;
            textContent = bd.getString("content");
            Parcelable pl = bd.getParcelable("super");
            super.onRestoreInstanceState(pl);
        }else{
            super.onRestoreInstanceState(state);
        }

    }
}
