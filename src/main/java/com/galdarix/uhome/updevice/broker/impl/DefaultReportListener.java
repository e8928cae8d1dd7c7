/*
 * Acts as the toolkit's report listener for the broker and routes each report by the first
 * argument's deviceId to that device's registered listeners. Listener sets live in listenerMap
 * under the object's lock; report takes a copied list from get and hands it with a per-listener
 * action to the broker's DefaultNotification, which skips the round when the device has no
 * listeners. Each callback below only captures its arguments into that action, so every listener
 * of the device receives the same argument objects.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.impl.DeviceQCConnectTimeoutType;
import com.galdarix.uhome.updevice.entity.uSDKDeviceWrapper;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 中间人交给工具的设备上报监听：按设备 id 保存各设备的监听器，把每条上报转给该设备的监听器。
 */
class DefaultReportListener implements UpDeviceReportListener {

    private final DefaultDeviceBroker broker;
    /**
     * Keyed by device id alone; an id is present only while its set is non-empty, as remove drops
     * emptied sets.
     */
    private final Map<String, Set<UpDeviceReportListener>> listenerMap = new HashMap<>();

    DefaultReportListener(DefaultDeviceBroker broker) {
        this.broker = broker;
    }

    String combineKey(String protocol, String deviceId) {
        return protocol + ":" + deviceId;
    }

    synchronized void put(String deviceId, UpDeviceReportListener listener) {
        // A null id or listener is ignored, so null never becomes a key; adding the same listener
        // twice keeps one entry.
        if (deviceId == null || listener == null) {
            return;
        }
        Set<UpDeviceReportListener> set = listenerMap.get(deviceId);
        if (set == null) {
            // LinkedHashSet keeps registration order for delivery.
            set = new LinkedHashSet<>();
            listenerMap.put(deviceId, set);
        }
        set.add(listener);
    }

    synchronized void remove(String deviceId, UpDeviceReportListener listener) {
        Set<UpDeviceReportListener> set = listenerMap.get(deviceId);
        // Unknown or null ids, and listeners never added, change nothing.
        if (set == null) {
            return;
        }
        set.remove(listener);
        if (set.isEmpty()) {
            // Dropping the emptied set lets get return null, which notifyReport turns into no task
            // at all.
            listenerMap.remove(deviceId);
        }
    }

    /**
     * Returns a copy, or null when no listener is registered for the device.
     */
    synchronized List<UpDeviceReportListener> get(String deviceId) {
        Set<UpDeviceReportListener> set = listenerMap.get(deviceId);
        // Copied under the lock so the notification loop does not see later adds and removes.
        return set == null ? null : new ArrayList<>(set);
    }

    synchronized boolean isEmpty(String deviceId) {
        Set<UpDeviceReportListener> set = listenerMap.get(deviceId);
        // True for an unknown id as well as an emptied set.
        return set == null || set.isEmpty();
    }

    private void report(UpDeviceBaseInfo deviceInfo, Consumer<UpDeviceReportListener> report) {
        // Reports without device info have no id to route by and are dropped.
        if (deviceInfo == null) {
            return;
        }
        // The listener list is fixed here; listeners added after this point miss this report.
        broker.getNotification().notifyReport(get(deviceInfo.deviceId()), report);
    }

    @Override
    public void onDeviceInfoChange(UpDeviceBaseInfo deviceInfo) {
        // Every method below follows the same pattern; only the callback and its arguments differ.
        report(deviceInfo, l -> l.onDeviceInfoChange(deviceInfo));
    }

    @Override
    public void onDeviceOnlyConfigStateChange(UpDeviceBaseInfo deviceInfo, UpDeviceOnlyConfigState onlyConfigState) {
        report(deviceInfo, l -> l.onDeviceOnlyConfigStateChange(deviceInfo, onlyConfigState));
    }

    @Override
    public void onSubDevListChange(UpDeviceBaseInfo deviceInfo, List<UpDeviceBaseInfo> deviceInfoList) {
        // Routed by the parent's id only; listeners registered for ids in deviceInfoList hear it
        // only if they also registered for the parent.
        report(deviceInfo, l -> l.onSubDevListChange(deviceInfo, deviceInfoList));
    }

    @Override
    public void onConnectionChange(UpDeviceBaseInfo deviceInfo, UpDeviceConnection connection) {
        report(deviceInfo, l -> l.onConnectionChange(deviceInfo, connection));
    }

    @Override
    public void onRealOnlineChange(UpDeviceBaseInfo deviceInfo, UpDeviceRealOnline realOnline) {
        report(deviceInfo, l -> l.onRealOnlineChange(deviceInfo, realOnline));
    }

    @Override
    public void onBleState(UpDeviceBaseInfo deviceInfo, UpDeviceConnection connection) {
        // BLE state reuses UpDeviceConnection, yet stays a separate callback from
        // onConnectionChange.
        report(deviceInfo, l -> l.onBleState(deviceInfo, connection));
    }

    @Override
    public void onNetworkQuality(UpDeviceBaseInfo deviceInfo, DeviceNetworkLevel level) {
        report(deviceInfo, l -> l.onNetworkQuality(deviceInfo, level));
    }

    @Override
    public void onSleepState(UpDeviceBaseInfo deviceInfo, UpDeviceSleepState state) {
        report(deviceInfo, l -> l.onSleepState(deviceInfo, state));
    }

    @Override
    public void onControlState(UpDeviceBaseInfo deviceInfo, UpDeviceControlState state) {
        report(deviceInfo, l -> l.onControlState(deviceInfo, state));
    }

    @Override
    public void onAttributesChange(UpDeviceBaseInfo deviceInfo, List<UpDeviceAttribute> attributeList) {
        report(deviceInfo, l -> l.onAttributesChange(deviceInfo, attributeList));
    }

    @Override
    public void onDeviceReceive(UpDeviceBaseInfo deviceInfo, String deviceType, byte[] data) {
        // Every listener of the device gets the same byte array instance.
        report(deviceInfo, l -> l.onDeviceReceive(deviceInfo, deviceType, data));
    }

    @Override
    public void onDeviceCaution(UpDeviceBaseInfo deviceInfo, List<UpDeviceCaution> cautionList) {
        report(deviceInfo, l -> l.onDeviceCaution(deviceInfo, cautionList));
    }

    @Override
    public void onuSDKDeviceDataChange(UpDeviceBaseInfo deviceInfo, uSDKDeviceWrapper wrapper) {
        report(deviceInfo, l -> l.onuSDKDeviceDataChange(deviceInfo, wrapper));
    }

    @Override
    public void onRealOnlineChangeV2(UpDeviceBaseInfo deviceInfo, UpDeviceRealOnlineV2 realOnlineV2) {
        // Separate from onRealOnlineChange; a listener receives each only when the toolkit calls
        // that method.
        report(deviceInfo, l -> l.onRealOnlineChangeV2(deviceInfo, realOnlineV2));
    }

    @Override
    public void onDeviceUpdateBoardFotaStatus(UpDeviceBaseInfo deviceInfo, UpDeviceFotaStatusInfo fotaStatusInfo) {
        report(deviceInfo, l -> l.onDeviceUpdateBoardFotaStatus(deviceInfo, fotaStatusInfo));
    }

    @Override
    public void onBLEHistoryData(UpDeviceBaseInfo deviceInfo, DeviceBleHistoryInfo deviceBleHistoryInfo) {
        report(deviceInfo, l -> l.onBLEHistoryData(deviceInfo, deviceBleHistoryInfo));
    }

    @Override
    public void onBLERealTimeData(UpDeviceBaseInfo deviceInfo, byte[] realTimeData) {
        // The same realTimeData array reaches each listener.
        report(deviceInfo, l -> l.onBLERealTimeData(deviceInfo, realTimeData));
    }

    @Override
    public void onDeviceOfflineCauseChange(UpDeviceBaseInfo deviceInfo, UpDeviceOfflineCause offlineCause) {
        report(deviceInfo, l -> l.onDeviceOfflineCauseChange(deviceInfo, offlineCause));
    }

    @Override
    public void onDeviceOfflineDaysChange(UpDeviceBaseInfo deviceInfo, int offlineDays) {
        // The int is captured by value at report time.
        report(deviceInfo, l -> l.onDeviceOfflineDaysChange(deviceInfo, offlineDays));
    }

    @Override
    public void onReceiveDecodeResource(UpDeviceBaseInfo upDeviceBaseInfo, String type, String data) {
        // These last callbacks name the info upDeviceBaseInfo, but routing is the same: by its
        // deviceId.
        report(upDeviceBaseInfo, l -> l.onReceiveDecodeResource(upDeviceBaseInfo, type, data));
    }

    @Override
    public void onFaultInformationStateCode(UpDeviceBaseInfo upDeviceBaseInfo, Integer stateCode) {
        report(upDeviceBaseInfo, l -> l.onFaultInformationStateCode(upDeviceBaseInfo, stateCode));
    }

    @Override
    public void onQCConnectTimeout(UpDeviceBaseInfo upDeviceBaseInfo, DeviceQCConnectTimeoutType qpConnectTimeoutType) {
        // The timeout type goes to listeners unchanged; null info drops it like every other
        // report.
        report(upDeviceBaseInfo, l -> l.onQCConnectTimeout(upDeviceBaseInfo, qpConnectTimeoutType));
    }
}
