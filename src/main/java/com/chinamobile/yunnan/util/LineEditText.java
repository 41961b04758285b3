/*
 * Extends EditText so that a back key reaching it before the input method can hide a layout three
 * parent levels up. The key event is always passed on to the superclass afterwards.
 */
package com.chinamobile.yunnan.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class LineEditText extends EditText {

	private Paint mPaint;
	private Context mcontext;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Requires the view to sit three levels below the layout it hides, and the context to be
		// an Activity. Otherwise the getParent chain or the casts throw.
		View llComment = (View) getParent().getParent().getParent();
		Log.i("lihe", "高度："+ZteUtil.px2dip(mcontext, llComment.getHeight()));
		int[] location = new int[2];
		llComment.getLocationOnScreen(location);
		WindowManager wm = (WindowManager) ((Activity) mcontext)
				.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight(); // 屏幕高度
		// Runs for both key down and key up. The layout is hidden only when its height in dp is
		// not 196 and its top is more than 57 dp above the bottom of the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ZteUtil.px2dip(mcontext, llComment.getHeight()) != 196 &&(height - location[1] > ZteUtil.dip2px(
				mcontext, 57))) {
			llComment.setVisibility(View.GONE);
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
