/*
 * Models a mesh device reached through one or more LAN gateway devices, keeping those gateways in
 * a thread-safe list and taking its own status from them. Callers add and remove gateways: the
 * first addition sets status from VirtualSearchManager, and removing the last one sets OFFLINE.
 * Status reads pick a gateway by preferring READY and then CONNECTED, and group devices defer to
 * their group's top device. Attribute and operation requests go to the mesh control service given
 * to the base class, and disconnecting only reports success.
 */
package app.localdevice;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.BaseDeviceController;
import app.device.MeshGatewayControlService;
import app.device.session.DeviceDiscovery;
import app.selvezo.VirtualSearchManager;

public class LocalGatewayDevice extends BleMeshBaseDevice {

    /**
     * Created lazily by getGatewayList; read it through that method so the list is never null.
     */
    public List<LocalDevice> gatewayDevices;

    public LocalGatewayDevice(
        String homeId, String devId, String tmpDevId, String ip, String subnetId, int size,
            DeviceDiscovery discovery) {
        super(homeId, devId, tmpDevId, ip, subnetId, size,
            discovery, MeshGatewayControlService.getInstance());
        // Creates the gateway list up front, so later adds and removes find it ready.
        getGatewayList();
    }

    @Override
    public String getDeviceType2() {
        return "localGw";
    }

    /**
     * 添加网关
     * @param gatewayDevice - 网关设备
     */
    public void addLocalGateway(LocalDevice gatewayDevice) {

        if (gatewayDevice == null) {
            uSDKLogger.w("addLocalGateway with null device");
            return;
        }

        List<LocalDevice> gatewayList = getGatewayList();
        // Status is set only while the list is still empty, before the add, so only the first
        // gateway decides it here. Example: adding A and then B sets status from A's entry only.
        if (gatewayList.size() == 0) {
            DeviceStatus status = VirtualSearchManager.getInstance()
                .getDeviceStatus(gatewayDevice.getDevId(), getSize());
            setDeviceStatus(getConnectType(), status, 0);
        }

        // Duplicates, compared by equals, are ignored so each gateway appears once.
        if (!gatewayList.contains(gatewayDevice)) {
            gatewayList.add(gatewayDevice);
        }
    }

    /**
     * 删除网关
     * @param gatewayDevice - 待删除网关
     */
    public void removeLocalGateway(LocalDevice gatewayDevice) {
        if (gatewayDevice == null) {
            uSDKLogger.w("rmLocalGateway with null device");
            return;
        }
        getGatewayList().remove(gatewayDevice);
        // Once the last gateway is removed, the device goes OFFLINE; removing an unknown gateway
        // from a non-empty list leaves status unchanged.
        if (ListUtil.isNullOrBlank(getGatewayList())) {
            setDeviceStatus(getConnectType(), DeviceStatus.STATUS_OFFLINE, 0);
        }
    }

    @Override
    public DeviceStatus getDeviceStatus() {
        // Unlike the status set by add and remove, this is worked out again on each call from the
        // current best gateway and the device size; no usable gateway means OFFLINE.
        BaseDeviceInfo connectGateway = findBestGateway();
        if (connectGateway == null) {
            uSDKLogger.w("LocalGatewayDevice<%s> getCatchStatus but not find gateway", getDevId());
            return DeviceStatus.STATUS_OFFLINE;
        }

        return VirtualSearchManager.getInstance()
            .getDeviceStatus(connectGateway.getDevId(), getSize());
    }

    @Override
    public String getConnectDevId() {
        return getDevId();
    }

    /**
     * 找到最佳的网关(标准网关下)
     * @return - 网关设备, 可能为null
     */
    public LocalDevice findBestGateway() {
        LocalDevice bestGw = null;
        // A group has no gateways of its own, so it asks the top device of its parent group; when
        // that device is not registered, the group is refreshed and null is returned.
        if (isGroup()) {
            String topDevId = this.parentGroup.getTopDeviceId();
            if (TextUtils.isEmpty(topDevId)) {
                return null;
            }
            LocalGatewayDevice groupMember =
                (LocalGatewayDevice) getControlService().getDevice(topDevId);
            if (groupMember == null) {
                uSDKLogger.e("group dev<%s> get best gateway fail", getDevId());
                this.parentGroup.refresh();
                return null;
            } else {
                return groupMember.findBestGateway();
            }
        }

        // step 1 : find best status
        List<LocalDevice> gatewayList = getGatewayList();
        // The first READY gateway in list order wins; CONNECTED is considered only when none is
        // READY, and any other status is never chosen.
        for (LocalDevice gatewayDevice : gatewayList) {
            if (gatewayDevice.getStatus() == DeviceStatus.STATUS_READY) {
                bestGw = gatewayDevice;
                break;
            }
        }

        // step 2 : find next best status
        if (bestGw == null) {
            for (LocalDevice gatewayDevice : gatewayList) {
                if (gatewayDevice.getStatus() == DeviceStatus.STATUS_CONNECTED) {
                    bestGw = gatewayDevice;
                    break;
                }
            }
        }

        uSDKLogger.d("localGatewayDevice<%s> find his gateway<%s>", getDevId(), bestGw == null ? "noGateway" : bestGw.getDevId());
        return bestGw;
    }

    @Override
    public BaseDeviceController getControlService() {
        // Registry lookups in this class, such as the group's top device, go to this mesh service.
        return meshManager;
    }

    /**
     * 获取网关标准网关设备列表
     * @return - gatewayDevice
     */
    public synchronized List<LocalDevice> getGatewayList() {
        // Synchronized so that concurrent first calls create a single list; the copy-on-write list
        // lets findBestGateway iterate while gateways are added or removed.
        if (gatewayDevices == null) {
            gatewayDevices = new CopyOnWriteArrayList<>();
        }
        return gatewayDevices;
    }

    @Override
    public String getConnectType() {
        return "mesh_gateway";
    }

    @Override
    public void disconnectDevice(ISimpleCallback callback) {
        // This device has no connection of its own to close, so success is reported straight away.
        CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    @Override
    public void readAttribute(
        String ctrlKey, int timeout, Trace trace, ICallback<String> callback
    ) {
        uSDKLogger.d("BleMeshDevice<%s>　readAttribute <%s>...", getDevId(), ctrlKey);
        meshManager.readAttribute(
            getDevId(), getParentDevId(), getNumericIds(),
            ctrlKey, timeout, trace, callback);
    }

    @Override
    public void writeAttribute(
        String ctrlKey, String value, int timeout,
        Trace t, ICallback<Void> callback
    ) {
        uSDKLogger.d("BleMeshDevice<%s>　writeAttribute <%s> ", getDevId(), ctrlKey);
        meshManager.writeAttribute(
            getDevId(), getParentDevId(), getNumericIds(),
            ctrlKey, value, timeout, t, callback);
    }

    @Override
    public void executeOperation(
        String operation, List<? extends DeviceArgument> args, int timeout,
        Trace trace, String eventBase, ICallback<Void> callback
    ) {
        uSDKLogger.d("BleMeshDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), operation, args);
        meshManager.executeOperation(
            getDevId(), getParentDevId(), getNumericIds(),
            operation, args, timeout, trace, eventBase, callback);
    }

    @Override
    public void executeOperationForResult(
        String operation, List<? extends DeviceArgument> args, Trace trace,
        ICallback<String> callback
    ) {
        uSDKLogger.d("BleMeshDevice<%s> executeOperationWithCommand <%s> args <%s> ", getDevId(), operation, args);
        // Passes a timeout of 0 and no event base.
        meshManager.executeOperationForResult(
            getDevId(), getParentDevId(), getNumericIds(), operation, args, 0,
            trace, null, callback);
    }
}
