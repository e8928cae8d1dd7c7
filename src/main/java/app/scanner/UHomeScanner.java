/*
 * Tracks configurable devices reported over message topics and runs a set of scan workers.
 * startSearch must come first: it starts the dispatcher and stores the error sink, change callback
 * and discovery options that getErrorFor uses. getErrorFor subscribes to the topics, builds the
 * workers (Zigbee only when a request is given) and keeps scanning only if at least one worker
 * reports success. getError collects the workers' last errors, stops the dispatcher, removes every
 * device with a delete notice, and unsubscribes. Topic messages add, update or remove entries in
 * the devices map, and each change goes to the operation callback.
 */
package app.scanner;

import app.broadcast.BroadcastRegistrar;
import app.device.session.DeviceDiscovery;
import app.device.session.DeviceErrorCodes;
import app.scan.worker.BleScanWorker;
import app.scan.worker.LanScanWorker;
import app.scan.worker.LocalScanWorker;
import app.scan.worker.MeshScanWorker;
import app.scan.worker.SoftApScanWorker;
import app.scan.worker.ZigbeeScanWorker;
import device.event.DeviceOperationCallback;
import device.event.DeviceOperationListener;
import device.request2.DeviceRequest;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备扫描实现
 * <p>
 * 设备类型从0到4依次为:softap, BLE, mesh, lan, local
 * </p>
 */
public class UHomeScanner implements DeviceScanner2 {
    public static final String TAG = "UHomeScannerV2";

    /**
     * 扫描策略
     */
    public ErrorState[] strategies;

    /**
     * 扫描辅助对象
     */
    public DeviceErrorCodes deviceErrorCodes;

    /**
     * 设备变更通知
     */
    public DeviceOperationCallback deviceOperationCallback;

    public DeviceDiscovery discoveryOptions;

    /**
     * 设备列表
     */
    public final Map<String, UHomeDeviceInfo> devices = new ConcurrentHashMap<>();

    /**
     * 工作状态
     */
    public boolean started = false;

    /**
     * 扫描调度
     */
    public final ScanDispatcher worker = ScanDispatcher.create();

    /**
     * 变更主题
     */
    public final String[] enrollTopics = {"Configure_Add", "Configure_Update", "Configure_Delete"};

    /**
     * 控制删除主题回调
     */
    public final OnTopicListener enrollController;
    /**
     * 变更主题回调
     */
    public final OnTopicListener enrollObserver;

    /**
     * 创建扫描设备对象
     */
    public UHomeScanner() {
        this.enrollController = (topic, message) -> {
            // The message carries a temporary id. A missing id or an unknown device is ignored.
            String tmpId = (String) message.obj;
            if (TextUtils.isEmpty(tmpId)) {
                return;
            }
            UHomeDeviceInfo deviceInfo = devices.get(tmpId);
            if (deviceInfo == null) {
                return;
            }
            // 只移除配置类型码为2的设备
            if (2 != deviceInfo.getConfigurableInfo().getConfigTypeCode()) {
                return;
            }
            removeDevice(tmpId);
        };
        this.enrollObserver = (key, message) -> {
            if (message == null) {
                uSDKLogger.d("%s publish with empty message with Topic<%s>", TAG, key);
                return;
            }
            // Delete messages carry the temporary id. Add and update messages must carry a
            // device-info object, and any other payload is dropped.
            if ("Configure_Delete".equals(key)) {
                removeDevice((String) message.obj);
            } else {
                Object obj = message.obj;
                if (obj instanceof UHomeDeviceInfo) {
                    handleDeviceUpdate(key, (UHomeDeviceInfo) obj);
                }
            }
        };
    }

    @Override
    public void startSearch(DeviceErrorCodes errorCodes, DeviceOperationCallback operationCallback, DeviceDiscovery discoveryOptions) {
        worker.start();
        this.deviceErrorCodes = errorCodes;
        this.deviceOperationCallback = operationCallback;
        this.discoveryOptions = discoveryOptions;
    }

    @Override
    public void setScanning(boolean scanning) {
    }

    @Override
    public boolean isScanning() {
        return this.started;
    }

    @Override
    public List<UHomeDeviceInfo> getDevices() {
        // Returns a snapshot copy, so callers can iterate while topics change the map.
        return new ArrayList<>(this.devices.values());
    }

    @Override
    public uSDKError getErrorFor(DeviceRequest requestEvent) {
        uSDKLogger.d("%s start", TAG);
        if (started) {
            return uSDKError.RET_USDK_OK;
        }
        // 此处需要完成主题的订阅以确保设备信息能够正常更新
        subscribeTopics();

        // Worker notices are buffered here and forwarded together by flush after every worker has
        // been created and queried.
        DeferredResults deferredResults = new DeferredResults(deviceErrorCodes);
        this.strategies = new ErrorState[]{
                new SoftApScanWorker(deferredResults),
                new BleScanWorker(deferredResults),
                new MeshScanWorker(deferredResults, discoveryOptions),
                new LanScanWorker(deferredResults),
                new LocalScanWorker(deferredResults),
                requestEvent == null ? null : new ZigbeeScanWorker(deferredResults, requestEvent)
        };
        worker.startScan();
        List<uSDKError> errors = new ArrayList<>();
        for (ErrorState errorState : strategies) {
            if (errorState != null) {
                errors.add(errorState.getFirstError());
            }
        }
        deferredResults.flush();
        // Scanning counts as started if any worker reported OK. Otherwise the first error is
        // returned and the subscriptions and scan are rolled back.
        uSDKError result = resolveResult(errors, true);
        if (!started) {
            worker.stopScan();
            unsubscribeTopics();
        }
        return result;
    }

    @Override
    public uSDKError getError() {
        uSDKLogger.d("%s stop", TAG);
        if (!started) {
            return uSDKError.RET_USDK_OK;
        }
        List<uSDKError> errors = new ArrayList<>();
        if (strategies == null || strategies.length <= 0) {
            return ErrorConst.ERR_INTERNAL.toError();
        }
        for (ErrorState strategy : strategies) {
            if (strategy != null) {
                errors.add(strategy.getLastError());
            }
        }
        // Each started worker's last error is collected before the dispatcher is stopped and
        // released.
        worker.stopScan();
        worker.release();
        removeAllDevices();
        unsubscribeTopics();
        // started goes false once cleanup is done, whatever the workers report.
        started = false;
        return resolveResult(errors, false);
    }

    public final void removeAllDevices() {
        List<UHomeDeviceInfo> deviceInfos = getDevices();
        // Iterates a copy from getDevices, so removeDevice can delete from the live map during the
        // loop. Each removed device is reported as a delete.
        for (UHomeDeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo == null) {
                continue;
            }
            removeDevice(deviceInfo.getDeviceTmpId());
        }
        // Clears any entry that removeDevice skipped, such as one whose temporary id is empty.
        devices.clear();
    }

    /**
     * 订阅主题
     */
    public final void subscribeTopics() {
        UHomeMq uHomeMq = UHomeMq.instance();
        for (String topic : enrollTopics) {
            uHomeMq.subscribeTopic(topic, enrollObserver);
        }
        // The control-delete topic has its own listener, which removes only devices with config
        // type code 2.
        uHomeMq.subscribeTopic("Control_Delete", enrollController);
        BroadcastRegistrar.register(SDKRuntime.getInstance().getContext());
    }

    /**
     * 取消主题的订阅
     */
    public final void unsubscribeTopics() {
        UHomeMq uHomeMq = UHomeMq.instance();
        for (String topic : enrollTopics) {
            uHomeMq.unsubscribeTopic(topic, enrollObserver);
        }
        uHomeMq.unsubscribeTopic("Control_Delete", enrollController);
        BroadcastRegistrar.unregister(SDKRuntime.getInstance().getContext());
    }

    @Override
    public void queryStatus(int type, ICallback<Void> callback) {
        uSDKLogger.d("%s stopByType <%d>", TAG, type);
        ErrorState strategy = null;
        // Only 1 (the BLE worker) and 512 (the Zigbee worker) are accepted. Any other type fails
        // at once with an invalid-parameter error.
        switch (type) {
            case 1:
                strategy = findStrategy(BleScanWorker.class);
                break;
            case 512:
                strategy = findStrategy(ZigbeeScanWorker.class);
                break;
            default:
                CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
                return;
        }
        stopStrategy(strategy, callback);
    }

    public final ErrorState findStrategy(Class<? extends ErrorState> clazz) {
        if (strategies == null || strategies.length <= 0) {
            return null;
        }
        for (ErrorState strategy : strategies) {
            // Matches the exact class, not subclasses, and returns the first match.
            if (strategy != null && strategy.getClass().equals(clazz)) {
                return strategy;
            }
        }
        return null;
    }

    public final void stopStrategy(ErrorState strategy, ICallback<Void> callback) {
        // A missing worker fails with a null error. So does a non-Zigbee worker whose hasError is
        // false. A Zigbee worker always goes on to the posted message.
        if (strategy == null || !strategy.hasError() && !(strategy instanceof ZigbeeScanWorker)) {
            CallbackCaller.onFailure(callback, null);
        } else {
            // The worker's last error is read when the posted message is handled, not now. An OK
            // or null error reports success.
            UHomeMq.obtain(what -> {
                uSDKError error = strategy.getLastError();
                if (error != null && !error.sameAs(uSDKError.RET_USDK_OK)) {
                    CallbackCaller.failure(callback, error);
                } else {
                    CallbackCaller.success(callback, null);
                }
            }).send();
        }
    }

    public final uSDKError resolveResult(List<uSDKError> errors, boolean started) {
        // One OK result is enough to set started to the requested value and return OK. Example:
        // BLE OK and LAN failed gives OK. When none is OK, started is unchanged and the first
        // error in list order is returned.
        for (uSDKError error : errors) {
            if (error.sameAs(uSDKError.RET_USDK_OK)) {
                this.started = started;
                return uSDKError.RET_USDK_OK;
            }
        }
        return errors.get(0);
    }

    public final void handleDeviceUpdate(String topic, UHomeDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            uSDKLogger.d("%s publish with empty ConfigurableDeviceInfo with Topic<%s>", TAG, topic);
            return;
        }
        String tmpId = deviceInfo.getDeviceTmpId();
        if (TextUtils.isEmpty(tmpId)) {
            uSDKLogger.d("%s publish with empty deviceTmpId with Topic<%s>", TAG, topic);
            return;
        }
        if ("Configure_Add".equals(topic)) {
            // Add and update both replace the map entry. Only the notified operation type differs,
            // and any other topic is ignored.
            devices.put(tmpId, deviceInfo);
            notifyChange(DeviceOperationListener.OperationType.ADD, deviceInfo);
        } else if ("Configure_Update".equals(topic)) {
            devices.put(tmpId, deviceInfo);
            notifyChange(DeviceOperationListener.OperationType.UPDATE, deviceInfo);
        }
    }

    public final void removeDevice(String tmpId) {
        if (TextUtils.isEmpty(tmpId)) {
            uSDKLogger.d("%s publish with empty deviceTmpId", TAG);
            return;
        }
        // A delete is notified only when an entry was actually removed, so removing the same id
        // twice reports once.
        UHomeDeviceInfo deviceInfo = devices.remove(tmpId);
        if (deviceInfo != null) {
            notifyChange(DeviceOperationListener.OperationType.DELETE, deviceInfo);
        }
    }

    /**
     * 通知设备变更
     *
     * @param deviceInfo 待通知的设备信息
     */
    public final void notifyChange(DeviceOperationListener.OperationType operationType, UHomeDeviceInfo deviceInfo) {
        // Without a callback from startSearch, changes still update the map but are not reported.
        if (deviceOperationCallback == null) {
            return;
        }
        deviceOperationCallback.onOperationResult(operationType, deviceInfo);
    }

    /**
     * 暂存权限失效与功能禁用通知，之后统一转发给委托对象
     */
    public static class DeferredResults implements DeviceErrorCodes {

        public final DeviceErrorCodes delegate;
        /**
         * Sets drop duplicate ids, so each id is forwarded once per flush. HashSet iteration order
         * is not defined.
         */
        public final Set<Integer> permissionIds = new HashSet<>();
        public final Set<Integer> disabledFunIds = new HashSet<>();

        public DeferredResults(DeviceErrorCodes deviceErrorCodes) {
            this.delegate = deviceErrorCodes;
        }

        public void flush() {
            // Permission notices are forwarded before function-disable notices. The sets are not
            // cleared, so a second flush would forward the same ids again.
            if (this.permissionIds.size() > 0) {
                for (Integer permissionId : permissionIds) {
                    this.delegate.permissionInvalid(permissionId);
                }
            }
            if (this.disabledFunIds.size() > 0) {
                for (Integer funDisable : disabledFunIds) {
                    this.delegate.funDisable(funDisable);
                }
            }
        }

        @Override
        public void funDisable(int type) {
            this.disabledFunIds.add(type);
        }

        @Override
        public void permissionInvalid(int type) {
            this.permissionIds.add(type);
        }
    }
}
