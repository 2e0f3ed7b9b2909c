package com.melnonix.mcqbook.util;

import android.graphics.Color;

import java.util.Random;

public final class ColorUtil {

    private static final Random random = new Random();

    public static int getRandomColor() {
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * Scales the colour's alpha by factor, e.g. 0.2f turns an opaque colour into one at 20%.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
