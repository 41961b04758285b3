package com.welretra.util;

/**
 * 屏幕宽度 (px), 由 ScreenUtils.initScreen 量得, 之前为 0
 */
public class ScreenBean {

    public static int screenWidth = 0;
}
