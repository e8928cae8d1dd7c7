/*
 * Singleton that sits between the device scanner manager (DeviceScanner2) and application
 * listeners. The constructor registers this object as the manager's state listener and adds the
 * mesh handler as a callback, so add, delete, update and signal-level events arrive through the
 * DeviceListener2 methods. Each event is wrapped in a ConfigurableDevice and sent first to the
 * single primary listener, then to each listener in the registered list. Permission and
 * disabled-function codes become Permission values and are reported once per kind until
 * stopScanConfigurableDevice clears the latch. Query methods merge live scanner devices with the
 * offline cache or with the local network search list.
 */
package com.galdarix.uhome.usdk.scanner;

import app.device.session.DeviceErrorCodes;
import app.device.session.DeviceListener2;
import app.device.session.DeviceScanner2;

import android.text.TextUtils;

import app.notify.DeviceSearchNotifier;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 本地设备发现器统一实现
 */
public class DeviceScanner implements DeviceErrorCodes, DeviceListener2
{

    /**
     * Holder idiom: the instance is created when this nested class is first initialized, and JVM
     * class initialization ensures only one is built even under concurrent first access.
     */
    public static class SingletonHolder {
        public static final DeviceScanner instance = new DeviceScanner();

        public static DeviceScanner getInstance() {
            return instance;
        }
    }

    /**
     * Every call returns the single instance held by SingletonHolder, so listeners and latch state
     * are shared across all callers.
     */
    public static DeviceScanner getSingleInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * These deprecated constants all hold 0, and setFeature only logs, so the value passed has no
     * effect on scanning.
     */
    @Deprecated
    public static final int BLE_SCAN = 0;

    @Deprecated
    public static final int HI_ROUTER_SCAN = 0;

    @Deprecated
    public static final int WIFI_SCAN = 0;

    @Deprecated
    public static final int DEFAULT = 0;


    /**
     * Runs once, during holder initialization, so uSDKDeviceManager must be usable at that point
     * because its mesh handler is fetched here.
     */
    private DeviceScanner() {
        scannerManager.addStateListener(this);
        scannerManager.addCallback(uSDKDeviceManager.getSingleInstance().getMeshHandler());
    }

    /**
     * Posts to the UI thread via UIPoster, so listeners are called there, not on the scanner's
     * thread. The list listeners are still notified when the primary listener is null.
     */
    private void onPermissionInvalidNew(final Permission permission) {
        UIPoster.getInstance().post(() -> {
            uSDKLogger.d("SEARCH", "SCA", "onPermissionInvalid %s", permission);
            if (listener != null) {
                listener.onPermissionInvalid(permission);
            } else {
                uSDKLogger.d("SEARCH", "SCA", "onPermissionInvalid listener is null, so give up");
            }
            for (IDeviceScannerListener i : deviceScannerListenerList) {
                i.onPermissionInvalid(permission);
            }
        });
    }


    /**
     * Legacy path: runs synchronously on the caller's thread, before onPermissionInvalidNew posts
     * its work.
     */
    private void onPermissionInvalidOld(final Permission permission) {
        if (permissionListener != null) {
            permissionListener.onPermissionInvalid(permission);
        }
    }

    /**
     * 设置是否允许热点扫描
     *
     * @param bfun false 停止对应的功能发现，true 允许对应的功能发现
     */
    @Deprecated
    public void enableSoftapScan(boolean bfun) {
        // Only toggles DeviceScanner2's enabled flag; no scan is started or stopped here.
        DeviceScanner2.getInstance().setEnabled(bfun);
    }

    /**
     * 已废弃，仅输出日志
     *
     * @param nfun 功能选项
     */
    @Deprecated
    public void setFeature(int nfun) {
        uSDKLogger.w("call Deprecated fun<setFeature>");
    }

    /**
     * 设置发现状态回调监听
     *
     * @param listener 设备状态监听
     */
    @Deprecated
    public void setScannerListener(ScannerListener listener) {
        // Stores a proxy built by CallbackCaller around the given listener, not the listener
        // itself; onPermissionInvalidOld calls that proxy.
        permissionListener = (ScannerListener) CallbackCaller.makeProxyCallback(listener, ScannerListener.class);
    }

    /**
     * Shares one mapping and one latch with permissionInvalid, so the two codes are not reported
     * separately.
     */
    @Override
    public void funDisable(final int permission) {
        type2Permission(permission);
    }

    @Override
    public void permissionInvalid(final int permission) {
        type2Permission(permission);
    }

    /** 检测无权限信息**/
    private final boolean[] mLatchCtl = new boolean[7];

    /**
     * Unknown codes (Permission.of returns null) are dropped. The latch is indexed by ordinal, so
     * Permission may have at most 7 constants. Example: permissionInvalid(x) twice in one scan
     * session gives one callback, because the second call finds the flag already true.
     */
    private void type2Permission(int type) {
        final Permission permission = Permission.of(type);
        if (permission == null) {
            return;
        }

        if (!mLatchCtl[permission.ordinal()]) {
            mLatchCtl[permission.ordinal()] = true;
            onPermissionInvalidOld(permission);
            onPermissionInvalidNew(permission);
        }
    }

    /**
     * deviceInfo must be non-null, because the log call reads its fields before the try block.
     * Failures in construction or delivery are only printed.
     */
    @Override
    public final void onDeviceDel(final UHomeDeviceInfo deviceInfo, final int qcIgError) {
        uSDKLogger.d("SEARCH", "SCA", "onDeviceDel reason %d %s %s %s", qcIgError, deviceInfo, deviceInfo.getQCDeviceInfo(), deviceInfo.getConfigurableInfo());
        final ConfigurableDevice device = new ConfigurableDevice(deviceInfo);
        try {
            doDeviceDel(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so a prepared device can be pushed directly. One try wraps every listener call, so an
     * exception from any listener skips all listeners after it in the list.
     */
    public void doDeviceDel(ConfigurableDevice d) {
        try {
            if (listener != null) {
                listener.onDeviceRemove(d);
            } else {
                uSDKLogger.w("SEARCH", "SCA", "onDeviceDel listener is null,so give up");
            }
            for (IDeviceScannerListener i : deviceScannerListenerList) {
                i.onDeviceRemove(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike delete and update, this path has no try, so an exception from the constructor or a
     * listener reaches DeviceScanner2's caller.
     */
    @Override
    public final void onDeviceAdd(final UHomeDeviceInfo deviceInfo) {
        uSDKLogger.d("SEARCH", "SCA", "onDeviceAdd %s %s %s", deviceInfo, deviceInfo.getQCDeviceInfo(), deviceInfo.getConfigurableInfo());
        final ConfigurableDevice device = new ConfigurableDevice(deviceInfo);
        doDeviceAdd(device);
    }


    /**
     * No exception guard: a throwing listener stops delivery to later listeners, and the exception
     * propagates to the caller.
     */
    public void doDeviceAdd(ConfigurableDevice d) {
        if (listener != null) {
            listener.onDeviceAdd(d);
        } else {
            uSDKLogger.w("SEARCH", "SCA", "onDeviceAdd listener is null,so give up");
        }
        for (IDeviceScannerListener i : deviceScannerListenerList) {
            i.onDeviceAdd(d);
        }
    }

    /**
     * Logging reads deviceInfo before the try, so a null deviceInfo is not covered by the catch.
     */
    @Override
    public final void onDeviceUpdate(UHomeDeviceInfo deviceInfo) {
        uSDKLogger.d("SEARCH", "SCA", "onDeviceUpdate %s %s %s", deviceInfo, deviceInfo.getQCDeviceInfo(), deviceInfo.getConfigurableInfo());
        try {
            ConfigurableDevice device = new ConfigurableDevice(deviceInfo);
            doDeviceUpdate(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delivery order as doDeviceAdd, but exceptions are caught and printed, which also ends
     * delivery to the remaining list entries.
     */
    public void doDeviceUpdate(ConfigurableDevice d) {
        try {
            if (listener != null) {
                listener.onDeviceUpdate(d);
            } else {
                uSDKLogger.d("SEARCH", "SCA", "onDeviceUpdate listener is null,so give up");
            }
            for (IDeviceScannerListener i : deviceScannerListenerList) {
                i.onDeviceUpdate(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Volatile, so a listener set on one thread is seen by the scanner's callback threads. Only
     * one primary listener is held; setListener replaces it, and null turns primary delivery off.
     */
    private volatile IDeviceScannerListener listener;

    /**
     * 设置设备插拔监听器
     *
     * @param listener 设备插拔监听器
     */
    public void setListener(IDeviceScannerListener listener) {
        uSDKLogger.d("SEARCH", "SCA", "IDeviceScannerListener set to %s", listener);
        this.listener = listener;
    }

    private ScannerListener permissionListener;

    /**
     * Device Scanner Manager
     */
    private final DeviceScanner2 scannerManager = DeviceScanner2.getInstance();

    /**
     * Scan Target List
     */
    private final List<IDeviceScannerListener> deviceScannerListenerList = new CopyOnWriteArrayList<>();

    /**
     * 添加设备扫描监听
     *
     * @param listener predefined target listener
     */
    public void addDeviceScannerListener(IDeviceScannerListener listener) {
        if (listener == null) {
            uSDKLogger.d("SEARCH", "SCA", "add a null deviceScannerListener so return");
            return;
        }
        // CopyOnWriteArrayList allows duplicates, so adding the same listener twice delivers each
        // event to it twice. Iteration uses a snapshot, so adding a listener during a callback is
        // allowed.
        deviceScannerListenerList.add(listener);
    }

    /**
     * 移除设备扫描监听
     *
     * @param listener predefined target listener
     */
    public void removeDeviceScannerListener(IDeviceScannerListener listener) {
        // Removes one occurrence only, and removing an unregistered listener or null has no
        // effect.
        deviceScannerListenerList.remove(listener);
    }

    /**
     * The primary listener gets only onDeviceUpdate, while each list listener gets onDeviceUpdate
     * followed by onBLESignalLevelChanged. Errors are logged, not printed.
     */
    @Override
    public void onBLESignalLevelChanged(UHomeDeviceInfo device, int level) {
        uSDKLogger.d("SEARCH", "SCA", "onBLESignalLevelChanged %s %d %s", device, level, device.getConfigurableInfo());
        try {
            ConfigurableDevice d = new ConfigurableDevice(device);
            if (listener != null) {
                listener.onDeviceUpdate(d);
            } else {
                uSDKLogger.d("SEARCH", "SCA", "onDeviceUpdate listener is null,so give up");
            }
            //需要去同步信号等级
            for (IDeviceScannerListener i : deviceScannerListenerList) {
                i.onDeviceUpdate(d);
                i.onBLESignalLevelChanged(d, level);
            }
        } catch (Exception e) {
            uSDKLogger.e("onBLESignalLevelChanged error", e);
        }
    }

    /**
     * Qc Interface
     */
    @Override
    public void onQCBLESignalLevelChanged(UHomeDeviceInfo deviceInfo, int level) {
        // Mirrors onBLESignalLevelChanged for QC devices: list listeners get the update, then
        // onQCBLESignalLevelChanged with the same level.
        uSDKLogger.d("SEARCH", "SCA", "onQCBLESignalLevelChanged %s %d %s", deviceInfo, level, deviceInfo.getQCDeviceInfo());
        try {
            ConfigurableDevice device = new ConfigurableDevice(deviceInfo);
            if (listener != null) {
                listener.onDeviceUpdate(device);
            } else {
                uSDKLogger.d("SEARCH", "SCA", "onDeviceUpdate listener is null,so give up");
            }
            //需要去同步信号等级
            for (IDeviceScannerListener i : deviceScannerListenerList) {
                i.onDeviceUpdate(device);
                i.onQCBLESignalLevelChanged(device, level);
            }
        } catch (Exception e) {
            uSDKLogger.e("onQCBLESignalLevelChanged error", e);
        }
    }

    /**
     * 扫描未配网设备<br>
     *
     * @param callback 开始扫描回调
     */
    public void startScanConfigurableDevice(final IuSDKCallback callback) {
        // Adds the mesh handler again on each start, besides the constructor. If
        // DeviceScannerV2Impl is already scanning, the callback gets
        // ERR_USDK_OTHER_SCANNER_STARTING and no scan starts. Otherwise the manager's result code
        // goes through uSDKErrorConst. A null callback is allowed on every path.
        uSDKLogger.d("SEARCH", "SCA", "startScanConfigurableDevice");
        scannerManager.addCallback(uSDKDeviceManager.getSingleInstance().getMeshHandler());
        if (DeviceScannerV2Impl.open().isScanning()) {
            if (callback != null)
                callback.onCallback(uSDKErrorConst.getErrorConst(ErrorConst.ERR_USDK_OTHER_SCANNER_STARTING));
            return;
        }

        scannerManager.connectDevice(
                this,
                ec -> {
                    if (callback != null)
                        callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                });
    }

    /**
     * 停止扫描未配网设备<br>
     * 在{@link #startScanConfigurableDevice(IuSDKCallback)}后必须手动停止发现
     *
     * @param callback 停止扫描回调
     */
    public void stopScanConfigurableDevice(final IuSDKCallback callback) {
        // Clearing the latch first lets each permission problem be reported again in the next scan
        // session.
        Arrays.fill(mLatchCtl, false);
        uSDKLogger.d("SEARCH", "SCA", "stopScanConfigurableDevice ");
        scannerManager.clearDevices(
                ec -> {
                    if (callback != null)
                        callback.onCallback(uSDKErrorConst.getErrorConst(ec));
                });
    }

    /**
     * 根据devId和配网类型获取配网设备
     *
     * @param devId 配网设备dev_id
     * @param type  配网设备type
     * @return 配网设备，未找到时返回null
     */
    public ConfigurableDevice getConfigurableDevice(String devId, ConfigType type) {
        // Searches the list that includes offline-cache devices and returns the first one whose
        // devId matches and whose config type bits overlap the type's mask. Example: mask 0b010
        // and configType 0b110 give 0b010, which is not 0, so it matches. type must be non-null
        // once any devId matches.
        List<ConfigurableDevice> devices = getConfigurableDevices();
        if (devices == null || devices.size() == 0) {
            return null;
        }

        for (ConfigurableDevice d : devices) {
            if (d == null) {
                continue;
            }

            if (!StringUtil.equalsIgnoreNull(d.getDevId(), devId)) {
                continue;
            }

            if ((type.getMask() & d.getConfigType()) != 0) {
                return d;
            }
        }
        return null;
    }

    /**
     * 获取配网设备的列表
     *
     * @return 配网设备集合
     */
    public ArrayList<ConfigurableDevice> getConfigurableDevices() {
        return getConfigurableDevices(true);
    }

    /**
     * When the flag is true, offline-cache entries not already present (per isDevicesContain) are
     * appended after the live devices, so live entries come first. The cache values are copied
     * into a new list before iterating.
     */
    public ArrayList<ConfigurableDevice> getConfigurableDevices(boolean pIgnoreQCOffLine) {
        ArrayList<ConfigurableDevice> devices = ListUtil.transform(DeviceScanner2.getInstance().getDevices(), ConfigurableDevice::new);

        if (pIgnoreQCOffLine) {
            ArrayList<ConfigurableDevice> cacheDevices = new ArrayList<>(OfflineDeviceDiscoveryHandler.offlineDiscoveryCache.values());
            for (ConfigurableDevice cacheDevice : cacheDevices) {
                if (!OfflineDeviceDiscoveryHandler.isDevicesContain(devices, cacheDevice)) {
                    devices.add(cacheDevice);
                }
            }
        }

        // Debug-only summary: each device is written as devId|tempId|hotspot followed by "--".
        if (uSDKLogger.isDebug()) {
            if (!ListUtil.isNullOrBlank(devices)) {
                StringBuilder sb = new StringBuilder();
                for (ConfigurableDevice d : devices) {
                    sb.append(d.getDevId());
                    sb.append("|").append(d.getDeviceTempID());
                    sb.append("|").append(d.getHotSpotName()).append("--");
                }
                uSDKLogger.d("getConfigurableDevices ret size %d, all device is %s", devices.size(), sb.toString());
            }
        }
        return devices;
    }

    /**
     * 获取wifi类型设备的列表(局域网本地链接)
     *
     * @return 配网设备集合
     * <p>
     * 注意：在获取wifi列表设备后，需要设置 addDeviceScannerListener 添加删除异步返回的设备事件
     */
    public List<UHomeDeviceInfo> getWifiSearchDevices() {
        // Local network devices go first and take priority. Scanner devices are then added only if
        // their searchChannel is 4 and their deviceId is not already in the result. Example: local
        // [A], scanner [A(4), B(4), C(2)] gives [A, B], with duplicateCount 1 and addedWiFiDevices
        // 1.
        List<UHomeDeviceInfo> uHomeDeviceInfos = new ArrayList<>();

        List<UHomeDeviceInfo> connections = SearchManager.getInstance().getNetWorkDeviceList();
        uSDKLogger.d("getWifiSearchDevices getNetWorkDeviceList is %s", connections.size());
        List<UHomeDeviceInfo> listUHomeDeviceInfos = scannerManager.getDevices();
        uSDKLogger.d("getWifiSearchDevices getConfigurableDeviceList is %s", listUHomeDeviceInfos.size());

        // Returns a fresh empty list, so callers can add to it without touching scanner state.
        if (listUHomeDeviceInfos.isEmpty() && connections.isEmpty()) {
            uSDKLogger.d("getWifiSearchDevices both device lists are empty, return empty list");
            return uHomeDeviceInfos;
        }

        // 1. 先添加本地网络发现的设备（优先级更高）
        for (UHomeDeviceInfo connection : connections) {
            // Null entries in the local list are skipped, so later code can read deviceId from
            // every entry in the result.
            if (connection == null) {
                uSDKLogger.d("getWifiSearchDevices skip null uHomeDeviceInfo");
                continue;
            }
            uHomeDeviceInfos.add(connection);
            uSDKLogger.d("getWifiSearchDevices added local device: %s", connection.getDeviceId());
        }

        // 2. 添加其他 WiFi 设备，通过 deviceId 去重
        int duplicateCount = 0;
        int addedWiFiDevices = 0;

        for (UHomeDeviceInfo devInfo : listUHomeDeviceInfos) {
            // Entries without configurable info are skipped before searchChannel is read from it.
            if (devInfo == null || devInfo.getConfigurableInfo() == null) {
                uSDKLogger.d("getWifiSearchDevices skip null device or configurable info");
                continue;
            }

            String deviceId = devInfo.getDeviceId();
            // A null deviceId bypasses the duplicate check, so such a device is kept whenever its
            // channel is 4.
            if (deviceId != null) {
                // 检查是否与本地发现的设备重复
                boolean isDuplicate = false;
                // Checks against the growing result, not only the local list, so a second scanner
                // entry with an already added deviceId is dropped too. Cost grows as result size
                // times scanner size.
                for (UHomeDeviceInfo connection : uHomeDeviceInfos) {
                    if (connection != null && connection.getDeviceId() != null &&
                            connection.getDeviceId().equals(deviceId)) {
                        isDuplicate = true;
                        duplicateCount++;
                        uSDKLogger.d("getWifiSearchDevices filter duplicate device: %s", deviceId);
                        break;
                    }
                }

                if (isDuplicate) {
                    continue;
                }
            }

            // 添加 WiFi 类型设备（searchChannel 为 4）
            int searchChannel = devInfo.getConfigurableInfo().getSearchChannel();
            if (searchChannel == 4) {
                uHomeDeviceInfos.add(devInfo);
                addedWiFiDevices++;
                uSDKLogger.d("getWifiSearchDevices added WiFi device: %s, searchChannel: %d",
                        deviceId, searchChannel);
            } else {
                uSDKLogger.d("getWifiSearchDevices skip device with non-WiFi searchChannel: %d, deviceId: %s",
                        searchChannel, deviceId);
            }
        }

        uSDKLogger.d("getWifiSearchDevices filtered %d duplicates, added %d WiFi devices",
                duplicateCount, addedWiFiDevices);

        // The per-device summary is built only in debug mode; otherwise only the count is logged.
        if (uSDKLogger.isDebug() && !uHomeDeviceInfos.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (UHomeDeviceInfo d : uHomeDeviceInfos) {
                sb.append(d.getDeviceId());
                sb.append("|").append(d.getDeviceTmpId());
                sb.append("|").append(d.getMac()).append("--");
            }
            uSDKLogger.d("getWifiSearchDevices ret size %d, all wifi devices is %s", uHomeDeviceInfos.size(), sb.toString());
        } else {
            uSDKLogger.d("getWifiSearchDevices return empty list, total devices: %d",
                    uHomeDeviceInfos.size());
        }
        return uHomeDeviceInfos;
    }

    /**
     * 通知设备已绑定，清除该设备的搜索结果
     *
     * @param device 当前已配网成功设备
     */
    public void notifyDeviceBind(uSDKDevice device) {
        // A null device or an empty temporary id is ignored. Otherwise the temporary id and code 7
        // are passed to DeviceSearchNotifier, and nothing is removed from the lists here directly.
        if (device == null) {
            return;
        }

        String keyId = device.getDeviceTmpId();
        if (TextUtils.isEmpty(keyId)) {
            return;
        }

        uSDKLogger.d("notifyDeviceBind so del all search pass %s", device);
        DeviceSearchNotifier.getInstance().notifyDeviceCode(keyId, 7);
    }
}
