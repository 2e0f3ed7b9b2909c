package com.melnonix.mcqbook.adapter;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The exam pagers' scroller: every slide to another page takes the same, slower time.
 */
public final class PageScroller extends Scroller {

    private static final int SLIDE_MILLIS = 600;

    public PageScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SLIDE_MILLIS);
    }
}
