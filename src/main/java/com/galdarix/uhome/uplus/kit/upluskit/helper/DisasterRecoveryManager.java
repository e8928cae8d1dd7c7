/*
 * Guards Rust-backed components with a persisted failure counter and a kill switch, all kept in
 * one private SharedPreferences file. At startup, startInit raises a failure counter for the
 * current app version once per process. resetInitFailureCount later deletes that counter, so it
 * only grows across launches that never reach the reset. isRustComponentEnabled combines the
 * config flag, that counter and a recorded disaster version, so callers fall back once startups
 * keep failing or once recovery was triggered for this build. Counters and the marker are keyed by
 * versionName_versionCode, so a new build starts clean.
 */
package com.galdarix.uhome.uplus.kit.upluskit.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.vdn.util.AppUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 容灾体系恢复策略管理
 */
public class DisasterRecoveryManager {

    /**
     * Preference keys for each component's on/off config flag; the storage key also decides
     * whether startInit counts anything.
     */
    public static final String RUST_STORAGE_NAME = "isRustStorage";
    public static final String RUST_USER_DOMAIN_NAME = "isRustUserDomain";
    public static final String RUST_RESOURCE_NAME = "isRustResource";
    private static final String PREFS_NAME = "prefs-uplus-disaster-recovery";
    private static final String DISASTER_TRIGGER_APP_VERSION = "disaster-trigger-app-version";
    /**
     * Delay in milliseconds before resetInitFailureCount removes the counter.
     */
    private static final long RESET_TIME = 200;

    //存储失败次数的键前缀
    private static final String RUST_FAILURE_COUNT_NAME = "RustComponentFailureCount";

    /**
     * Each flag changes from false to true at most once, so repeated success calls for one type
     * count the latch down only once.
     */
    private final AtomicBoolean isStorageInitSuccess = new AtomicBoolean(false);
    private final AtomicBoolean isUserDomainInitSuccess = new AtomicBoolean(false);
    private final AtomicBoolean isResourceInitSuccess = new AtomicBoolean(false);
    private final AtomicBoolean firstStarted = new AtomicBoolean(false);
    /**
     * Reaches zero only after all three component types have reported success.
     */
    private final CountDownLatch latch = new CountDownLatch(3);

    private DisasterRecoveryManager() {
    }

    /**
     * 开始初始化，累加当前版本的 Rust 组件初始化失败次数
     */
    public void startInit(Context context) {
        // 原子操作保证只执行一次
        if (!firstStarted.compareAndSet(false, true)) {
            return;
        }

        // If storage is already disabled by config, a disaster marker or a count above 3, nothing
        // is recorded, so the count stops at 4.
        if (!isRustComponentEnabled(context, RUST_STORAGE_NAME)) {
            return;
        }
        // Raised before initialization finishes and undone by resetInitFailureCount, so a launch
        // that dies before the reset leaves the count higher.
        incrementInitFailureCount(context);
    }

    /**
     * 设置初始化成功 初始化成功后调用
     * @param context 上下文
     * @param type 初始化成功的组件类型
     */
    public synchronized void setComponentInitSuccess(Context context, ComponentType type) {
        switch (type) {
            case STORAGE:
                if (isStorageInitSuccess.compareAndSet(false, true)) {
                    latch.countDown(); // 确保只减一次
                }
                break;
            case USER_DOMAIN:
                if (isUserDomainInitSuccess.compareAndSet(false, true)) {
                    latch.countDown(); // 确保只减一次
                }
                break;
            case RESOURCE:
                if (isResourceInitSuccess.compareAndSet(false, true)) {
                    latch.countDown(); // 确保只减一次
                }
                break;
            }
    }

    public enum ComponentType {
        STORAGE,      // 存储组件
        USER_DOMAIN,  // 用户域
        RESOURCE      // 资源组件
    }

    private static class Singleton {
        /**
         * The instance is created when getInstance first loads this holder class, and JVM class
         * initialization makes that happen once.
         */
        private static final DisasterRecoveryManager INSTANCE = new DisasterRecoveryManager();
    }

    public static DisasterRecoveryManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 判断组件是否启用（含容灾逻辑）
     */
    public static boolean isRustComponentEnabled(Context context, String componentName) {
        //判断后台配置开关是否开启
        boolean enabledConfig = isRustComponentEnabledConfig(context, componentName);
        //获取当前版本的初始化失败次数
        int initFailureCount = getInitFailureCount(context);
        // Starting from 0, four launches that never reset leave the count at 1, 2, 3 and 4, and
        // the fifth sees 4 > 3 and reports disabled. An unwritten config flag reads false, so
        // components stay off until the flag is set.
        return !isDisasterTriggerVersionCurrent(context)
                && enabledConfig
                && initFailureCount <= 3;
    }

    /**
     * 设置单个组件启用状态
     */
    public static void setRustComponentEnabled(Context context, String componentName, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(componentName, enabled).apply();
    }

    /**
     * Performs the same write as setRustComponentEnabled; both store the flag that
     * isRustComponentEnabledConfig reads.
     */
    public static void setRustComponentEnabledConfig(Context context, String componentName, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(componentName, enabled).apply();
    }

    public static boolean isRustComponentEnabledConfig(Context context, String componentName) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(componentName, false);
    }

    public static void recordDisasterRecoveryAppVersion(Context context) {
        // Marks the current build, for example name 1.2.0 and code 120 as 1.2.0_120, so
        // isRustComponentEnabled returns false for every component until the version changes.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(DISASTER_TRIGGER_APP_VERSION, AppUtils.getAppVersionName(context) + "_"
                + AppUtils.getAppVersionCode(context)).apply();
    }

    public static String getDisasterRecoveryAppVersion(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(DISASTER_TRIGGER_APP_VERSION, null);
    }

    /**
     * 判断该 APP 版本是否触发过容灾方案
     * @return true or false
     */
    public static boolean isDisasterTriggerVersionCurrent(Context context) {
        String disasterRecoveryVersion = getDisasterRecoveryAppVersion(context);
        // A null or empty marker means recovery was never triggered.
        if (TextUtils.isEmpty(disasterRecoveryVersion)) {
            return false;
        }
        return disasterRecoveryVersion.equals(AppUtils.getAppVersionName(context) + "_"
                + AppUtils.getAppVersionCode(context));
    }

    public static int getInitFailureCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The key embeds the version, for example RustComponentFailureCount1.2.0_120; a missing
        // entry reads as 0.
        return prefs.getInt(RUST_FAILURE_COUNT_NAME + getAppVersion(context), 0);
    }

    private static void incrementInitFailureCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt(RUST_FAILURE_COUNT_NAME + getAppVersion(context), 0);
        prefs.edit().putInt(RUST_FAILURE_COUNT_NAME + getAppVersion(context), count + 1).apply();
    }

    /**
     * Rust 组件初始化失败次数重置成功，200ms 延迟重置当前版本的 Rust 组件初始化失败次数
     */
    public static void resetInitFailureCount(Context context) {
        // Each call makes its own single-thread executor; shutdown right after execute still lets
        // the queued task run before the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Thread.sleep(RESET_TIME);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged, and the removal below still runs, just
                // earlier.
                UPlusKitLog.logger().error("resetInitFailureCount sleep error", e);
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // 移除当前版本的失败次数记录
            prefs.edit().remove(RUST_FAILURE_COUNT_NAME + getAppVersion(context)).apply();
            // 行为打点 MBA39671
            UpEventTrace.trace("MBA39671");
        });
        executor.shutdown();
    }

    private static String getAppVersion(Context context) {
        return AppUtils.getAppVersionName(context) + "_"
                + AppUtils.getAppVersionCode(context);
    }
}
