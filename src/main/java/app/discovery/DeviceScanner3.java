/*
 * Merges device discovery from the BLE, mesh, direct-link config and softAp searchers into one
 * published list, and reports add, update, delete and signal-level events to a single proxied
 * listener. Every searcher reports back through the DeviceListener2 callbacks. updateDevice keys
 * each report by getDeviceKey and merges it into pendingDevices. The report then either waits for
 * a per-key product-code actuator or goes to applyDeviceChange, where filterDevice chooses to
 * publish, delay or remove it. publishDevice keeps publishedDevices in step with the listener.
 * startScan and stopScan run off the main thread and wait up to five seconds for the searchers'
 * callbacks before flipping the scanning flag.
 */
package app.discovery;

import app.device.session.ConnectionType;
import app.device.session.DeviceDiscovery;
import app.device.session.DeviceErrorCodes;
import app.device.session.DeviceListener2;
import app.device.session.DeviceScanner2;
import app.device.session.QcAuthController;
import app.device.session.QueryDeviceInfoActuator;
import app.device.session.ResultCallback;
import app.device.session.UnbindDeviceSearcher;
import app.notify.DeviceSearchNotifier;
import actuator.Actuator;
import device.ChangeType;
import device.DeviceInfoHolder;
import albebex.ProductInfoActuator;
import softap.parse.DeviceIdUtils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.net.NetworkMonitor;
import com.galdarix.library.common.net.WifiState;
import com.galdarix.library.common.net.WifiStateObserver;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.sumhttp.api.StrategyHelper;
import com.galdarix.library.sumhttp.response.ProductInfo;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.DevConfig;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.BLERSSIStrategy;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.QCRSSIStrategy;
import com.galdarix.uhome.usdk.base.api.ScanState;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p> 控制声明和移除设备，需要加锁处理<p/>
 */

public class DeviceScanner3 implements WifiStateObserver, DeviceListener2 {
    /**
     * Base for the start-scan callbacks. Each anonymous subclass handles success and failure
     * itself. funDisable and permissionInvalid go to the caller's DeviceErrorCodes, and are
     * dropped when the quiet start variants pass null.
     */
    private abstract static class DelegatingCallback<V> implements ResultCallback<V> {
        /**
         * Error sink supplied by the startScan caller. It is null for the quiet restarts after a
         * Wi-Fi change.
         */
        private DeviceErrorCodes delegate;

        public DelegatingCallback(DeviceErrorCodes delegate) {
            this.delegate = delegate;
        }

        @Override
        public void funDisable(int code) {
            if (delegate != null) {
                delegate.funDisable(code);
            }
        }

        @Override
        public void permissionInvalid(int type) {
            if (delegate != null) {
                delegate.permissionInvalid(type);
            }
        }
    }

    /**
     * Outcomes of filterDevice, read by the switch in applyDeviceChange. PUBLISH sends the device
     * to the listener. SOFTAP_DELAY drops it from pendingDevices so the next report is filtered
     * again from scratch. REMOVE and NO_DISCOVER_ABILITY notify a bind result and delete the
     * device. RSSI_TOO_LOW deletes it without clearing QC auth.
     */
    private interface FilterResult {
        int PUBLISH = 0;
        int SOFTAP_DELAY = 1;
        int REMOVE = 2;
        int RSSI_TOO_LOW = 3;
        int NO_DISCOVER_ABILITY = 4;
    }

    /**
     * True from the end of a tryStartScan until the end of a tryStopScan. The same object is the
     * monitor that serializes start and stop. Wi-Fi state changes are acted on only while it is
     * true.
     */
    private final AtomicBoolean scanning = new AtomicBoolean(false);

    /**
     * Null until setDeviceListener is called. While it is null, publishDevice returns at once, so
     * nothing is published or cached as published.
     */
    private DeviceListener2 listener;

    /**
     * Every device reported during the current scan, keyed by getDeviceKey, whether or not it has
     * been published. Later reports are merged into the cached instance here, so most follow-up
     * processing works on that cached object rather than on the fresh report.
     */
    private final Map<String, UHomeDeviceInfo> pendingDevices = new ConcurrentHashMap<>();

    /**
     * Devices the listener has been told about, under the same key as pendingDevices. The public
     * getters read from here, and replaceSpkDevice and putDeviceToCache may move or drop entries
     * that share a MAC suffix or device id.
     */
    private final Map<String, UHomeDeviceInfo> publishedDevices = new ConcurrentHashMap<>();

    /**
     * Last non-empty product code seen per scan key. No method in this class removes entries, so
     * getProductCode still answers after the device is deleted or the scan stops.
     */
    private final Map<String, String> productCodes = new ConcurrentHashMap<>();

    /**
     * Last non-null power info per scan key, filled by cacheProductInfo. Like productCodes, it is
     * never cleared here.
     */
    private final Map<String, DevicePowerInfo> powerInfos = new ConcurrentHashMap<>();

    /**
     * At most one product-info lookup per scan key. An entry is removed through putActuator(key,
     * null) when the device is deleted, when it turns configured, or when the lists are cleared at
     * scan start.
     */
    private final ConcurrentHashMap<String, Actuator<ProductInfo>> actuators = new ConcurrentHashMap<>();

    /**
     * Registers this object as the listener of each searcher, so all their reports arrive in
     * onDeviceAdd, onDeviceUpdate and onDeviceDel. It also hands the mesh service to the BLE-side
     * scanner so mesh search starts with construction.
     */
    public DeviceScanner3() {
        BleSearcher.getInstance().setListener(this);
        DirectLinkConfigManager.getInstance().setDeviceListener(this);
        MeshSearchService.getInstance().setScannerListener(this);
        SoftApSearch.getSharedInstance().setListener(this);
        ble.scan.DeviceScanner2.getInstance().startMeshSearch(MeshSearchService.getInstance());
    }

    /**
     * Key used by every map in this class: the temp id when it is non-empty, otherwise the device
     * id. For example, temp id "T1" with device id "D1" gives "T1", and an empty temp id gives
     * "D1". getPublishedDevice, getProductCode and getDevicePowerInfo look up by this key.
     */
    public static String getDeviceKey(UHomeDeviceInfo deviceInfo) {
        String tempDeviceId = deviceInfo.getDeviceTmpId();
        return TextUtils.isEmpty(tempDeviceId) ? deviceInfo.getDeviceId() : tempDeviceId;
    }

    /**
     * Routes a merged device. Configured devices (status 3) and devices that already carry a
     * product code are published straight away. The rest first need a product code, which
     * resolveProductCode fetches before publishing.
     */
    private void dispatchDevice(UHomeDeviceInfo deviceInfo, ChangeType changeType) {
        ConfigurableDeviceInfo baseDevice = deviceInfo.getConfigurableInfo();
        // 3: 已配网
        if (baseDevice.getConfigStatus() == 3) {
            handleDeviceChange(deviceInfo, changeType);
        } else if (StringUtil.isNotBlank(baseDevice.getProductCode())) {
            handleDeviceChange(deviceInfo, changeType);
        } else {
            resolveProductCode(deviceInfo, changeType);
        }
    }

    /**
     * Linear scan for a published device whose MAC has the same last eight characters. The first
     * match in ConcurrentHashMap iteration order wins. That order is unspecified, so with several
     * matches any one of them can be returned.
     */
    private String findPublishedKeyByMac(UHomeDeviceInfo deviceInfo) {
        for (Map.Entry<String, UHomeDeviceInfo> entry : publishedDevices.entrySet()) {
            UHomeDeviceInfo device = entry.getValue();
            if (device != null && isSameDeviceSuffix(device.getMac(), deviceInfo.getMac())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Chooses a FilterResult and also changes the reported device along the way: it clears its
     * config-type fields, may copy QC state onto it, and may hide its dialogs. srcDevice is the
     * manager's record, found by temp id, device id or MAC. Its auth flag, config status and QC
     * flags drive most branches, while the RSSI and channel checks read the reported config.
     */
    private int filterDevice(UHomeDeviceInfo device, ChangeType changeType) {
        // get device id
        String tempId = device.getDeviceTmpId();
        String deviceId = device.getDeviceId();
        String mac = device.getMac();
        // get config
        ConfigurableDeviceInfo config = device.getConfigurableInfo();
        // get channel
        int channel = config.getSearchChannel();

        // Reset on every filter pass, so a stale config type is never published.
        config.setConfigType("");
        config.setConfigTypeAll(null);

        // In the triggered state (2) under the BLE RSSI strategy, a weak average signal removes
        // the device. When no threshold is set, getBleRssiThreshold returns Integer.MIN_VALUE and
        // this test can never remove anything.
        if (StrategyHelper.isUseBLERSSIStrategy() && config.getConfigStatus() == 2) {
            int bleRssiThreshold = getBleRssiThreshold();
            int rssi = config.getAvgRssi();
            if (rssi < bleRssiThreshold) {
                uSDKLogger.d("specialFilter remove normal %s rssi so poor avgRssi = %d, %d",
                        device, rssi, bleRssiThreshold);
                return FilterResult.REMOVE;
            }
        }

        // A device the manager does not know has no auth or discoverability data to check, so it
        // is published as reported.
        UHomeDeviceInfo srcDevice = UHomeDeviceManager.getInstance().getInfoById(tempId, deviceId, mac);
        if (srcDevice == null) {
            uSDKLogger.d("specialFilter with empty bean %s %s", device, channel);
            return FilterResult.PUBLISH;
        }

        if (ProductInfoActuator.isDiscoverable(srcDevice) == false) {
            uSDKLogger.d("specialFilter a discover ability false device %s", srcDevice);
            return FilterResult.NO_DISCOVER_ABILITY;
        }

        ConfigurableDeviceInfo srcConfig = srcDevice.getConfigurableInfo();
        QCDeviceInfo srcQcDeviceInfo = srcDevice.getQCDeviceInfo();
        // 0-不需要，1-需要
        int srcAuth = srcConfig.getIsNeedAuth();
        boolean confirmationFlag = srcQcDeviceInfo.isConfirmationFlag();
        boolean qcNewFlow = srcQcDeviceInfo.isQcNewFlow();
        // Devices whose config version lacks the without-Wi-Fi flow skip all QC handling. With a
        // product code, they are removed only when they need auth and are configurable (1).
        // Without one, they are removed only when triggered (2). Everything else is published.
        if (!DeviceIdUtils.supportsWithoutWifi(config.getConfigVer())) {
            if (StringUtil.isNotBlank(srcConfig.getProductCode())) {
                if (srcAuth == 1 && srcConfig.getConfigStatus() == 1) {
                    return FilterResult.REMOVE;
                }
            } else {
                if (srcConfig.getConfigStatus() == 2) {
                    return FilterResult.REMOVE;
                }
            }

            return FilterResult.PUBLISH;
        } else {
            // 只处理BLE(1)和softAp(2)通道
            if (channel != 2 && channel != 1) {
                return FilterResult.PUBLISH;
            }
        }

        // BLE channel. In the classic flow, where neither the confirmation flag nor the new QC
        // flow is set, the auth flag alone decides. Any other auth value falls through to the
        // controller logic. Once auth has completed, the manager's QC state is copied onto the
        // report and it is published without touching the controller.
        if (channel == 1) {
            if (!confirmationFlag && !qcNewFlow) {
                if (srcAuth == 0) {
                    return FilterResult.PUBLISH;
                }
                if (srcAuth == 1) {
                    uSDKLogger.d("specialFilter with QC device not cloud config %s %s", srcDevice, srcQcDeviceInfo);
                    return FilterResult.REMOVE;
                }
            }
            if (srcQcDeviceInfo.isAuthCompleted()) {
                copyQcState(device, srcQcDeviceInfo);
                if (srcAuth == 1) {
                    hideDialogsIfNeeded(srcQcDeviceInfo, config);
                }
                return FilterResult.PUBLISH;
            }
        }

        // When the manager's record has no controller yet, one is built here and two callbacks are
        // wired to it. The message callback republishes the report seen on this pass: it is
        // updated if it is still pending, and otherwise put back into pending and published. The
        // auth listener publishes a clone of the manager's record. isNewController marks that the
        // controller was created on this call.
        QCDeviceController qcDeviceController = srcQcDeviceInfo.getQCDeviceController();
        boolean isNewController;
        if (qcDeviceController == null) {
            qcDeviceController = QcAuthController.newBuilder(srcDevice)
                    .setMsgCallback(message -> {
                        // This lambda captures device and changeType from the filter pass that
                        // built the controller, so later messages republish that same object.
                        String scanId = getDeviceKey(device);
                        if (!TextUtils.isEmpty(scanId) && pendingDevices.get(scanId) != null) {
                            updateDevice(device, changeType);
                        } else {
                            pendingDevices.put(scanId, device);
                            publishDeviceOnce(device, changeType);
                        }
                    })
                    .setAuthListener(authedInfo -> updateDeviceAndPublish(srcDevice, changeType))
                    .build();
            isNewController = true;
        } else {
            isNewController = false;
        }

        if (channel == 2) {
            // softAp channel. A report is held back only while a controller built on this pass has
            // not finished its softAp delay. An older controller lets it through.
            if (isNewController && !qcDeviceController.isSoftApDelayCompleted()) {
                uSDKLogger.d("specialFilter with QC device is SoftAp only, so delay publish %s %s", srcDevice, srcQcDeviceInfo);
                return FilterResult.SOFTAP_DELAY;
            }
        } else if (channel == 1) {
            // BLE channel. The controller is told BLE saw the device. Auth starts when the record
            // is configurable (1) or the unbind searcher has an event pending for this id. It is
            // cleared when the record is 0, and other values leave it alone.
            qcDeviceController.whenBleIn();

            int configurable = srcConfig.getConfigurable();
            if (configurable == 1 || UnbindDeviceSearcher.getInstance().hasPendingEvent(srcDevice.getDeviceId())) {
                qcDeviceController.auth();
            } else if (configurable == 0) {
                qcDeviceController.cleanAuth();
            }

            // Devices that need auth also face the QC RSSI threshold, read from the manager
            // record's average RSSI. They have dialogs hidden under strategy, and then the QC
            // state is copied onto the report.
            if (srcAuth == 1) {
                if (StrategyHelper.isUseQCRSSIStrategy()) {
                    int qcRssiThreshold = getQcRssiThreshold();
                    int rssi = srcConfig.getAvgRssi();
                    if (rssi < qcRssiThreshold) {
                        uSDKLogger.d("specialFilter remove qc %s rssi so poor avgRssi = %d, %d",
                                device, rssi, qcRssiThreshold);
                        return FilterResult.RSSI_TOO_LOW;
                    }
                }
                hideDialogsIfNeeded(srcQcDeviceInfo, config);
            }
            copyQcState(device, srcQcDeviceInfo);
        }

        return FilterResult.PUBLISH;
    }

    /**
     * Only non-empty product codes and non-null power info overwrite the cache. A later report
     * that lacks them keeps the earlier values available to the getters.
     */
    private void cacheProductInfo(UHomeDeviceInfo device) {
        ConfigurableDeviceInfo configurableDeviceInfo = device.getConfigurableInfo();
        String scanId = getDeviceKey(device);
        if (!TextUtils.isEmpty(configurableDeviceInfo.getProductCode())) {
            productCodes.put(scanId, configurableDeviceInfo.getProductCode());
        }

        if (configurableDeviceInfo.getDevicePowerInfo() != null) {
            powerInfos.put(scanId, configurableDeviceInfo.getDevicePowerInfo());
        }
    }

    /**
     * 替换使用SPK apptype的设备，防止重复声明设备<p/>
     *
     * @param newDeviceInfo 新设备信息
     * @return true 表示不需要继续往下处理
     */
    private boolean replaceSpkDevice(UHomeDeviceInfo newDeviceInfo) {

        // A null report, config or app-type name means no replacement. The caller then adds the
        // device normally.
        if (newDeviceInfo == null) {
            uSDKLogger.d("replaceDevice spk newDeviceInfo is null");
            return false;
        }

        // 获取可配置的设备
        ConfigurableDeviceInfo newDeviceConfig = newDeviceInfo.getConfigurableInfo();
        if (newDeviceConfig == null || newDeviceConfig.getAppTypeName() == null) {
            uSDKLogger.d("replaceDevice spk configurable device or name is null %s", newDeviceInfo);
            return false;
        }

        // 不是SPK apptype
        if (!newDeviceConfig.getAppTypeName().contains("SPK")) {
            return false;
        }

        // Pairs a device with an already published one by the last eight characters of its MAC. A
        // match with a different channel is the same physical device seen twice.
        String key = findPublishedKeyByMac(newDeviceInfo);

        // 没有找到MAC后8位相同的已发布设备
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        uSDKLogger.d("replaceDevice spk get try replace device %s", newDeviceInfo);
        UHomeDeviceInfo oldDeviceInfo = publishedDevices.get(key);
        if (oldDeviceInfo == null) {
            return false;
        }

        // 新老设备其中一个使用BLE通道，一个用softAp通道，先发现BLE，后发现softAp，直接返回
        int oldSearchChannel = oldDeviceInfo.getConfigurableInfo().getSearchChannel();
        int newSearchChannel = newDeviceInfo.getConfigurableInfo().getSearchChannel();
        uSDKLogger.d("replaceDevice spk get try replace , old %d-%s, new %d-%s", oldSearchChannel, oldDeviceInfo, newSearchChannel, newDeviceInfo);
        // Returning true makes publishDevice skip the add entirely. The BLE entry stays published,
        // and the softAp report is neither cached as published nor announced.
        if (oldSearchChannel == 1
                && newSearchChannel == 2) {
            uSDKLogger.d("replaceDevice spk device and softAp after ble so return %s", newDeviceInfo);
            return true;
        }

        // 先发现softAp，后发现BLE，先删除softAp再添加
        if (oldSearchChannel == 2
                && newSearchChannel == 1) {
            uSDKLogger.d("replaceDevice spk device and ble after softAp so del softAp first %s", newDeviceInfo);
            // Removing the softAp entry first and then returning false lets the caller add the BLE
            // report as a new device. The listener sees a delete followed by an add.
            oldDeviceInfo = publishedDevices.remove(key);
            if (oldDeviceInfo != null) {
                listener.onDeviceDel(oldDeviceInfo, 0);
            }
            return false;
        }
        // Matches on the same channel, or on any other channel pair, are not replacements, and the
        // caller adds the device as usual.
        return false;
    }

    /**
     * Stops softAp search without collecting a result: both the error list and the latch are null.
     */
    private void stopSoftApScanAsync() {
        stopSoftApScanWithCallback(null, null);
    }

    /**
     * Returns a snapshot copy, so callers can iterate while searcher callbacks keep changing the
     * map.
     */
    public List<UHomeDeviceInfo> getPublishedDevices() {
        return new ArrayList<>(publishedDevices.values());
    }

    // ----------------------- 公共处理 ---------------------------

    private int getQcRssiThreshold() {
        // A missing strategy or a threshold of 0 both mean no limit, and are mapped to
        // Integer.MIN_VALUE so that `rssi < threshold` never holds. For example, a threshold of
        // -80 with an average of -85 counts as too low, while a threshold of 0 lets even -100
        // through.
        int threshold = 0;
        QCRSSIStrategy strategy = StrategyHelper.getQCRSSIStrategy();
        if (strategy != null) {
            threshold = strategy.getQcDiscoverDevAfter30MinsRSSIThreshold();
        }
        return (threshold == 0) ? Integer.MIN_VALUE : threshold;
    }

    /**
     * Same mapping as the QC threshold, with 0 or a missing strategy becoming Integer.MIN_VALUE.
     * It is read only in the triggered-state check of filterDevice.
     */
    private int getBleRssiThreshold() {
        int threshold = 0;
        BLERSSIStrategy strategy = StrategyHelper.getBLERSSIStrategy();
        if (strategy != null) {
            threshold = strategy.getBleDiscoverDevAfter30MinsRSSIThreshold();
        }
        return (threshold == 0) ? Integer.MIN_VALUE : threshold;
    }

    /**
     * Reflects only the softAp searcher's state, not the BLE, mesh or config scans.
     */
    public ScanState getScanState() {
        return SoftApSearch.getSharedInstance().getScanState();
    }

    public boolean isScanning() {
        return scanning.get();
    }

    @Override
    public void onDeviceAdd(UHomeDeviceInfo deviceInfo) {
        uSDKLogger.d("SEARCH", "SCA", "onDeviceAdd device = %s %s %s", deviceInfo,
                deviceInfo.getQCDeviceInfo(), deviceInfo.getConfigurableInfo());
        updateDevice(deviceInfo, ChangeType.ADD);
    }

    @Override
    public void onDeviceUpdate(UHomeDeviceInfo deviceInfo) {
        uSDKLogger.d("SEARCH", "SCA", "onDeviceUpdate device = %s %s %s", deviceInfo,
                deviceInfo.getQCDeviceInfo(), deviceInfo.getConfigurableInfo());
        updateDevice(deviceInfo, ChangeType.UPDATE);
    }

    @Override
    public void onWifiStateChange(WifiState state) {
        uSDKLogger.d("Search: wifi state change %s", state);
        if (scanning.get()) {
            if (state == WifiState.STATE_DISABLED) {
                pauseScanAfterWifi();
            } else if (state == WifiState.STATE_ENABLED) {
                uSDKAsyncTask.execute(DeviceScanner3.this::resumeScanAfterWifi, 200, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Called from onPostExecute of startScan, after the background start attempt has finished,
     * whatever its result.
     */
    private void registerNetworkObserver() {
        Context context = SDKRuntime.getInstance().getContext();
        NetworkMonitor.getSingleInstance().addNetworkObserve(context, this);
    }

    private void resumeScanAfterWifi() {
        startConfigScanQuietly();
        startSoftApSearchQuietly();
    }

    private void pauseScanAfterWifi() {
        stopConfigScanQuietly();
        stopSoftApScan();
    }

    private void stopSoftApScan() {
        SoftApSearch.getSharedInstance().stopSearch(null);
    }

    /**
     * Blocks for up to five seconds, so it refuses to run on the main thread. It also does nothing
     * when the SDK is not running or scanning is already off; in that last case it returns OK. The
     * stop requests go out in parallel, each counting down the shared latch from its callback.
     */
    private ErrorConst tryStopScan() {
        uSDKLogger.d("SEARCH", "SCA", "stop scan ScanDevice");
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA", "checkConditions error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        if (!DeviceScanner2.getInstance().isRunning()) { // 如果SDK没有run，停止搜索不做处理
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        // 如果已经停止搜索，不做处理
        if (!scanning.get()) {
            uSDKLogger.d("SEARCH", "SCA", "tryStopScan but already stoped!");
            return ErrorConst.RET_USDK_OK;
        }
        // Holding the scanning monitor keeps a start and a stop from interleaving. A start that
        // checks the flag meanwhile still sees it as true and returns ERR_USDK_DEVICE_SCANNING.
        synchronized (scanning) {
            List<uSDKError> errors = new CopyOnWriteArrayList<>();
            CountDownLatch latch = new CountDownLatch(4);
            if (DevConfig.MODULE_MESH_OPEN) {
                stopMeshScan(errors, latch);
            }
            stopBleScan(errors, latch);
            stopConfigScan(errors, latch);
            stopSoftApScanWithCallback(errors, latch);
            unbindDeviceDelete(errors, latch);
            try {
                boolean reachCountZero = latch.await(5, TimeUnit.SECONDS);
                uSDKLogger.d("tryStopScan await count reached zero ? %s", reachCountZero);
            } catch (InterruptedException e) {
                uSDKLogger.e("tryStopScan get excp %s ", e);
                Thread.currentThread().interrupt();
            }
            // 等待超时时结果可能不全
            uSDKError result = errors.isEmpty() ? null : errors.get(0);
            if (containsOkResult(errors)) {
                // 有一个成功了就表示成功
                result = ErrorConst.RET_USDK_OK.toError();
            } else if (result == null) {
                result = ErrorConst.RET_USDK_OK.toError();
            }

            // Keys are copied first because each DELETE removes its entry from pendingDevices. A
            // DELETE goes through removeDeviceWithFlag, which drops the actuator, clears QC auth
            // and publishes the removal, so the listener sees a delete for every pending device
            // that had been published. A null left by a concurrent removal is logged and skipped
            // by updateDevice.
            List<String> keys = new ArrayList<>(pendingDevices.keySet());
            for (String key : keys) {
                updateDevice(pendingDevices.get(key), ChangeType.DELETE);
            }

            // The flag is cleared only after all pending devices are gone. The EventBus
            // unregistration that follows stops the subscribe handlers from republishing anything
            // afterwards.
            scanning.compareAndSet(true, false);
            EventBus.getInstance().unregister(this);
            return ErrorConst.getErrorConstById(result.getCode());
        }
    }

    private void unregisterNetworkObserver() {
        Context context = SDKRuntime.getInstance().getContext();
        NetworkMonitor.getSingleInstance().rmNetworkObserve(context, this);
    }

    public void pauseSoftApDiscovery() {
        SoftApSearch.getSharedInstance().pauseScan();
    }

    public void resumeSoftApDiscovery() {
        SoftApSearch.getSharedInstance().resumeScan();
    }

    /**
     * While the softAp searcher still holds the temp id, the device is reset to softAp (channel 2)
     * instead of being deleted, and it may be republished. Returning true tells the caller to skip
     * the delete.
     */
    private boolean tryHoldDevice(UHomeDeviceInfo device) {
        String deviceTmpId = device.getDeviceTmpId();
        // softAp搜索仍持有该设备时，切回softAp通道
        if (SoftApSearch.getSharedInstance().containsDevice(deviceTmpId)) {
            switchChannelIfBluetoothReady(device, 2);
            return true;
        }
        return false;
    }

    /**
     * Reverts a device to softAp defaults: softAp config type, the given channel, zeroed RSSI and
     * signal levels, no batch bind, data format "0", and QC control state NONE. It then stores the
     * device in pendingDevices under its key. It returns false only for a null device, and the
     * callers publish only on true.
     */
    private boolean resetConfigurableDevice(UHomeDeviceInfo deviceInfo, int searchChannel) {
        if (deviceInfo == null) {
            uSDKLogger.w("SEARCH", "SCA", "reset configurable device when deviceInfo null!");
            return false;
        }
        ConfigurableDeviceInfo config = deviceInfo.getConfigurableInfo();

        //设置设备配置的各项属性
        config.setConfigTypeCode(ConnectionType.SoftAp.code);
        config.setSearchChannel(searchChannel);
        config.setAvgRssi(0);
        config.setBleSignalLevel(0);
        config.setRssi(0);
        config.setBatchBindSupport(false);
        config.setDataFormat("0");
        QCDeviceInfo qcDeviceInfo = deviceInfo.getQCDeviceInfo();
        uSDKLogger.d("resetConfigurableDeviceInfo <%s>", uSDKLogger.getLastStack(5));
        // The trace is sent before setControlState, because it records the current control state
        // as the "from" value, which is overwritten just below.
        DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(),
                deviceInfo.getValidDevIdOrMac(),
                "scan_dev",
                DeviceControlState.NONE.name(),
                qcDeviceInfo.getControlState().name(),
                3);

        //设置QC设备属性
        qcDeviceInfo.setControlState(DeviceControlState.NONE);
        qcDeviceInfo.setQcBleSignalLevel(0);

        String scanId = getDeviceKey(deviceInfo);
        pendingDevices.put(scanId, deviceInfo);
        return true;
    }

    @Override
    public void onDeviceDel(UHomeDeviceInfo deviceInfo, int reason) {
        if (deviceInfo == null) {
            return;
        }
        uSDKLogger.d("SEARCH", "SCA", "notifyDeviceRemove device = %s, channel %d reason = %d",
                deviceInfo, deviceInfo.getConfigurableInfo().getSearchChannel(), reason);
        //如果另一路还持有该设备, 不需要通知外层
        if (isHeldByOtherChannel(deviceInfo)) {
            uSDKLogger.d("SEARCH", "SCA", "notifyDeviceRemove other channel hold so no need notify client! %s", deviceInfo);
            return;
        }
        updateDevice(deviceInfo, ChangeType.DELETE);
    }

    /**
     * When BLE loses the device but softAp still holds its temp id, the device is switched to
     * softAp and republished as an update. When softAp loses it but BLE still has it, nothing
     * changes. Both cases return true, so the delete is suppressed. Any other channel returns
     * false.
     */
    private boolean isHeldByOtherChannel(UHomeDeviceInfo device) {
        String tempId = device.getDeviceTmpId();
        int channel = device.getConfigurableInfo().getSearchChannel();
        if (channel == 1) {
            if (SoftApSearch.getSharedInstance().containsDevice(tempId)) {
                switchChannel(device, 2);
                return true;
            }
        } else if (channel == 2) {
            if (BleSearcher.getInstance().containsDevice(tempId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts one product-info lookup per scan key. An existing lookup is reused: if it is still
     * running, nothing is published yet. If it finished and the report is configurable (1), the
     * device is published without a product code. Otherwise a finished result supplies the product
     * code, and the main and minor types when these are missing, before publishing. When no
     * product info exists, the device is only logged.
     */
    private void resolveProductCode(UHomeDeviceInfo device, ChangeType changeType) {
        String scanId = getDeviceKey(device);
        ConfigurableDeviceInfo configurableDeviceInfo = device.getConfigurableInfo();
        Actuator<ProductInfo> actuator = getActuator(scanId);
        if (actuator == null) {
            // Creating, registering and starting the actuator happen under the instance lock, the
            // same monitor used by the synchronized methods of this class.
            synchronized (this) {
                actuator = new ProductInfoActuator(device, changeType);
                putActuator(scanId, actuator);
                actuator.start();
            }
        } else { // 已存在,且为processing状态,则进行中
            if (actuator.isRunning()) {
                uSDKLogger.w("SEARCH", "SCA", "actuator is processing! %s", device);
            } else if (actuator.isFinished() && configurableDeviceInfo.getConfigStatus() == 1) {
                uSDKLogger.w("SEARCH", "SCA", "actuator is failure! %s", device);
                handleDeviceChange(device, changeType);
            } else {
                ProductInfo productInfo = actuator.getProductInfo();

                if (productInfo == null) {
                    uSDKLogger.w("SEARCH", "SCA", "actuator get product info not exist! %s", device);
                } else {
                    configurableDeviceInfo.setProductCode(productInfo.getProductCode());
                    // The type fields are filled from the product's type id only when the report
                    // has no main type, so types sent by the device itself are kept.
                    if (configurableDeviceInfo.getTypeMain() == null && StringUtil.isNotBlank(productInfo.getTypeId())) {
                        SDKUtils.DeviceTypeInfo info = SDKUtils.parseDeviceTypeAndSpecialId(productInfo.getTypeId());
                        if (info != null) {
                            configurableDeviceInfo.setTypeMain(info.getMainType());
                            configurableDeviceInfo.setTypeMinor(info.getMiddleType());
                        }
                    }
                    handleDeviceChange(device, changeType);
                }
            }
        }

    }

    /**
     * Unlike switchChannelIfBluetoothReady, this always publishes an UPDATE after a successful
     * reset, with no Bluetooth or auth condition.
     */
    private void switchChannel(UHomeDeviceInfo deviceInfo, int channelId) {
        boolean bResetConfig = resetConfigurableDevice(deviceInfo, channelId);
        if (bResetConfig) {
            publishDeviceOnce(deviceInfo, ChangeType.UPDATE);
        }
    }

    private void publishDeviceOnce(UHomeDeviceInfo deviceInfo, ChangeType changeType) {
        publishDevice(deviceInfo, changeType, false);
    }

    private void stopConfigScanQuietly() {
        stopConfigScan(null, null);
    }

    private void startConfigScanQuietly() {
        startConfigScan(null, null, null);
    }

    /**
     * Entry point for ordinary changes. Deletes made through here always clear the QC controller's
     * auth, unlike the RSSI_TOO_LOW path.
     */
    private void handleDeviceChange(UHomeDeviceInfo deviceInfo, ChangeType changeType) {
        applyDeviceChange(deviceInfo, changeType, true);
    }

    /**
     * Part of stopping a scan. It clears the devices the unbind searcher found, and its result
     * joins the same error list and latch as the searcher stops.
     */
    private void unbindDeviceDelete(final List<uSDKError> errors, final CountDownLatch latch) {
        UnbindDeviceSearcher.getInstance().clearUnbindFoundDevices(new ICallback<Void>() {
            @Override
            public void onSuccess(Void o) {
                recordResult(latch, errors, uSDKError.RET_USDK_OK);
                uSDKLogger.d("SEARCH", "SCA", "doUnbindDeviceDelete success");
            }

            @Override
            public void onFailure(uSDKError error) {
                recordResult(latch, errors, error);
                uSDKLogger.d("SEARCH", "SCA", "doUnbindDeviceDelete ret = %s", error);
            }
        });
    }

    /**
     * Synchronized, so the listener receives events one at a time. When a published device shows
     * up under a manager device id different from its devId, the old entry is first deleted
     * through a recursive call, and for a signal change it is re-added. For example, an entry
     * published under "T1" with devId "A", while the manager now holds "B", gets a delete on an
     * UPDATE. isExist is then false again, so the listener receives onDeviceAdd.
     */
    private synchronized void publishDevice(UHomeDeviceInfo deviceInfo, ChangeType changeType, boolean isRecursiveCall) {
        String key = getDeviceKey(deviceInfo);
        if (listener == null) {
            return;
        }

        uSDKLogger.d("publishDevice with %s, type %s, isRecursiveCall %s", deviceInfo, changeType, isRecursiveCall);
        boolean isExist = publishedDevices.containsKey(key);

        if (isExist && !isRecursiveCall) {
            ChangeType deleteChangeType = ChangeType.DELETE;
            if (changeType != deleteChangeType && isDeviceIdNew(deviceInfo)) { // 发布delete不需要检查
                uSDKLogger.d("isDeviceIdNew so publish delete first %s", deviceInfo);
                publishDevice(deviceInfo, deleteChangeType, true);
                if (changeType == ChangeType.BLE_SIGNAL_CHANGE || changeType == ChangeType.QC_SIGNAL_CHANGE) {
                    uSDKLogger.d("isDeviceIdNew and is signal change so publish add after delete %s", deviceInfo);
                    publishDevice(deviceInfo, ChangeType.ADD, true);
                }
                isExist = publishedDevices.containsKey(key);
            }
        }

        // ADD and UPDATE are handled alike. Whether the listener gets onDeviceAdd or
        // onDeviceUpdate depends only on whether the key is already published.
        switch (changeType) {
            case ADD:
            case UPDATE:
                // Copies the manager's device id onto devId before caching, so the published
                // object carries the current id.
                fillDeviceId(deviceInfo);
                if (!isExist) {
                    if (!replaceSpkDevice(deviceInfo)) {
                        putDeviceToCache(deviceInfo, false);
                        listener.onDeviceAdd(deviceInfo);
                    }
                } else {
                    putDeviceToCache(deviceInfo, true);
                    listener.onDeviceUpdate(deviceInfo);
                }
                break;
            case DELETE:
                // On a recursive delete, the listener receives a clone, so it is not holding the
                // same object that is re-added straight afterwards. When nothing is published
                // under this key, the same device id under another key is looked up and removed
                // instead.
                UHomeDeviceInfo tempDevice = publishedDevices.remove(key);

                if (tempDevice != null) {

                    if (isRecursiveCall) {
                        tempDevice = tempDevice.clone();
                        uSDKLogger.d("isRecursiveCall publish delete remove clone device %s", tempDevice);
                    }

                    listener.onDeviceDel(tempDevice, 0);
                } else {
                    // 按设备ID查找以其他key发布的同一设备
                    tempDevice = findSameIdDevice(deviceInfo);
                    if (tempDevice != null) {
                        uSDKLogger.d("isWithSameIdButDifferent publish delete %s", tempDevice);
                        publishedDevices.remove(getDeviceKey(tempDevice));
                        listener.onDeviceDel(tempDevice, 0);
                    }
                }
                break;
            case BLE_SIGNAL_CHANGE: {
                // Signal changes are forwarded only for devices published under this key, or under
                // a key equal to their device id. Unknown devices are dropped silently.
                if (!isExist
                        && (TextUtils.isEmpty(deviceInfo.getDeviceId())
                        || !publishedDevices.containsKey(deviceInfo.getDeviceId()))) {
                    return;
                }

                fillDeviceId(deviceInfo);
                listener.onBLESignalLevelChanged(deviceInfo, deviceInfo.getConfigurableInfo().getBleSignalLevel());
                break;
            }
            case QC_SIGNAL_CHANGE: {
                if (!isExist
                        && (TextUtils.isEmpty(deviceInfo.getDeviceId())
                        || !publishedDevices.containsKey(deviceInfo.getDeviceId()))) {
                    return;
                }

                fillDeviceId(deviceInfo);
                listener.onQCBLESignalLevelChanged(deviceInfo, deviceInfo.getQCDeviceInfo().getQcBleSignalLevel());
                break;
            }
            default:
                break;
        }
    }

    private void removeActuator(String key) {
        putActuator(key, null);
    }

    /**
     * Finds a different published object with the same device id, compared ignoring case. An empty
     * id on the query returns null, and entries with empty ids are skipped.
     */
    private UHomeDeviceInfo findSameIdDevice(UHomeDeviceInfo deviceInfo) {
        UHomeDeviceInfo tempDevice = null;
        if (TextUtils.isEmpty(deviceInfo.getDeviceId())) {
            return null;
        }

        for (Map.Entry<String, UHomeDeviceInfo> entry : publishedDevices.entrySet()) {
            UHomeDeviceInfo device = entry.getValue();
            if (device != null && !TextUtils.isEmpty(device.getDeviceId())
                    && device != deviceInfo
                    && StringUtil.equalsIgnoreCase(deviceInfo.getDeviceId(), device.getDeviceId())) {
                tempDevice = device;
                break;
            }
        }
        return tempDevice;
    }

    /**
     * Always resets the device to the given channel, which also caches it in pendingDevices. It
     * publishes the update only when the Bluetooth state value is 1 or the device needs auth.
     */
    private void switchChannelIfBluetoothReady(UHomeDeviceInfo deviceInfo, int channelId) {
        boolean bResetConfig = resetConfigurableDevice(deviceInfo, channelId);
        int bluetoothStatus = BluetoothUtils.getBluetoothState();
        ConfigurableDeviceInfo configurableObject = deviceInfo.getConfigurableInfo();
        int isNeedAuth = configurableObject.getIsNeedAuth();
        if (bResetConfig && (bluetoothStatus == 1 || isNeedAuth == 1)) {
            publishDeviceOnce(deviceInfo, ChangeType.UPDATE);
        }
    }

    private void removeDeviceByScanId(UHomeDeviceInfo device, ChangeType changeType, String scanId) {
        removeDeviceWithFlag(device, changeType, scanId, true);
    }

    /**
     * The controller is told BLE saw the device even on this removal path. The device is taken out
     * of pendingDevices before its actuator is dropped. When nothing was pending, nothing is
     * published. Otherwise the cached instance, not the passed report, is what gets published as
     * removed, and cleanAuthIfNeed decides whether QC auth is cleared.
     */
    private void removeDeviceWithFlag(UHomeDeviceInfo device, ChangeType changeType, String scanId, boolean cleanAuthIfNeed) {
        QCDeviceController controller = device.getQCDeviceInfo().getQCDeviceController();
        if (controller != null) {
            controller.whenBleIn();
        }

        // 先从pendingDevices移除，再删除actuator
        UHomeDeviceInfo deviceInfo = pendingDevices.remove(scanId);
        if (deviceInfo == null) {
            uSDKLogger.d("SEARCH", "SCA", "scanId = %s, not found %s", scanId, device.getConfigurableInfo().getDevId());
            return;
        }

        removeActuator(scanId);
        applyDeviceChange(deviceInfo, changeType, cleanAuthIfNeed);
    }

    /**
     * Main entry for searcher reports, and synchronized with publishDevice and applyDeviceChange.
     * Any change type other than ADD or UPDATE is treated as a removal. ADD and UPDATE either
     * cache a first sighting or merge into the cached device, and the transition between the
     * cached and new config status decides what gets republished.
     */
    private synchronized void updateDevice(UHomeDeviceInfo deviceInfo, ChangeType changeType) {
        if (deviceInfo == null) {
            uSDKLogger.w("SEARCH", "SCA", "mystery disappearance maybe concurrent delete!");
            return;
        }
        String scanId = getDeviceKey(deviceInfo);
        ConfigurableDeviceInfo config = deviceInfo.getConfigurableInfo();
        if (changeType != ChangeType.ADD && changeType != ChangeType.UPDATE) {
            removeDeviceByScanId(deviceInfo, changeType, scanId);
        } else {
            UHomeDeviceInfo cachedDeviceInfo = pendingDevices.get(scanId);
            // First sighting: the report is cached, then routed as in dispatchDevice. The one
            // difference is that a product-code lookup is always started as an ADD.
            if (cachedDeviceInfo == null) {
                pendingDevices.put(scanId, deviceInfo);
                if (config.getConfigStatus() == 3) {
                    handleDeviceChange(deviceInfo, changeType);
                } else if (StringUtil.isNotBlank(config.getProductCode())) {
                    handleDeviceChange(deviceInfo, changeType);
                } else {
                    resolveProductCode(deviceInfo, ChangeType.ADD);
                }
            } else {
                // 配网状态: 1-可配网, 2-已触发, 3-已配网
                ConfigurableDeviceInfo cachedConfig = cachedDeviceInfo.getConfigurableInfo();
                // Configurable to configured: the lookup is dropped because it is no longer
                // needed, and the merged device is published as an update.
                if ((cachedConfig.getConfigStatus() == 1)
                        && (config.getConfigStatus() == 3)) {
                    // 之前是可配网,现在是已配网
                    uSDKLogger.d("SEARCH", "SCA", "%s config status change from configurable to configured, remove roll actuator", config.getDevId());
                    removeActuator(scanId);
                    diffDeviceInfo(cachedDeviceInfo, deviceInfo);
                    handleDeviceChange(cachedDeviceInfo, ChangeType.UPDATE);
                } else if (cachedConfig.getConfigStatus() == 1
                        && config.getConfigStatus() == 2) {
                    // Configurable to triggered without a product code: the device is deleted
                    // before the merge. Because the delete also removed it from publishedDevices,
                    // the re-dispatch that follows reaches the listener as an add.
                    if (StringUtil.isBlank(cachedConfig.getProductCode())) {
                        // 没有productCode, 遇到TRIGGER时先发送remove再更新
                        uSDKLogger.d("SEARCH", "SCA", "%s config status change from configurable to trigger, send remove msg to app", config.getDevId());
                        handleDeviceChange(cachedDeviceInfo, ChangeType.DELETE);
                        diffDeviceInfo(cachedDeviceInfo, deviceInfo);
                        dispatchDevice(cachedDeviceInfo, ChangeType.UPDATE);
                    } else {
                        // 有productCode, 按普通升级处理
                        diffDeviceInfo(cachedDeviceInfo, deviceInfo);
                        handleDeviceChange(cachedDeviceInfo, ChangeType.UPDATE);
                    }
                } else if (cachedConfig.getConfigStatus() == 2
                        && config.getConfigStatus() == 1) {
                    // 之前是已触发,现在是可配网
                    uSDKLogger.d("SEARCH", "SCA", "%s config status change from trigger to configurable!", config.getDevId());
                    // Triggered back to configurable without a product code: a lookup starts if
                    // none exists, and an already finished one republishes as an add. While one is
                    // still running, nothing is sent.
                    if (StringUtil.isBlank(cachedConfig.getProductCode())) {
                        // 之前并没有productCode, 重新请求
                        diffDeviceInfo(cachedDeviceInfo, deviceInfo);
                        Actuator<ProductInfo> actuator = getActuator(scanId);
                        if (actuator == null) {
                            resolveProductCode(cachedDeviceInfo, changeType);
                        } else {
                            if (actuator.isFinished()) {
                                handleDeviceChange(cachedDeviceInfo, ChangeType.ADD);
                            }
                        }
                    } else {
                        // 有productCode, 按普通升级处理
                        diffDeviceInfo(cachedDeviceInfo, deviceInfo);
                        handleDeviceChange(cachedDeviceInfo, ChangeType.UPDATE);
                    }
                } else if (cachedConfig.getConfigStatus() == 3
                        && config.getConfigStatus() == 1) {
                    // 之前是已配网,现在是可配网;
                    uSDKLogger.d("SEARCH", "SCA", "%s config status change from configured to configurable!", config.getDevId());
                    // Configured back to configurable: without a product code, a new lookup is
                    // started (or reused) for the merged device. With one, the device is simply
                    // republished as an update.
                    if (StringUtil.isBlank(cachedConfig.getProductCode())) {
                        diffDeviceInfo(cachedDeviceInfo, deviceInfo);
                        resolveProductCode(cachedDeviceInfo, changeType);
                    } else {
                        // 有productCode, 按普通升级处理
                        diffDeviceInfo(cachedDeviceInfo, deviceInfo);
                        handleDeviceChange(cachedDeviceInfo, ChangeType.UPDATE);
                    }
                } else {
                    // Any other transition, including an unchanged status, dispatches each
                    // signal-change type found by the merge. A plain UPDATE is sent only when the
                    // merge found none. For example, a BLE level moving from 2 to 3 yields only
                    // BLE_SIGNAL_CHANGE, so no separate update event follows.
                    List<ChangeType> ret = diffDeviceInfo(cachedDeviceInfo, deviceInfo);
                    if (ret.isEmpty()) { // 如果diff操作后没有返回其它变更类型，则设置一个默认的UPDATE
                        dispatchDevice(cachedDeviceInfo, ChangeType.UPDATE);
                    } else {
                        for (ChangeType type : ret) {
                            dispatchDevice(cachedDeviceInfo, type);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each start helper passes the caller's error sink into a DelegatingCallback, so permission
     * and function-disabled reports reach it directly. Success and failure are recorded for the
     * latch wait.
     */
    private void startSoftApSearch(DeviceErrorCodes existedResult, final List<uSDKError> errors, final CountDownLatch latch) {
        SoftApSearch.getSharedInstance().startSearch(new DelegatingCallback<Void>(existedResult) {

            @Override
            public void onSuccess(Void ret) {
                recordResult(latch, errors, uSDKError.RET_USDK_OK);
                uSDKLogger.d("SEARCH", "SCA", "startSoftApSearch success");
            }

            @Override
            public void onFailure(uSDKError error) {
                recordResult(latch, errors, error);
                uSDKLogger.d("SEARCH", "SCA", "startSoftApSearch ret = %s", error);
            }
        });
    }

    private void stopSoftApScanWithCallback(final List<uSDKError> errors, final CountDownLatch latch) {
        SoftApSearch.getSharedInstance().stopSearch(new ICallback<Void>() {
            @Override
            public void onSuccess(Void ret) {
                recordResult(latch, errors, uSDKError.RET_USDK_OK);
                uSDKLogger.d("SEARCH", "SCA", "doSoftApStopScan success");
            }

            @Override
            public void onFailure(uSDKError error) {
                recordResult(latch, errors, error);
                uSDKLogger.d("SEARCH", "SCA", "doSoftApStopScan ret = %s", error);
            }
        });
    }

    /**
     * The argument is matched against the scan key, which is the temp id when the device had one.
     */
    public String getProductCode(String deviceId) {
        return this.productCodes.get(deviceId);
    }

    /**
     * Merges a new report into the cached one according to both search channels. Old BLE with new
     * softAp only takes the bssid, when it is blank, and the AP level, and reports no change type.
     * Old BLE with new BLE merges everything. Old non-BLE with new BLE adopts the new config type,
     * moves to channel 1 and merges. Anything else adopts the config type and merges. The returned
     * list holds only signal-change types.
     */
    private List<ChangeType> diffDeviceInfo(UHomeDeviceInfo oldDeviceInfo, UHomeDeviceInfo newDeviceInfo) {
        List<ChangeType> ret = new ArrayList<>();
        ConfigurableDeviceInfo oldConfig = oldDeviceInfo.getConfigurableInfo();
        ConfigurableDeviceInfo newConfig = newDeviceInfo.getConfigurableInfo();
        int oldChannel = oldConfig.getSearchChannel();
        int newChannel = newConfig.getSearchChannel();

        if (oldChannel == 1) {
            uSDKLogger.d("SEARCH", "SCA", "raise config type to %d", oldConfig.getConfigTypeCode());
            if (newChannel == 1) {
                mergeDeviceInfo(oldDeviceInfo, newDeviceInfo, ret);
            } else if (newChannel == 2) {
                //bssid为空时, 让新的代替
                if (StringUtil.isBlank(oldConfig.getBssid())) {
                    oldConfig.setBssid(newConfig.getBssid());
                }
                oldConfig.setApLevel(newConfig.getApLevel());
            }
        } else if (newChannel == 1) {
            if (oldConfig.getConfigTypeCode() != newConfig.getConfigTypeCode()) {
                oldConfig.setConfigTypeCode(newConfig.getConfigTypeCode());
                oldConfig.setSearchChannel(1);
            }
            mergeDeviceInfo(oldDeviceInfo, newDeviceInfo, ret);
        } else {
            if (oldConfig.getConfigTypeCode() != newConfig.getConfigTypeCode()) {
                oldConfig.setConfigTypeCode(newConfig.getConfigTypeCode());
            }
            mergeDeviceInfo(oldDeviceInfo, newDeviceInfo, ret);
        }

        return ret;
    }

    private void startMeshScanQuietly() {
        startMeshScan(null, null, null);
    }

    private void startSoftApSearchQuietly() {
        startSoftApSearch(null, null, null);
    }

    /**
     * EventBus handler, active between tryStartScan and tryStopScan. It republishes the holder's
     * device with the holder's session as the change type, going straight to applyDeviceChange
     * without the merge into pendingDevices.
     */
    @Subscribe
    public void onProductCodeUpdated(DeviceInfoHolder info) {
        uSDKLogger.d("productCodeUpdate %s", info.getDeviceInfo());
        handleDeviceChange(info.getDeviceInfo(), info.getSession());
    }

    /**
     * Caches product code and power info first, so the getters answer even for devices the filter
     * rejects. Deletes clear QC auth when asked and publish at once. Every other change goes
     * through filterDevice. updateDevice calls made from here re-enter the same lock, which Java
     * monitors allow.
     */
    private synchronized void applyDeviceChange(UHomeDeviceInfo device, ChangeType changeType, boolean cleanAuthIfNeed) {
        if (device == null) { // device为null的情况
            return;
        }
        //先缓存productCode和电源信息供查询使用
        cacheProductInfo(device);
        if (changeType == ChangeType.DELETE) {
            QCDeviceController qcController = device.getQCDeviceInfo().getQCDeviceController();
            if (qcController != null && cleanAuthIfNeed) {
                qcController.cleanAuth();
            }
            publishDeviceOnce(device, changeType);
        } else {
            String scanId = getDeviceKey(device);
            int result = filterDevice(device, changeType);
            switch (result) {
                case FilterResult.PUBLISH:
                    publishDeviceOnce(device, changeType);
                    break;
                case FilterResult.NO_DISCOVER_ABILITY:
                    // The device's discover ability is off, so bind result 12 is reported and the
                    // device is deleted through updateDevice. That path removes it from pending,
                    // drops its actuator and clears QC auth.
                    DeviceSearchNotifier.getInstance().notifyBindResult(scanId, 12);
                    updateDevice(device, ChangeType.DELETE);
                    break;
                case FilterResult.REMOVE:
                    DeviceSearchNotifier.getInstance().notifyBindResult(scanId, 12);
                    // The same bind result as above, but a device still held by softAp is switched
                    // to that channel instead of being deleted.
                    if (!tryHoldDevice(device)) {
                        updateDevice(device, ChangeType.DELETE);
                    }

                    break;
                case FilterResult.RSSI_TOO_LOW:
                    DeviceSearchNotifier.getInstance().notifyBindResult(scanId, 13);
                    // A weak QC signal reports bind result 13, and the device is deleted with
                    // cleanAuthIfNeed false, so the QC controller's auth is not cleared.
                    if (!tryHoldDevice(device)) {
                        removeDeviceWithFlag(device, ChangeType.DELETE, getDeviceKey(device), false);
                    }

                    break;
                case FilterResult.SOFTAP_DELAY:
                    // Dropping the pending entry makes the next report for this key a first
                    // sighting again, so it is filtered again once the softAp delay is over.
                    pendingDevices.remove(scanId);
                    break;
            }
        }
    }

    private void stopBleScanQuietly() {
        stopBleScan(null, null);
    }

    private void startBleScanQuietly() {
        startBleScan(null, null, null);
    }

    /**
     * Mesh start, called only when the mesh module is enabled. Its success or failure joins the
     * same shared wait as the other searchers.
     */
    private void startMeshScan(DeviceErrorCodes existedResult, final List<uSDKError> errors, final CountDownLatch latch) {
        MeshSearchService.getInstance().startConfigScan(new DelegatingCallback<Void>(existedResult) {

            @Override
            public void onSuccess(Void ret) {
                recordResult(latch, errors, uSDKError.RET_USDK_OK);
                uSDKLogger.d("SEARCH", "SCA", "doMeshStartScan success");
            }

            @Override
            public void onFailure(uSDKError error) {
                recordResult(latch, errors, error);
                uSDKLogger.d("SEARCH", "SCA", "doMeshStartScan ret = %s", error);
            }
        });
    }

    private void stopConfigScan(final List<uSDKError> errors, final CountDownLatch latch) {
        DirectLinkConfigManager.getInstance().stopConfigScan(new ICallback<Void>() {
            @Override
            public void onSuccess(Void ret) {
                recordResult(latch, errors, uSDKError.RET_USDK_OK);
                uSDKLogger.d("SEARCH", "SCA", "stopConfigScan success");
            }

            @Override
            public void onFailure(uSDKError error) {
                recordResult(latch, errors, error);
                uSDKLogger.d("SEARCH", "SCA", "stopConfigScan ret = %s", error);
            }
        });
    }

    /**
     * 获取单个设备
     *
     * @param deviceId 设备ID
     * @return 单个设备
     */
    public UHomeDeviceInfo getPublishedDevice(String deviceId) {
        // Looks up by scan key, which is the temp id when one exists, despite the parameter name.
        return this.publishedDevices.get(deviceId);
    }

    /**
     * Called by the QC auth listener. It publishes a clone of the manager's record, and the dialog
     * flag is applied to that clone, leaving the manager's own config unchanged.
     */
    private void updateDeviceAndPublish(UHomeDeviceInfo deviceInfo, ChangeType changeType) {
        UHomeDeviceInfo cloneDevice = deviceInfo.clone();
        if (deviceInfo.getConfigurableInfo().getIsNeedAuth() == 1) {
            hideDialogsIfNeeded(deviceInfo.getQCDeviceInfo(), cloneDevice.getConfigurableInfo());
        }
        publishDeviceOnce(cloneDevice, changeType);
    }

    /**
     * Only ever turns dialogs off: when the strategy disables them and the device is not a work
     * order. It never turns them back on.
     */
    private void hideDialogsIfNeeded(QCDeviceInfo qcDeviceInfo, ConfigurableDeviceInfo deviceInfo) {
        if (!StrategyHelper.isShowDialogs() && !qcDeviceInfo.isWorkOrder()) {
            deviceInfo.setShowDialogs(false);
        }
    }

    /**
     * Copies the manager's QC auth data onto the reported device, so the published object carries
     * the auth results, session key and signal level.
     */
    private void copyQcState(UHomeDeviceInfo device, QCDeviceInfo deviceInfo) {
        QCDeviceInfo qcDeviceInfo = device.getQCDeviceInfo();
        qcDeviceInfo.setPhoneAuthorized(deviceInfo.isPhoneAuthorized());
        qcDeviceInfo.setConfirmationFlag(deviceInfo.isConfirmationFlag());
        qcDeviceInfo.setControlState(deviceInfo.getControlState());
        qcDeviceInfo.setInvalidSessionKey(deviceInfo.isInvalidSessionKey());
        qcDeviceInfo.setFactor(deviceInfo.getFactor());
        qcDeviceInfo.setSessionKey(deviceInfo.getSessionKey());
        qcDeviceInfo.setQcBleSignalLevel(deviceInfo.getQcBleSignalLevel());
        qcDeviceInfo.setQcTraceId(deviceInfo.getQcTraceId());
        qcDeviceInfo.setWorkOrder(deviceInfo.isWorkOrder());
    }

    /**
     * Compares the last eight characters of two strings, and is used for MAC matching. One null
     * gives false, and two nulls give false as well. Shorter strings are compared whole. For
     * example, "AABBCCDDEEFF" and "99CCDDEEFF" both end in "CCDDEEFF" and match, while "EEFF"
     * matches only "EEFF" or a longer string ending in it.
     */
    private static boolean isSameDeviceSuffix(String deviceId, String otherDeviceId) {
        if ((deviceId == null && otherDeviceId != null)
                || (deviceId != null && otherDeviceId == null)) {
            return false;
        }
        if (deviceId == null) {
            return false;
        }

        int suffixLen = 8;
        int suffixOffset1 = Math.max(0, deviceId.length() - suffixLen);
        String suffix = deviceId.substring(suffixOffset1);
        int suffixOffset2 = Math.max(0, otherDeviceId.length() - suffixLen);
        String otherSuffix = otherDeviceId.substring(suffixOffset2);

        return suffix.equals(otherSuffix);
    }

    /**
     * flag true means the key is already published, so the entry is just overwritten. For a new
     * device with an id, any other published entry with the same id is removed first, so one id
     * appears only once. If that lookup throws, the exception is logged and the device is not
     * cached.
     */
    private void putDeviceToCache(UHomeDeviceInfo device, boolean flag) {
        if (device == null) {
            uSDKLogger.d("putDeviceToCache with error deviceInfo!!!!");
            return;
        }
        String key = getDeviceKey(device);

        if (!flag && !TextUtils.isEmpty(device.getDeviceId())) {
            try {
                UHomeDeviceInfo tempDevice = findSameIdDevice(device);
                if (tempDevice != null) {
                    uSDKLogger.d("putDeviceToCache change old %s to new %s", tempDevice, device);
                    publishedDevices.remove(getDeviceKey(tempDevice));
                }
                publishedDevices.put(key, device);
            } catch (Exception e) {
                uSDKLogger.d(e.getMessage());
            }
        } else {
            publishedDevices.put(key, device);
        }
    }

    /**
     * Copies almost every config and QC field from the newer report onto the cached device. The
     * product code is copied only when it is non-blank, and the AP level only when it is non-zero.
     * Each signal level is compared before it is overwritten, and a change adds a
     * BLE_SIGNAL_CHANGE or QC_SIGNAL_CHANGE entry to ret.
     */
    private void mergeDeviceInfo(UHomeDeviceInfo oldDeviceInfo, UHomeDeviceInfo newDeviceInfo, List<ChangeType> ret) {
        ConfigurableDeviceInfo oldConfig = oldDeviceInfo.getConfigurableInfo();
        ConfigurableDeviceInfo newConfig = newDeviceInfo.getConfigurableInfo();
        oldConfig.setBleDevId(newConfig.getBleDevId());
        oldConfig.setName(newConfig.getName());
        oldConfig.setTypeMain(newConfig.getTypeMain());
        oldConfig.setTypeMinor(newConfig.getTypeMinor());
        oldConfig.setRssi(newConfig.getRssi());

        // 这里主动PRODUCT CODE, 而不需要从actuator拿.
        if (StringUtil.isNotBlank(newConfig.getProductCode())) {
            oldConfig.setProductCode(newConfig.getProductCode());
        }

        oldConfig.setConfigStatus(newConfig.getConfigStatus());
        oldConfig.setProtocolVers(newConfig.getProtocolVers());
        oldConfig.setMachineID(newConfig.getMachineID());
        oldConfig.setAllConfigTypes(newConfig.getAllConfigTypes());
        oldConfig.setProtoVer(newConfig.getProtoVer());
        oldConfig.setConfigVer(newConfig.getConfigVer());
        oldConfig.setKeyVer(newConfig.getKeyVer());
        oldConfig.setHwPlatform(newConfig.getHwPlatform());
        oldConfig.setHwVer(newConfig.getHwVer());
        oldConfig.setModelShortID(newConfig.getModelShortID());
        oldConfig.setAppTypeName(newConfig.getAppTypeName());
        oldConfig.setHotSpotName(newConfig.getHotSpotName());
        oldConfig.setProtocol(newConfig.getProtocol());
        oldConfig.setIsOneKeyConnect(newConfig.getIsOneKeyConnect());
        oldConfig.setConfigStatus(newConfig.getConfigStatus());
        oldConfig.setIsNeedAuth(newConfig.getIsNeedAuth());
        oldConfig.setDeviceTmpId(newConfig.getDeviceTmpId());
        oldConfig.setPortV4(newConfig.getPortV4());
        oldConfig.setIpV4(newConfig.getIpV4());
        oldConfig.setBatchBindSupport(newConfig.isBatchBindSupport());
        oldConfig.setDataFormat(newConfig.getDataFormat());
        oldConfig.setShowDialogs(newConfig.isShowDialogs());
        oldConfig.setQcBindSupport(newConfig.isQcBindSupport());

        if (newConfig.getApLevel() != 0) {
            oldConfig.setApLevel(newConfig.getApLevel());
        }
        oldConfig.setSuppGetAPList(newConfig.isSuppGetAPList());

        QCDeviceInfo oldQcDeviceInfo = oldDeviceInfo.getQCDeviceInfo();
        QCDeviceInfo newQcDeviceinfo = newDeviceInfo.getQCDeviceInfo();
        oldQcDeviceInfo.setControlState(newQcDeviceinfo.getControlState());
        oldQcDeviceInfo.setConfirmationFlag(newQcDeviceinfo.isConfirmationFlag());
        oldQcDeviceInfo.setSessionKey(newQcDeviceinfo.getSessionKey());
        oldQcDeviceInfo.setFactor(newQcDeviceinfo.getFactor());
        oldQcDeviceInfo.setPhoneRSSIThreshold(newQcDeviceinfo.getPhoneRSSIThreshold());
        oldQcDeviceInfo.setDeviceRSSIThreshold(newQcDeviceinfo.getDeviceRSSIThreshold());
        oldQcDeviceInfo.setInvalidSessionKey(newQcDeviceinfo.isInvalidSessionKey());
        oldQcDeviceInfo.setQcTraceId(newQcDeviceinfo.getQcTraceId());
        oldQcDeviceInfo.setWorkOrder(newQcDeviceinfo.isWorkOrder());

        oldConfig.setAvgRssi(newConfig.getAvgRssi());
        int oldBleLevel = oldConfig.getBleSignalLevel();
        oldConfig.setBleSignalLevel(newConfig.getBleSignalLevel());
        if (oldBleLevel != newConfig.getBleSignalLevel()) {
            ret.add(ChangeType.BLE_SIGNAL_CHANGE);
        }

        int oldQcBleLevel = oldQcDeviceInfo.getQcBleSignalLevel();
        oldQcDeviceInfo.setQcBleSignalLevel(newQcDeviceinfo.getQcBleSignalLevel());
        if (oldQcBleLevel != newQcDeviceinfo.getQcBleSignalLevel()) {
            ret.add(ChangeType.QC_SIGNAL_CHANGE);
        }

        oldConfig.setBssid(newConfig.getBssid());
        oldConfig.setLastBindStatus(newConfig.getLastBindStatus());
        oldConfig.setLanC(newConfig.isLanC());
    }

    /**
     * True only when the manager holds a non-empty device id that differs, ignoring case, from the
     * devId in the report. Unknown devices and devices with empty ids are never treated as new.
     */
    private boolean isDeviceIdNew(UHomeDeviceInfo deviceInfo) {
        UHomeDeviceInfo srcDevice = UHomeDeviceManager.getInstance().getInfoById(
                deviceInfo.getDeviceTmpId(), deviceInfo.getDeviceId(), deviceInfo.getMac());
        if (srcDevice == null) {
            uSDKLogger.d("isDeviceIdNew with empty bean %s", deviceInfo);
            return false;
        }
        String oldDeviceId = srcDevice.getDeviceId();
        if (TextUtils.isEmpty(oldDeviceId)) {
            return false;
        }

        //与已声明的设备id一致,不需要处理
        if (oldDeviceId.equalsIgnoreCase(deviceInfo.getConfigurableInfo().getDevId())) {
            return false;
        }

        uSDKLogger.d("isDeviceIdNew %s deviceId %s", deviceInfo, oldDeviceId);
        return true;
    }

    private void stopMeshScanQuietly() {
        stopMeshScan(null, null);
    }

    /**
     * Runs at scan start. When nothing is published, it returns before touching pendingDevices or
     * the actuators. Otherwise it empties the published list, drops every pending device's
     * actuator and empties the pending list.
     */
    private void clearPendingDevices() {
        if (publishedDevices.isEmpty()) {
            uSDKLogger.w("scanner device list is empty!");
            return;
        }
        synchronized (this) {
            publishedDevices.clear();
            clearDevices(pendingDevices);
        }
    }

    /**
     * Drops each device's actuator by its scan key before clearing the map. Keys are derived again
     * from each device rather than taken from the map.
     */
    private void clearDevices(Map<String, UHomeDeviceInfo> map) {
        if (map.isEmpty()) {
            uSDKLogger.w("SEARCH", "SCA", "scanner device list is empty!");
            return;
        }
        for (UHomeDeviceInfo deviceInfo : map.values()) {
            removeActuator(getDeviceKey(deviceInfo));
        }
        map.clear();
    }

    /**
     * Overwrites devId with the manager's device id when that id is non-empty. An unknown device
     * or an empty id leaves devId as it was.
     */
    private void fillDeviceId(UHomeDeviceInfo deviceInfo) {
        UHomeDeviceInfo srcDevice = UHomeDeviceManager.getInstance().getInfoById(
                deviceInfo.getDeviceTmpId(), deviceInfo.getDeviceId(), deviceInfo.getMac());
        if (srcDevice == null) {
            uSDKLogger.d("fillDeviceId with empty bean %s", deviceInfo);
            return;
        }
        try {
            String oldDeviceId = srcDevice.getDeviceId();
            if (!TextUtils.isEmpty(oldDeviceId)) {
                deviceInfo.getConfigurableInfo().setDevId(oldDeviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the blocking start on a background task. The network observer is registered, and the
     * callback is invoked, on post-execute whatever the result. A null callback only produces a
     * log line.
     */
    public void startScan(DeviceErrorCodes existedResult, final ISimpleCallback callback) {
        final DeviceErrorCodes originalDeviceErrorCodes = existedResult;
        new uSDKAsyncTask<Void, Void, ErrorConst>() {

            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStartScan(originalDeviceErrorCodes);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                registerNetworkObserver();

                if (callback != null) {
                    callback.onCallback(result);
                } else {
                    uSDKLogger.w("SEARCH", "SCA", "startScan callback is null,so give up callback");
                }
            }

        }.execute();
    }

    /**
     * Refuses the main thread, an SDK that is not running, and a scan already in progress,
     * returning an ErrorConst for each case. Otherwise it starts every searcher in parallel and
     * waits up to five seconds for their callbacks.
     */
    private ErrorConst tryStartScan(DeviceErrorCodes existedResult) {
        // 不能在UI线程进行阻塞操作
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCA", "checkConditions error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        if (!DeviceScanner2.getInstance().isRunning()) { // 如果SDK没有run，不能开始搜索
            uSDKLogger.d("SEARCH", "SCA", "SDK is not running");
            return ErrorConst.ERR_USDK_UNSTARTED;
        }

        if (scanning.get()) {
            uSDKLogger.d("SEARCH", "SCA", "tryStartScan but already running!");
            return ErrorConst.ERR_USDK_DEVICE_SCANNING;
        }

        synchronized (scanning) {
            // Clearing first means devices left from an earlier scan are not merged with the new
            // reports.
            clearPendingDevices();
            final List<uSDKError> errors = new CopyOnWriteArrayList<>();
            CountDownLatch latch = new CountDownLatch(4);
            // Registering before the searchers start means product-code and unbind events raised
            // during start-up are delivered.
            EventBus.getInstance().register(DeviceScanner3.this);
            startBleScan(existedResult, errors, latch);
            if (DevConfig.MODULE_MESH_OPEN) {
                startMeshScan(existedResult, errors, latch);
            }
            startConfigScan(existedResult, errors, latch);

            startSoftApSearch(existedResult, errors, latch);
            try {
                boolean reachCountZero = latch.await(5, TimeUnit.SECONDS);
                uSDKLogger.d("tryStartScan await count reached zero ? %s", reachCountZero);
            } catch (InterruptedException e) {
                uSDKLogger.e("tryStartScan get excp %s ", e);
                Thread.currentThread().interrupt();
            }
            // 等待超时时结果可能为空
            uSDKError result = errors.isEmpty() ? null : errors.get(0);
            if (containsOkResult(errors)) {
                result = ErrorConst.RET_USDK_OK.toError();
            } else if (result == null) {
                result = ErrorConst.RET_USDK_OK.toError();
            }
            // Set after the wait whatever result is returned. Further starts then get
            // ERR_USDK_DEVICE_SCANNING until a stop runs.
            scanning.compareAndSet(false, true);
            return ErrorConst.getErrorConstById(result.getCode());
        }
    }

    private void stopMeshScan(final List<uSDKError> errors, final CountDownLatch latch) {
        MeshSearchService.getInstance().stopConfigScan(new ICallback<Void>() {

            @Override
            public void onSuccess(Void ret) {
                recordResult(latch, errors, uSDKError.RET_USDK_OK);
                uSDKLogger.d("SEARCH", "SCA", "doMeshStopScan success");
            }

            @Override
            public void onFailure(uSDKError error) {
                recordResult(latch, errors, error);
                uSDKLogger.d("SEARCH", "SCA", "doMeshStopScan ret = %s", error);
            }
        });
    }

    private void startConfigScan(DeviceErrorCodes existedResult, final List<uSDKError> errors, final CountDownLatch latch) {
        DirectLinkConfigManager.getInstance().startConfigScan(new DelegatingCallback<Void>(existedResult) {
            @Override
            public void onSuccess(Void ret) {
                recordResult(latch, errors, uSDKError.RET_USDK_OK);
                uSDKLogger.d("SEARCH", "SCA", "startConfigScan success");
            }

            @Override
            public void onFailure(uSDKError error) {
                recordResult(latch, errors, error);
                uSDKLogger.d("SEARCH", "SCA", "startConfigScan ret = %s", error);
            }
        });
    }

    /**
     * 获取设备电源状态
     * 注意：从缓存中获取
     *
     * @param deviceId 已声明的设备ID
     * @return {@link DevicePowerInfo}
     */
    public DevicePowerInfo getDevicePowerInfo(String deviceId) {
        return this.powerInfos.get(deviceId);
    }

    /**
     * Scans the whole list, so one OK reported by any searcher outweighs all errors.
     */
    private boolean containsOkResult(List<uSDKError> errors) {
        for (uSDKError error : errors) {
            if (uSDKError.RET_USDK_OK.sameAs(error)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of startScan. The blocking stop runs in the background, and the network observer is
     * removed on post-execute whatever the result.
     */
    public void stopScan(final ISimpleCallback callback) {
        new uSDKAsyncTask<Void, Void, ErrorConst>() {

            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStopScan();
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                unregisterNetworkObserver();

                if (callback != null) {
                    callback.onCallback(result);
                } else {
                    uSDKLogger.w("SEARCH", "SCA", "stopScan callback is null,so give up callback");
                }
            }
        }.execute();
    }

    private void startBleScan(final DeviceErrorCodes existedResult, final List<uSDKError> errors, final CountDownLatch latch) {
        BleSearcher.getInstance().startConfigSearch(new DelegatingCallback<Void>(existedResult) {

            @Override
            public void onSuccess(Void ret) {
                recordResult(latch, errors, uSDKError.RET_USDK_OK);
                uSDKLogger.d("SEARCH", "SCA", "doBleStartScan success");
            }

            @Override
            public void onFailure(uSDKError error) {
                recordResult(latch, errors, error);
                uSDKLogger.d("SEARCH", "SCA", "doBleStartScan ret = %s", error);
            }
        });
    }

    private void stopBleScan(final List<uSDKError> errors, final CountDownLatch latch) {
        BleSearcher.getInstance().stopConfigScan(new ICallback<Void>() {
            @Override
            public void onSuccess(Void ret) {
                recordResult(latch, errors, uSDKError.RET_USDK_OK);
                uSDKLogger.d("SEARCH", "SCA", "doBleStopScan success");
            }

            @Override
            public void onFailure(uSDKError error) {
                recordResult(latch, errors, error);
                uSDKLogger.d("SEARCH", "SCA", "doBleStopScan ret = %s", error);
            }
        });
    }

    /**
     * Each call replaces the previous listener. Events reach the given listener through the proxy
     * built by CallbackCaller.
     */
    public void setDeviceListener(DeviceListener2 listener) {
        this.listener = (DeviceListener2) CallbackCaller.makeProxyCallback(listener, DeviceListener2.class);
    }

    public void addMeshListener(DeviceDiscovery meshListener) {
        MeshSearchService.getInstance().setMeshReadyChecker(meshListener);
    }

    /**
     * An empty key never matches, so devices without any id cannot share one lookup.
     */
    private Actuator<ProductInfo> getActuator(String scanId) {
        if (TextUtils.isEmpty(scanId)) {
            return null;
        }
        return actuators.get(scanId);
    }

    /**
     * ConcurrentHashMap rejects null values, so a null actuator means removal. Empty keys are
     * ignored on put as well as on get.
     */
    private void putActuator(String scanId, Actuator<ProductInfo> actuator) {
        if (TextUtils.isEmpty(scanId)) {
            return;
        }

        if (actuator == null) {
            actuators.remove(scanId);
        } else {
            actuators.put(scanId, actuator);
        }
    }

    /**
     * Both the list and the latch are optional. The quiet start and stop variants pass nulls, so
     * their outcomes go unrecorded.
     */
    private void recordResult(CountDownLatch latch, List<uSDKError> errors, uSDKError ret) {
        if (errors != null) {
            errors.add(ret);
        }

        if (latch != null) {
            latch.countDown();
        }
    }

    public void setSoftApEnabled(boolean enabled) {
        SoftApSearch.getSharedInstance().setSearchEnabled(enabled);
    }

    @Subscribe
    public void onUnBindDeviceUpdate(QueryDeviceInfoActuator.DeviceChangeRecord device) {
        try {
            uSDKLogger.d("unBindDeviceUpdate %s", device);
            if (device.getDevice() == null) {
                uSDKLogger.d("unBindDeviceUpdate error");
                return;
            }
            UHomeDeviceInfo oldDeviceInfo = pendingDevices.get(getDeviceKey(device.getDevice()));
            if (oldDeviceInfo == null || device.getChangeType() == ChangeType.DELETE) {
                handleDeviceChange(device.getDevice(), device.getChangeType());
                return;
            }
            uSDKLogger.d("unBindDeviceUpdate oldDeviceInfo<%s>", oldDeviceInfo);
            ConfigurableDeviceInfo config = device.getDevice().getConfigurableInfo();
            ConfigurableDeviceInfo oldConfig = oldDeviceInfo.getConfigurableInfo();
            if (config == null || oldConfig == null) {
                uSDKLogger.d("unBindDeviceUpdate error");
                return;
            }
            List<ChangeType> changeTypeList = new ArrayList<>();
            mergeDeviceInfo(oldDeviceInfo, device.getDevice(), changeTypeList);
            oldConfig.setInvalidProductCode(config.isInvalidProductCode());
            QCDeviceInfo qcNewFlow = oldDeviceInfo.getQCDeviceInfo();
            qcNewFlow.setQcNewFlow(device.getDevice().getQCDeviceInfo().isQcNewFlow());
            oldConfig.setSearchChannel(config.getSearchChannel());
            handleDeviceChange(oldDeviceInfo, device.getChangeType());
            for (ChangeType type : changeTypeList) {
                handleDeviceChange(oldDeviceInfo, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
