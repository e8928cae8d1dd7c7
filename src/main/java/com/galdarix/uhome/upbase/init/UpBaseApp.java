/*
 * Holds application-wide state for one Application: a scheduler, a client id, and a debug flag
 * kept in a named cache. It also runs the registered starters once, in the main process only. init
 * compares the current process name with the package name, installs the cache factory, then calls
 * each starter's start between optional callback hooks. It stops at the first failure. initialized
 * becomes true only when every starter succeeds, so a failed init may be called again and reruns
 * the starters that had already succeeded.
 */
package com.galdarix.uhome.upbase.init;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.data.UpCache;
import com.galdarix.uhome.upbase.data.UpCacheDroidFactory;
import com.galdarix.uhome.upbase.data.UpCaches;
import com.galdarix.uhome.upbase.rx.UpAndroidScheduler;
import com.galdarix.uhome.upbase.rx.UpScheduler;
import com.galdarix.uhome.upbase.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class UpBaseApp {

    private static final String TAG = UpBaseApp.class.getSimpleName();

    public static final String VERSION = "2.4.1";

    private static final String CACHE_NAME = "base_app";
    private static final String CACHE_KEY_DEBUG = "ck_app_debug";

    private final Application application;

    private final UpScheduler scheduler = new UpAndroidScheduler();
    private final UpBaseMap<UpBaseStarter> starterMap = new UpBaseMap<>();
    /**
     * Null until setClientId is called; the atomic reference makes the value visible across
     * threads.
     */
    private final AtomicReference<String> clientIdRef = new AtomicReference<>();

    /**
     * Set only at the end of tryInit, after every starter has returned true.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    public UpBaseApp(Application application) {
        this.application = application;
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    public Application getApplication() {
        return application;
    }

    public UpScheduler getScheduler() {
        return scheduler;
    }

    public String getAppId() {
        return AppUtils.getAppId();
    }

    public String getAppKey() {
        return AppUtils.getAppKey();
    }

    public String getAppVersion() {
        return AppUtils.getVersionName();
    }

    /**
     * O_MR1 is API 27, so API 28 and later use the long version code.
     */
    public long getAppVersionCode() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return AppUtils.getLongVersionCode();
        } else {
            return AppUtils.getVersionCode();
        }
    }

    public String getClientId() {
        return clientIdRef.get();
    }

    public void setClientId(String clientId) {
        clientIdRef.set(clientId);
    }

    public UpCache getCache() {
        return UpCaches.getInstance().getCache(CACHE_NAME);
    }

    public boolean isDebug() {
        return getCache().getBoolean(CACHE_KEY_DEBUG, false);
    }

    public void setDebug(boolean debug) {
        getCache().putBoolean(CACHE_KEY_DEBUG, debug);
    }

    /**
     * Starters are keyed by label; a starter with a blank label is dropped silently. It returns
     * this so calls can be chained.
     */
    public UpBaseApp addStarter(UpBaseStarter starter) {
        if (starter == null) {
            return this;
        }

        String label = starter.label();
        if (UpBaseHelper.isNotBlank(label)) {
            starterMap.put(label, starter);
        }

        return this;
    }

    public UpBaseApp removeStarter(String label) {
        if (UpBaseHelper.isNotBlank(label)) {
            starterMap.remove(label);
        }

        return this;
    }

    /**
     * Passes both the label and the starter to the map, unlike the label-only overload.
     */
    public UpBaseApp removeStarter(UpBaseStarter starter) {
        if (starter == null) {
            return this;
        }

        String label = starter.label();
        if (UpBaseHelper.isNotBlank(label)) {
            starterMap.remove(label, starter);
        }

        return this;
    }

    public boolean init() {
        return init(null);
    }

    /**
     * The process name is read from /proc. In any other process nothing runs and false is
     * returned.
     */
    public boolean init(InitCallback callback) {
        // only initialize in main process
        if (UpBaseHelper.equals(application.getPackageName(), getProcessName(android.os.Process.myPid()))) {
            return tryInit(callback);
        } else {
            return false;
        }
    }

    /**
     * A second call after success returns true without running the starters again.
     */
    private boolean tryInit(InitCallback callback) {
        if (initialized.get()) {
            Log.i(TAG, "UpBaseApp has already been initialized.");
            return true;
        }

        // Installed before any starter runs, so starters can obtain caches; each init attempt
        // installs a new factory.
        UpCacheDroidFactory factory = new UpCacheDroidFactory(application);
        UpCaches.getInstance().setFactory(factory);

        for (UpBaseStarter starter : starterMap.valueSet()) {
            invokeOnPreInit(starter, callback);
            boolean result = starter.start(this);
            invokeOnPostInit(starter, result, callback);
            // Later starters are skipped and initialized stays false.
            if (!result) {
                return false;
            }
        }

        initialized.set(true);
        return true;
    }

    /**
     * Exceptions from the callback are logged and swallowed so a faulty hook cannot abort
     * initialization.
     */
    private void invokeOnPreInit(UpBaseStarter starter, InitCallback callback) {
        if (callback != null) {
            try {
                callback.onPreInit(starter.label());
            } catch (Exception ex) {
                Log.e(TAG, "invokeOnPreInit: " + ex.getMessage(), ex);
            }
        }
    }

    private void invokeOnPostInit(UpBaseStarter starter, boolean result, InitCallback callback) {
        if (callback != null) {
            try {
                callback.onPostInit(starter.label(), result);
            } catch (Exception ex) {
                Log.e(TAG, "invokeOnPostInit: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * /proc/<pid>/cmdline separates arguments with NUL characters, which trim removes along with
     * spaces. It returns null when the file is empty, blank or unreadable.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getProcessName error. msg: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.e(TAG, "getProcessName error. msg: " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Hooks called around each starter's start with its label; onPostInit also receives the start
     * result.
     */
    public interface InitCallback {
        void onPreInit(String label);

        void onPostInit(String label, boolean result);
    }

}
