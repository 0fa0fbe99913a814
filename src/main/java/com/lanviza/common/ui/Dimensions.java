/*
 * Converts dp to pixels with the context's display metrics. At density 2, for example, 8dp gives
 * 16.0 pixels.
 */
package com.lanviza.common.ui;

import android.content.Context;
import android.util.TypedValue;

public final class Dimensions {

    private Dimensions() {
    }

    /**
     * Converts density-independent pixels to pixels on this context's screen.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
