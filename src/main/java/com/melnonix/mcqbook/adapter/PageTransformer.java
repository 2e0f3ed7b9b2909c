package com.melnonix.mcqbook.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades and shrinks a page as it slides away from the middle. depth sets how far: one page away a
 * page keeps 1 - 1/depth of its size and opacity.
 */
public final class PageTransformer implements ViewPager.PageTransformer {

    private final int depth;

    public PageTransformer(int depth) {
        this.depth = depth;
    }

    @Override
    public void transformPage(View page, float position) {
        float factor = 1 - Math.min(Math.abs(position), 1f) / depth;
        page.setAlpha(factor);
        page.setScaleX(factor);
        page.setScaleY(factor);
    }
}
