/*
 * Pushes the configured router SSID, password and BSSID to devices reachable over BLE but not over
 * the local network, and retries on failure. Work arrives from BLE search add/update events, from
 * BLE events with state 1004, from devices added to the pending set, and from
 * updateConfigRouterInfo. updateConfigRouterInfo first fetches router info with RetryGetRouterInfo
 * and then covers every known device plus the pending ids. Every device update passes through
 * RouterInfoTaskQueue, which runs at most three devices at once and drives each with
 * RetryUpdateRouterSsid. Failures with code 1002 or 1003, and local-state changes seen by the
 * device listener, lead to clearAndRetryGetConfigRouterInfo.
 */
package app.bind;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.search.api.ISearchListener;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKRouterInfo;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;
import com.galdarix.uhome.usdk.base.utils.RetryDo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import app.report.DeviceExecutor;
import app.mesh.callback.DeviceConfigManager;
import device.DeviceBleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设置配网路由器信息
 */

public class UpdateRouterInfoManager implements ISearchListener {
    private static final String LOG_PREFIX = "UpdateRouterInfoManager:";

    /**
     * Used only in the log line; the actual three-attempt caps are in RetryUpdateRouterSsid and
     * RetryGetRouterInfo.
     */
    private static final int RETRY_TIMES = 3;

    /**
     * Checked at each entry point; setEnable(false) also empties the pending set.
     */
    private boolean enabled = true;

    /**
     * Last router info fetched by updateConfigRouterInfo. RetryUpdateRouterSsid reads it only for
     * the trace device id, and the clear-and-retry path does not set it.
     */
    ConfigRouterInfo configRouterInfo;

    /**
     * Attached to a device when the config event names it, and removed by
     * clearAndRetryGetConfigRouterInfo; only local-state updates are acted on.
     */
    private final DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onDeviceAlarm(uSDKDevice uSDKDevice, List<uSDKDeviceAlarm> list) {
            //不需要处理
        }

        @Override
        public void onDeviceAttributeChange(uSDKDevice uSDKDevice, List<uSDKDeviceAttribute> list) {
            //不需要处理
        }

        @Override
        public void onDeviceOnlineStatusChange(uSDKDevice uSDKDevice, uSDKDeviceStatusConst uSDKDeviceStatusConst, int i) {
            //不需要
        }

        @Override
        public void onDeviceBaseInfoChange(uSDKDevice uSDKDevice) {
            //不需要处理
        }

        @Override
        public void onUpdateLocalState(uSDKDevice uSDKDevice, uSDKDeviceStatusConst uSDKDeviceStatusConst, uSDKError uSDKError) {
            // Dispatched to the executor; clearAndRetryGetConfigRouterInfo does nothing unless the
            // device is below locally connected.
            executor.dispatch(() -> clearAndRetryGetConfigRouterInfo(uSDKDevice));
        }

        @Override
        public void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices) {
            //不需要处理
        }
    };

    /**
     * Gate for updateConfigRouterInfo; see the compareAndSet there.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);

    private final DeviceExecutor executor = new DeviceExecutor();

    /**
     * Ids of devices added by addPendingDevice. Each is retried on every full push and dropped
     * once its update succeeds, on removePendingDevice, or when the manager is disabled.
     */
    private final Set<String> pendingDevices;

    private final RouterInfoTaskQueue taskQueue;

    /**
     * Registers with the event bus for config messages and with SearchManager for BLE search
     * callbacks.
     */
    private UpdateRouterInfoManager() {
        EventBus.getInstance().register(this);
        pendingDevices = Collections.synchronizedSet(new HashSet<>());
        taskQueue = new RouterInfoTaskQueue();
        SearchManager.getInstance().addSearchListener(this);
    }

    public static UpdateRouterInfoManager getInstance() {
        return UpdateRouterInfoManager.SingletonHolder.INSTANCE;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
        uSDKLogger.d("%s setEnable to <%s>", LOG_PREFIX, enable);

        if (!enable) {
            executor.dispatch(() -> {
                try {
                    // Only the pending set is cleared; queued and running tasks carry on, while
                    // new entry points return early.
                    pendingDevices.clear();
                } catch (Exception ex) {
                    uSDKLogger.d("%s setEnable error<%s>", LOG_PREFIX, ex.getMessage());
                }
            });
        }
    }

    /**
     * The holder class delays building the instance, and so the registrations in the constructor,
     * until getInstance is first called.
     */
    private static class SingletonHolder {
        private static UpdateRouterInfoManager INSTANCE = new UpdateRouterInfoManager();
    }

    @Subscribe
    public void onEventMessage(EventMessage msg) {
        // The message object is cast to a device id; ids the device manager does not know are
        // ignored.
        if (DeviceConfigManager.eventName.equals(msg.token)) {
            String devId = (String) msg.obj;
            uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(devId);
            if (device == null) {
                return;
            }
            device.addDeviceListener(deviceListener);
        }
    }

    /**
     * Path for BLE search and BLE event triggers. It needs the feature enabled, a known device,
     * router info already held by DeviceConfigManager, and a device that passes
     * supportsRouterUpdate.
     */
    private void updateRouterForDevice(String deviceId) {
        if (!enabled) {
            uSDKLogger.d("%s noCfg device<%s> isEnable false", LOG_PREFIX, deviceId);
            return;
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            uSDKLogger.d("%s noCfg device<%s> not found!", LOG_PREFIX, deviceId);
            return;
        }

        if (DeviceConfigManager.getInstance().getRouterInfo() == null) {
            uSDKLogger.d("%s noCfg device<%s> configRouterInfo is null!", LOG_PREFIX, deviceId);
            return;
        }

        if (!supportsRouterUpdate(device)) {
            uSDKLogger.d("%s device not support update router：%s", LOG_PREFIX, device.getDeviceId());
            return;
        }

        taskQueue.enqueueTask(device, new IuSDKUpdateRouterSSIDCallBack() {
            @Override
            public void onSuccess(Integer integer) {
                uSDKLogger.d("%s retryUpdateRouterInfo noCfg device<%s> onSuccess", LOG_PREFIX, device.getDeviceId());
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                uSDKLogger.d("%s retryUpdateRouterInfo noCfg device<%s> onFailure", LOG_PREFIX, device.getDeviceId());

                // Only codes 1002 and 1003 start a fresh router-info fetch; other failures are
                // only logged.
                if (isRetryableError(uSDKError)) {
                    clearAndRetryGetConfigRouterInfo(device);
                }
            }

            @Override
            public void updateSSIDProgress(UpdateProgress updateProgress) {
                uSDKLogger.d("%s retryUpdateRouterInfo noCfg device<%s> updateSSIDProgress %s", LOG_PREFIX, device.getDeviceId(), updateProgress);
            }
        });
    }

    /**
     * Queues every device in the device manager's list, then every pending id. The router info
     * passed in is not given to the queue, which rebuilds it from DeviceConfigManager when each
     * task starts.
     */
    private void updateAllDevicesRouterInfo(uSDKRouterInfo uSDKRouterInfo) {
        executor.dispatch(() -> {
            for (uSDKDevice device : uSDKDeviceManager.getSingleInstance().getDeviceList()) {
                controlDeviceRouterInfo(device, uSDKRouterInfo);
            }

            // Pending ids skip the supportsRouterUpdate check that the device-list loop applies.
            for (String deviceId : pendingDevices) {
                retryUpdateRouterInfo(deviceId);
            }
        });
    }

    /**
     * Unlike the other two paths, this one does not require router info to be held already; if
     * none is held when the task starts, executeUpdate fails the task.
     */
    private void controlDeviceRouterInfo(uSDKDevice device, uSDKRouterInfo uSDKRouterInfo) {
        if (device == null) {
            uSDKLogger.d("%s controlAble device not found!", LOG_PREFIX);
            return;
        }

        if (!enabled) {
            uSDKLogger.d("%s controlAble device<%s> isEnable false", LOG_PREFIX, device.getDeviceId());
            return;
        }

        if (!supportsRouterUpdate(device)) {
            uSDKLogger.d("%s device not support update router %s", LOG_PREFIX, device.getDeviceId());
            return;
        }

        taskQueue.enqueueTask(device, new IuSDKUpdateRouterSSIDCallBack() {
            @Override
            public void onSuccess(Integer integer) {
                uSDKLogger.d("%s retryUpdateRouterInfo controlAble device<%s> success", LOG_PREFIX, device.getDeviceId());
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                uSDKLogger.d("%s retryUpdateRouterInfo controlAble device<%s> onFailure", LOG_PREFIX, uSDKError);

                if (isRetryableError(uSDKError)) {
                    clearAndRetryGetConfigRouterInfo(device);
                }
            }

            @Override
            public void updateSSIDProgress(UpdateProgress updateProgress) {
                uSDKLogger.d("%s retryUpdateRouterInfo controlAble device<%s> updateSSIDProgress %s", LOG_PREFIX, device.getDeviceId(), updateProgress);
            }
        });
    }

    /**
     * Path for pending devices. It has no supportsRouterUpdate check, and a success here is the
     * only update outcome that removes the id from the pending set.
     */
    private void retryUpdateRouterInfo(String deviceId) {
        if (!enabled) {
            uSDKLogger.d("%s upRouterAble device<%s> isEnable false", LOG_PREFIX, deviceId);
            return;
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            uSDKLogger.e("%s upRouterAble device<%s> not found!", LOG_PREFIX, deviceId);
            return;
        }

        if (DeviceConfigManager.getInstance().getRouterInfo() == null) {
            uSDKLogger.e("%s upRouterAble device<%s> configRouterInfo is null!", LOG_PREFIX, deviceId);
            return;
        }

        taskQueue.enqueueTask(device, new IuSDKUpdateRouterSSIDCallBack() {
            @Override
            public void onSuccess(Integer integer) {
                uSDKLogger.d("%s retryUpdateRouterInfo upRouterAble device<%s> success", LOG_PREFIX, deviceId);

                // Removal goes through the executor, like every other change to the pending set.
                executor.dispatch(() -> pendingDevices.remove(deviceId));
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                uSDKLogger.d("%s retryUpdateRouterInfo upRouterAble device<%s> onFailure", LOG_PREFIX, uSDKError);

                if (isRetryableError(uSDKError)) {
                    clearAndRetryGetConfigRouterInfo(device);
                }
            }

            @Override
            public void updateSSIDProgress(UpdateProgress updateProgress) {
                uSDKLogger.d("%s retryUpdateRouterInfo upRouterAble device<%s> updateSSIDProgress %s", LOG_PREFIX, deviceId, updateProgress);
            }
        });
    }

    /**
     * Starts one retry loop for one device. The result is preset to connect-fail, and the counter,
     * result and trace are created fresh for each call, so no two devices share them.
     */
    private void updateRouterSsid(uSDKDevice device, uSDKRouterInfo routerInfo, IuSDKUpdateRouterSSIDCallBack callback) {
        uSDKLogger.i("%s device<%s> updateRouterSSID ssid<%s> retryTimes<%s> ", LOG_PREFIX, device.getDeviceId(), routerInfo.getSSID(), RETRY_TIMES);

        // A device without fault information gets state code 0 in the trace.
        int stateCode = device.getSDKFaultInformation() != null ? device.getSDKFaultInformation().getStateCode() : 0;
        Trace trace = Trace.createDITrace();

        CommonResult<Integer> result = new CommonResult<>();
        result.setError(ErrorConst.ERR_USDK_DEVICE_CONNECT_FAIL.toError());

        AtomicInteger attempts = new AtomicInteger(0);
        // RetryDo.forever() leaves the attempt limit to RetryUpdateRouterSsid's cap of three; 500
        // is the starting retry interval, which UpdateRouterSsidCallback may widen.
        new RetryUpdateRouterSsid(this, RetryDo.forever(), 500, attempts, result, device, routerInfo, trace, stateCode, callback).start();
    }

    public void addPendingDevice(ConfigurableDevice device) {
        executor.dispatch(() -> {
            // Duplicate ids are ignored, so a device is queued only on its first add until it is
            // removed.
            if (!pendingDevices.contains(device.getDevId())) {
                pendingDevices.add(device.getDevId());
                retryUpdateRouterInfo(device.getDevId());
            }
        });
    }

    /**
     * Only removes the id; a task already queued for that device still runs.
     */
    public void removePendingDevice(ConfigurableDevice device) {
        executor.dispatch(() -> {
            if (pendingDevices.contains(device.getDevId())) {
                pendingDevices.remove(device.getDevId());
            }
        });
    }

    /**
     * These two codes decide whether a failed update triggers a fresh router-info fetch.
     */
    private boolean isRetryableError(uSDKError uSDKError) {
        return uSDKError.getCode() == 1002
                || uSDKError.getCode() == 1003;
    }

    @Override
    public void onDeviceAdd(String s, DeviceInfo deviceInfo) {
        // Only BLE search results are handled, and deviceInfo is checked before the dispatched
        // lambda captures it.
        if (!"ble".equalsIgnoreCase(s)) {
            return;
        }

        if (deviceInfo == null) {
            return;
        }

        executor.dispatch(() -> {
            updateRouterForDevice(deviceInfo.getDevId());
        });
    }

    /**
     * Limits concurrent SSID updates. Up to three devices run, the rest wait in FIFO order, and
     * each finished task frees a slot and starts the next waiting one.
     */
    private final class RouterInfoTaskQueue {
        private static final int MAX_RUNNING_DEVICES = 3;
        private static final String LOG_TAG = LOG_PREFIX + "setRouterInfo:";
        private final Deque<RouterUpdateTask> pendingTasks = new ConcurrentLinkedDeque<>();
        /**
         * Holds device objects, not ids. A slot is taken after executeUpdate returns and freed by
         * finishTask.
         */
        private final Set<uSDKDevice> runningDevices =
                Collections.synchronizedSet(new HashSet<>());

        private final class RouterUpdateTask {
            private uSDKDevice device;
            private IuSDKUpdateRouterSSIDCallBack callback;
        }

        public void enqueueTask(uSDKDevice device,
                                IuSDKUpdateRouterSSIDCallBack callback) {
            if (device == null) {
                return;
            }

            uSDKLogger.d(LOG_TAG + "add one device to task : " + device.getDeviceId());

            executor.dispatch(() -> {
                RouterUpdateTask task = new RouterUpdateTask();
                task.device = device;
                task.callback = callback;

                // Example: with three devices running, a fourth is appended to pendingTasks and
                // starts only after finishTask frees a slot.
                if (runningDevices.size() < MAX_RUNNING_DEVICES) {
                    executeUpdate(task);
                    runningDevices.add(device);
                } else {
                    pendingTasks.addLast(task);
                }
            });
        }

        /**
         * Read fresh at each task start, so a queued task uses whatever router info
         * DeviceConfigManager holds at that moment, or gets null when it holds none. The timeout
         * interval of 65 matches the one built in updateConfigRouterInfo.
         */
        private uSDKRouterInfo buildCurrentRouterInfo() {
            ConfigRouterInfo cfgInfo =
                    DeviceConfigManager.getInstance().getRouterInfo();
            if (cfgInfo == null) {
                return null;
            }
            return new uSDKRouterInfo.Builder()
                    .setSSID(cfgInfo.getSsid())
                    .setPassword(cfgInfo.getPassword())
                    .setBSSID(cfgInfo.getBssid())
                    .setTimeoutInterval(65)
                    .build();
        }

        /**
         * Both the slot release and the start of the next task run on the executor.
         */
        private void finishTask(RouterUpdateTask task) {
            executor.dispatch(() -> {
                runningDevices.remove(task.device);
                startNextTask();
            });
        }

        private void startNextTask() {
            // Returns when nothing is waiting or all three slots are taken.
            if (pendingTasks.isEmpty() || runningDevices.size() >= MAX_RUNNING_DEVICES) {
                return;
            }
            RouterUpdateTask nextTask = pendingTasks.pollFirst();
            // Null tasks, or tasks without a device, are dropped and the next one is tried.
            if (nextTask == null || nextTask.device == null) {
                startNextTask();
                return;
            }
            executeUpdate(nextTask);
            runningDevices.add(nextTask.device);
        }

        private void executeUpdate(RouterUpdateTask task) {
            if (task == null || task.device == null) {
                uSDKLogger.i(LOG_TAG + "executeUpdate one device but task is null");
                return;
            }
            uSDKRouterInfo currentRouterInfo = buildCurrentRouterInfo();
            if (currentRouterInfo == null) {
                uSDKLogger.d(LOG_TAG + "executeUpdate one device but this time routerInfo is null" + task.device.getDeviceId());
                // Without router info the task fails with ERR_INTERNAL and still releases its
                // slot.
                task.callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
                finishTask(task);
                return;
            }
            uSDKLogger.d(LOG_TAG + "executeUpdate one device: " + task.device.getDeviceId() +
                    "running device num:" + (uSDKLogger.isDebug() ? runningDevices.size() : ""));
            updateRouterSsid(
                    task.device,
                    currentRouterInfo,
                    new IuSDKUpdateRouterSSIDCallBack() {
                        @Override
                        public void onSuccess(Integer integer) {
                            // Releasing the slot is queued before the caller's callback runs.
                            finishTask(task);
                            uSDKLogger.d(LOG_TAG + "executeUpdate one device success: " + task.device.getDeviceId());
                            ICallback userCb = task.callback;
                            if (userCb != null) {
                                userCb.onSuccess(integer);
                            }
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            finishTask(task);
                            uSDKLogger.d(LOG_TAG + "executeUpdate one device fail: " + task.device.getDeviceId());
                            ICallback userCb = task.callback;
                            if (userCb != null) {
                                userCb.onFailure(error);
                            }
                        }

                        // Progress is not forwarded, so callers' updateSSIDProgress logging never
                        // runs for queued tasks.
                        @Override
                        public void updateSSIDProgress(UpdateProgress progress) {
                        }
                    }
            );
        }
    }

    /**
     * Entry point for a full push. It requires the device to report aux-config capability 1 and no
     * fetch-and-push already holding the gate. It then fetches router info with retries and, on
     * success, stores it and queues every device and pending id.
     */
    public void updateConfigRouterInfo(uSDKDevice device) {
        if (!enabled) {
            return;
        }

        if (device.getUHomeDeviceInfo().getDeviceInfo().getIsAuxConfigCapability() != 1) {
            uSDKLogger.w("%s updateConfigRouterInfo<%s> no isAuxConfigCapability!", LOG_PREFIX, device.getDeviceId());
            return;
        }

        // compareAndSet lets only one caller through. The flag stays true after a successful
        // fetch, so later calls are refused until a failed fetch or
        // clearAndRetryGetConfigRouterInfo resets it.
        if (!updating.compareAndSet(false, true)) {
            uSDKLogger.w("%s updateConfigRouterInfo<%s> isDoing!", LOG_PREFIX, device.getDeviceId());
            return;
        }

        retryGetConfigRouterInfo(new ICallback<ConfigRouterInfo>() {
            @Override
            public void onSuccess(ConfigRouterInfo configRouterInfo) {
                uSDKLogger.d("%s retryGetConfigRouterInfo success ssid<%s>", LOG_PREFIX, configRouterInfo.getSsid());

                UpdateRouterInfoManager.this.configRouterInfo = configRouterInfo;

                uSDKRouterInfo uSDKRouterInfo = new uSDKRouterInfo.Builder()
                        .setSSID(configRouterInfo.getSsid())
                        .setPassword(configRouterInfo.getPassword())
                        .setBSSID(configRouterInfo.getBssid())
                        .setTimeoutInterval(65)
                        .build();

                updateAllDevicesRouterInfo(uSDKRouterInfo);
            }

            @Override
            public void onFailure(uSDKError e) {
                uSDKLogger.d("%s retryGetConfigRouterInfo error<%s>", LOG_PREFIX, e);

                updating.set(false);
            }
        });
    }

    @Override
    public void onDeviceDel(String s, DeviceInfo deviceInfo, int i) {

    }

    @Override
    public void onDeviceUpdate(String s, DeviceInfo deviceInfo) {
        if (!"ble".equalsIgnoreCase(s)) {
            return;
        }

        if (deviceInfo == null) {
            return;
        }

        executor.dispatch(() -> {
            updateRouterForDevice(deviceInfo.getDevId());
        });
    }

    @Override
    public void onDeviceBleEvent(DeviceBleEvent deviceBleEvent) {
        // Only BLE events with state code 1004 trigger an update, the same code
        // supportsRouterUpdate requires of the device's fault information.
        if (deviceBleEvent.getStateCode() != 1004) {
            return;
        }

        executor.dispatch(() -> {
            updateRouterForDevice(deviceBleEvent.getDevId());
        });
    }

    /**
     * Acts only when the device's local status is missing or below STATUS_CONNECTED. It then drops
     * the stored router info, frees the updating gate, detaches the listener, and fetches fresh
     * info to push to all devices.
     */
    private void clearAndRetryGetConfigRouterInfo(uSDKDevice device) {
        uSDKLogger.d("%s clearAndRetryGetConfigRouterInfo device<%s>", LOG_PREFIX, device.getDeviceId());

        if (!enabled) {
            uSDKLogger.d("%s clearAndRetryGetConfigRouterInfo isEnable false", LOG_PREFIX);
            return;
        }

        uSDKDeviceStatusConst localStatus = device.getDevicePassStatus(uSDKDeviceNetTypeConst.NET_LOCAL);
        // Compared by enum ordinal, so any status declared before STATUS_CONNECTED counts as not
        // connected.
        if (localStatus == null || localStatus.ordinal() < uSDKDeviceStatusConst.STATUS_CONNECTED.ordinal()) {
            uSDKLogger.d("%s clearConfigRouterInfo <%s>", LOG_PREFIX, device.getDeviceId());

            DeviceConfigManager.getInstance().clearRouterInfo();

            // Freeing the gate lets a later updateConfigRouterInfo run even while this fetch is
            // still going.
            updating.set(false);

            device.removeDeviceListener(deviceListener);

            // Unlike updateConfigRouterInfo, a success here neither stores configRouterInfo nor
            // touches the updating gate.
            retryGetConfigRouterInfo(new ICallback<ConfigRouterInfo>() {
                @Override
                public void onSuccess(ConfigRouterInfo configRouterInfo) {
                    uSDKLogger.d("%s clearAndRetryGetConfigRouterInfo success ssid<%s>", LOG_PREFIX, configRouterInfo.getSsid());

                    uSDKRouterInfo uSDKRouterInfo = new uSDKRouterInfo.Builder()
                            .setSSID(configRouterInfo.getSsid())
                            .setPassword(configRouterInfo.getPassword())
                            .setBSSID(configRouterInfo.getBssid())
                            .setTimeoutInterval(65)
                            .build();

                    updateAllDevicesRouterInfo(uSDKRouterInfo);
                }

                @Override
                public void onFailure(uSDKError e) {
                    uSDKLogger.d("%s clearAndRetryGetConfigRouterInfo error<%s>", LOG_PREFIX, e);
                }
            });
        }
    }

    /**
     * Each call makes its own counter, result and trace. The timeout error is what the callback
     * receives if no attempt writes a result before the cap.
     */
    private void retryGetConfigRouterInfo(ICallback<ConfigRouterInfo> callback) {
        Trace trace = Trace.createDITrace();

        AtomicInteger attempts = new AtomicInteger(0);

        CommonResult<ConfigRouterInfo> result = new CommonResult();
        result.setError(ErrorConst.ERR_USDK_GET_ROUTER_INFO_TIMEOUT.toError());

        new RetryGetRouterInfo(this, RetryDo.forever(), 500, attempts, result, trace, callback).start();
    }

    /**
     * A device qualifies only with fault state code 1004, control state NONE, and a BLE network
     * type but no local one. A device without fault information is rejected rather than
     * dereferenced.
     */
    private boolean supportsRouterUpdate(uSDKDevice device) {
        return device != null && device.getSDKFaultInformation() != null && device.getSDKFaultInformation().getStateCode() == 1004 &&
                device.getUHomeDeviceInfo().getQCDeviceInfo().getControlState() == DeviceControlState.NONE &&
                device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE) && !device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL);
    }
}
