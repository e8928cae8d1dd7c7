/*
 * Process-wide holder for the IProvider that app-info actions read. getInstance returns one lazily
 * created instance. The provider stays null until init or setiProvider runs, and init also
 * initializes the plugin log. The default provider gathers its answers from the application
 * context, its window manager, build constants, AppUtils, storage and the config manager.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upbase.util.AppProperties;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.cachemanage.CleanCacheHelper;
import com.galdarix.uhome.uplus.cachemanage.ICleanCacheCallBack;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.log.UpAppInfoLog;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpAppInfoPluginManager {

    /**
     * Null until init or setiProvider assigns it.
     */
    private IProvider iProvider;

    /**
     * Lets init do its work at most once, however many times it is called.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);
    private UpAppInfoPluginManager() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialization
     * guarantees a single instance.
     */
    private static final class Singleton {
        private static final UpAppInfoPluginManager instance = new UpAppInfoPluginManager();
    }

    public static UpAppInfoPluginManager getInstance() {
        return Singleton.instance;
    }

    public synchronized void init() {
        // compareAndSet succeeds only on the first call. A provider set through setiProvider
        // before the first init is therefore replaced by the default, while one set afterwards is
        // kept.
        if (isInit.compareAndSet(false, true)) {
            UpAppInfoLog.initialize();
            setiProvider(new AppInfoProvider());
        }
    }

    public IProvider getiProvider() {
        return iProvider;
    }

    /**
     * Overwrites the provider for every later caller, including one installed by init.
     */
    public void setiProvider(IProvider iProvider) {
        this.iProvider = iProvider;
    }

    private class AppInfoProvider implements IProvider {

        /**
         * These fields are set when the provider is constructed, so AppContext must already hold a
         * context by the time init runs; the window manager comes from that context, not from an
         * activity.
         */
        private Context context = AppContext.getContext();
        private WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        public AppInfoProvider() {
           // Records the creating thread, window manager and context at error level.
           UpAppInfoLog.logger().error("AppInfoProvider#thread="+Thread.currentThread().getName()+" wm="+wm + " context="+context);
        }


        @Override
        public int getWidthPixels(DisplayMetrics buffer,Activity activity) {
            // getRealMetrics fills the caller's buffer with the full default display size, system
            // bars included, and the buffer keeps those values after the call.
            wm.getDefaultDisplay().getRealMetrics(buffer);
            return buffer.widthPixels;
        }

        @Override
        public int getHeightPixels(DisplayMetrics buffer,Activity activity) {
            wm.getDefaultDisplay().getRealMetrics(buffer);
            return buffer.heightPixels;
        }


        @Override
        public String getModel() {
            return Build.MODEL;
        }

        @Override
        public String getBrand() {
            return Build.BRAND;
        }

        @Override
        public String getAppId() {
            return AppUtils.getAppId();
        }

        @Override
        public String getAppKey() {
            return AppUtils.getAppKey();
        }

        @Override
        public String getClientId() {
            return AppUtils.getClientId();
        }

        @Override
        public String getDeviceIdentifier() {
            return AppUtils.getDeviceIdentifier();
        }

        @Override
        public String getUserCenterClientId() {
            return AppUtils.getUserCenterClientId();
        }

        @Override
        public String getVersionName() {
            return AppUtils.getVersionName();
        }

        @Override
        public String getUserCenterSecret() {
            return AppUtils.getUserCenterSecret();
        }

        @Override
        public String getUserCenterUrl() {
            return AppUtils.getUserCenterUrl();
        }

        @Override
        public boolean isGrayMode() {
            return AppUtils.isGrayMode();
        }

        @Override
        public boolean getTestMode() {
            // Comes from the app property h5-test-mode-enabled, false when it is not set.
            return AppProperties.getBoolean("h5-test-mode-enabled", false);
        }

        @Override
        public String getServerEnv() {
            return AppUtils.getServerEnv().getType();
        }

        @Override
        public String getBuildVersion() {
            return Build.VERSION.RELEASE;
        }

        @Override
        public long getCacheSize(Activity context) {
            return CleanCacheHelper.getInstance().getApplicationCacheSize(context);
        }

        @Override
        public void cleanApplicationCache(Activity context, boolean isRefresh, ICleanCacheCallBack callBack) {
            CleanCacheHelper.getInstance().cleanApplicationCache(context, isRefresh, callBack);
        }

        @Override
        public int getPreview(Context context) throws PackageManager.NameNotFoundException {
            // Returns the ENV_PREVIEW meta-data entry; Bundle.getInt yields 0 when the key is
            // absent.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA)
                    .metaData.getInt("ENV_PREVIEW");
        }

        @Override
        public long getLongVersionCode() {
            return AppUtils.getLongVersionCode();
        }

        @Override
        public long getVersionCode() {
            return AppUtils.getVersionCode();
        }

        @Override
        public boolean isGuestMode() {
            // Read from the isGuestMode storage key, false when it was never written.
            return UpStorageInjection.INSTANCE.getStorage().getBooleanValue("isGuestMode", false);
        }

        @Override
        public int getStatusBarHeight(Activity activity) {
            // The platform dimension is looked up by name; getIdentifier returns 0 when it is
            // missing, and the height is then reported as 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        }

        @Override
        public int getNavigationBarHeight(Activity activity) {
			int resourceId = context.getResources().getIdentifier("navigation_bar_height","dimen","android");
            return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;

        }

        @Override
        public float getDensityDpi(Activity activity) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            // Returns the logical scale factor, not the dpi the name suggests: a 480 dpi screen
            // gives 3.0.
            return displayMetrics.density;
        }

        @Override
        public boolean osVersionGreaterAndroidPie() {
            // True on API 28 and above, so Android P itself counts.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        }

        @Override
        public Object optFunctionToggle(String key) {
            return UpConfigManager.getInstance().optFunctionToggle(key);
        }
    }
}
