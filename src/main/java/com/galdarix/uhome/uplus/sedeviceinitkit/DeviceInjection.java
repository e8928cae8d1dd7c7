/*
 * Brings up the device layer once per process and then keeps it in step with the user's login
 * state. initialize runs initDeviceManager, which builds the uSDK wrappers, the device data source
 * and the device manager, and only then registers a user-domain listener. That listener starts or
 * stops uSDK, stores the token and user id, and refreshes device lists. startUSDK needs the static
 * data-center provider to be set first, and its prepare result drives the device token setup, a
 * one-time detect listener and scanning. Device id lists are filtered by current family or shared
 * flag, stripped of aggregate devices, sorted by id and capped at CACHE_LIMIT.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.packusdk.PackUsdkDeviceManager;
import com.galdarix.uhome.packusdk.PackUsdkManager;
import com.galdarix.uhome.packusdk.util.PackUsdkLogger;
import com.galdarix.uhome.uAnalytics.AnalysisConfig;
import com.galdarix.uhome.uAnalytics.AnalyticsIDCArea;
import com.galdarix.uhome.uAnalytics.AnalyticsIDCAreaData;
import com.galdarix.uhome.uAnalytics.LogLevel;
import com.galdarix.uhome.uAnalytics.MobEvent;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.UpCompatDeviceLog;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCard;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitImpl;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IDCAreaCustomDataDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.USDKStartOptionsDelegate;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.logic.engine.LogicEngineConfig;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.sedeviceinitkit.launcher.DeviceRedirectLauncher;
import com.galdarix.uhome.uplus.sedeviceinitkit.security.SecurityDeviceListener;
import com.galdarix.uhome.uplus.sedeviceinitkit.source.UpDeviceRepository;
import com.galdarix.uhome.uplus.sedeviceinitkit.source.UpDeviceResourceUpdateManager;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKSystemCapabilityManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.vdn.VirtualDomain;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * @Description: <DeviceInjection>: 业务设备组件初始化
 */
public class DeviceInjection {

    /**
     * Application context from onInit, used when startUSDK builds the analytics config.
     */
    private Context mContext;

    /**
     * Fetched again from the device manager on every setupDeviceToken call, so a stale broker is
     * never reused.
     */
    private UpDeviceBroker deviceBroker;
    /**
     * MultiDataCenterProvider，负责多数据中心的配置数据的提供
     */
    private static MultiDataCenterProvider dataCenterProvider;

    /**
     * These fields are assigned inside the try block of initDeviceManager and stay null if
     * anything there throws before their assignment.
     */
    private UpDeviceDataSource deviceDataSource;
    /**
     * When null, startUSDK logs and returns without starting uSDK.
     */
    private WifiDeviceToolkitImpl wifiDeviceToolkit;
    private UpDeviceManager deviceManager;
    /**
     * Receives the priority device ids from setPriorityDeviceListByUsdk before remote devices are
     * connected.
     */
    private PackUsdkDeviceManager packUsdkDeviceManager;
    /**
     * Checked for null in the listener because it is only created if the try block in
     * initDeviceManager gets that far.
     */
    private UpDeviceResourceUpdateManager upDeviceResourceUpdateManager;

    /**
     * Set to true only at the end of onInit, after the user listener is registered, so later
     * initialize calls return early.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Guards appendDeviceDetectListener: startUSDK can run many times, once per token refresh or
     * cache load, but the detect listener is added only once.
     */
    private final AtomicBoolean detectListenerAppended = new AtomicBoolean();
    /**
     * Filled by setLoginInfo, cleared to null on logout-type actions, and read when
     * setupDeviceToken builds the gateway params.
     */
    private final AtomicReference<String> accessToken = new AtomicReference<String>();
    private final AtomicReference<String> userId = new AtomicReference<String>();

    /**
     * Group key for both function toggles read in initDeviceManager.
     */
    private static final String DEVICE_REPORT_CACHE_LEVEL_KEY1 = "deviceReportStorageCache";
    //加载历史/前置优先设备列表
    private static final String PRE_LOAD_DEVICES_CACHE_KEY2 = "preLoadDevCacheList";
    //设备持久化缓存是否启用
    private static final String DEVICE_REPORT_CACHE_LEVEL_KEY2 = "storageCacheAllowed";
    /**
     * Largest number of device ids passed to the cache manager and to the uSDK priority list.
     */
    private static final int CACHE_LIMIT = 15;

    /**
     * 私有化-单例
     */
    private DeviceInjection() {

    }

    /**
     * 获取-单例
     */
    public static DeviceInjection getInstance() {
        // The holder class is initialized by the JVM on first access, so the instance is created
        // lazily, exactly once, without explicit locking.
        return DeviceInjection.Singleton.INSTANCE;
    }

    /**
     * Public entry point; all setup runs on the singleton.
     */
    public static void initialize(Context context) {
        DeviceInjection.getInstance().onInit(context);
    }

    private void onInit(Context context) {
        // Assigned before the initialized check, so a repeated call still replaces the stored
        // context even though it does no other work.
        mContext = context.getApplicationContext();

        //如果已初始化过，不再重复初始化
        if (initialized.get()) {
            com.galdarix.uhome.uplus.sedeviceinitkit.Log.logger().info("DeviceInjection has already been initialized, no need duplicate init, return");
            return;
        }

        //初始化PackUSDK-Log
        PackUsdkLogger.initialize();

        //新旧设备兼容获取bundle资源
        UpCompatDeviceLog.initialize(mContext);

        //初始化Device管理模块
        initDeviceManager(mContext);

        // 设备跳转页（绑定成功、安全告警）由 DeviceRedirectActivity 打开
        VirtualDomain.getInstance().getSettings().appendPageLauncher(new DeviceRedirectLauncher());

        //如果已登录，手动触发一次token-load
        if (isLogin()) {
            // The listener is registered only below, so a token already loaded from cache would
            // raise no event. uSDK was already started in initDeviceManager, so only the login
            // info is stored here.
            setLoginInfo();
        }

        //添加监听用户模块的回调
        UpUserDomainInjection.provideUserDomain().registerListener(upUserDomainListener);
        initialized.set(true);
    }

    /**
     * Dispatches user-domain actions by name; actions that match no branch are only logged.
     */
    private final UpUserDomainListener upUserDomainListener = new UpUserDomainListener() {
        @Override
        public void onReceived(String action, UpUserDomain domain) {
            Log.logger().debug("DeviceInjection, UpUserDomainListener, action = {}", action);

            // A refreshed or cached token stores the login info and then runs startUSDK, which
            // repeats prepare on every such event.
            if ("onRefreshTokenSuccess".equals(action) ||
                    "onLoadCachedToken".equals(action)) {
                //1. 获取并设置用户信息
                setLoginInfo();

                //2. 启动USDK
                startUSDK();

            } else if ("onRefreshTokenFailure".equals(action)) {
                //仅仅是刷新token失败，重新获取一遍token，并设置给Hal层即可
                if (isLogin()) {
                    //1. 获取并设置用户信息
                    setLoginInfo();

                    //2. 设置device-token
                    setupDeviceToken();
                }

            } else if ("onRefreshDeviceListSuccess".equalsIgnoreCase(action)) {
                // This branch first resets the cached ids for the current family, then refreshes
                // local resources, then refreshes the device list.
                Log.logger().debug("DeviceInjection, update devList begin");

                //1. 向deviceCacheManager设置当前用户设备信息
                setCacheDevices();

                /* handle local device info resource update */
                if (upDeviceResourceUpdateManager != null) {
                    upDeviceResourceUpdateManager.updateLocalDevicesResource();
                }

                //2. 用户设备列表刷新成功-更新sdk设备列表
                deviceManager.updateDeviceList(false).subscribeOn(Schedulers.io()).subscribe(result -> {
                    Log.logger().debug("DeviceInjection, update devList begin success");
                    deviceManager.notifyDeviceListChange();
                }, e -> {
                    //更新设备列表失败，只记录日志
                    Log.logger().error("DeviceInjection, update devList err =", e);
                });

            } else if ("onCurrentFamilyChanged".equalsIgnoreCase(action)) {
                //切换家庭，需要更新一遍
                setCacheDevices();

            } else if ("onLogOut".equals(action) ||
                    "onTokenInvalid".equals(action) ||
                    "onLogInElsewhere".equals(action) ||
                    "onTokenMismatchDevice".equals(action)) {
                // Logout, invalid token, login elsewhere and token mismatch all clear the cache,
                // disconnect remote devices, drop the stored credentials, clear the list while
                // keeping the attached listeners, and then stop uSDK with no callback.
                Log.logger().info("DeviceInjection, UpUserDomainListener, action = {}, logout or token invalid ", action);

                //退出登录/token失效/异地登录-清空Device数据
                //1. 清空设备缓存
                deviceManager.getCacheManager().clear();

                //2. 先断开所有远程设备
                deviceManager.disconnectRemoteDevices();

                //3. 设置暂存数据
                accessToken.set(null);
                // After this, setupDeviceToken would send null values until setLoginInfo runs
                // again.
                userId.set(null);

                //4. 清空设备列表，提供给ui层监听进行更新
                deviceManager.clearDeviceListWithoutDetach();

                //停止USDK
                stopUSDK(null);

            } else if ("onRefreshDeviceCacheList".equalsIgnoreCase(action)) {
                // Refreshes device info for the current family without rebuilding the cached id
                // list.
                deviceManager.updateCurrentFamilyDeviceInfo();
            }

        }
    };

    /**
     * Returns silently without a user, current family or family id. The cache manager is only
     * updated when the filtered list is non-empty, so an empty result keeps its previous ids.
     */
    private void setCacheDevices() {
        User user = UpUserDomainInjection.provideUserDomain().getUser();
        if (null == user) {
            return;
        }
        Family family = user.getCurrentFamily();
        if (null == family) {
            return;
        }

        //2. 获取家庭ID
        final String familyId = family.familyId();

        if (null == familyId) {
            return;
        }

        //3. 向deviceCacheManager设置当前用户设备信息
        filterAndSortDeviceCardList(familyId, new filterAndSortDeviceCardCallback() {
            @Override
            public void onResult(List<String> deviceList) {
                Log.logger().info("DeviceInjection -> UpDeviceCacheManager.setCacheDevices: {}", deviceList);
                // Replaces the cached ids for this family with at most CACHE_LIMIT sorted ids.
                deviceManager.getCacheManager().setCacheDevices(familyId, deviceList);
            }
        });

    }

    /**
     * The order matters: uSDK and the toolkit are initialized before UpDeviceInjection, and the
     * manager is read only after that. The cache preload and startUSDK follow, and
     * SecurityDeviceListener comes last because it needs the ready device manager.
     */
    private void initDeviceManager(Context context) {
        Log.logger().info("initDeviceManager");

        // A failure anywhere in this block is only logged. Setup continues with whatever fields
        // were already assigned, and a null toolkit later stops startUSDK.
        try {

            //1. 初始化sdk
            uSDKManager itUSDKManager = uSDKManager.getSingleInstance();
            itUSDKManager.init(context);

            uSDKDeviceManager usdkDeviceManager = uSDKDeviceManager.getSingleInstance();

            //2. 创建wifiDeviceToolkit
            packUsdkDeviceManager = new PackUsdkDeviceManager(usdkDeviceManager);

            // PackUsdkManager gets its own single-thread executor, so its queued work runs one
            // task at a time in submission order.
            wifiDeviceToolkit = new WifiDeviceToolkitImpl(context,
                    new PackUsdkManager(itUSDKManager, Executors.newSingleThreadExecutor()),
                    packUsdkDeviceManager);

            //3. 创建设备数据源UpDeviceDataSource
            UpUserDomain upUserDomain = UpUserDomainInjection.provideUserDomain();
            deviceDataSource = new UpDeviceRepository(upUserDomain);
            upDeviceResourceUpdateManager = new UpDeviceResourceUpdateManager(deviceDataSource);

            //4. 初始化设备物模型SDK
            UpDeviceInjection.initialize(wifiDeviceToolkit, deviceDataSource);

        } catch (Exception e) {
            Log.logger().error(e.getMessage());
        }

        //ublogic-SDK初始化
        com.galdarix.uhome.uplus.logic.common.Log.initialize();

        // Read from UpDeviceInjection after the try block, so this line depends on
        // UpDeviceInjection.initialize having succeeded.
        deviceManager = UpDeviceInjection.getInstance().getManager();

        UpResourceManager upResourceManager = UpResourceInjection.provideManager();
        // Adds this module's device factory to the manager.
        deviceManager.appendDeviceFactory(new SeAsiaDeviceFactory(upResourceManager));

        // The preload toggle defaults to true. When it is on and the user is logged in, the cached
        // ids are set before the listener is attached, so the first list can be built from them.
        boolean isPreLoadDevicesFromCache = UpConfigManager.getInstance().optBooleanFunctionToggle(DEVICE_REPORT_CACHE_LEVEL_KEY1, PRE_LOAD_DEVICES_CACHE_KEY2, true);
        if (isPreLoadDevicesFromCache && UpUserDomainInjection.provideUserDomain().getLoginState() == UpUserLoginState.LOGGED_IN) {
            setCacheDevices();
            deviceManager.attach(new UpDeviceCenter.Listener() {
                @Override
                public void onDeviceListChange(List<UpDevice> devices) {
                    // The listener only logs the list size, or "null" for a null list.
                    Log.logger().info("DeviceInjection, DeviceManager.attach, list = {}", devices == null ? "null" : devices.size());
                }
            }, true);
        }

        //如果已登录，启动USDK
        if (UpUserDomainInjection.provideUserDomain().getLoginState() == UpUserLoginState.LOGGED_IN) {
            // This early start is why onInit's isLogin branch only stores the login info.
            startUSDK();
        }

        // The persistent device cache defaults to false unless the config toggle enables it.
        boolean isNeedLoadCache = UpConfigManager.getInstance().optBooleanFunctionToggle(DEVICE_REPORT_CACHE_LEVEL_KEY1, DEVICE_REPORT_CACHE_LEVEL_KEY2, false);
        Log.logger().info("DeviceInjection, setCacheManager, isNeedLoadCache = {}", isNeedLoadCache);
        deviceManager.getCacheManager().setEnable(isNeedLoadCache);

        // 写入初始化标志到内存存储
        writeInitStateToStorage();

        // 查询执行操作优化接口
        LogicEngineConfig.setQueryCommandEnabled(true);

        // 安心方案相关注册（需要放在uplusdevice之后）
        SecurityDeviceListener.initialize(context, deviceManager);

    }

    /**
     * 启动uSDK
     */
    private synchronized void startUSDK() {
        com.galdarix.uhome.uplus.sedeviceinitkit.Log.logger().info("startUSDK start");
        // Null only when initDeviceManager threw before the toolkit was built.
        if (null == wifiDeviceToolkit) {
            com.galdarix.uhome.uplus.sedeviceinitkit.Log.logger().info("startUSDK wifiDeviceToolkit is null");
            return;
        }

        // The provider must be set through setMultiDataCenterProvider before this runs. Without it
        // uSDK is not started here, and getUsdkStartOptions, which dereferences it, is never
        // reached.
        if (null == dataCenterProvider) {
            com.galdarix.uhome.uplus.sedeviceinitkit.Log.logger().info("startUSDK multiDataCenterProvider is null");
            return;
        }

        // The Custom area makes analytics use the domain supplied by the provider instead of a
        // built-in one.
        AnalyticsIDCArea area = AnalyticsIDCArea.Custom;

        AnalyticsIDCAreaData areaData = new AnalyticsIDCAreaData.Builder()
                .analyticsDomain(dataCenterProvider.getAnalyticsDomain())
                .build();

        AnalysisConfig config = new AnalysisConfig.Builder(mContext)
                .reportIntervalTime(5)
                .cacheExpireTime(10)
                .logLevel(LogLevel.DEBUG)
                .area(area)
                .areaData(areaData)
                .build();

        // 初始化统计
        MobEvent.init(config);
        //取消System Capability相关功能
        uSDKSystemCapabilityManager.sharedInstance().unbindConfigurableFoundOff();
        //业务层配置USDK实例参数
        wifiDeviceToolkit.setUSDKStartOptions(getUsdkStartOptions());

        // prepare runs on io and its result is handled on the main thread. The status "1" is
        // written on any result, including failure. The detect listener and scans start either
        // way, and the listener is appended only once. The device token is set only on success
        // while logged in.
        deviceManager.prepare().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            //写入启动状态到存储
            writeUSDKStartStatusToStorage("1");
            // Any result, successful or not, reaches this handler. Only an error signal skips the
            // status write, the listener and the scans.
            com.galdarix.uhome.uplus.sedeviceinitkit.Log.logger().info("startUSDK UpDeviceManager: {}", result);
            // The token is only pushed to the broker after a successful prepare while logged in.
            // setLoginInfo runs first so that the token is current.
            if (result.isSuccessful()) {
                //USDK启动成功后设置设备Token
                if (isLogin()) {
                    setLoginInfo();
                    setupDeviceToken();
                }
            } else {
                com.galdarix.uhome.uplus.sedeviceinitkit.Log.logger().error("startUSDK failed");
            }

            //添加设备列表变化监听
            appendDeviceDetectListener();

            //降低模组配网被扫描到的设备类型
            processScanWifiAndBle();

        }, e -> {
            // On an error the status is not written, no detect listener is added and no scan is
            // started.
            com.galdarix.uhome.uplus.sedeviceinitkit.Log.logger().error(e.getMessage(), e);
        });
    }

    /**
     * stop USDK
     */
    //TODO:不能随便乱调用
    // 退出登录调用
    public synchronized void stopUSDK(final IUSDKEventCallBack callBack) {
            // Releases the device manager, writes "0" as the start status and stops analytics. The
            // status and the analytics stop happen right away, without waiting for the release
            // result.
            com.galdarix.uhome.uplus.sedeviceinitkit.Log.logger().info("stopUSDK start");
            // The callback, when given, receives whether the release succeeded. The logout path
            // passes null and so gets no report.
            deviceManager.release().subscribe(new Consumer<UpDeviceResult<String>>() {
                @Override
                public void accept(UpDeviceResult<String> integerUpDeviceResult) throws Exception {
                    com.galdarix.uhome.uplus.sedeviceinitkit.Log.logger().info("stopUSDK result: {}", integerUpDeviceResult);
                    if (null != callBack) {
                        callBack.onUSDKStop(integerUpDeviceResult.isSuccessful());
                    }
                }
            });
            //写入USDK停止状态到存储
            writeUSDKStartStatusToStorage("0");

            MobEvent.stopSDK();
    }

    /**
     * 设置usdk优先处理的设备列表
     * @param packUsdkDeviceManager wrapper of uSDKDeviceManager
     */
    private void setPriorityDeviceListByUsdk(PackUsdkDeviceManager packUsdkDeviceManager) {
        //1. 如果packUsdkDeviceManager或当前用户数据为空，不需要设置
        if (null == packUsdkDeviceManager) {
            // These guards mirror setCacheDevices; a missing user, family or family id leaves the
            // uSDK priority list unchanged.
            return;
        }

        User user = UpUserDomainInjection.provideUserDomain().getUser();
        if (null == user) {
            return;
        }
        Family family = user.getCurrentFamily();
        if (null == family) {
            return;
        }

        //2. 获取家庭ID
        final String familyId = family.familyId();

        if (null == familyId) {
            return;
        }

        //3. 设置usdk优先处理的设备
        filterAndSortDeviceCardList(familyId, new filterAndSortDeviceCardCallback() {
            @Override
            public void onResult(List<String> deviceList) {
                Log.logger().info("DeviceInjection -> PackUsdkDeviceManager.setPrepareDevIds: {}", deviceList);
                // Runs synchronously inside filterAndSortDeviceCardList, and only with a non-empty
                // list.
                packUsdkDeviceManager.setPrepareDevIds(deviceList);
            }
        });

    }

    /**
     * Instance accessor for the static provider, so any caller sees the value last set through the
     * static setter.
     */
    public MultiDataCenterProvider getMultiDataCenterProvider() {
        return dataCenterProvider;
    }

    /**
     * Static, so it can be called before initialize. It must be called before startUSDK can do any
     * work.
     */
    public static void setMultiDataCenterProvider(MultiDataCenterProvider multiDataCenterProvider) {
        DeviceInjection.dataCenterProvider = multiDataCenterProvider;
    }

    /**
     * Receives the filtered, sorted and capped device ids; it is invoked on the caller's thread.
     */
    public interface filterAndSortDeviceCardCallback {
        void onResult(List<String> deviceIds);
    }

    /**
     * Converts the user's full device list, read with a null argument, into device info cards,
     * then filters them for the family. The callback is skipped and an error logged when no user
     * exists or no id survives the filtering.
     */
    private void filterAndSortDeviceCardList(String familyId, filterAndSortDeviceCardCallback callback) {

        //1. 获取当前用户信息
        User user = UpUserDomainInjection.provideUserDomain().getUser();
        if (null == user) {
            return;
        }
        //2. 转换后台,返回的原始设备列表data为UpDeviceInfo列表
        List upDeviceInfoList = UpDeviceRepository.createUpDeviceInfoList(user.getDeviceList(null));

        //3. 根据家庭ID过滤、去掉聚合设备并排序，返回列表
        List<String> priorityDeviceList = filterAndSortDeviceCardList(upDeviceInfoList, familyId, CACHE_LIMIT);

        if (null != priorityDeviceList && !priorityDeviceList.isEmpty()) {

            callback.onResult(priorityDeviceList);

        } else {
            Log.logger().error("filterAndSortDeviceCardList failed");
        }
    }

    /**
     * Example: 20 cards, 18 of them in this family or shared, 2 of those aggregate, leaves 16
     * after removal. These are sorted by id and the first 15 ids are returned. An empty family id
     * or empty input gives an empty list.
     */
    private <T extends UpDeviceCard> List<String> filterAndSortDeviceCardList(List<T> cardList, String familyId, int limit) {
        if (TextUtils.isEmpty(familyId) || null == cardList || cardList.isEmpty()) {
            return Collections.emptyList();
        }

        //1. 按照家庭id过滤
        List<T> filteredList = filterDeviceCardList(cardList, familyId);

        //2. 去掉聚合设备
        removeAggregateDevice(filteredList);

        //3. 排序
        List<T> sortedList = sortDeviceCardList(filteredList);
        if (null == sortedList || sortedList.isEmpty()) {
            return Collections.emptyList();
        }

        // The cap applies before null cards are skipped, so the result can hold fewer than limit
        // ids.
        int length = Math.min(sortedList.size(), limit);
        List<String> list = new ArrayList<>(length);

        for (int i = 0; i < length; i++) {
            T cardInfo = sortedList.get(i);
            if (cardInfo == null) {
                continue;
            }
            list.add(cardInfo.getDeviceId());
        }

        return list;
    }

    private <T extends UpDeviceCard> List<T> filterDeviceCardList(List<T> cardList, String familyId) {
        // Builds a new list, so later in-place removal and sorting never touch the caller's list.
        List<T> list = new ArrayList<>(cardList.size());
        for (T cardInfo : cardList) {
            // A card from another family is kept only if it is shared. For example, a card with
            // family "B" while the current family is "A" survives only when isSharedDevice is
            // true.
            if (!familyId.equals(cardInfo.getFamilyId())) {
                if (!cardInfo.isSharedDevice())
                    continue;
            }
            list.add(cardInfo);
        }
        return list;
    }

    private <T extends UpDeviceCard> void removeAggregateDevice(List<T> deviceCardList) {
        if (null == deviceCardList || deviceCardList.isEmpty()) {
            return;
        }
        // Removes through the iterator, which is required to delete while iterating without a
        // ConcurrentModificationException.
        Iterator<T> iterator = deviceCardList.iterator();

        while (iterator.hasNext()) {
            UpDeviceCard elem = iterator.next();
            if (elem == null) {
                continue;
            }
            if (elem.isAggregateDevice()) {
                iterator.remove();
            }
        }
    }

    private <T extends UpDeviceCard> List<T> sortDeviceCardList(List<T> cardList) {
        if (null == cardList || cardList.isEmpty()) {
            return cardList;
        }
        // Sorts in place and ascending by device id string; Collections.sort is stable, so cards
        // that compare equal keep their filtered order.
        Collections.sort(cardList, new Comparator<T>() {
            @Override
            public int compare(T first, T second) {
                String couldDeviceId1 = first.getDeviceId();
                String couldDeviceId2 = second.getDeviceId();
                // A pair where either id is empty compares as equal. Ids compare as text, so "A10"
                // sorts before "A2".
                return (!TextUtils.isEmpty(couldDeviceId1) && !TextUtils.isEmpty(couldDeviceId2)) ?
                        couldDeviceId1.compareTo(couldDeviceId2) : 0;
            }
        });
        return cardList;
    }

    private boolean isLogin() {
        // Shared test used by onInit, the refresh-failure branch and startUSDK before any token
        // work.
        return UpUserDomainInjection.provideUserDomain().getLoginState() == UpUserLoginState.LOGGED_IN;
    }

    private void appendDeviceDetectListener() {
        // The atomic compare-and-set lets only the first caller register, even if startUSDK
        // results arrive more than once.
        if (!detectListenerAppended.compareAndSet(false, true)) {
            return;
        }
        deviceManager.appendDetectListener(new UpDeviceDetectListener() {
            @Override
            public void onFind(List<UpDeviceBaseInfo> list) {
                //业务层暂时不需要处理

            }

            @Override
            public void onLose(List<UpDeviceBaseInfo> list) {
                //业务层暂时不需要处理
            }

            @Override
            public void onDeviceListChanged() {
                // Only list changes trigger work; found and lost devices are ignored.
                handleDeviceListChanged();
            }

        });
    }

    //handle device list change
    private void handleDeviceListChanged() {
        Log.logger().info("handleDeviceListChanged: {}", System.currentTimeMillis());

        UpDeviceScheduler upDeviceScheduler = UpDeviceInjection.getInstance().getScheduler();
        // Unlike the listener branch, this path uses the device layer's own schedulers and
        // notifies on its ui scheduler.
        deviceManager.updateDeviceList(true).subscribeOn(upDeviceScheduler.io())
                .observeOn(upDeviceScheduler.ui()).subscribe((result) -> {
                    Log.logger().debug("handleDeviceListChanged.updateDeviceList: {}", result);
                    deviceManager.notifyDeviceListChange();

                }, e -> {
                    Log.logger().error("handleDeviceListChanged.updateDeviceList:" + e.getMessage(), e);
                });
    }


    // called when usdk start
    private void setupDeviceToken() {
        //获取broker
        deviceBroker = deviceManager == null ? null : deviceManager.getBroker();
        // A null manager or broker ends the call before any gateway params are set or devices
        // connected.
        if (deviceBroker == null) {
            Log.logger().error("broker is NULL, cannot setupDeviceToken. return. ");
            return;
        }

        //如果字段为空，则重新获取一遍
        if (TextUtils.isEmpty(accessToken.get())) {
            // Covers the case where the token was never loaded or was cleared, such as after a
            // start that followed a logout.
            setLoginInfo();
        }

        // 2. 设置gateway 接口连接信息
        //gateway params
        Map map = new HashMap();

        // uaa token
        map.put("usdk-user-id", userId.get());
        // The user id and token go to the broker as gateway params; they can be empty strings when
        // no auth data exists.
        map.put("usdk-access-token", accessToken.get());

        //业务通道
        if (null != dataCenterProvider) {
            // The identify entry is omitted entirely when no provider is set.
            map.put("usdk-identify", dataCenterProvider.getIdentify());
        }

        //设置gateway信息
        deviceBroker.setGatewayParams(map);

        // 3. 设备接口连接
        if (deviceManager.isReady()) {

            Log.logger().info("deviceManager.isReady(),开始远程登陆！");

            //设置usdk优先预处理设备列表
            setPriorityDeviceListByUsdk(packUsdkDeviceManager);

            // The priority ids are handed to uSDK before the connect, so they can apply to it.
            // Without a ready manager nothing connects and only a log line is written.
            deviceManager.connectRemoteDevices();

        } else {

            Log.logger().info("deviceManager.NotReady(),不能远程登陆！");

        }
    }

    private void setLoginInfo(){
        //获取token
        AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
        // Missing auth data stores empty strings rather than null, so setupDeviceToken's empty
        // check will trigger a reload.
        String tempToken = authData == null ? "" : authData.getUHomeToken();
        String tempUserId = authData == null ? "" : authData.getUHomeUserId();

        // Logs only whether the token is empty, never the token itself.
        Log.logger().debug("DeviceInjection, UpUserDomainListener, token empty = {}, userid = {}", TextUtils.isEmpty(tempToken), tempUserId);

        //保存token和用户ID
        accessToken.set(tempToken);
        userId.set(tempUserId);
    }

    //写入初始化状态到存储中
    private void writeInitStateToStorage() {
        try {
            UpStorage storage = getUpStorage();
            if (storage != null) {
                // An in-memory flag other components can read to know this setup has run; storage
                // errors are only printed.
                storage.putMemoryString("UP_DEVICE_MANGER_INIT", "INIT");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取Storage
    private UpStorage getUpStorage() {
        UpStorage storage = null;
        try {
            // Returns null when the storage cannot be obtained, and both writers check for that.
            storage = UpStorageInjection.INSTANCE.getStorage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storage;
    }

    //写入USDK启动状态到存储中
    private void writeUSDKStartStatusToStorage(String value) {
        try {
            UpStorage storage = getUpStorage();
            if (storage != null) {
                // "1" is written after any prepare result and "0" when stopUSDK runs.
                storage.putMemoryString("usdk_start_status", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private USDKStartOptionsDelegate getUsdkStartOptions(){

        // Builds the uSDK data-center settings entirely from the provider, which must be non-null;
        // only startUSDK calls this, after its null check.
        IDCAreaCustomDataDelegate customDataDelegate = new IDCAreaCustomDataDelegate.Builder()
                .setCaType(dataCenterProvider.getCAType())

                .setUplugDomain(dataCenterProvider.getUplugDomain())
                .setUplugPort(dataCenterProvider.getUplugPort())

                .setUserDomain(dataCenterProvider.getUserDomain())
                .setUserPort(dataCenterProvider.getUserPort())

                .setProfileDomain(dataCenterProvider.getProfileDomain())
                .setUwsDomain(dataCenterProvider.getUwsDomain())
                .setHaigeekDomain(dataCenterProvider.getHaigeekDomain())
                .setCountry(dataCenterProvider.getUserRegisterCountryCodeIso())
                .build();
        //usdk启动参数对象设置
        USDKStartOptionsDelegate startOptions = new USDKStartOptionsDelegate.Builder()
                //设置usdk实例运行区域
                .setArea(4)
                //设置usdk开启特定功能
                .setFeature(uSDKManager.SDK_FEATURE_TRACE)
                //设置appid
                .setAppId(AppUtils.getAppId())
                //设置appkey
                .setAppKey(AppUtils.getAppKey())
                //是否开启ble Scan
                .setBleSearchControllableDevice(true)
                //使用usdk本地缓存
                .setUseDeviceListLocalCache(true)
                //配置中心区域自定义数据
                .setIdcAreaCustomDataDelegate(customDataDelegate)
                //启动时不更新路由信息
                .setAutoUpdateRouterInfo(false)
                .build();

        // The options also turn on tracing, BLE search for controllable devices and the local
        // device-list cache, and skip router info updates at start.
        return startOptions;
    }

    /**
     * Starts both the configurable-device scan and the BLE search; their results are only logged.
     */
    private void processScanWifiAndBle() {
        //开始扫描可配置设备和蓝牙设备
        DeviceScanner.getSingleInstance().startScanConfigurableDevice(new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst covertUErrorConst2uSDKError) {
                // Every callback from this scan is logged at error level, whatever the code it
                // carries.
                Log.logger().error("deviceInjection, startScanConfigurableDevice uSDKErrorConst = {}", covertUErrorConst2uSDKError.toString());
            }
        });
        uSDKDeviceManager.getSingleInstance().startBleSearch(new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.logger().info("deviceInjection, startBleSearch onSuccess!");
            }

            @Override
            public void onFailure(uSDKError error) {
                Log.logger().error("deviceInjection, startBleSearch uSDKError = {}", error);
            }
        });
    }

    private static class Singleton {
        /**
         * Holder for the lazily created singleton.
         */
        private static final DeviceInjection INSTANCE = new DeviceInjection();
    }
}
