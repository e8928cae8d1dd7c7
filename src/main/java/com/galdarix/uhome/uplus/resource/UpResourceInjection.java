/*
 * Builds and holds the single resource-management setup for the app. The first initialize call
 * chooses the region and gray (test-data) mode. Together these pick the data source, database
 * file, root directory and Rust platform code. It then creates either the Rust-backed or the Java
 * resource manager with shared delegates and the scheduler, attaches a preset loader, and
 * publishes the manager. The static provide methods and preset helpers read that published
 * manager, so initialize must run before them. The gray-mode choice stored in shared preferences
 * is read only by the three-argument initialize.
 */
package com.galdarix.uhome.uplus.resource;

import android.content.Context;

import com.galdarix.uhome.upbase.thread.UpThreadFactory;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.resource.delegate.connection.ConnectionDelegate;
import com.galdarix.uhome.uplus.resource.delegate.connection.impl.UpConnectionMonitor;
import com.galdarix.uhome.uplus.resource.delegate.database.impl.UpResourceDatabase;
import com.galdarix.uhome.uplus.resource.delegate.download.impl.UpDownloaderDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.impl.UpResourceFileDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.impl.UpResourceRunInBackgroundMonitor;
import com.galdarix.uhome.uplus.resource.delegate.system.impl.UpResourceTimeDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.preset.AssetPresetFileLoader;
import com.galdarix.uhome.uplus.resource.presentation.download.UpResourceDownloadLauncher;
import com.galdarix.uhome.uplus.resource.preset.LocalPresetFileLoader;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSourceBase;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResDataSource;
import com.galdarix.uhome.uplus.resource.source.seasia.SeAsiaResDataSource;
import com.galdarix.uhome.uplus.resource.strategy.RustResourceManager;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Dns;

/**
 * 依赖注入类。
 */
public class UpResourceInjection {

    /**
     * Created in the constructor rather than in initialize, so provideScheduler works even before
     * initialization. It is backed by the five-thread pool from getExecutor.
     */
    private final UpResourceScheduler scheduler;
    /**
     * Static, unlike the other collaborators, so it can be set independently of initialize.
     */
    private static ResDownloadGifDelegate resDownloadGifDelegate;
    /**
     * Platform codes passed to RustResourceManager.init. China is used for every environment
     * except the two Southeast Asia ones.
     */
    private final static String RUST_PLATFORM_CHINA = "0";
    private final static String RUST_PLATFORM_SOUTHEAST_ASIA = "1";
    /**
     * Gray mode uses separate database and root-directory names, which keeps test data in files
     * apart from production data.
     */
    private final static String DATABASE_NAME = "uplus-resource-database2.db";
    private final static String DATABASE_NAME_TEST = "test-uplus-resource-database2.db";
    private final static String RES_ROOT_PATH = "uplus-resource";
    private final static String RES_ROOT_PATH_TEST = "test-uplus-resource";
    private final static String PREFS_NAME = "prefs-uplus-resource";
    private final static String PREFS_TEST_DATA = "prefs-uplus-resource-test-data-enabled";
    private final static String DIR_PRESET_RES_PKG = "PresetResPkg";

    /**
     * Set only at the end of onInit, after the manager is published, and never reset, so later
     * initialize calls are ignored.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean testDataEnabled = new AtomicBoolean(false); // 灰度模式测试数据。
    /**
     * Empty until the first initialize finishes, so provideManager returns null before then.
     */
    private final AtomicReference<UpResourceManager> resMgrRef = new AtomicReference<>();

    private UpResourceRunInBackgroundMonitor runInBackgroundMonitor;

    private ConnectionDelegate connectionDelegate;

    private boolean isPrivacyAgree;

    private UpResourceEnv upResourceEnv;

    /**
     * Owned list that setSupportRemoteUrlResList copies into. The getter hands out this same
     * mutable instance.
     */
    private List<String> supportRemoteUrlResList = new ArrayList<>();

    private UpResourceInjection() {
        scheduler = new UpAndroidScheduler(getExecutor());
    }

    /**
     * Holder class: INSTANCE, and with it the scheduler and thread pool, is created on the first
     * getInstance call.
     */
    private static class Singleton {
        private static final UpResourceInjection INSTANCE = new UpResourceInjection();
    }

    /**
     * 初始化UPlus框架的资源管理功能。只有首次调用生效。
     *
     * @param context         用于启动核心功能的上下文。
     * @param isProduction    是否为生产环境。
     * @param isRustResource  是否进行资源管理的切换，true：使用rust的通道进行管理，false：按照原来java流程管理
     */
    public static void initialize(Context context, boolean isProduction, boolean isRustResource) {
        // 根据保存的灰度模式配置选择中国区的灰度或正式环境。
        UpResourceEnv resourceEnv = getTestDataConfig(context) ? UpResourceEnv.CHINA_GRAY : UpResourceEnv.CHINA;
        // Only CHINA_GRAY or CHINA can result here, so this overload never selects a Southeast
        // Asia environment.
        initialize(context, resourceEnv, isProduction, isRustResource);
    }

    /**
     * 初始化UPlus框架的物联网资源服务。只有首次调用生效。
     *
     * @param context         用于启动核心功能的上下文。
     * @param resourceEnv     资源服务所处的环境。
     * @param isProduction    是否为生产环境。
     * @param isRustResource 是否进行资源管理的切换，true：使用rust的通道进行管理，false：按照原来java流程管理
     */
    public static void initialize(Context context,
                                  UpResourceEnv resourceEnv, boolean isProduction, boolean isRustResource) {
        if (context == null) {
            //快速失败，context不能为null。
            throw new IllegalArgumentException("The context cannot be NULL. Abort.");
        }
        // The null check runs before the singleton is touched, so a rejected call creates nothing.
        getInstance().onInit(context, resourceEnv, isProduction, isRustResource);
    }

    public static UpResourceInjection getInstance() {
        return Singleton.INSTANCE;
    }

    private void onInit(Context context,
                        UpResourceEnv resourceEnv, boolean isProduction, boolean isRustResource) {
        // Returns early once a previous call has completed. Later parameters, including a
        // different environment, are ignored.
        if (initialized.get()) {
            return;
        }
        UpResourceLog.initialize();
        this.upResourceEnv = resourceEnv;
        // Here gray mode comes from the environment, not from the stored preference.
        boolean isTestDataEnabled = resourceEnv.isGrayMode();
        testDataEnabled.set(isTestDataEnabled);

        UpResourceFileDelegate fileDelegate = new UpResourceFileDelegate();
        UpResourceTimeDelegate timeDelegate = new UpResourceTimeDelegate();
        runInBackgroundMonitor = new UpResourceRunInBackgroundMonitor(context);
        connectionDelegate = new UpConnectionMonitor(context);
        Dns upCloudHttpDns = UpCloud.getInstance().getHttpDns();
        UpDownloaderDelegate downloaderDelegate = new UpDownloaderDelegate(context, upCloudHttpDns);
        UpResourceDataSourceBase dataSource;
        String rustPlatform;
        // Both Southeast Asia environments use SeAsiaResDataSource, and every other environment
        // uses the OMS source.
        if (resourceEnv == UpResourceEnv.SE_ASIA
                || resourceEnv == UpResourceEnv.SE_ASIA_GRAY) {
            dataSource = new SeAsiaResDataSource(isTestDataEnabled);
            rustPlatform = RUST_PLATFORM_SOUTHEAST_ASIA;
        } else {
            dataSource = new UpOmsResDataSource(isTestDataEnabled);
            rustPlatform = RUST_PLATFORM_CHINA;
        }
        // For example, with gray mode on, records go to test-uplus-resource-database2.db and files
        // go under the app-private test-uplus-resource directory.
        UpResourceDatabase database = new UpResourceDatabase(context, isTestDataEnabled ? DATABASE_NAME_TEST : DATABASE_NAME);
        String appVersion = getAppVersion(context);
        File file = context.getDir(isTestDataEnabled ? RES_ROOT_PATH_TEST : RES_ROOT_PATH, Context.MODE_PRIVATE);
        // rootFile is null only if getDir returns null, and it is passed to the manager unchanged.
        String rootFile = file != null ? file.getAbsolutePath() : null;
        UpResourceManager manager;
        // The Rust manager receives the app version and platform through init. The Java manager
        // gets the version through its settings, and a blank version is only logged there.
        if (isRustResource) {
            manager = new RustResourceManager(appVersion, rootFile, isTestDataEnabled,
                    dataSource, database, fileDelegate, timeDelegate, connectionDelegate, downloaderDelegate, scheduler);
            ((RustResourceManager) manager).init(
                    rootFile, appVersion, isTestDataEnabled, rustPlatform, isProduction);
        } else {
            manager = new UpResourceManager(appVersion, rootFile, isTestDataEnabled,
                    dataSource, database, fileDelegate, timeDelegate, connectionDelegate, downloaderDelegate, scheduler);
            if (UpResourceHelper.isNotBlank(appVersion)) {
                manager.getSettings().setAppVersion(appVersion);
            } else {
                UpResourceLog.logger().warn("Cannot read AppVersion, Please set manually.");
            }
        }
        // Both branches get the default asset loader for the PresetResPkg folder.
        manager.setPresetFileLoader(new AssetPresetFileLoader(context, DIR_PRESET_RES_PKG));
        // A resource's download page (UpResourceDownloadHelper) opens UpResourceDownloadActivity.
        VirtualDomain.getInstance().getSettings().appendPageLauncher(new UpResourceDownloadLauncher());
        // The manager is published before the flag is set, so once initialized reads true,
        // provideManager already returns it.
        resMgrRef.set(manager);
        initialized.set(true);
    }

    public UpResourceRunInBackgroundMonitor getRunInBackgroundMonitor() {
        return runInBackgroundMonitor;
    }

    private String getAppVersion(Context context) {
        return AppUtils.getVersionName(context);
    }

    /**
     * @return 提供资源管理类的实现
     */
    public static UpResourceManager provideManager() {
        return getInstance().resMgrRef.get();
    }

    /**
     * @return 返回资源服务的相关配置。
     */
    public static UpResourceManager.Settings provideSettings() {
        // Turns the null from an uninitialized instance into an explicit error.
        UpResourceManager manager = provideManager();
        if (manager == null) {
            throw new RuntimeException("Please call initialize first.");
        }
        return manager.getSettings();
    }

    /**
     * @return 提供任务执行类
     */
    public static UpResourceScheduler provideScheduler() {
        return getInstance().scheduler;
    }

    /**
     * @return 是否启用灰度模式（使用测试数据）。
     */
    public static boolean isTestDataEnabled() {
        // False until initialize runs, then fixed for the life of the instance.
        return getInstance().testDataEnabled.get();
    }

    /**
     * 设置灰度模式配置信息。
     *
     * @param enableGray true时为：灰度模式（使用测试数据）；false时为：生产模式（使用真实数据）。
     * @return 返回配置是否生效。
     */
    public static boolean setTestDataConfig(Context context, boolean enableGray) {
        // commit writes synchronously and returns whether the write succeeded. The new value only
        // affects a three-argument initialize on a fresh instance, because an initialized one
        // ignores further calls.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREFS_TEST_DATA, enableGray)
                .commit();
    }

    /**
     * @return 返回灰度模式的设置。
     */
    public static boolean getTestDataConfig(Context context) {
        // Defaults to false (production) when nothing has been stored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREFS_TEST_DATA, false);
    }

    /**
     * 异步读取预置的资源包。
     *
     * @param context  上下文。
     * @param callback 等待结果的回调。
     */
    public static void presetResPkg(Context context, UpResourceListCallback callback) {
        presetResPkg(context, DIR_PRESET_RES_PKG, callback);
    }

    public static void presetResPkg(Context context, String resDir, UpResourceListCallback callback) {
        // Depends on the manager from initialize; before initialize, provideManager returns null
        // and this call fails.
        provideManager().extractPresetResList(new AssetPresetFileLoader(context, resDir), callback);
    }

    /**
     * Reads preset packages from a file-system directory instead of assets, through a newly
     * created file delegate.
     */
    public static void presetExternalResPkg(String resAbsoluteDir, UpResourceListCallback callback) {
        provideManager().extractPresetResList(new LocalPresetFileLoader(new UpResourceFileDelegate(), resAbsoluteDir), callback);
    }

    /**
     * 同步读取预置的资源包。
     *
     * @param context 上下文。
     * @param type    预置的资源类型。
     * @param name    预置的资源名称。
     * @return 返回提取结果。
     */
    public static UpResourceResult<UpResourceInfo> syncPresetResPkg(Context context,
                                                                    UpResourceType type, String name) {
        // Synchronous counterpart that always reads the default PresetResPkg asset folder,
        // whatever resDir was used with presetResPkg.
        return provideManager().syncExtractPresetResInfo(new AssetPresetFileLoader(context, DIR_PRESET_RES_PKG), type, name);
    }

    public UpResourceEnv getUpResourceEnv() {
        return upResourceEnv;
    }

    public ConnectionDelegate getConnectionDelegate() {
        return connectionDelegate;
    }

    public static void setResDownloadGifDelegate(ResDownloadGifDelegate gifDelegate) {
        resDownloadGifDelegate = gifDelegate;
    }

    public static ResDownloadGifDelegate getResDownloadGifDelegate() {
        return resDownloadGifDelegate;
    }

    /**
     * Plain flag that stays false until set. initialize does not read it.
     */
    public void setPrivacyAgree(boolean privacyAgree) {
        isPrivacyAgree = privacyAgree;
    }

    public boolean getPrivacyAgree() {
        return isPrivacyAgree;
    }

    public List<String> getSupportRemoteUrlResList() {
        return supportRemoteUrlResList;
    }

    public void setSupportRemoteUrlResList(List<String> supportRemoteUrlResList) {
        // Same-instance guard: clearing first would empty the very list being copied, leaving
        // nothing to add.
        if (supportRemoteUrlResList == this.supportRemoteUrlResList) {
            return;
        }
        // Contents are copied, so later changes to the caller's list are not seen. A null or empty
        // argument just clears the list.
        this.supportRemoteUrlResList.clear();
        if (supportRemoteUrlResList != null && !supportRemoteUrlResList.isEmpty()) {
            this.supportRemoteUrlResList.addAll(supportRemoteUrlResList);
        }
    }

    /**
     * Five fixed threads with an unbounded queue: tasks beyond five wait in the queue instead of
     * growing the pool or being rejected.
     */
    private ThreadPoolExecutor getExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                5,
                5, 10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new UpThreadFactory("UpResource"));
        // Lets even core threads exit after 10 seconds idle, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
