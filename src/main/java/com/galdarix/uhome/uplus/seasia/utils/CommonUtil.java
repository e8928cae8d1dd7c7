/*
 * Static helpers for the app's screens: edge-to-edge system-bar setup for Android 15, localized
 * strings, version comparison, a two-day throttle for optional upgrade prompts, agreement page
 * addresses chosen by server environment and gray mode, opening an app market with fallbacks, and
 * typed accessors over the shared storage. The throttle keeps the last prompted version and time
 * in its own UpCache, so canShowUpgradeDialog depends on callers recording each prompt with
 * updateUpgradeCache.
 */
package com.galdarix.uhome.uplus.seasia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.data.UpCache;
import com.galdarix.uhome.upbase.data.UpCaches;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplanguage.UpLanguageInjection;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.seasia.main.domain.check.VersionModel;
import com.galdarix.uhome.uplus.seasia.main.presentation.version.UpgradeActivity;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.lang.reflect.Method;

public class CommonUtil {

    public static final String[] INDUSTRY_HOSTS = {
            "api-sg.partner-one.example",
            "ac-sg.appliance.example",
            "washer-se.appliance.example",
            "washer-se2.appliance.example",
            "washer-h5-se.appliance.example",
            "api-in.partner-two.example",
            "ac-sea.appliance-iot.example",
            "washer-in.appliance.example",
            "washer-in-a.appliance.example",
            "washer-in-h5.appliance.example"
    };

    public static final String VDN_LOGIN_PAGE = "mpaas://sealogin";

    /**
     * Name of the UpCache that getCache opens; in this class it holds only the upgrade-prompt
     * version and time keys below.
     */
    private static final String CACHE_NAME = "seasia_cache";

    //更新相关
    private static final String LATEST_VERSION = "app-version-on-server";
    private static final String LAST_PROMPT_TIME = "last-prompt-time";
    //2 days
    private static final long SHOW_PROMPT_INTERVAL = 2 * 24 * 60 * 60 * 1000;

    /**
     * Intent extra key under which showUpgradeDialog passes the page name to UpgradeActivity.
     */
    public static final String KEY_SHOW_UPGRADE_PAGE_NAME = "show_upgrade_page_name";

    /**
     * Marker that localizationPlaceholder swaps out; every occurrence is replaced, not just the
     * first.
     */
    private static final String PLACE_HOLDER = "$_$";

    /**
     * Keys into the shared UpStorage; the accessors at the end of this class use the agreement,
     * bind and block-alert ones.
     */
    public static final String KEY_GUIDE_SHOWED = "guide_showed";
    public static final String KEY_APP_NEW_VERSION_ENABLED = "app_new_version_enabled";
    public static final String KEY_AGREEMENT_LABEL = "agreement_label";
    public static final String KEY_PRIVACY_AGREEMENT_VERSION = "privacy_agreement_version";
    public static final String KEY_USER_AGREEMENT_VERSION = "user_agreement_version";
    public static final String KEY_USER_IDENTIFY = "user_identify";
    public static final String KEY_BIND_SHOW_SCAN_COUNTRY_CODES = "bind_show_scan_country_codes";
    public static final String KEY_BIND_USE_H5 = "bind_use_h5";
    private static final String KEY_SHOULD_BLOCK_ALERT = "should_block_alert";

    /**
     * Lets content draw behind a transparent status bar with dark icons, with stable layout when
     * bars show or hide; on Android 15 it also turns off the enforced navigation-bar contrast
     * scrim.
     */
    public static void handleSystemBar(Activity act) {
        act.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        act.getWindow().setStatusBarColor(Color.TRANSPARENT);

        if (isAndroid15OrUpper(act)) {
            act.getWindow().setNavigationBarContrastEnforced(false);
        }
    }

    /**
     * Registers a listener only under Android 15 edge-to-edge, where content is no longer kept
     * clear of the bars. Left, right and bottom are padded for system bars plus display cutout,
     * and the listener replaces any earlier one on the content view.
     */
    public static void setSystemBarPadding(Activity act) {
        if (isAndroid15OrUpper(act)) {
            View rootView = act.findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, WindowInsetsCompat windowInsets) {
                    // Apply window insets.
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
                    // 顶部不设置padding，内容延伸到状态栏下
                    view.setPadding(insets.left, 0, insets.right, insets.bottom);
                    // Returning the insets unconsumed lets child views still receive them.
                    return windowInsets;
                }
            });
        }
    }

    /**
     * Both the app's target SDK and the device must be at API 35, since edge-to-edge is enforced
     * only when both hold.
     */
    private static boolean isAndroid15OrUpper(Context ctx) {
        return ctx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }

    private static UpCache getCache() {
        return UpCaches.getInstance().getCache(CACHE_NAME);
    }

    /**
     * Calls the hidden static SystemProperties.get by reflection. Empty or null results, and any
     * thrown error such as a missing class or method, yield defValue.
     */
    public static String getProp(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(c, key);
            if (TextUtils.isEmpty(value)) {
                value = defValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Keeps the first 100 characters, so a 150-character value keeps indexes 0 to 99; null input
     * throws.
     */
    public static String handleTraceValue(String value) {
        if (value.length() > 100) {
            return value.substring(0, 100);
        }

        return value;
    }

    /**
     * The focused view's window token selects the window whose keyboard is hidden; flags 0 hides
     * it however it was shown.
     */
    public static void hideSoftInput(Context ctx, View focusedView) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Looks the key up in the main_native namespace of the language module, with defText as the
     * default.
     */
    public static String localization(String key, String defText) {
        return UpLanguageInjection.INSTANCE.localization("main_native", key, defText);
    }

    /**
     * Example: text "Size $_$ GB" with value "4" becomes "Size 4 GB".
     */
    public static String localizationPlaceholder(String key, String defText, String value) {
        return localization(key, defText).replace(PLACE_HOLDER, value);
    }

    public static String localizationCommon(String key, String defText) {
        return UpLanguageInjection.INSTANCE.localization("common_native", key, defText);
    }

    /**
     * Real metrics report the full display width, including system decoration areas.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Compares dotted versions part by part, treating missing parts as 0, and returns bVersion
     * minus aVersion at the first differing part, so a positive result means bVersion is newer.
     * Example: "1.2" vs "1.10" gives 10 - 2 = 8; "1.2" vs "1.2.0" gives 0. Non-numeric parts throw
     * NumberFormatException, and a single null argument throws.
     */
    public static int compareVersion(String aVersion, String bVersion) {
        if (TextUtils.equals(aVersion, bVersion)) {
            return 0;
        }

        String[] aArray = aVersion.split("\\.");
        String[] bArray = bVersion.split("\\.");
        int len = Math.max(aArray.length, bArray.length);
        for (int i = 0; i < len; i++) {
            String aS = versionValueAt(aArray, i);
            String bS = versionValueAt(bArray, i);
            if (!TextUtils.equals(aS, bS)) {
                return Integer.parseInt(bS) - Integer.parseInt(aS);
            }
        }
        return 0;
    }

    private static String versionValueAt(String[] arr, int i) {
        return valueAt(arr, i, "0");
    }

    /**
     * Returns the fallback for indexes past the end, which is how versionValueAt pads shorter
     * versions with 0.
     */
    private static String valueAt(String[] arr, int i, String fallback) {
        return i < arr.length ? arr[i] : fallback;
    }

    /**
     * Forced updates always show. Otherwise it shows when the cached version differs from the
     * model's or more than two days have passed since the last recorded prompt. Example: version
     * 3.1 prompted at time T, model 3.1: false at T plus one day, true at T plus three days. With
     * nothing cached the time is 0, so the time test alone returns true.
     */
    public static boolean canShowUpgradeDialog(VersionModel model) {
        if (model.isForced()) {
            return true;
        }

        UpCache cache = getCache();
        String latestVer = cache.getString(LATEST_VERSION, null);
        long lastPromptTime = cache.getLong(LAST_PROMPT_TIME, 0);
        long now = System.currentTimeMillis();

        return !UpBaseHelper.equals(latestVer, model.getVersion()) || lastPromptTime + SHOW_PROMPT_INTERVAL < now;
    }

    /**
     * Records a prompt so canShowUpgradeDialog holds back that version for two days; now should
     * come from System.currentTimeMillis, the clock the check reads.
     */
    public static void updateUpgradeCache(VersionModel version, long now) {
        UpCache cache = getCache();
        cache.putString(LATEST_VERSION, version.getVersion());
        cache.putLong(LAST_PROMPT_TIME, now);
    }

    /**
     * NEW_TASK lets a non-Activity context, such as the application, start the screen.
     */
    public static void showUpgradeDialog(Context ctx, String showUpgradePageName) {
        Intent intent = new Intent(ctx, UpgradeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CommonUtil.KEY_SHOW_UPGRADE_PAGE_NAME, showUpgradePageName);
        ctx.startActivity(intent);
    }

    /**
     * Builds a throwaway WebView only to read its user agent and destroys it in finally on every
     * path. The token "Chrome/120.0" yields "120.0"; with no such token it returns the first 100
     * characters of the user agent, and on any exception an empty string.
     */
    public static String getWebViewVersion(Context context) {
        WebView webView = null;
        try {
            webView = new WebView(context);
            String userAgent = webView.getSettings().getUserAgentString();
            Log.logger().debug("getWebViewVersion userAgent=" + userAgent);

            String webViewVersion = "";
            String[] split = userAgent.split(" ");
            for (String s : split) {
                if (s.startsWith("Chrome/")) {
                    webViewVersion = s.substring(7);
                    break;
                }
            }
            if (TextUtils.isEmpty(webViewVersion) && !TextUtils.isEmpty(userAgent)) {
                webViewVersion = CommonUtil.handleTraceValue(userAgent);
            }

            Log.logger().debug("getWebViewVersion webViewVersion=" + webViewVersion);
            return webViewVersion;
        } catch (Exception e) {
            Log.logger().error("getWebViewVersion error=" + e);
            return "";
        } finally {
            if (webView != null) {
                webView.destroy();
            }
        }
    }

    /**
     * Checks initialization first so the user domain is never requested before it exists;
     * logged-in and logging-in both count.
     */
    public static boolean isLoginOrLoggingIn() {
        if (!UpUserDomainInjection.isInitialized()) {
            return false;
        }

        UpUserLoginState state = UpUserDomainInjection.provideUserDomain().getLoginState();
        return UpUserLoginState.LOGGED_IN == state || UpUserLoginState.LOGGING_IN == state;
    }

    public static boolean isYanshou() {
        ServerEnv env = AppUtils.getServerEnv();
        return ServerEnv.EV_YS.equals(env);
    }

    /**
     * Uses the stored current language, default en. EV_YS picks the first base path and any other
     * environment the second, and gray mode adds _gray before .html: language th in normal mode
     * ends in privacyagreement_th.html.
     */
    public static String getPrivacyAgreementUrl() {
        String lang = LocalManageUtil.getCurrentLanguage(LocalManageUtil.SUPPORT_LAN_EN);

        String url;
        ServerEnv env = AppUtils.getServerEnv();
        if (ServerEnv.EV_YS.equals(env)) {
            url = "https://ys-resource.appliance-iot.example/download/resource/app-sea/common/user-privacy/privacyagreement_";
        } else {
            url = "https://resource.appliance-iot.example/download/resource/app-sea/common/user-privacy/privacyagreement_";
        }

        if (AppUtils.isGrayMode()) {
            url += lang + "_gray.html";
        } else {
            url += lang + ".html";
        }
        return url;
    }

    /**
     * Same rules as getPrivacyAgreementUrl, with the useragreement_ file prefix.
     */
    public static String getUserAgreementUrl() {
        String lang = LocalManageUtil.getCurrentLanguage(LocalManageUtil.SUPPORT_LAN_EN);

        String url;
        ServerEnv env = AppUtils.getServerEnv();
        if (ServerEnv.EV_YS.equals(env)) {
            url = "https://ys-resource.appliance-iot.example/download/resource/app-sea/common/user-privacy/useragreement_";
        } else {
            url = "https://resource.appliance-iot.example/download/resource/app-sea/common/user-privacy/useragreement_";
        }

        if (AppUtils.isGrayMode()) {
            url += lang + "_gray.html";
        } else {
            url += lang + ".html";
        }
        return url;
    }

    /**
     * Tries the Play Store app, then the second market app, then any handler of the market URI,
     * then the Play web page, stopping at the first launch that succeeds; if all fail, nothing
     * happens.
     */
    public static void gotoAppMarket(Context ctx) {
        String pkgName = ctx.getPackageName();
        if (openTargetMarket(ctx, pkgName, "com.android.vending")) return;
        if (openTargetMarket(ctx, pkgName, "com.huawei.appmarket")) return;
        openSystemMarket(ctx, pkgName);
    }

    /**
     * False when the market app is missing or the launch throws, so gotoAppMarket moves on;
     * setPackage limits the intent to that one app.
     */
    private static boolean openTargetMarket(Context ctx, String pkgName, String targetMarket) {
        if (!isAppInstalled(ctx, targetMarket)) {
            return false;
        }

        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(targetMarket).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Without a package set, any app that handles the market URI may open it; if none can, the
     * https page is tried.
     */
    private static void openSystemMarket(Context ctx, String pkgName) {
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            return;
        } catch (Exception e) {
            //do nothing
        }

        try {
            Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName);
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent2);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * getPackageInfo throws for an unknown package, which is read as not installed.
     */
    private static boolean isAppInstalled(Context ctx, String pkgName) {
        try {
            ctx.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unset booleans read as false and unset agreement versions as an empty string.
     */
    public static boolean getAgreementLabel() {
        return UpStorageInjection.INSTANCE.getStorage().getBooleanValue(KEY_AGREEMENT_LABEL, false);
    }

    public static void setAgreementLabel(boolean agreementLabel) {
        UpStorageInjection.INSTANCE.getStorage().putBooleanValue(KEY_AGREEMENT_LABEL, agreementLabel);
    }

    public static String getPrivacyAgreementVersion() {
        return UpStorageInjection.INSTANCE.getStorage().getStringValue(KEY_PRIVACY_AGREEMENT_VERSION, "");
    }

    public static void setPrivacyAgreementVersion(String privacyAgreementVersion) {
        UpStorageInjection.INSTANCE.getStorage().putStringValue(KEY_PRIVACY_AGREEMENT_VERSION, privacyAgreementVersion);
    }

    public static String getUserAgreementVersion() {
        return UpStorageInjection.INSTANCE.getStorage().getStringValue(KEY_USER_AGREEMENT_VERSION, "");
    }

    public static void setUserAgreementVersion(String userAgreementVersion) {
        UpStorageInjection.INSTANCE.getStorage().putStringValue(KEY_USER_AGREEMENT_VERSION, userAgreementVersion);
    }

    /**
     * Writes through putMemoryString, unlike the other setters here.
     */
    public static void setShouldBlockAlert(String retCode) {
        UpStorageInjection.INSTANCE.getStorage().putMemoryString(KEY_SHOULD_BLOCK_ALERT, retCode);
    }

    public static boolean getBindUseH5() {
        return UpStorageInjection.INSTANCE.getStorage().getBooleanValue(KEY_BIND_USE_H5, false);
    }

    public static void setBindUseH5(boolean bindUseH5) {
        UpStorageInjection.INSTANCE.getStorage().putBooleanValue(KEY_BIND_USE_H5, bindUseH5);
    }

    public static void setBindShowScanCountryCodes(String bindShowScanCountryCodes) {
        UpStorageInjection.INSTANCE.getStorage().putStringValue(KEY_BIND_SHOW_SCAN_COUNTRY_CODES, bindShowScanCountryCodes);
    }

    /**
     * Public mutable flag, false until some class assigns it.
     */
    public static boolean eventTraceDataCollectEnabled = false;
}
