/*
 * Slides a RecyclerView row into place over one second, starting 100 pixels below or above its
 * resting position.
 */
package com.melnonix.mcqbook.util;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;

public final class AnimationUtil {
    public static void slideIn(RecyclerView.ViewHolder viewHolder, boolean fromBelow) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(viewHolder.itemView, "translationY", (fromBelow ? 100 : -100), 0);
        oa.setDuration(1000);
        oa.start();
    }
}
