// Stand-in for the ImmersionBar library (not served by any registry): the navigation bar queries and the
// status/navigation bar styling calls the app makes, done plainly on the activity's window.
package com.gyf.immersionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public final class ImmersionBar {
    private final Activity activity;
    private View statusBarView;
    private int statusBarColorRes = -1;
    private int navigationBarColorRes = -1;
    private boolean statusBarDarkFont;
    private boolean navigationBarDarkIcon;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** True when the system shows a software navigation bar. */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public ImmersionBar statusBarView(View view) {
        statusBarView = view;
        return this;
    }

    public ImmersionBar statusBarView(int viewId) {
        return statusBarView(activity.findViewById(viewId));
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColorRes = colorRes;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        statusBarDarkFont = dark;
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        navigationBarColorRes = colorRes;
        return this;
    }

    public ImmersionBar navigationBarDarkIcon(boolean dark) {
        navigationBarDarkIcon = dark;
        return this;
    }

    /** Applies the colours and icon styles to the window; the status bar view gets the status bar height. */
    public void init() {
        Window window = activity.getWindow();
        if (statusBarColorRes != -1) {
            window.setStatusBarColor(activity.getColor(statusBarColorRes));
        }
        if (navigationBarColorRes != -1) {
            window.setNavigationBarColor(activity.getColor(navigationBarColorRes));
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = statusBarDarkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        flags = navigationBarDarkIcon ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // Only the light-icon flags change; no layout flags are set here, unlike the library,
        // which by default lets content draw under a transparent status bar.
        decor.setSystemUiVisibility(flags);
        if (statusBarView != null) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            if (params != null) {
                params.height = getStatusBarHeight(activity);
                statusBarView.setLayoutParams(params);
            }
        }
    }
}
