/*
 * Detects device form factors in two ways. A fold check queries a vendor feature manager through
 * reflection, and a large-screen test converts the display's shortest physical side into dp.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin;

import android.app.Activity;
import android.util.Log;
import android.view.Display;

import java.lang.reflect.Method;

public class CheckFoldUtils {
    /**
     * 判断是否是OPPO折叠屏
     */
    public static boolean isOPPOFold() {
        try {
            Class<?> oplusFeatureConfigManagerClazz = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            //获取OplusFeatureConfigManager实例
            Method getInstanceMethod = oplusFeatureConfigManagerClazz.getMethod("getInstance");
            Object oplusFeatureConfigManagerObject = getInstanceMethod.invoke(null);
            //获取hasFeature方法
            Method hasFeatureMethod = oplusFeatureConfigManagerClazz.getDeclaredMethod("hasFeature", String.class);
            Object obj = hasFeatureMethod.invoke(oplusFeatureConfigManagerObject, "oplus.hardware.type.fold");
            // A non-Boolean result, a missing class or method, or any exception during the
            // reflective calls all end in false.
            if (obj instanceof Boolean) {
                return (boolean) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 是否是大屏(分屏/折叠屏)，物理最短边像素除以dpi再乘以160，得到的dp值不小于600即为大屏
     */
    public static boolean isLargeScreen(Activity activity) {
        Activity a;
        if (activity == null) {
            return false;
        }
        // Both physical size and density come from the activity, so the answer follows the display
        // it is shown on.
        a = activity;
        Display display = a.getWindowManager().getDefaultDisplay();
        int height = display.getMode().getPhysicalHeight();
        int width = display.getMode().getPhysicalWidth();
        float d = a.getResources().getConfiguration().densityDpi;
        Log.e("========", "height:  " + height + "  width:  " + width + "  densityDpi:  " + d);
        // Float division gives the short side in dp before the int cast truncates it. A 1080 px
        // side at 420 dpi gives 1080 / 420 * 160 = 411.4, so 411, which is not large. A 1768 px
        // side at 420 dpi gives 673, which is large.
        int size = (int) (Math.min(height, width) / d * 160);
        return size >= 600;
    }
}
