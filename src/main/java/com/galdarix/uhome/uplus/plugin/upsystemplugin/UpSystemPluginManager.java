/*
 * Process-wide holder for the IProvider used by the system plugin, plus an optional shortcut
 * provider and a keyboard listener helper. init sets up logging and installs a default provider
 * built on Android framework calls. getiProvider throws until a provider is present. The default
 * provider delegates several jobs: shortcuts go to the separate shortcut provider, large-screen
 * and fold checks to CheckFoldUtils, and status bar styling to StatusBarCompat. It reads a
 * feedback switch from shared storage before vibrating.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin;

import android.app.Activity;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.model.ShortcutBean;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.utils.StatusBarCompat;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.upsystem.UpSystemUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UpSystemPluginManager {
    private static final String STATUS_BAR_RESOURCE = "status_bar_height";

    private IProvider iProvider;
    private IShortCutProvider shortCutProvider;

    /**
     * Lets init install the default provider and logging only on its first call.
     */
    private final AtomicBoolean isInit = new AtomicBoolean(false);
    private KeyBoardListenerHelper keyBoardListenerHelper;

    private UpSystemPluginManager() {
    }

    public static UpSystemPluginManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Created on first request and returned again on later calls.
     */
    public KeyBoardListenerHelper getKeyBoardListenerHelper() {
        if (keyBoardListenerHelper == null) {
            keyBoardListenerHelper = new KeyBoardListenerHelper();
        }
        return keyBoardListenerHelper;
    }

    public synchronized void init() {
        // compareAndSet moves the flag from false to true for the first caller only. Every later
        // call returns here without touching the provider.
        if (!isInit.compareAndSet(false, true)) {
            return;
        }
        UpSystemLog.initialize();
        // This goes through setiProvider, so a provider set before init is overwritten by the
        // default. Set a custom provider after init.
        setDefaultProvider();
    }

    private void setDefaultProvider() {
        setiProvider(new IProvider() {
            @Override
            public String createShortCut(Context context, ShortcutBean shortcutBean) {
                // With no shortcut provider set, the call logs a warning and returns failure code
                // 000001 without creating anything.
                if (getShortCutProvider() == null) {
                    UpSystemLog.logger().warn("please call setShortCutProvider UpSystemPluginManager first!");
                    return "000001";
                }
                return getShortCutProvider().createShortCut(context, shortcutBean);
            }

            @Override
            public String getClipboardValue(Activity cordova) {
                ClipboardManager cm = (ClipboardManager) cordova.getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty clipboard yields an empty string rather than null.
                return cm.getText() != null ? cm.getText().toString() : "";
            }

            @Override
            public void setClipboardValue(Activity cordova, String text) {
                ClipboardManager cm = (ClipboardManager) cordova.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            }

            @Override
            public int getStatusHeight(Activity cordova) {
                int statusHeight = 0;
                try {
                    // Looks up the framework dimen status_bar_height. getIdentifier returns 0 when
                    // no such resource exists, which leaves the height at 0.
                    int resourceId = cordova.getResources().getIdentifier(STATUS_BAR_RESOURCE, "dimen", "android");
                    if (resourceId > 0) {
                        statusHeight = cordova.getResources().getDimensionPixelSize(resourceId);
                    }
                } catch (Throwable e) {
                    // Any lookup error is logged and the height falls back to 0.
                    UpSystemLog.logger().info("getStatusBarHeight error:{}", e.getMessage());
                }
                return statusHeight;
            }

            @Override
            public void addFlags(Activity cordova, int flags) {
                cordova.getWindow().addFlags(flags);
            }

            @Override
            public void clearFlags(Activity cordova, int flags) {
                cordova.getWindow().clearFlags(flags);
            }

            @Override
            public View getDecorView(Activity cordova) {
                return cordova.getWindow().getDecorView();
            }

            @Override
            public void addOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            }

            @Override
            public void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }

            @Override
            public Rect getRect(View view) {
                Rect r = new Rect();
                // Fills r with the part of the window left visible by system windows such as the
                // status bar or an open soft keyboard.
                view.getWindowVisibleDisplayFrame(r);
                return r;
            }

            @Override
            public float getDensity(Context context) {
                return context.getResources().getDisplayMetrics().density;
            }

            @Override
            public boolean checkAppInstall(Context mContext, String packageName) {
                final PackageManager packageManager = mContext.getPackageManager();
                boolean installed = false;
                try {
                    // getPackageInfo throws when the package is not installed, and the catch turns
                    // that into false.
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    if (packageInfo != null) {
                        installed = true;
                    } else {
                        installed = false;
                    }
                } catch (Exception e) {
                    installed = false;
                }
                return installed;
            }

            @Override
            public boolean isLargeScreen(Activity cordova) {
                return CheckFoldUtils.isLargeScreen(cordova);
            }

            @Override
            public boolean isFoldDevice() {
                return CheckFoldUtils.isOPPOFold();
            }

            @Override
            public void setStatusBarStyle(Activity activity, int type) {
                StatusBarCompat.setStatusBarStyle(activity, type);

            }

            @Override
            public void vibrate(Context context) {
                // The stored flag records that feedback is switched off. An absent or false value
                // means vibrate; true means return without vibrating.
                boolean isOpen = !UpStorageInjection.INSTANCE.getStorage().getBooleanValue("no_shake_feedback_status", false);
                if (!isOpen) {
                    return;
                }
                Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
                // Android O and later take a VibrationEffect, while older versions take a plain
                // duration. Both branches vibrate once for 10 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(10);
                }
            }

            @Override
            public void setBrightness(Activity activity, float brightness) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Sets brightness on this activity's window attributes only, passing the value
                // through unchanged.
                layoutParams.screenBrightness = brightness;
                window.setAttributes(layoutParams);
            }

            @Override
            public JSONObject getScreenState(Activity activity) {
                try {
                    JSONObject screenState = UpSystemUtils.getScreenState(activity);
                    // A screen_type of small is reported as normal; every other value is left as
                    // it is.
                    if (screenState!=null && screenState.has("screen_type") &&
                            "small".equals(screenState.optString("screen_type", ""))) {
                        screenState.put("screen_type", "normal");
                    }
                    if (screenState!=null) {
                        try {
                            // The logical width is truncated to an int and stored as a string, so
                            // 411.7 becomes 411. If the width cannot be read, 0 is stored instead.
                            int width = (int) UpSystemUtils.getLogicalWidth(activity);
                            screenState.put("screen_width", String.valueOf(width));
                        } catch (Exception e) {
                            UpSystemLog.logger().error("getScreenState - get screen_width error: " + e.getMessage());
                            screenState.put("screen_width", "0");
                        }
                    }
                    return screenState;
                } catch (Exception e) {
                    // Any failure while reading or editing the state makes the method return null.
                    UpSystemLog.logger().error("getScreenState error: " + e.getMessage());
                    return null;
                }
            }

            @Override
            public String getUserInterfaceStyle(Context context) {
                // Below Android Q the answer is unSupport, and the configuration is never read.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return "unSupport";
                }
                try {
                    int nightMode = context.getResources().getConfiguration().uiMode;
                    // Masking uiMode keeps only the night bits. Only UI_MODE_NIGHT_YES maps to
                    // dark, so night-no and undefined both give light.
                    int isDark = nightMode & Configuration.UI_MODE_NIGHT_MASK;
                    return (isDark == Configuration.UI_MODE_NIGHT_YES) ?  "dark" :  "light";
                } catch (Exception e) {
                    UpSystemLog.logger().error("getUserInterfaceStyle error: " + e.getMessage());
                    return "unSupport";
                }
            }

            @Override
            public void registerComponentCallbacks(Context context, ComponentCallbacks componentCallbacks) {
                context.registerComponentCallbacks(componentCallbacks);
            }

            @Override
            public void unregisterComponentCallbacks(Context context, ComponentCallbacks componentCallbacks) {
                // Pass the same context and callbacks object that were registered, or nothing is
                // removed.
                context.unregisterComponentCallbacks(componentCallbacks);
            }

            @Override
            public int getSdkVersion() {
                return Build.VERSION.SDK_INT;
            }
        });
    }


    public IProvider getiProvider() {
        // Throws until init or setiProvider has supplied a provider.
        if (iProvider == null) {
            throw new IllegalStateException("Need call init method");
        }
        return iProvider;
    }

    public void setiProvider(IProvider iProvider) {
        this.iProvider = iProvider;
    }

    /**
     * May be null. The default createShortCut checks for that before delegating.
     */
    public IShortCutProvider getShortCutProvider() {
        return shortCutProvider;
    }

    public void setShortCutProvider(IShortCutProvider shortCutProvider) {
        this.shortCutProvider = shortCutProvider;
    }

    /**
     * Holder idiom: the instance is created when Singleton is first loaded, on the first
     * getInstance call, and the JVM makes that creation thread-safe.
     */
    private static final class Singleton {
        private static final UpSystemPluginManager instance = new UpSystemPluginManager();
    }
}
