/*
 * Sliding pane layout whose sliding panel shrinks as it opens. A panel listener scales it from
 * full size at offset 0 to 80% when fully open, and the fade drawn over the panel is made
 * transparent.
 */
package com.chinamobile.yunnan.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 侧边菜单: 第一个子 View 是菜单, 第二个是内容; 菜单滑出时内容页缩小
 */
public class ResideLayout extends SlidingPaneLayout {

	public ResideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSliderFadeColor(Color.TRANSPARENT);
		setPanelSlideListener(new SimplePanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// For example, offset 0.5 gives a scale of 0.9.
				float scale = 1 - 0.2f * slideOffset;
				panel.setScaleX(scale);
				panel.setScaleY(scale);
			}
		});
	}
}
