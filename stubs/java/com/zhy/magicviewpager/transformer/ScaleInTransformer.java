// Stand-in for the MagicViewPager library (no registry serves it): a page transformer that shows the centred
// page at full size and shrinks its neighbours towards MIN_SCALE the further they are off centre.
package com.zhy.magicviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleInTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float scale = MIN_SCALE + (1 - MIN_SCALE) * Math.max(0, 1 - Math.abs(position));
        page.setPivotY(page.getHeight() / 2f);
        // 缩小时朝中间那页靠拢
        page.setPivotX(position < 0 ? page.getWidth() : position > 0 ? 0 : page.getWidth() / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
