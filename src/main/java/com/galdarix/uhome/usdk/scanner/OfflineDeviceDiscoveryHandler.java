/*
 * Finds devices that are bound and reachable over BLE but offline on both Wi-Fi and cloud, and
 * feeds them to the shared DeviceScanner as offline configurable devices. Status events enter
 * through onDeviceStatusChanged or onDeviceStatus. The qualification check and the add, update and
 * delete steps are dispatched through serialExecutor, and scanner callbacks are posted to the UI
 * thread. The static offlineDiscoveryCache, keyed by device ID, records which devices have been
 * reported, so each add is later matched by an update or a delete. A device the scanner already
 * lists under any shared identifier is not reported again.
 */
package com.galdarix.uhome.usdk.scanner;

import app.device.session.ConfigBindingMode;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

import softap.parse.DeviceIdUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.bind.UpdateRouterInfoManager;

public class OfflineDeviceDiscoveryHandler {

    private static final String TAG = "SEARCH";
    private static final String TAG_OFFLINE = "OFFLINE";

    /**
     * Holds the device last reported for each uSDK device ID; a key is present only between the
     * add and the delete that this class performs. Every entry this class puts is an
     * OfflineConfigurableDevice, which onDeviceUpdate relies on when it casts.
     */
    public static Map<String, ConfigurableDevice> offlineDiscoveryCache = new ConcurrentHashMap<>();
    private SerialExecutor serialExecutor = SerialExecutor.getNewInstance("OfflineDeviceDiscoveryHandler");
    private DeviceScanner scanner = DeviceScanner.getSingleInstance();

    /**
     * Returns true as soon as one identifier of source is non-empty and equals dest's value
     * ignoring case, checked in the order devId, temp ID, BLE devId, Wi-Fi MAC. Empty source
     * values are skipped, so two devices whose IDs are all empty never match. For example, source
     * with an empty devId and MAC "AA:BB" against dest with MAC "aa:bb" falls through to the
     * fourth check and matches. A null value on dest makes equalsIgnoreCase return false.
     */
    private static boolean compareConfigurableDevice(ConfigurableDevice source, ConfigurableDevice dest) {

        if (!TextUtils.isEmpty(source.getDevId()) && source.getDevId().equalsIgnoreCase(dest.getDevId())) {
            return true;
        } else if (!TextUtils.isEmpty(source.getDeviceTempID()) && source.getDeviceTempID().equalsIgnoreCase(dest.getDeviceTempID())) {
            return true;
        } else if (!TextUtils.isEmpty(source.getBleDevId()) && source.getBleDevId().equalsIgnoreCase(dest.getBleDevId())) {
            return true;
        } else if (!TextUtils.isEmpty(source.getWifiMac()) && source.getWifiMac().equalsIgnoreCase(dest.getWifiMac())) {
            return true;
        }
        return false;
    }

    public static OfflineDeviceDiscoveryHandler getSingleInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Linear scan using compareConfigurableDevice; an empty list gives false.
     */
    public static boolean isDevicesContain(ArrayList<ConfigurableDevice> sources, ConfigurableDevice dest) {
        for (ConfigurableDevice configurableDevice : sources) {
            if (compareConfigurableDevice(configurableDevice, dest)) return true;
        }
        return false;
    }

    /**
     * Does nothing if the device is already cached. Otherwise it refreshes the device's
     * configurable info, then reports the device only when the scanner does not already list a
     * matching device. In that case it caches it, registers it as pending with
     * UpdateRouterInfoManager and posts the scanner add. When the scanner already has a match,
     * nothing is cached, so a later status event tries the add again.
     */
    private void onDeviceAdd(uSDKDevice uSDKDevice) {
        final String deviceId = uSDKDevice.getDeviceId();
        if (offlineDiscoveryCache.containsKey(deviceId)) {
            uSDKLogger.w(TAG, TAG_OFFLINE, "onDeviceAdd: offlineDiscoveryCache has contain the input device %s", uSDKDevice);
            return;
        }

        //update ConfigurableDeviceInfo
        updateConfigurableDeviceInfo(uSDKDevice);

        final UHomeDeviceInfo uHomeDeviceInfo = uSDKDevice.getUHomeDeviceInfo();
        if (uHomeDeviceInfo == null) {
            return;
        }

        final ConfigurableDevice offlineDevice = new OfflineConfigurableDevice(uHomeDeviceInfo);
        if (!isDevicesContain(scanner.getConfigurableDevices(false), offlineDevice)) {
            uSDKLogger.d(TAG, TAG_OFFLINE, "scanner.doDeviceAdd: " + offlineDevice);

            // The device is cached before the add is posted, so an update or delete queued right
            // after already finds it.
            offlineDiscoveryCache.put(deviceId, offlineDevice);

            UpdateRouterInfoManager.getInstance().addPendingDevice(offlineDevice);

            UIPoster.getInstance().post(() -> scanner.doDeviceAdd(offlineDevice));
        }
    }

    /**
     * Drops the cache entry first, even when the UHomeDeviceInfo lookup below fails or nothing is
     * reported, so the same device is not deleted twice. The scanner delete and the pending-device
     * removal happen only when the scanner's list holds no matching device.
     */
    private void onDeviceDel(uSDKDevice uSDKDevice) {
        final String deviceId = uSDKDevice.getDeviceId();
        if (!offlineDiscoveryCache.containsKey(deviceId)) {
            uSDKLogger.w(TAG, TAG_OFFLINE, "onDeviceDel: offlineDiscoveryCache hasn't contain the input device %s", uSDKDevice);
            return;
        }

        offlineDiscoveryCache.remove(deviceId);

        //update ConfigurableDeviceInfo
        updateConfigurableDeviceInfo(uSDKDevice);

        final UHomeDeviceInfo uHomeDeviceInfo = uSDKDevice.getUHomeDeviceInfo();
        if (uHomeDeviceInfo == null) {
            uSDKLogger.w(TAG, TAG_OFFLINE, "onDeviceDel: failed get UHomeDeviceInfo, the input device %s", uSDKDevice);
            return;
        }
        
        final ConfigurableDevice offlineDevice = new OfflineConfigurableDevice(uHomeDeviceInfo);
        if (!isDevicesContain(scanner.getConfigurableDevices(false), offlineDevice)) {
            uSDKLogger.d(TAG, TAG_OFFLINE, "scanner.doDeviceDel: " + offlineDevice);

            UpdateRouterInfoManager.getInstance().removePendingDevice(offlineDevice);

            UIPoster.getInstance().post(() -> scanner.doDeviceDel(offlineDevice));
        }
    }

    /**
     * Uncached devices are passed on to onDeviceAdd. For cached ones, updates closer than 1000 ms
     * to the cached device's refreshTimestamp are dropped. For example, a timestamp of 5000 ms and
     * an update at 5600 ms gives 600 < 1000 and is ignored, while an update at 6200 ms goes
     * through. A new OfflineConfigurableDevice then replaces the cached one.
     */
    private void onDeviceUpdate(uSDKDevice uSDKDevice) {
        final String deviceId = uSDKDevice.getDeviceId();
        ConfigurableDevice sourceDevice = offlineDiscoveryCache.get(deviceId);
        if (sourceDevice == null) {
            uSDKLogger.w(TAG, TAG_OFFLINE, "onDeviceUpdate: offlineDiscoveryCache hasn't contain the input device %s, call onDeviceAdd", uSDKDevice);
            onDeviceAdd(uSDKDevice);
            return;
        }

        if (System.currentTimeMillis() - ((OfflineConfigurableDevice) sourceDevice).refreshTimestamp < 1000) {
            return;
        }

        //update ConfigurableDeviceInfo
        updateConfigurableDeviceInfo(uSDKDevice);

        final UHomeDeviceInfo uHomeDeviceInfo = uSDKDevice.getUHomeDeviceInfo();
        if (uHomeDeviceInfo == null) {
            uSDKLogger.w(TAG, TAG_OFFLINE, "onDeviceAdd: failed get UHomeDeviceInfo, the input device %s", uSDKDevice);
            return;
        }

        final ConfigurableDevice offlineDevice = new OfflineConfigurableDevice(uHomeDeviceInfo);
        if (!isDevicesContain(scanner.getConfigurableDevices(false), offlineDevice)) {
            //内存中更新
            offlineDiscoveryCache.put(deviceId, offlineDevice);
            uSDKLogger.d(TAG, TAG_OFFLINE, "scanner.doDeviceUpdate: " + offlineDevice);
            UIPoster.getInstance().post(() -> scanner.doDeviceUpdate(offlineDevice));
        }
    }

    /**
     * Rewrites, in place, the ConfigurableDeviceInfo held by the device's UHomeDeviceInfo: device
     * ID, BLE devId, machine ID, name and config version. The config types come from the config
     * version combined with the SoftAP_BLE binding mode code, and the active config type is always
     * set to BLE. The callers run this before building an OfflineConfigurableDevice from the same
     * UHomeDeviceInfo.
     */
    private void updateConfigurableDeviceInfo(uSDKDevice uSDKDevice) {
        final UHomeDeviceInfo uHomeDeviceInfo = uSDKDevice.getUHomeDeviceInfo();
        if (uHomeDeviceInfo == null) {
            uSDKLogger.w(TAG, TAG_OFFLINE, "onDeviceAdd: failed get UHomeDeviceInfo, the input device %s", uSDKDevice);
            return;
        }
        ConfigurableDeviceInfo configurableDeviceInfo = uHomeDeviceInfo.getConfigurableInfo();
        configurableDeviceInfo.setDevId(uSDKDevice.getDeviceId());
        // Only UHomeDeviceInfo itself is null-checked; the chained device and BLE info getters are
        // not.
        configurableDeviceInfo.setBleDevId(uSDKDevice.getUHomeDeviceInfo().getDeviceInfo().getBleInfo().getBleDevId());
        configurableDeviceInfo.setMachineID(uSDKDevice.getMachineId());
        configurableDeviceInfo.setName(uSDKDevice.getDeviceName());
        String configVer = uSDKDevice.getUHomeDeviceInfo().getDeviceInfo().getConfigVer();
        configurableDeviceInfo.setConfigVer(configVer);

        configurableDeviceInfo.setAllConfigTypes(DeviceIdUtils.resolveApType(configVer, ConfigBindingMode.SoftAP_BLE.getCode()));
        configurableDeviceInfo.setConfigType(ConfigType.BLE.getNameV2());
    }

    /**
     * An upstream-router status other than 1 queues removal of a cached device and ignores an
     * uncached one. Status 1 queues the full check only for devices flagged with accessoryWifi 1;
     * other devices, or a null UHomeDeviceInfo, are left untouched, even if cached. The queued
     * check needs all of these: Wi-Fi offline, bound, BLE online, cloud offline, and a fault
     * record whose state code is neither 0 nor 1004. A qualifying device is added or updated, and
     * any other cached device is deleted.
     */
    public void onDeviceStatus(uSDKDevice dev) {
        //判断是否为离线设备，是进行下一步相关展现加入到设备列表展现，else 不处理
        final UHomeDeviceInfo uHomeDeviceInfo = dev.getUHomeDeviceInfo();
        if (dev.getUpRouterStatus() != 1) {
            uSDKLogger.d(TAG, TAG_OFFLINE, "onDeviceStatus  upRouter == 0,  device: " + uHomeDeviceInfo);
            if (offlineDiscoveryCache.containsKey(dev.getDeviceId())) {
                uSDKLogger.d(TAG, TAG_OFFLINE, "onDeviceDel -->>" + dev.getDeviceId());
                removeOfflineDevice(dev);
            } else {
                return;
            }
        } else {
            if (uHomeDeviceInfo != null && uHomeDeviceInfo.getDeviceInfo().getBleInfo().getAccessoryWifi() == 1) {//此设备支持离线发现
                serialExecutor.dispatchToThread(() -> {
                    // The state is read again inside the task, so the decision uses the values at
                    // run time, not at the time of the call.
                    final boolean wifiOnline = dev.getUHomeDeviceInfo().getDeviceInfo().getWifiOnlineState() == 1;
                    final boolean isBound = dev.isBound();
                    final boolean bleOnline = dev.getUHomeDeviceInfo().getDeviceInfo().getBleInfo().getBleStatus() == 1;
                    final boolean cloudOnline = dev.getUHomeDeviceInfo().getDeviceInfo().getCloudInfo().getIsOnline() == 1;
                    // The flag is true when there is no fault record or its code is 1004 or 0. For
                    // example, code 1004 makes the device fail the check, so a cached device is
                    // deleted.
                    final boolean error1004 = dev.getSDKFaultInformation() == null || dev.getSDKFaultInformation().getStateCode() == 1004 || dev.getSDKFaultInformation().getStateCode() == 0;
                    String logInfo = "deviceId: " + dev.getDeviceId() + ", wifiOnline(" + wifiOnline + "), isBound(" + isBound + "), bleOnline(" + bleOnline + "), cloudOnline(" + cloudOnline + "), error1004(" + error1004 + ")";
                    if (!wifiOnline && isBound && bleOnline && !cloudOnline && !error1004) {
                        if (offlineDiscoveryCache.containsKey(dev.getDeviceId())) {
                            uSDKLogger.d(TAG, TAG_OFFLINE, "onDeviceUpdate -->>" + logInfo);
                            onDeviceUpdate(dev);
                        } else {
                            uSDKLogger.d(TAG, TAG_OFFLINE, "onDeviceAdd -->>" + logInfo);
                            onDeviceAdd(dev);
                        }
                    } else {
                        if (offlineDiscoveryCache.containsKey(dev.getDeviceId())) {
                            uSDKLogger.d(TAG, TAG_OFFLINE, "onDeviceDel -->>" + logInfo);
                            onDeviceDel(dev);
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the device by ID in uSDKDeviceManager; an empty ID or an unknown device is only
     * logged.
     */
    public void onDeviceStatusChanged(String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            uSDKLogger.d(TAG, TAG_OFFLINE, "onDeviceStatusChanged:  deviceId is null");
            return;
        }
        uSDKDevice dev = uSDKDeviceManager.getSingleInstance().getDevice(deviceID);
        if (dev == null) {
            uSDKLogger.d(TAG, TAG_OFFLINE, "onDeviceStatusChanged:  failed get uSdkDevice, deviceId: " + deviceID);
            return;
        }

        onDeviceStatus(dev);
    }

    /**
     * Queues the delete on serialExecutor so it runs in order with the add and update tasks
     * already queued.
     */
    public void removeOfflineDevice(uSDKDevice device) {
        serialExecutor.dispatchToThread(() -> {
            onDeviceDel(device);
        });
    }

    /**
     * The instance is created when this holder class is first initialized, which the JVM does once
     * and thread-safely.
     */
    public static class SingletonHolder {
        public static final OfflineDeviceDiscoveryHandler INSTANCE = new OfflineDeviceDiscoveryHandler();

        public static OfflineDeviceDiscoveryHandler getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Private so the holder's INSTANCE is the only instance.
     */
    private OfflineDeviceDiscoveryHandler() {
    }
}
