/*
 * Decides which unconfigured soft-AP devices found over BLE are reported upward, and turns their
 * appearances and disappearances into ADD, UPDATE and DELETE records posted on the event bus. A
 * found device must pass a chain of filters before its work moves onto one serial executor. On the
 * first sighting a per-device query actuator is created; on later sightings its cached result
 * enriches the device. pendingEvents holds the last reported record per device ID and drives both
 * deduplication and whether a DELETE is sent. An actuator is stopped whenever it is replaced or
 * removed.
 */
package app.device.session;

import android.text.TextUtils;

import actuator.Actuator;
import app.discovery.BleSearcher;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.sumhttp.api.StrategyHelper;
import com.galdarix.uhome.search.service.entity.DeviceInfoResultDto;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.QCRSSIStrategy;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import device.ChangeType;
import softap.parse.DeviceIdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 未配网Softap设备发现管理
 *
 */
public class UnbindDeviceSearcher {


    /**
     * Used as the serial executor's name and as the log prefix.
     */
    public static final String TAG = "UnbindDeviceSearch";

    /**
     * Local fallback list of short software IDs. It is consulted only when the server-provided
     * list is empty; see isInWhiteList.
     */
    public final Set<String> whiteList = new HashSet<>(Arrays.asList(
        "a7", "ap", "au", "aw", "aC", "aJ", "aM", "ae", "ao", "aB", "R6", "a9", "af", "ak", "al",
        "aq", "ar", "at", "av", "aF", "aI", "aL"
    ));

    /**
     * 设备ID与查询执行器的映射
     */
    public final Map<String, Actuator<DeviceInfoResultDto>> actuators = new ConcurrentHashMap<>();

    /**
     * 串行执行队列
     */
    public final SerialExecutor mExecutor = SerialExecutor.getNewInstance(TAG);

    /**
     * 当前未配网发现设备的上下线通知事件, 根据这些事件判断sdk向app上抛出的事件, 某些情况不需要告诉app的事件, sdk将会过滤
     */
    public final Map<String, QueryDeviceInfoActuator.DeviceChangeRecord> pendingEvents = new ConcurrentHashMap<>();

    /**
     * The instance is created eagerly when the holder class loads, which happens on the first
     * getInstance call.
     */
    public static class InstanceHolder {
        public static UnbindDeviceSearcher instance = new UnbindDeviceSearcher();
    }

    public static UnbindDeviceSearcher getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取actuator
     *
     * @param deviceId device id
     * @return actuator
     */
    public final Actuator<DeviceInfoResultDto> getActuator(String deviceId) {
        // This guard is needed because ConcurrentHashMap.get throws NullPointerException on a null
        // key, so a null or empty ID yields null instead.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        } else {
            return actuators.get(deviceId);
        }
    }

    /**
     * 移除旧的actuator后保存新的actuator
     *
     * @param deviceId      deviceId
     * @param actuator      actuator
     */
    public final void putActuator(String deviceId, Actuator<DeviceInfoResultDto> actuator) {
        // Bad input is logged and ignored rather than thrown. A null actuator could not be stored
        // in a ConcurrentHashMap anyway.
        if (TextUtils.isEmpty(deviceId) || actuator == null) {
            uSDKLogger.d("putActuator but device %s or actuator %s", deviceId, actuator);
            return;
        }

        // The previous actuator for this ID is stopped before its slot is reused, so two queries
        // never stay registered for one device.
        removeActuator(deviceId);
        actuators.put(deviceId, actuator);
    }

    /**
     * 移除actuator
     *
     * @param deviceId deviceId
     */
    public final void removeActuator(String deviceId) {
        // deviceId must be non-null, because ConcurrentHashMap.remove throws NullPointerException
        // on a null key.
        Actuator<DeviceInfoResultDto> oldActuator = actuators.remove(deviceId);
        uSDKLogger.d("%s device<%s> removeActuator:%s", TAG, deviceId, oldActuator == null ? "" : oldActuator.hashCode());
        if (oldActuator != null) {
            oldActuator.stop();
        }
    }

    public final boolean isRssiAcceptable(UHomeDeviceInfo deviceInfo) {
        if (deviceInfo != null && deviceInfo.getConfigurableInfo() != null) {
            // A non-negative reading is not treated as a real signal level. It is logged as an
            // error, and the device is accepted rather than filtered out.
            int rssi = deviceInfo.getConfigurableInfo().getRssi();
            if (rssi >= 0) {
                uSDKLogger.d("%s error rssi %s rssi %d", TAG, deviceInfo.getDeviceId(), rssi);
                return true;
            }
            QCRSSIStrategy strategy = StrategyHelper.getQCRSSIStrategy();
            // A missing strategy counts as 0 and so falls through to the default threshold.
            int threshold = strategy != null ? strategy.getQcDiscoverDevAfter30MinsRSSIThreshold() : 0;
            // The threshold is the strategy value minus a 10 dB margin, or -90 when the value is
            // 0. For example, a strategy value of -80 gives -90, so -85 passes and -95 fails. With
            // no strategy the threshold is -90, and -90 itself fails because the comparison is
            // strict.
            if (threshold == 0) {
                threshold = -90;
            } else {
                threshold = threshold - 10;
            }
            return rssi > threshold;
        }
        // Without configurable info there is no reading to check, so the device passes.
        return true;
    }

    /**
     * 处理发现软AP设备
     */
    public void handleDeviceFound(UHomeDeviceInfo deviceInfo, ChangeType changeType) {
        if (deviceInfo == null) {
            uSDKLogger.d("%s deviceInfo is null!", TAG);
            return;
        }
        // Discoveries that arrive while the scanner is idle are dropped before any per-device work
        // starts.
        if (!DeviceScanner2.getInstance().isScanning()) {
            uSDKLogger.d("%s scanner is not running! %s", TAG, deviceInfo.getConfigurableInfo());
            return;
        }

        // A missing configurable info and a missing short ID both end in the empty check below.
        String swShortId = deviceInfo.getConfigurableInfo() == null ? null : deviceInfo.getConfigurableInfo().getSwShortID();

        if (TextUtils.isEmpty(swShortId)) {
            uSDKLogger.d("%s swShortId is null! device<%s>", TAG, deviceInfo.getConfigurableInfo());
            return;
        }

        if (!isInWhiteList(swShortId)) {
            uSDKLogger.d("%s is not whiteList so return device<%s>", TAG, deviceInfo.getConfigurableInfo());
            return;
        }
        // Only devices whose BLE info reports accessory Wi-Fi value 1 go further.
        if (deviceInfo.getDeviceInfo().getBleInfo().getAccessoryWifi() != 1) {
            uSDKLogger.d("%s device<%s> is not wifi ble!", TAG, deviceInfo.getConfigurableInfo());
            return;
        }

        // The config version must support the without-Wi-Fi flow. This matches the WithoutWifi
        // connection type written during enrichment below.
        if (!DeviceIdUtils.supportsWithoutWifi(deviceInfo.getDeviceInfo().getConfigVer())) {
            uSDKLogger.d("%s device<%s> isSupportQuickV3 false!", TAG, deviceInfo.getConfigurableInfo());
            return;
        }

        // All work on actuators and pendingEvents from here runs on the serial executor, so
        // sightings of a device are handled one at a time in queue order.
        mExecutor.dispatchToThread(() -> {
            Actuator<DeviceInfoResultDto> actuator = getActuator(deviceInfo.getDeviceId());
            if (actuator == null) {
                //创建actuator,并执行查询config
                actuator = new QueryDeviceInfoActuator(deviceInfo, changeType);
                putActuator(deviceInfo.getDeviceId(), actuator);
                actuator.start();
            } else {
                //actuator正在查询时忽略本次发现
                if (actuator.isRunning()) {
                    // A sighting that arrives while the query is still running is dropped, not
                    // queued.
                    uSDKLogger.d("%s QueryDeviceInfoActuator is processing! %s", TAG, deviceInfo.getConfigurableInfo());
                } else {
                    DeviceInfoResultDto info = actuator.getProductInfo();
                    // A finished query with no result, or without a session-key part, leaves the
                    // device unreported. The actuator stays stored, so each later sighting lands
                    // here again.
                    if (info == null || info.getSessionKeyInfoDto() == null) {
                        uSDKLogger.d("%s QueryDeviceInfoActuator result is null! device<%s>", TAG, deviceInfo.getConfigurableInfo());
                        return;
                    }

                    try {
                        // A device the server marks as not discoverable is withdrawn if it was
                        // reported earlier; otherwise it is skipped silently.
                        if (!info.getSessionKeyInfoDto().isDiscoverability()) {
                            //如果当前事件表中存在这个设备，那么抛出DEL事件
                            if (hasPendingEvent(deviceInfo.getDeviceId())) {
                                dispatchUpdate(deviceInfo, ChangeType.DELETE);
                            }
                            return;
                        }
                        // These writes mutate the caller's deviceInfo. Dispatch later clones it,
                        // so the records carry the enriched values.
                        deviceInfo.getConfigurableInfo().setSearchChannel(1);
                        deviceInfo.getConfigurableInfo().setConfigStatus(1);
                        // The product code and the session key are overwritten only when the
                        // server returned non-empty values, and only then are their invalid flags
                        // cleared.
                        if (!TextUtils.isEmpty(info.getProductCode())) {
                            deviceInfo.getConfigurableInfo().setProductCode(info.getProductCode());
                            deviceInfo.getConfigurableInfo().setInvalidProductCode(false);
                        }
                        deviceInfo.getConfigurableInfo().setName(deviceInfo.getDeviceInfo().getName());
                        deviceInfo.getConfigurableInfo().setConfigTypeCode(ConnectionType.WithoutWifi.code);
                        deviceInfo.getConfigurableInfo().setAllConfigTypes(ConnectionType.WithoutWifi.code);
                        deviceInfo.getConfigurableInfo().setLastBindStatus(info.getLastBindStatus());

                        deviceInfo.getQCDeviceInfo().setConfirmationFlag(info.getSessionKeyInfoDto().isProxAuth());
                        if (!TextUtils.isEmpty(info.getSessionKeyInfoDto().getSessionKey())) {
                            deviceInfo.getQCDeviceInfo().setSessionKey(info.getSessionKeyInfoDto().getSessionKey());
                            deviceInfo.getQCDeviceInfo().setInvalidSessionKey(false);
                        }
                        deviceInfo.getQCDeviceInfo().setDeviceRSSIThreshold(info.getSessionKeyInfoDto().getDeviceRssiThreshold());
                        // This cast relies on every stored actuator being a
                        // QueryDeviceInfoActuator. A ClassCastException is caught below.
                        deviceInfo.getQCDeviceInfo().setPhoneRSSIThreshold(((QueryDeviceInfoActuator) actuator).parseRssiThreshold(info.getSessionKeyInfoDto().getPhoneRssiThreshold()));
                        deviceInfo.getQCDeviceInfo().setFactor(info.getSessionKeyInfoDto().getFactor());
                        deviceInfo.getQCDeviceInfo().setWorkOrder(info.getSessionKeyInfoDto().isWorkOrder());
                        deviceInfo.getQCDeviceInfo().setQcNewFlow(info.getSessionKeyInfoDto().isQcNewFlow());


                        uSDKLogger.d("%s-%d notifyUpdate changeType<%s> isDiscoverability<%s> deviceInfo<%s>", TAG, pendingEvents.size(), changeType, info.getSessionKeyInfoDto().isDiscoverability(), deviceInfo);

                        if (info.getSessionKeyInfoDto().isDiscoverability()) {
                            dispatchUpdate(deviceInfo, changeType);
                        } else {
                            dispatchUpdate(deviceInfo, ChangeType.DELETE);
                        }
                    } catch (Exception e) {
                        // Any exception, including a failed cast, is logged and ends this sighting
                        // without a dispatch.
                        uSDKLogger.d(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 分发发现事件
     *
     * @param deviceInfo deviceInfo
     * @param changeType changeType
     */
    public void dispatchUpdate(UHomeDeviceInfo deviceInfo, ChangeType changeType) {
        // The whitelist is checked again here because removeDevice and clearUnbindFoundDevices
        // reach this method without the filter chain. updateDevice is queued rather than run
        // inline, so a call made from the executor runs after the current task.
        String swShortId = deviceInfo.getConfigurableInfo() == null ? null : deviceInfo.getConfigurableInfo().getSwShortID();
        if (TextUtils.isEmpty(swShortId)) {
            uSDKLogger.d("%s swShortId is null! device<%s>", TAG, deviceInfo.getConfigurableInfo());
        } else if (isInWhiteList(swShortId)) {
                mExecutor.dispatchToThread(() -> updateDevice(deviceInfo, changeType));
        } else {
            uSDKLogger.d("%s is not whiteList so return, device<%s> ",TAG, deviceInfo.getConfigurableInfo());
        }
    }

    /**
     * 判断当前设备是否已经在上抛DEVICE_ADD
     */
    public boolean hasPendingEvent(String deviceId) {
        // True from the first ADD until the DELETE that removes the record, whether the stored
        // record is ADD or UPDATE.
        return pendingEvents.containsKey(deviceId);
    }

    public void removeDevice(UHomeDeviceInfo deviceInfo) {
        // The DELETE update is queued first and the actuator removal second. When a pending record
        // exists, the update already removes the actuator, so the second removal finds nothing. A
        // device that is not whitelisted sends no DELETE, but its actuator is still removed.
        dispatchUpdate(deviceInfo, ChangeType.DELETE);
        mExecutor.dispatchToThread(() -> removeActuator(deviceInfo.getDeviceId()));
    }

    /**
     * 更新设备：添加或删除
     *
     * @param deviceInfo deviceInfo
     * @param changeType changeType
     */
    public final void updateDevice(UHomeDeviceInfo deviceInfo, ChangeType changeType) {
        // Unless BLE config scanning is on, only DELETE passes, so withdrawals still go through
        // after that scanning stops.
        if (!BleSearcher.getInstance().isConfigScanning() && changeType != ChangeType.DELETE) {
            uSDKLogger.d("%s ble config disable, device<%s> ignore update", TAG, deviceInfo.getDeviceId());
            return;
        }

        QueryDeviceInfoActuator.DeviceChangeRecord oldRecord = pendingEvents.get(deviceInfo.getDeviceId());
        // Any non-delete change that comes less than 1000 after the stored record's timestamp is
        // dropped. For example, with a record stamped at 5000, a change at 5800 is ignored but one
        // at 6000 is processed.
        if (changeType != ChangeType.DELETE && oldRecord != null && System.currentTimeMillis() - oldRecord.getTimestamp() < 1000) {
            uSDKLogger.d("%s device<%s> ignore update", TAG, deviceInfo.getDeviceId());
            return;
        }
        if (ChangeType.ADD == changeType) {
            UHomeDeviceInfo newInfo = cloneDeviceInfo(deviceInfo);
            if (newInfo == null) {
                uSDKLogger.d("clone device info fail %s", deviceInfo);
                return;
            }
            QueryDeviceInfoActuator.DeviceChangeRecord newRecord = new QueryDeviceInfoActuator.DeviceChangeRecord(ChangeType.ADD, newInfo);
            // A repeated ADD overwrites the stored record, which also resets the timestamp used by
            // the throttle above.
            pendingEvents.put(newInfo.getDeviceId(), newRecord);
            EventBus.getInstance().sendEvent(newRecord);
        } else if (ChangeType.DELETE == changeType && hasPendingEvent(deviceInfo.getDeviceId())) {
            UHomeDeviceInfo newInfo = cloneDeviceInfo(deviceInfo);
            if (newInfo == null) {
                uSDKLogger.d("clone device info fail %s", deviceInfo);
                return;
            }
            removeActuator(newInfo.getDeviceId());
            QueryDeviceInfoActuator.DeviceChangeRecord newRecord = new QueryDeviceInfoActuator.DeviceChangeRecord(ChangeType.DELETE, newInfo);
            EventBus.getInstance().sendEvent(newRecord);
            pendingEvents.remove(newInfo.getDeviceId());
        } else if (ChangeType.UPDATE == changeType){
            // 上抛原有设备更新事件
            UHomeDeviceInfo newInfo = cloneDeviceInfo(deviceInfo);
            if (newInfo == null) {
                uSDKLogger.d("clone device info fail %s", deviceInfo);
                return;
            }
            // An UPDATE for a device that has not been reported yet is sent as ADD, so listeners
            // see an ADD first for every device.
            if (hasPendingEvent(newInfo.getDeviceId())) {
                QueryDeviceInfoActuator.DeviceChangeRecord newRecord = new QueryDeviceInfoActuator.DeviceChangeRecord(ChangeType.UPDATE, newInfo);
                pendingEvents.put(newInfo.getDeviceId(), newRecord);
                EventBus.getInstance().sendEvent(newRecord);
            } else {
                QueryDeviceInfoActuator.DeviceChangeRecord newRecord = new QueryDeviceInfoActuator.DeviceChangeRecord(ChangeType.ADD, newInfo);
                pendingEvents.put(newInfo.getDeviceId(), newRecord);
                EventBus.getInstance().sendEvent(newRecord);
            }
        }
    }

    /**
     * 清除所有未配网发现的设备，完成后回调
     *
     * @param callback callback
     */
    public void clearUnbindFoundDevices(ICallback<Void> callback) {
        uSDKLogger.d(TAG + "clearUnbindFoundDevice");
        mExecutor.dispatchToThread(() -> {

            //抛出del事件
            List<QueryDeviceInfoActuator.DeviceChangeRecord> records = new ArrayList<>(pendingEvents.values());
            for (QueryDeviceInfoActuator.DeviceChangeRecord record : records) {
                if (record == null) continue;
                dispatchUpdate(record.getDevice(), ChangeType.DELETE);
            }

            //清除设备
            try {
                // The keys are copied because removeActuator removes entries from the map being
                // looped over.
                Set<String> softApPairedDevices = new HashSet<>(actuators.keySet());
                for (String deviceId : softApPairedDevices) {
                    removeActuator(deviceId);
                }
            } catch (Exception e) {
                uSDKLogger.d(TAG + e);
            }

            // After a 200 ms delay the success callback is queued on the same executor, behind the
            // DELETE updates queued above.
            uSDKAsyncTask.execute(() -> mExecutor.dispatchToThread(() -> CallbackCaller.onSuccess(callback, null)), 200, TimeUnit.MILLISECONDS);
        });
    }

    /**
     * Returns null instead of throwing when cloning fails, for example on a null source or missing
     * configurable info. Every caller then skips the event. Each clone gets search channel 1, and
     * its device ID is copied into devId when present.
     */
    public final UHomeDeviceInfo cloneDeviceInfo(UHomeDeviceInfo sourceInfo) {
        try {
            UHomeDeviceInfo clone = sourceInfo.clone();
            clone.getConfigurableInfo().setSearchChannel(1);
            if (!TextUtils.isEmpty(clone.getDeviceId())) {
                clone.getConfigurableInfo().setDevId(clone.getDeviceId());
            }
            return clone;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 判断sw是否在白名单中，服务端白名单为空时使用本地白名单
     */
    public final boolean isInWhiteList(String sw) {
        // The server list is read on every call. Any non-empty server list fully replaces the
        // local one, so a local code is then accepted only if the server also lists it.
        List<String> serviceWhiteList = StrategyHelper.getsSwShortIdWhiteList();
        return serviceWhiteList.isEmpty() ?
                whiteList.contains(sw) :
                serviceWhiteList.contains(sw);
    }
}
