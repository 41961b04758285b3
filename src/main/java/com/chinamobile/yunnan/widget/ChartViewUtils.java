/*
 * Configures a LineChartView with an animated tooltip, then draws the given labels and values as
 * two line sets. The first set is dashed and the second solid with a different dot colour. The
 * axis bounds come from getMax, and the chart is shown with a bounce animation.
 */
package com.chinamobile.yunnan.widget;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.chinamobile.yunnan.R;
import com.db.chart.view.Animation;
import com.db.chart.view.AxisController;
import com.db.chart.view.BounceEase;
import com.db.chart.view.LineChartView;
import com.db.chart.view.LineSet;
import com.db.chart.view.Tools;
import com.db.chart.view.Tooltip;

/**
 * @desc ：图组工具类
 */
public class ChartViewUtils {

    public static void onShowLineChartView(Context context,LineChartView mLineChartView,String[] labels,float[] values,int[] order){
        Tooltip mTip = new Tooltip(context,R.layout.linechart_three_tooltip, R.id.value);
        mTip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
        // The tooltip is 65 by 25 dp converted to pixels; the pivot below uses the same numbers,
        // so resize both together.
        mTip.setDimensions((int)Tools.fromDpToPx(65), (int)Tools.fromDpToPx(25));
        // PropertyValuesHolder animations on View.ALPHA and the scale properties need API 14, so
        // older devices get a tooltip without enter or exit animation.
        if (Build.VERSION.SDK_INT >= 14){
            mTip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1f),PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),PropertyValuesHolder.ofFloat(View.SCALE_X, 1f)).setDuration(200);
            mTip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0f),PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),PropertyValuesHolder.ofFloat(View.SCALE_X, 0f)).setDuration(200);
            // With the pivot at the bottom centre, the tooltip scales in and out from its bottom
            // edge.
            mTip.setPivotX(Tools.fromDpToPx(65) / 2);
            mTip.setPivotY(Tools.fromDpToPx(25));
        }
        mLineChartView.setTooltips(mTip);

        LineSet dataset = new LineSet(labels, values);
        dataset.setColor(Color.parseColor("#B3B5BB")).setFill(Color.parseColor("#FFFAFAFA"))
                .setDotsColor(Color.parseColor("#B3B5BB")).setThickness(4).setDashed(new float[]{10f,10f})
                .beginAt(0);
        mLineChartView.addData(dataset);

        // Both sets are built from the same arrays and differ only in dash pattern, dot colour and
        // the beginAt or endAt bound at index 0.
        LineSet dataset1 = new LineSet(labels, values);
        dataset1.setColor(Color.parseColor("#B3B5BB")).setFill(Color.parseColor("#FFFAFAFA"))
                .setDotsColor(Color.parseColor("#E84630")).setThickness(4).endAt(0);
        mLineChartView.addData(dataset1);

        // The Y range runs from 0 to the rounded-up maximum, at least 1. For example, values {3.2, 7.6} give 0 to
        // 8.
        mLineChartView.setBorderSpacing(Tools.fromDpToPx(15)).setAxisBorderValues(0, Math.max(1, (int) Math.ceil(getMax(values))))
                .setYLabels(AxisController.LabelPosition.NONE).setLabelsColor(Color.parseColor("#B3B5BB")).setXAxis(false).setYAxis(false);
        mLineChartView.show(new Animation().setEasing(new BounceEase()));
    }
    /**
     * A linear scan seeded with the first element; an empty array throws
     * ArrayIndexOutOfBoundsException, so values must hold at least one entry.
     */
    private static float getMax(float[] arr) {
        float max = arr[0];
        for (float b : arr) {
            if (b > max) {
                max = b;
            }
        }
        return max;
    }
}
