/*
 * Reads screen and window sizes from an Activity or Context and turns them into pixel, dp,
 * orientation and size-class answers. Full-display sizes come from getRealScreenSize, or from
 * window metrics for height on API 30+, and fall back to resource display metrics. Window-sized
 * values come from the resources' DisplayMetrics and are chosen only when isInMultiWindowMode
 * reports split screen. getScreenType and canRotate(Activity) divide these pixel values by
 * getDensity and compare them with 600 dp thresholds. The only shared state is the init flag, and
 * diagnostics go through the Log.e routing in UpSystemUtils$_lancet.
 */
package com.galdarix.uhome.uplus.upsystem;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdarix.uhome.uplus.upsystem.log.UpSystemLogger;
import com.galdarix.uhome.uplus.upsystem.model.ScreenInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UpSystemUtils {
    /**
     * Flipped to true by the first init call and never reset.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);

    private UpSystemUtils() {
        // Throwing here also stops creation through reflection, not only through ordinary code.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void init() {
        // compareAndSet lets exactly one caller win, even among concurrent ones, so
        // UpSystemLogger.initialize runs once and later calls do nothing.
        if (isInit.compareAndSet(false, true)) {
            UpSystemLogger.initialize();
        }
    }

    /**
     * Returns the full display width in pixels, not the window width, because it delegates to
     * getRealScreenWidth.
     */
    public static int getScreenWidth(Activity activity) {
        return getRealScreenWidth(activity);
    }

    /**
     * Delegates to getRealScreenHeight, so on API 30+ this is the current window-metrics bounds
     * height, and otherwise the display's real height.
     */
    public static int getScreenHeight(Activity activity) {
        return getRealScreenHeight(activity);
    }

    @NonNull
    public static ScreenInfo getScreenInfo(Context context) {
        // These are the same resource metrics that the split-screen branches below treat as the
        // current window size.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        final float density = dm.density;
        final int densityDpi = dm.densityDpi;
        return new ScreenInfo(screenWidth, screenHeight, density, densityDpi);
    }

    @Nullable
    public static JSONObject getScreenState(Activity activity) {
        // Any exception while reading the activity or filling the JSON yields null rather than a
        // partial object, so callers must null-check.
        try {
            final String orientation = getCurrentOrientation(activity);
            final String screenType = getScreenType(activity);
            JSONObject jsonObject = new JSONObject();
            // Example result for a portrait phone: {"orientation":"1","screen_type":"normal"}.
            jsonObject.put("orientation", orientation);
            jsonObject.put("screen_type", screenType);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    public static float getDensity(Activity activity) {
        // The fresh metrics object is filled from the default display only when a window manager
        // exists; otherwise its unfilled density is returned.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = activity.getWindowManager();
        if (manager != null) {
            manager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.density;
    }

    /**
     * Returns the width in dp: the full display width, or the window width when split screen is
     * on. For example, 1080 px at density 2.75 gives about 392.7. It divides by the resource
     * density, whereas getLogicalWHeight uses getDensity.
     */
    public static float getLogicalWidth(Activity activity) {
        // 获取真实设备显示的宽度
        int width = getRealScreenWidth(activity);
        boolean isOpen = isInMultiWindowMode(activity);
        UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem", "分屏模式是否开启: " + isOpen);
        if (isOpen) {
            // 如果开启了分屏模式，使用当前窗口宽度
            width = activity.getResources().getDisplayMetrics().widthPixels;
        }
        return width / activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Height in dp is getRealScreenHeight divided by getDensity, and on API 30+ that pixel value
     * comes from the current window-metrics bounds.
     */
    public static float getLogicalWHeight(Activity activity) {
        // Height不需要判断是否开启分屏模式
        return getRealScreenHeight(activity) / getDensity(activity);
    }

    /**
     * Landscape maps to "0"; portrait, square or undefined orientation all map to "1".
     */
    public static String getCurrentOrientation(final Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        String orientationStr;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationStr = "0";
        } else {
            orientationStr = "1";
        }
        return orientationStr;
    }

    /**
     * Returns pixels, not dp: the window width from resource metrics in split screen, otherwise
     * the full display width. The resource width is logged as currentWidth alongside both.
     */
    public static int getWindowWidth(Activity activity) {
        // 获取当前窗口宽度（像素）
        int logicWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // 获取真实设备显示的宽度
        int width = getRealScreenWidth(activity);
        int maxWidth = width;
        int realUseWidth = logicWidth;
        boolean isOpen = isInMultiWindowMode(activity);
        UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem", "分屏模式是否开启: " + isOpen);
        if (isOpen) {
            // 如果开启了分屏模式，使用当前窗口宽度
            realUseWidth = activity.getResources().getDisplayMetrics().widthPixels;
        } else {
            realUseWidth = maxWidth;
        }
        UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem",
                "maxWidth:" + maxWidth + ",currentWidth:" + logicWidth + ",realUseWidth:" + realUseWidth);
        return realUseWidth;
    }

    /**
     * Only the FLAG_TRANSLUCENT_NAVIGATION bit in the window's layout params is tested, and true
     * means that bit is set.
     */
    public static boolean isLayoutExtendedUnderNavigation(Window window) {
        // 检查 Window 的标志位
        boolean hasTranslucentNavFlag = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem", "hasTranslucentNavFlag = "+hasTranslucentNavFlag);
        return hasTranslucentNavFlag;
    }


    /**
     * Buckets a width in dp into normal (below 600), medium (600 to below 898), large (898 to
     * below 1440) or xlarge.
     */
    public static String getScreenType(Activity activity) {
        float minWidthDp;
        float density = getDensity(activity);
        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);
        // Copies the full-display sizes before width is reused for the window width, so the
        // non-split branches still see the display value.
        int widthPixels = width;
        int heightPixels = height;

        String deviceType = null;
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isOpen = isInMultiWindowMode(activity);
        UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem", "分屏模式是否开启: " + isOpen);
        // 竖屏
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the candidate is the window width under split screen, otherwise the
            // display width. For example, 1600 px at density 2.0 becomes 800 dp, which is medium.
            width = activity.getResources().getDisplayMetrics().widthPixels;
            UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem",
                    "竖屏状态：widthPixels: " + widthPixels + ",width: " + width);
            if (isOpen) {
                minWidthDp = width;
            } else {
                minWidthDp = widthPixels;
            }
        } else {
            // 横屏
            boolean isCanRotate = canRotate(activity);
            // A landscape device whose short side is at least 600 dp is measured by width, as in
            // portrait. A smaller one takes the else branch and uses the display height, its short
            // side in landscape.
            if (isCanRotate) {
                width = activity.getResources().getDisplayMetrics().widthPixels;
                UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem",
                        "横屏状态：widthPixels: " + widthPixels + ",width: " + width);
                if (isOpen) {
                    minWidthDp = width;
                } else {
                    minWidthDp = widthPixels;
                }
            } else {
                // Example: a 2400x1080 landscape display at density 2.75 fails canRotate (1080 /
                // 2.75 ≈ 392.7 dp), so 1080 px becomes about 392.7 dp and the result is normal.
                minWidthDp = heightPixels;
                UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem",
                        "横屏且不能旋转状态：widthPixels: " + widthPixels);
            }
        }
        // Only here does the value become dp; every branch above stored pixels.
        minWidthDp = minWidthDp / density;
        UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem", "getScreenType minWidthDp = " + minWidthDp);

        // The low end of each bucket is inclusive, so exactly 600 dp is medium and exactly 1440 dp
        // is xlarge.
        if (minWidthDp < 600) {
            deviceType = "normal";
        } else if (minWidthDp >= 600 && minWidthDp < 898) {
            deviceType = "medium";
        } else if (minWidthDp >= 898 && minWidthDp < 1440) {
            deviceType = "large";
        } else {
            deviceType = "xlarge";
        }
        return deviceType;
    }


    /**
     *  用于检测应用是否处于多窗口模式（分屏模式）
     */
    public static boolean isInMultiWindowMode(Activity activity){
        // The multi-window query exists only from Android N (API 24), so older versions always
        // report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInMultiWindowMode();
        }
        return false;
    }

    /**
     * Pixel height on API 30+ is the bounds height of the current window metrics from the
     * context's window manager. Otherwise, or with no window manager, it is the real display
     * height, and the resource metrics height when that is unavailable.
     */
    public static int getRealScreenHeight(Context context) {
        int height =0;
        WindowManager windowmanager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(windowmanager!=null){
                WindowMetrics windowMetrics = windowmanager.getCurrentWindowMetrics();
                Rect bounds = windowMetrics.getBounds();
                height = bounds.height();
            }else{
                Point size = getRealScreenSize(context);
                if (size != null) {
                    height = size.y;
                } else {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    height = dm.heightPixels;
                }
            }
        } else {
            Point size = getRealScreenSize(context);
            if (size != null) {
                height = size.y;
            } else {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                height = dm.heightPixels;
            }
        }
        return height;
    }

    /**
     * Unlike getRealScreenHeight this has no window-metrics path, so on every API level the width
     * is the display's real width, or the resource width when getRealScreenSize returns null.
     */
    public static int getRealScreenWidth(Context context) {
        Point size = getRealScreenSize(context);
        if (size != null) {
            return size.x;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Uses screenWidthDp in portrait and screenHeightDp otherwise, and reports true at 600 dp or
     * more. For example, landscape with screenHeightDp 800 gives true, and 411 gives false.
     */
    public static boolean canRotate(Configuration configuration) {
        int flagValue = 0;
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            flagValue = configuration.screenWidthDp;
        } else {
            flagValue = configuration.screenHeightDp;
        }
        UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem", "canRotate：screenWidthDp: " + flagValue);
        return !(flagValue < 600);
    }

    /**
     * 判断屏幕是否可以旋转，横竖屏锁定的不能旋转(针对大屏设备)
     */
    public static boolean canRotate(Activity activity) {

        // Takes the smaller of the two pixel sizes and converts it to dp. For example, 1600x2560
        // at density 2.0 gives 800 dp and true.
        int screenWidth = getScreenWidth(activity);
        int screenHeight = getScreenHeight(activity);
        float density = getDensity(activity);
        float flagValue = Math.min(screenWidth, screenHeight);

        flagValue = flagValue / density;
        UpSystemUtils$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("UpSystem", "canRotate flagValue = " + flagValue);
        return !(flagValue < 600);
    }


    /**
     * 获取屏幕的宽高，可能存在 statusBar，navigationBar 等，和背景有关系
     *
     * @param context context
     * @return size
     */
    public static Point getRealScreenSize(Context context) {
        // A null context, a missing window manager or display, or any exception all give null, and
        // callers then fall back to resource metrics.
        if (context == null) {
            return null;
        }

        try {
            WindowManager mWindowManager = null;
            // An Activity supplies its own window manager; other contexts ask for the window
            // system service.
            if (context instanceof Activity) {
                mWindowManager = ((Activity) context).getWindowManager();
            } else {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            if (mWindowManager == null) {
                return null;
            }

            Display mDisplay = mWindowManager.getDefaultDisplay();
            if (mDisplay == null) {
                return null;
            }

            Point result = new Point();
            // API 17+ reports the real size including system decorations, API 13 to 16 use
            // getSize, which excludes them, and older levels read the width and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mDisplay.getRealSize(result);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                mDisplay.getSize(result);
            } else {
                result.set(mDisplay.getWidth(), mDisplay.getHeight());
            }
            return result;
        } catch (Exception e) {
            UpSystemLogger.logger().error("getRealScreenSize error: " + e.getMessage());
            return null;
        }
    }

}
