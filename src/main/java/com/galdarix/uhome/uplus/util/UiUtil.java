/*
 * Stateless helpers that read the context's display metrics for dp conversion and screen width.
 */
package com.galdarix.uhome.uplus.util;

import android.content.Context;

/**
 * 尺寸换算与屏幕尺寸。
 */
public final class UiUtil {
    private UiUtil() {
    }

    /**
     * dp 转像素，四舍五入。例如密度 3 时 40dp 为 120 像素。
     */
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds halves up for positive values, e.g. 10dp at
        // density 1.75 gives 17.5 + 0.5 = 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
