/*
 * Draws a single-series chart from values passed in through setters. onDraw maps each y value to a
 * height scaled against totalvalue, spaces the points evenly across the width, then paints the
 * background band, the x axis with labels, the dashed average line, the gradient polyline, point
 * markers and a value bubble over selectedIndex. onTouchEvent turns a touch x back into a point
 * index with the same horizontal layout and redraws. The setters only store fields and do not
 * request a redraw.
 */
package com.chinamobile.yunnan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.chinamobile.yunnan.util.ZteUtil;
import com.welretra.statistics.bean.XYSeries;

import java.util.ArrayList;

/**
 * 销售折线图: 背景块、均值虚线、渐变折线和圆点, 选中的点(selectedIndex, 点击可换)上方显示数值
 */
public class SalesChartView extends View {

	public enum Mstyle {
		Line
	}

	/**
	 * Only Mstyle.Line draws the polyline; while it is null the points are drawn unconnected.
	 */
	private Mstyle mstyle;
	/** 图顶部对应的数值 */
	private double totalvalue;
	/** 平均值 */
	private int pjvalue;
	/**
	 * Points in drawing order; each getX text is drawn under its point.
	 */
	private ArrayList<XYSeries> map = new ArrayList<XYSeries>();
	/**
	 * Bubble texts indexed like map; an index past the end of this list shows no bubble.
	 */
	private ArrayList<String> textValues = new ArrayList<String>();
	/** 上下留白(px), 下面的留白放横轴文字 */
	private int margint, marginb;
	/** 背景块的高度(数值) */
	private int bheight;
	/** 显示数值的点 */
	private int selectedIndex;
	/** 2: 数值取整(单数、人数), 其它: 金额两位小数 */
	private int type;
	private int lineColor = Color.parseColor("#252525");
	private int circlerPaintColor = Color.parseColor("#FC5B5B");
	private int rectBackGroundColor = Color.parseColor("#10FC5B5B");
	private int textRectBackGroundColor = Color.parseColor("#FC7676");
	private int lineStartColor = Color.parseColor("#FFB200");
	private int lineEndColor = Color.parseColor("#FF3A3A");

	/**
	 * One Paint is reused for every element, so each step sets the style, color, shader and path
	 * effect it needs, and any setting left over carries into the next step.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;

	public SalesChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = map.size();
		if (n == 0) {
			return;
		}
		float textSize = 10 * density;
		float left = 8 * density, right = getWidth() - 8 * density;
		// top leaves margint plus two text heights for the bubble above the highest point, and
		// bottom leaves marginb for the date labels.
		float top = margint + textSize * 2, bottom = getHeight() - marginb;
		float[] xs = new float[n];
		float[] ys = new float[n];
		for (int i = 0; i < n; i++) {
			// Each point sits in the middle of its own equal slot; for example, n = 4 over a 300
			// px span puts points 37.5, 112.5, 187.5 and 262.5 px from left.
			xs[i] = left + (right - left) * (i + 0.5f) / n;
			ys[i] = valueY(map.get(i).getY(), top, bottom);
		}
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);

		// 背景块
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(rectBackGroundColor);
		// The band runs from the height of bheight down to the axis.
		canvas.drawRect(left, valueY(bheight, top, bottom), right, bottom, paint);

		// 横轴和日期
		paint.setColor(lineColor);
		// This stroke width also applies to the dashed average line.
		paint.setStrokeWidth(density);
		canvas.drawLine(left, bottom, right, bottom, paint);
		for (int i = 0; i < n; i++) {
			canvas.drawText(map.get(i).getX(), xs[i], bottom + textSize * 1.5f, paint);
		}

		// 均值虚线
		float avgY = valueY(pjvalue, top, bottom);
		paint.setStyle(Paint.Style.STROKE);
		// Dashes are 4 dp on and 4 dp off.
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 4 * density }, 0));
		Path avg = new Path();
		avg.moveTo(left, avgY);
		avg.lineTo(right, avgY);
		canvas.drawPath(avg, paint);
		// Cleared here, otherwise the polyline would also be dashed.
		paint.setPathEffect(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("平均 " + pjvalue, left, avgY - 2 * density, paint);

		// 折线
		if (mstyle == Mstyle.Line && n > 1) {
			Path line = new Path();
			line.moveTo(xs[0], ys[0]);
			for (int i = 1; i < n; i++) {
				line.lineTo(xs[i], ys[i]);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			// The gradient runs horizontally, so the line's color depends on x, not on the value.
			// It is removed after drawing so the circles use their plain colors.
			paint.setShader(new LinearGradient(left, 0, right, 0, lineStartColor, lineEndColor, Shader.TileMode.CLAMP));
			canvas.drawPath(line, paint);
			paint.setShader(null);
		}

		// 圆点
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < n; i++) {
			paint.setColor(circlerPaintColor);
			// A 4 dp colored disc under a 2 dp white disc forms a ring.
			canvas.drawCircle(xs[i], ys[i], 4 * density, paint);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(xs[i], ys[i], 2 * density, paint);
		}

		// 选中点的数值
		if (selectedIndex >= 0 && selectedIndex < n && selectedIndex < textValues.size()) {
			String text = formatValue(textValues.get(selectedIndex));
			paint.setTextAlign(Paint.Align.CENTER);
			float half = paint.measureText(text) / 2 + 4 * density;
			// The bubble's bottom sits 8 dp above the point; it is 1.6 text sizes tall and as wide
			// as the text plus 4 dp on each side.
			RectF rect = new RectF(xs[selectedIndex] - half, ys[selectedIndex] - 8 * density - textSize * 1.6f, xs[selectedIndex] + half, ys[selectedIndex] - 8 * density);
			paint.setColor(textRectBackGroundColor);
			canvas.drawRoundRect(rect, 3 * density, 3 * density, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(text, xs[selectedIndex], rect.bottom - textSize * 0.45f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n = map.size();
		if (n > 0 && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
			float left = 8 * density, right = getWidth() - 8 * density;
			// Reverses the x layout: slot = (x - left) * n / width, clamped to 0 to n - 1. For
			// example, n = 4, width 300 and a touch 150 px past left give slot 2.
			selectedIndex = Math.max(0, Math.min(n - 1, (int) ((event.getX() - left) * n / (right - left))));
			invalidate();
		}
		// Consuming ACTION_DOWN when there is data is what keeps the later ACTION_MOVE events
		// arriving.
		return n > 0;
	}

	private float valueY(double value, float top, float bottom) {
		// A non-positive total puts every value on the axis and avoids dividing by zero.
		if (totalvalue <= 0) {
			return bottom;
		}
		// Values above totalvalue are clamped to the top. For example, total 200, value 50 and a
		// plot 100 px tall give a point 25 px above bottom.
		return bottom - (float) (Math.min(value, totalvalue) / totalvalue) * (bottom - top);
	}

	private String formatValue(String value) {
		try {
			// Type 2 rounds to a whole number; any other type gets two decimals.
			if (type == 2) {
				return String.valueOf(Math.round(Double.parseDouble(value)));
			}
			return ZteUtil.getUnitMoney(value);
		} catch (NumberFormatException e) {
			// Non-numeric text is shown unchanged.
			return value;
		}
	}

	public void setMstyle(Mstyle mstyle) {
		this.mstyle = mstyle;
	}

	public void setTotalvalue(double totalvalue) {
		this.totalvalue = totalvalue;
	}

	public void setPjvalue(int pjvalue) {
		this.pjvalue = pjvalue;
	}

	public void setMap(ArrayList<XYSeries> map) {
		this.map = map;
	}

	public void setTextValues(ArrayList<String> textValues) {
		this.textValues = textValues;
	}

	public void setMargint(int margint) {
		this.margint = margint;
	}

	public void setMarginb(int marginb) {
		this.marginb = marginb;
	}

	public void setBheight(int bheight) {
		this.bheight = bheight;
	}

	/**
	 * Sets selectedIndex, the point whose value is shown.
	 */
	public void setC(int c) {
		this.selectedIndex = c;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void setCirclerPaintColor(int circlerPaintColor) {
		this.circlerPaintColor = circlerPaintColor;
	}

	public void setRectBackGroundColor(int rectBackGroundColor) {
		this.rectBackGroundColor = rectBackGroundColor;
	}

	public void setTextRectBackGroundColor(int textRectBackGroundColor) {
		this.textRectBackGroundColor = textRectBackGroundColor;
	}

	public void setLineStartColor(int lineStartColor) {
		this.lineStartColor = lineStartColor;
	}

	public void setLineEndColor(int lineEndColor) {
		this.lineEndColor = lineEndColor;
	}
}
