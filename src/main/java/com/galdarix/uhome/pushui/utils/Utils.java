package com.galdarix.uhome.pushui.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Small helpers of the push UI.
 */
public class Utils {

    /**
     * A text that is not a number (or null) counts as 0.
     */
    public static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
