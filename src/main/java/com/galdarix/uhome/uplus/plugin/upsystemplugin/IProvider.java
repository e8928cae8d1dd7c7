/*
 * Abstraction over the Android calls the system plugin needs: clipboard, window flags and decor
 * view, layout listeners, screen metrics, app install checks, status bar style, vibration,
 * brightness, theme and configuration callbacks. UpSystemPluginManager installs a default
 * implementation on init, and setiProvider can replace it.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galdarix.uhome.uplus.plugin.upsystemplugin.model.ShortcutBean;

import org.json.JSONObject;

public interface IProvider {

    /**
     * Returns a result code string. The default implementation returns 000001 when no shortcut
     * provider has been set.
     */
    String createShortCut(Context context, ShortcutBean shortcutBean);

    String getClipboardValue(Activity cordova);

    void setClipboardValue(Activity cordova, String text);

    int getStatusHeight(Activity cordova);

    void addFlags(Activity cordova, int flags);

    void clearFlags(Activity cordova, int flags);

    View getDecorView(Activity cordova);

    void addOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener);

    void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener);

    Rect getRect(View view);

    float getDensity(Context context);

    boolean checkAppInstall(Context context, String packageName);

    boolean isLargeScreen(Activity cordova);

    boolean isFoldDevice();

    void setStatusBarStyle(Activity activity, int type);

    void vibrate(Context context);

    void setBrightness(Activity activity, float brightness);

    /**
     * The default implementation returns null when reading or editing the state fails.
     */
    JSONObject getScreenState(Activity activity);

    /**
     * The default implementation answers dark, light or unSupport.
     */
    String getUserInterfaceStyle(Context context);

    void registerComponentCallbacks(Context context, ComponentCallbacks componentCallbacks);

    void unregisterComponentCallbacks(Context context, ComponentCallbacks componentCallbacks);

    int getSdkVersion();
}
