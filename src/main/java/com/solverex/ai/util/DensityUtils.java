/*
 * Converts dp to pixels with the context's display density.
 */
package com.solverex.ai.util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {

    /**
     * Screen width in pixels, read once.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 2.75 gives 8.25,
        // then 8.75, then 8.
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
