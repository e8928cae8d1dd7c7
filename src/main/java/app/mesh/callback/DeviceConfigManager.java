/*
 * Facade that routes device network configuration (SmartLink, soft-AP, password-free, BLE, mesh
 * and direct-link binding) to singleton helpers, and reads router information from two
 * RouterConfig stores. Most methods pass their arguments unchanged to one helper. Router fetches
 * either ask the default store alone or query both stores at once and report the first success. On
 * success with a non-empty device id, an event is posted on EventBus before the caller's callback
 * runs. getRouterInfo reads synchronously, preferring routerStore over defaultRouterStore.
 */
package app.mesh.callback;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.sumhttp.api.StrategyHelper;
import com.galdarix.uhome.config.entity.ConfigResult;
import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IProcessCallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.control2.Operation;
import app.control2.RouterConfig;
import app.mesh.MeshConfigVo;
import ble.config.BleSecurityAuthDto;
import ble.config2.BleConfigManager;
import ble.config2.BleConfigServiceImpl;
import ble.config2.BleSecurityAuthHandler;
import ble.config2.DeviceBindInfoProxy;
import ble.config2.DeviceInfoRecord;
import ble.config2.DirectLinkBinder;
import ble.config2.MeshDeviceConfigTask;
import ble.config2.NoPasswordConfigManager;
import ble.config2.RouterConnector;
import ble.config2.RouterInfoService;
import ble.config2.SmartLinkConfig;
import ble.config2.SoftApConfigurator;
import device.DeviceBleEvent;

public class DeviceConfigManager {

    /**
     * Each field holds the singleton of its declared type, taken once when this manager is
     * constructed. The forwarding methods below go through these fields.
     */
    public final SmartLinkConfig commandApi = SmartLinkConfig.getInstance();
    public final SoftApConfigurator strategyApi = SoftApConfigurator.getInstance();
    public final NoPasswordConfigManager deviceQueryApi = NoPasswordConfigManager.getInstance();
    public final BleConfigManager bleApi = BleConfigManager.getInstance();
    public final DeviceBindInfoProxy networkApi = DeviceBindInfoProxy.getInstance();
    public final DirectLinkBinder bindApi = DirectLinkBinder.getInstance();

    /**
     * defaultRouterStore serves the cache path and clearRouterInfo. routerStore serves the server
     * path and is checked first by getRouterInfo. Both fields are public and non-final, and only
     * getRouterInfo checks them for null.
     */
    public RouterConfig defaultRouterStore = new RouterInfoService();
    public RouterConfig routerStore = RouterConnector.create();

    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialized, which the JVM does once and
         * thread-safely, on the first getInstance call.
         */
        public final static DeviceConfigManager INSTANCE = new DeviceConfigManager();
        public static DeviceConfigManager getInstance() {
            return INSTANCE;
        }
    }

    public static DeviceConfigManager getInstance() {
        return SingletonHolder.getInstance();
    }

    //smartLink配置设备入口
    public uSDKError startApConfig(String ssid, String bssid, String password, String devid, List<String> vid, boolean combineConfig, int auto, int lanControlV2) {
        // Passes all arguments to the SmartLink helper and returns its error result unchanged.
        return commandApi.configDeviceBySmartLink(ssid, bssid, password, devid, vid, combineConfig,auto,lanControlV2);
    }

    //smartLink停止配置设备入口
    public uSDKError stopScan() {
        return commandApi.stopSmartLink();
    }

    public void loadRemoteStrategy() {
        try {
            // Any exception is swallowed, so callers get no signal that the strategy fetch failed.
            StrategyHelper.getRemoteDeviceStrategy();
        }catch (Exception e){

        }
    }

    public void startConfig(ISimpleCallback callback) {
        // Only hands the callback to the soft-AP helper's getSmartLinkConfigErrorInfo.
        strategyApi.getSmartLinkConfigErrorInfo(callback);
    }

    public void stopNoPasswordConfig(ISimpleCallback callback) {
        deviceQueryApi.stopConfig(callback);
    }

    public void cancelConfig(ISimpleCallback callback) {
        // cancelConfig and stopAllConfig both call the same stopService, so they behave
        // identically.
        strategyApi.stopService(callback);
    }

    public void stopAllConfig(ISimpleCallback callback) {
        strategyApi.stopService(callback);
    }

    public Operation<ble.config.BleConfigParam, DeviceInfoRecord, ProcessCallbackWithTimeout<ConfigStep, DeviceInfoRecord>> newStrategyRequest() {
        // Returns a new handler on every call rather than a shared one.
        return new BleConfigServiceImpl();
    }

    public Operation<ble.config.BleConfigParam, BleSecurityAuthDto, ICallback<BleSecurityAuthDto>> newQueryRequest() {
        // Returns a new handler on every call.
        return new BleSecurityAuthHandler();
    }

    public void configDevice(DeviceConfigInfo info, boolean app, boolean guess, TraceNode parentNode, ICallback<ConfigResult> callback) {
        strategyApi.configDeviceBySoftAp(info,app,guess, parentNode, callback);
    }

    public void stopBleConfig() {
        bleApi.cancelConfig();
    }

    public void queryDeviceInfo(boolean app, TraceNode parentNode, ICallback<CommonResult<DeviceConfigInfo>> callback) {
        strategyApi.getSoftApDeviceConfigInfo(app, parentNode, callback);
    }

    public void queryDeviceValue(String ssid, String bssid, int auto, ICallback<CommonResult<String>> callback) {
        deviceQueryApi.configDeviceNoPassword(ssid, bssid, auto, callback);
    }


    public String resolveTypeName(String code, String subCode) {
        return networkApi.getDeviceBindInfo(code, subCode);
    }

    public void startFullConfig(String vid, String devid, String ssid, String bssid, String password, String sign, String biz, int auto, String mac, String did, int handle, TraceNode parentNode, long timeout, long spent, int lanControlV2, IProcessCallback<DeviceBleEvent, DeviceInfoRecord> callback) {
        bleApi.sendBleConfig(vid, devid, ssid, bssid, password, sign, biz,auto, mac, did, handle, parentNode, timeout, spent,lanControlV2,callback);
    }

    public void startBleConfig(BleConfigParam param, int auto, TraceNode parentNode, IProcessCallback<DeviceBleEvent, DeviceInfoRecord> callback) {
        bleApi.setSimpleParam(param,auto, parentNode, callback);
    }

    public void startNativeConfig(MeshConfigVo vo, TraceNode parentNode, INativeSender sender, int timeout, StringProcessCallback<Integer, MeshConfigResult> callback) {
        // Creates a new MeshDeviceConfigTask for each call. The result reaches the callback as a
        // MeshConfigResult.
        new MeshDeviceConfigTask().start(vo, parentNode, sender, timeout, callback);
    }

    public void startApModeConfig(String ssid, String bssid, int handle, String did, int need, String event, int configServerType, String mac, long ts, IProcessCallback<Integer, Void> callback) {
        bindApi.bindDirectLink(ssid, bssid, handle,did, need, event, configServerType, mac, ts, callback);
    }

    public void fetchRouterInfo(int sign, boolean biz, ICallback<ConfigRouterInfo> callback) {
        // sign is passed through as the timeout. When biz is true, only the default store is
        // asked. When it is false, both stores are queried in parallel.
        if (biz) {
            fetchRouterFromCache(sign, new ICallback<ConfigRouterInfo>() {
                @Override
                public void onSuccess(ConfigRouterInfo ap) {
                    uSDKLogger.d("getConfigRouterInfo success<%s>", ap.toString());

                    // The event named by eventName carries the device id and is posted only when
                    // the id is non-empty, before the caller's onSuccess.
                    if (!TextUtils.isEmpty(ap.getDeviceId())) {
                        EventMessage event = new EventMessage(eventName, ap.getDeviceId());
                        EventBus.getInstance().sendEvent(event);
                    }
                    CallbackCaller.onSuccess(callback, ap);
                }

                @Override
                public void onFailure(uSDKError error) {
                    // Errors from the default store are passed to the caller unchanged.
                    CallbackCaller.onFailure(callback, error);
                }
            });
        } else {
            fetchRouterInfoParallel(sign, callback);
        }
    }

    public final void fetchRouterFromServer(int timeout, ICallback<ConfigRouterInfo> callback) {
        routerStore.requestRouterInfo(timeout, callback);
    }

    public final void fetchRouterFromCache(int timeout, ICallback<ConfigRouterInfo> callback) {
        defaultRouterStore.requestRouterInfo(timeout, callback);
    }

    /**
     * Event name shared by the cached path and the parallel path. Listeners must match it exactly.
     */
    public final static String eventName = "c";

    /**
     * Synchronous lookup that skips a null store or a null result and moves on to the next store.
     */
    public ConfigRouterInfo getRouterInfo() {
        ConfigRouterInfo routerInfo = null;

        if (routerStore != null) {
            routerInfo = routerStore.getRouterInfo();
            if (routerInfo != null) {
                return routerInfo;
            }
        }

        if (defaultRouterStore != null) {
            routerInfo = defaultRouterStore.getRouterInfo();
            if (routerInfo != null) {
                return routerInfo;
            }
        }

        // Reaching this line means no store returned info, so the result is null.
        return routerInfo;
    }

    // Queries both router stores at once; the first success wins, failure is reported only after both fail
    public final void fetchRouterInfoParallel(int timeout, ICallback<ConfigRouterInfo> callback) {
        // All state is local to this call, so concurrent fetches do not share counters. The lock
        // serializes the two callbacks, and done latches once any result is delivered.
        final Object lock = new Object();
        final AtomicBoolean done = new AtomicBoolean(false);
        final AtomicInteger successCount = new AtomicInteger(0);
        final AtomicInteger failureCount = new AtomicInteger(0);
        final ICallback<ConfigRouterInfo> sharedCallback = new ICallback<ConfigRouterInfo>() {
            @Override
            public void onSuccess(ConfigRouterInfo ap) {
                synchronized (lock) {
                    // After a result is delivered, later callbacks are dropped. For example, if
                    // the cache succeeds first, a later server success or failure is ignored.
                    if (done.get()) {
                        return;
                    }

                    successCount.incrementAndGet();

                    // The first success wins even if one failure was already counted. Example: the
                    // server fails (failures 1), then the cache succeeds (successes 1), and
                    // success is reported.
                    if (successCount.get() == 1) {
                        done.set(true);
                        uSDKLogger.d("getConfigRouterInfo parallel success<%s>", ap.toString());

                        if (!TextUtils.isEmpty(ap.getDeviceId())) {
                            EventMessage event = new EventMessage(eventName, ap.getDeviceId());
                            EventBus.getInstance().sendEvent(event);
                        }
                        // The caller's callback runs while lock is held, on whichever thread
                        // delivered this result.
                        CallbackCaller.onSuccess(callback, ap);
                    }
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                synchronized (lock) {
                    if (done.get()) {
                        return;
                    }

                    failureCount.incrementAndGet();

                    // Failure is reported only when both stores have failed, and the error passed
                    // on is the second one.
                    if (failureCount.get() == 2) {
                        done.set(true);
                        uSDKLogger.d("getConfigRouterInfo parallel failure<%s>", error.toString());
                        CallbackCaller.onFailure(callback, error);
                    }
                }
            }
        };

        // Both stores get the same sharedCallback through separate uSDKAsyncTask.execute calls,
        // and results are reconciled only inside that callback.
        uSDKAsyncTask.execute(() -> fetchRouterFromCache(timeout, sharedCallback));
        uSDKAsyncTask.execute(() -> fetchRouterFromServer(timeout, sharedCallback));
    }

    public void clearRouterInfo() {
        // Clears only defaultRouterStore. routerStore keeps its data, so getRouterInfo may still
        // return a value afterwards.
        defaultRouterStore.setRouterInfo(null);
        uSDKLogger.d("clearConfigRouterInfo done!");
    }
}
