/*
 * Keeps a GatewayEntry per registered gateway, holding the sub-devices attached under it and the
 * last status per element address. A ControlBaseNotifier listener routes mesh_gateway events to
 * per-sub-device updates and local events to whole-gateway changes. Events for gateways not added
 * through addGatewayDevice are ignored. Attach and detach steps call the base-class listener
 * directly, so it must be set before such events arrive.
 */
package app.selvezo;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.listener.DeviceEventAdapter;
import app.localdevice.LocalDevice;

/**
 * @Description 子device设备虚拟搜索管理
 */
public class VirtualSearchManager extends VirtualSearchBase {

    /**
     * Inner class so its methods reach the outer listener. devices is copy-on-write, so
     * detachAllDevices can remove entries while iterating over the same list.
     */
    class GatewayEntry {
        LocalDevice device;
        List<VirtualSearchDevInfo> devices;
        Map<Integer, DeviceStatus> statusMap;

        GatewayEntry(LocalDevice localDevice) {
            this.device = localDevice;
            this.devices = new CopyOnWriteArrayList<>();
            this.statusMap = new ConcurrentHashMap<>();
        }

        /**
         * Keeps one entry per address; the listener hears every non-offline event for it.
         */
        private void attachDevice(VirtualSearchDevInfo devInfo) {
            // contains uses VirtualSearchDevInfo.equals on address and gateway id, so the fresh
            // instance built for each event matches an earlier one and is not added twice.
            if (!devices.contains(devInfo)) {
                devices.add(devInfo);
            }
            // The listener is called on every attach, including repeats for an address already in
            // the list.
            listener.onDeviceOffline(devInfo, device);
        }

        private void applyStatus(DeviceStatus status) {
            // Offline and unconnected both detach every sub-device. Connected only resets the
            // gateway device and reattaches nothing; sub-devices return only through later
            // mesh_gateway events. Other statuses do nothing, and a null status throws
            // NullPointerException in this enum switch.
            switch (status) {
                case STATUS_OFFLINE:
                case STATUS_UNCONNECT:
                    detachAllDevices();
                    break;
                case STATUS_CONNECTED:
                    device.resetDevice(null);
                    break;
            }
        }

        /**
         * Entries are overwritten but never removed, here or on detach, so getDeviceStatus keeps
         * returning the last reported status after a detach.
         */
        private void putStatus(int elementAddr, DeviceStatus status) {
            statusMap.put(elementAddr, status);
        }

        private void detachAllDevices() {
            for (VirtualSearchDevInfo devInfo : devices) {
                detachDevice(devInfo);
            }
        }

        /**
         * Removing an absent entry changes nothing, but the listener is still called.
         */
        private void detachDevice(VirtualSearchDevInfo devInfo) {
            devices.remove(devInfo);
            listener.onDeviceOnline(devInfo, device);
        }

    }

    /**
     * Keyed by gateway devId. It is filled by addGatewayDevice, emptied by removeGatewayDevice,
     * and read from the notifier callback.
     */
    Map<String, GatewayEntry> gateways = new HashMap<>();

    private static class VirtualSearchManagerHolder {

        private static final VirtualSearchManager instance = new VirtualSearchManager();

        static VirtualSearchManager getInstance() {
            return instance;
        }
    }

    public static VirtualSearchManager getInstance() {
        return VirtualSearchManagerHolder.getInstance();
    }


    /**
     * Replaces the map the base class already created, then registers the listener as the
     * singleton is built.
     */
    private VirtualSearchManager() {
        devicesByKey = new ConcurrentHashMap<>();
        registerNotifier();
    }


    protected void registerNotifier() {
        ControlBaseNotifier.getInstance().addNotifier(new DeviceEventAdapter() {
            @Override
            public void onDeviceStatusChanged(String devType, String devId, int addr, DeviceStatus status,
                    int notifyStatus) {
                // Guards the String switch below, which would throw NullPointerException on a null
                // devType.
                if (TextUtils.isEmpty(devType)) {
                    return;
                }

                switch (devType) {
                    case "mesh_gateway":
                        dispatchGatewayState(VirtualSearchManager.this, devId, addr, status, notifyStatus);
                        break;
                    case "local":
                        dispatchLocalState(VirtualSearchManager.this, devId, status, notifyStatus);
                        break;
                }
            }
        });
    }

    private void handleLocalDeviceStateChange(String devId, DeviceStatus status, int notifyStatus) {
        GatewayEntry gatewayEntry = gateways.get(devId);
        if (gatewayEntry == null) return;
        uSDKLogger.d("handleLocalDeviceStateChange devId<%s> status<%s>", devId, status);
        gatewayEntry.applyStatus(status);
    }

    private static void dispatchLocalState(VirtualSearchManager vSearch, String devId, DeviceStatus status, int notifyStatus) {
        vSearch.handleLocalDeviceStateChange(devId, status, notifyStatus);
    }


    /**
     * Records the status first; then only STATUS_OFFLINE detaches, and every other status,
     * STATUS_UNCONNECT included, attaches. For example, gateway A, address 3, STATUS_CONNECTED
     * stores 3→CONNECTED and adds {3, A}, and a later STATUS_OFFLINE stores 3→OFFLINE and removes
     * that entry.
     */
    private void notifyGatewayDeviceState(String gatewayId, int elementAddr, DeviceStatus status, int notifyStatus) {
        GatewayEntry gatewayEntry = gateways.get(gatewayId);
        if (gatewayEntry == null) {
            uSDKLogger.i("notifyDevStateChange %s gateway to %d, but gateway device not find", gatewayId, elementAddr);
            return;
        }

        uSDKLogger.d("<%s> gateway to <%d> status <%s>", gatewayId, elementAddr, status);

        VirtualSearchDevInfo devInfo = new VirtualSearchDevInfo();
        devInfo.setElementAddr(elementAddr);
        devInfo.setGatewayDeviceId(gatewayId);

        gatewayEntry.putStatus(elementAddr, status);
        if (status == DeviceStatus.STATUS_OFFLINE) {
            gatewayEntry.detachDevice(devInfo);
        } else {
            gatewayEntry.attachDevice(devInfo);
        }
    }

    private static void dispatchGatewayState(VirtualSearchManager vSearch, String devId, int addr,
            DeviceStatus status, int notifyStatus) {
        vSearch.notifyGatewayDeviceState(devId, addr, status, notifyStatus);
    }


    /**
     * 查询网关下子设备的状态, 未缓存时为离线
     */
    public DeviceStatus getDeviceStatus(String gatewayDevId, int elementAddr) {
        // An unknown gateway and an uncached address both read as STATUS_OFFLINE.
        GatewayEntry gatewayEntry = gateways.get(gatewayDevId);
        if (gatewayEntry == null) return DeviceStatus.STATUS_OFFLINE;
        DeviceStatus status = gatewayEntry.statusMap.get(elementAddr);
        if (status == null) {
            return DeviceStatus.STATUS_OFFLINE;
        }
        return status;
    }

    /**
     * 移除网关设备列表
     */
    public void removeGatewayDevice(String devId) {
        if (devId == null) {
            uSDKLogger.w("rmGatewayDevice with null deviceId");
            return;
        }
        // The entry leaves the map first, then each of its sub-devices is detached so the listener
        // hears about every one. Its status map goes away with it.
        GatewayEntry gatewayEntry = gateways.remove(devId);
        if (gatewayEntry != null) {
            gatewayEntry.detachAllDevices();
        }
    }

    public void addGatewayDevice(LocalDevice localDevice) {
        if (localDevice == null) {
            uSDKLogger.w("addGatewayDevice with null");
            return;
        }

        // Adding a devId that is already present keeps the existing entry and its LocalDevice; the
        // new object is ignored.
        GatewayEntry gatewayEntry = this.gateways.get(localDevice.getDevId());
        if (gatewayEntry == null) {
            gatewayEntry = new GatewayEntry(localDevice);
            this.gateways.put(localDevice.getDevId(), gatewayEntry);
        }
    }

}
