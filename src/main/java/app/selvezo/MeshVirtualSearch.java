/*
 * Tracks which mesh device acts as proxy and caches device statuses keyed by element address,
 * filled from ble_mesh status events on ControlBaseNotifier. setProxyDeviceAsync and
 * resetProxyAsync run the synchronized set and reset steps on uSDKAsyncTask. Choosing a new proxy
 * clears the cache, then connects the proxy and queries it. While the cache stays empty, the
 * refresh reschedules itself until events arrive or the proxy changes, and addresses with no entry
 * read as offline.
 */
package app.selvezo;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.cloud.DeviceListCacheManager;
import app.device.MeshDeviceController;
import app.listener.DeviceEventAdapter;
import app.localdevice.BleMeshDevice;

public class MeshVirtualSearch extends VirtualSearchBase {

    private static class MeshVirtualSearchHolder {
        private static MeshVirtualSearch instance = new MeshVirtualSearch();

        static MeshVirtualSearch getInstance() {
            return instance;
        }
    }

    public static MeshVirtualSearch getInstance() {
        return MeshVirtualSearchHolder.getInstance();
    }

    /**
     * Null until setProxyDevice accepts a device, and null again after resetProxy.
     * refreshOnlineDeviceList compares against it by reference to drop work for a replaced proxy,
     * and queryOnlineDevices does nothing while it is null.
     */
    private BleMeshDevice proxyDevice;

    /**
     * 代理设备状态缓存
     */
    private final Map<Integer, DeviceStatus> statusCache = new ConcurrentHashMap<>();

    /**
     * Delay passed to uSDKAsyncTask.execute when refreshOnlineDeviceList retries because the
     * status cache is still empty.
     */
    private static final int REFRESH_DELAY = 5;

    private MeshVirtualSearch() {

        registerNotifier();
    }


    protected void registerNotifier() {
        ControlBaseNotifier.getInstance().addNotifier(new DeviceEventAdapter() {
            @Override
            public void onDeviceStatusChanged(String devType, String devId, int addr, DeviceStatus status,
                    int notifyStatus) {
                // Only ble_mesh events reach the cache; VirtualSearchManager's own listener
                // handles mesh_gateway and local events.
                if (!"ble_mesh".equals(devType)) return;
                forwardDeviceState(MeshVirtualSearch.this, devId, addr, status);
            }
        });
    }

    /**
     * setProxyDevice treats a null or empty result as failure, while resetProxy passes it
     * unchecked to getMeshDevice and skips the address only when no mesh device comes back.
     */
    private String getDevIdByElementAddr(int elementAddr) {
        return UHomeDeviceManager.getInstance().getDevIdWithElementAddr(elementAddr);
    }

    /**
     * Scans the cached cloud device list in order: it returns true at the first entry with the
     * same element address, and false for an empty list or no match.
     */
    public boolean isInCloudDeviceList(int addr) {
        //在线代理设备是否在云端Mesh网关设备列表中
        List<DeviceEntry> entries = DeviceListCacheManager.getCachedDevices();
        if (entries.isEmpty()) return false;
        for (DeviceEntry entry : entries) {
            uSDKLogger.d("isProxyInCloudDevList<%d> , entry<%d>, entryDevId: %s", addr, entry.getElementAddr(),
                    entry.getDevId());
            if (addr == entry.getElementAddr()) return true;
        }
        return false;
    }

    /****************************对外接口************************************/

    /**
     * 子线程重置proxy设备
     */
    public void resetProxyAsync() {
        // Returns at once and the reset runs later, so a getProxyDevice call made right after may
        // still see the old proxy.
        uSDKAsyncTask.execute(this::resetProxy);
    }

    /**
     * 重置proxy设备
     **/
    private synchronized void resetProxy() {
        // Each cached address is mapped to a device, and that device is set offline if one exists.
        // The clear comes after the loop because the loop reads these keys.
        Set<Integer> keys = statusCache.keySet();
        //当前Proxy列表设备状态重置为离线
        for (int addr : keys) {
            String lastProxyDevId = getDevIdByElementAddr(addr);
            BleMeshDevice bleMeshDevice = MeshDeviceController.getInstance().getMeshDevice(lastProxyDevId);
            if (bleMeshDevice != null) {
                uSDKLogger.d("proxy disconnected so offline device<%s-%d>", bleMeshDevice.getDevId(), addr);
                bleMeshDevice.setDeviceStatus("ble_mesh", DeviceStatus.STATUS_OFFLINE, 0);
            }
        }
        //重置Proxy缓存的在线设备列表和当前的代理设备
        statusCache.clear();
        // With the proxy nulled, queryOnlineDevices returns early and any pending refresh retry
        // ends on its reference check.
        proxyDevice = null;
    }

    public void setProxyDeviceAsync(int elementAddress, String devId) {
        uSDKAsyncTask.execute(() -> setProxyDevice(elementAddress, devId));
    }

    public BleMeshDevice getProxyDevice() {
        return proxyDevice;
    }

    /**
     * 设置当前proxy代理设备
     *
     * @param elementAddress proxy设备地址
     * @param devId          写入设备信息的蓝牙设备ID
     * @return true刷新了代理设备
     */
    private synchronized boolean setProxyDevice(int elementAddress, String devId) {

        // Zero or negative addresses are rejected before any lookup; for example, elementAddress 0
        // returns false and leaves the cache and proxy untouched.
        if (elementAddress <= 0) {
            uSDKLogger.w("setProxyDevice with illegal elementAddr %d", elementAddress);
            return false;
        }

        String deviceId = getDevIdByElementAddr(elementAddress);
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.w("setProxyDevice with elementAddr<%d> 2 deviceId fail", elementAddress);
            return false;
        }

        // The BLE device id is written before the proxy checks below, so it is updated even when
        // the call then returns false for a missing or unchanged proxy.
        UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance()
                .getInfoById("", deviceId, "");
        if (uHomeDeviceInfo != null) {
            uHomeDeviceInfo.getDeviceInfo()
                    .getBleMeshInfo()
                    .setBleDevId(devId);
        }

        BleMeshDevice newProxy = MeshDeviceController.getInstance().getMeshDevice(deviceId);
        if (newProxy == null) {
            uSDKLogger.w("setProxyDevice with null device");
            return false;
        }

        // Reference comparison: selecting the current proxy again keeps its cached statuses and
        // starts no new refresh.
        if (proxyDevice == newProxy) {
            uSDKLogger.d("setProxyDevice but same as already one");
            return false;
        }

        // The refresh below starts from an empty cache, so its first pass always schedules a
        // retry.
        statusCache.clear();
        proxyDevice = newProxy;

        refreshOnlineDeviceList(newProxy);
        return true;
    }

    /**
     * Sends removeMeshDevice to the proxy only when one is set, connected and reports a size above
     * zero; the callback only logs. The final local lets the success log name the device the call
     * went to, even if proxyDevice changes meanwhile.
     */
    public void queryOnlineDevices() {

        if (proxyDevice == null) {
            uSDKLogger.d("getOnlineDeviceList proxyDevice is null");
            return;
        }
        if (!proxyDevice.isConnected()) {
            uSDKLogger.d("getOnlineDeviceList proxyDevice is not connect");
            return;
        }
        if (proxyDevice.getSize() <= 0) {
            uSDKLogger.d("getOnlineDeviceList ElementAddress is error");
            return;
        }
        uSDKLogger.d("MeshVirtualSearch getOnlineDeviceList");
        final BleMeshDevice proxy = proxyDevice;
        proxyDevice.removeMeshDevice(new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("getOnlineDeviceList proxy<%s> success", proxy.getDevId());
            }

            @Override
            public void onFailure(uSDKError usdkError) {
                uSDKLogger.d("getOnlineDeviceList onFailure error = %s", usdkError.toString());
            }
        });
    }

    //代理设备未变化时刷新在线设备列表
    private void refreshOnlineDeviceList(BleMeshDevice device) {
        // A null device, or one that is no longer proxyDevice, ends the call. This reference check
        // is also what stops the retry chain after a proxy change or reset.
        if (device == null) {
            return;
        }

        if (device != proxyDevice) {
            uSDKLogger.d("proxy change so give up this proxy<%s> refreshOnlineDeviceList", device.getDevId());
            return;
        }

        // The retry is scheduled in addition to the connect below, not instead of it. For example,
        // if the cache is empty on passes 1 and 2 and a ble_mesh event fills it before pass 3,
        // there are three connect calls and no further retry.
        if (statusCache.isEmpty()) {
            uSDKLogger.d("refreshOnlineDeviceList proxyCacheStatus is empty");
            uSDKAsyncTask.execute(() -> refreshOnlineDeviceList(device), REFRESH_DELAY);
        }

        //设置代理设备告警数据监听
        device.connectDevice(true, errorConst -> {
            // The query is sent only if the proxy is connected when the connectDevice callback fires.
            // The callback's error argument is not checked.
            if (!device.isConnected()) {
                uSDKLogger.w("connect proxy<%s> fail so no refreshOnlineDeviceList",
                        device.getDevId());
                return;
            }
            uSDKLogger.d("refreshOnlineDeviceList proxy<%s> start",
                    device.getDevId());
            // Queries whatever proxyDevice holds when the callback fires, which may be a newer
            // proxy than the device connected here.
            queryOnlineDevices();
        });
    }

    /****************************对内逻辑************************************/
    private void cacheDeviceStatus(String devId, int addr, DeviceStatus status) {

        uSDKLogger.d("notifyDevStateChang dev<%s> elementAddr<%d> status<%s> to proxy cache status", devId, addr,
                status);

        // A later event for the same address overwrites the earlier status; devId is only logged.
        statusCache.put(addr, status);
    }

    /**
     * Uncached addresses read as STATUS_OFFLINE, and right after a proxy change or reset that is
     * every address.
     */
    public DeviceStatus getDeviceStatus(int elementAddress) {
        DeviceStatus status = statusCache.get(elementAddress);
        if (status == null) {
            return DeviceStatus.STATUS_OFFLINE;
        }
        return status;
    }

    private static void forwardDeviceState(MeshVirtualSearch devController, String devId, int addr,
            DeviceStatus status) {
        devController.cacheDeviceStatus(devId, addr, status);
    }


}
