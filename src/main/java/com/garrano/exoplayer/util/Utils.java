package com.garrano.exoplayer.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen helpers for the player layouts.
 */
public class Utils {

    /**
     * Rounded to whole pixels, e.g. 20dp at 320dpi gives 40px.
     */
    public static int convertDpToPixel(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (metrics.densityDpi / 160f));
    }

    /**
     * Width in pixels of the current display orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
