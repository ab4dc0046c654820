package com.velnorel.common.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to pixels at the display's density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
