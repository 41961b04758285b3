/*
 * A chart point that pairs a text label for the horizontal axis with a numeric value; both are
 * fixed once it is constructed.
 */
package com.welretra.statistics.bean;

/**
 * 折线图上的一个点: x 为横轴文字, y 为数值
 */
public class XYSeries {
    private String x;
    private double y;

    public XYSeries(String x, double y) {
        this.x = x;
        this.y = y;
    }

    public String getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
