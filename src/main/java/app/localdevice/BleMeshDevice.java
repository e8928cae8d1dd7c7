/*
 * Concrete BLE mesh device bound to the mesh controller singleton. Attribute reads and writes and
 * operations go to the controller with the device id, the parent id and the numeric ids, while
 * element address, online flag and machine id come from the device info's mesh section. The
 * firmware version query chains two controller calls, first the version info and then attribute
 * 10, and merges both into one FOTA version record. Release disconnects and unregisters through
 * the base, then closes the GATT link when this node's address equals the agent's proxy address.
 */
package app.localdevice;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.local.model.MeshCmdWhlVerDTO;
import com.galdarix.uhome.mesh.api.MeshNetworkManager;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import java.util.List;

import app.cloud.DeviceVersionInfo;
import app.device.BaseDeviceController;
import app.device.MeshDeviceController;
import app.device.OtaApiBase;
import app.device.session.DeviceDiscovery;
import app.ota.FOTAStatusVersionDto;
import app.ota.GetBleOtaInfoDto;
import app.selvezo.MeshVirtualSearch;

public class BleMeshDevice extends BleMeshBaseDevice {

    public static final int MAX_RETRY_COUNT = 10;

    public BleMeshDevice(String versionId, String devId, String uplusId, String protocol, String productId, int elementAddr, DeviceDiscovery meshAgent) {
        // Always installs MeshDeviceController.getInstance(); the casts in sendMeshData,
        // removeMeshDevice and fetchMeshInfo rely on that.
        super(versionId, devId, uplusId, protocol, productId, elementAddr, meshAgent, MeshDeviceController.getInstance());
    }

    @Override
    public String getDeviceType2() {
        return "mesh";
    }

    @Override
    public synchronized ChannelHealth addChannel(int nextWatchCount) {
        return new Operation(nextWatchCount);
    }

    /**
     * Channel whose release reports success whatever the inherited release returns.
     */
    public class Operation extends ChannelHealth {
        public Operation(int nextWatchCount) {
            super(nextWatchCount);
        }

        @Override
        public uSDKError releaseChannel() {
            super.releaseChannel();
            return ErrorConst.RET_USDK_OK.toError();
        }
    }

    @Override
    public void readAttribute(String attrName, int timeout, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("BleMeshDevice<%s>　readAttribute <%s>...", getDevId(), attrName);
        meshManager.readAttribute(getDevId(), getParentDevId(), getNumericIds(), attrName, timeout, trace, callback);
    }

    @Override
    public void disconnectDevice(ISimpleCallback callback) {
        // Completion is reported as OK at once, without waiting for the controller, after the
        // connected flag is cleared.
        super.disconnectDevice(callback);
        setConnected(false);
        CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }


    @Override
    public void writeAttribute(String name, String value, int timeout, Trace trace, ICallback<Void> callback) {
        uSDKLogger.d("BleMeshDevice<%s>　writeAttribute <%s> ", getDevId(), name);
        meshManager.writeAttribute(getDevId(), getParentDevId(), getNumericIds(), name, value, timeout, trace, callback);
    }

    /**
     * Replaces the base's elementAddr field with the address held in the mesh info, so commands,
     * status lookups and the proxy check all use the info's value.
     */
    @Override
    public int getSize() {
        return getDeviceInfo().getBleMeshInfo().getElementAddr();
    }

    @Override
    public void executeOperation(String cmd, List<? extends DeviceArgument> args, int mode, Trace trace, String seqId, ICallback<Void> callback) {
        uSDKLogger.d("BleMeshDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), cmd, args);
        meshManager.executeOperation(getDevId(), getParentDevId(), getNumericIds(), cmd, args, mode, trace, seqId, callback);
    }

    @Override
    public void sendCommandWithData(final String content, ICallback<GetBleOtaInfoDto> callback) {
        // Unlike the inherited version, this sends the device token rather than localDevId and the
        // element address as a decimal string, e.g. address 5 becomes "5"; mode stays 1.
        meshManager.getBleOtaInfo(getDevId(), getDeviceToken(), getProtocolName(), content, String.valueOf(getSize()), 1, getDefaultModuleId(), callback);
    }

    @Override
    public void executeOperationForResult(String cmd, List<? extends DeviceArgument> args, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("BleMeshDevice<%s> executeOperationWithCommand <%s> args <%s> ", getDevId(), cmd, args);
        // Mode is fixed at 0 and no sequence id is sent.
        meshManager.executeOperationForResult(getDevId(), getParentDevId(), getNumericIds(), cmd, args, 0, trace, null, callback);
    }

    @Override
    public OtaApiBase getControlService() {
        return meshManager;
    }

    public void sendMeshData(final String netKey, final int errorCode, ICallback<Void> callback) {
        ((MeshDeviceController) meshManager).setNetKeyAndIndex(getDevId(), getSize(), netKey, errorCode, callback);
    }

    /**
     * Step one of the version query: a failed version-info call goes straight to the callback, and
     * a successful one hands off to buildVersionInfo.
     */
    public void queryWhlVersion(ICallback<FOTAStatusVersionDto> callback) {
        fetchMeshInfo(new ICallback<DeviceVersionInfo>() {
            @Override
            public void onSuccess(DeviceVersionInfo result) {
                buildVersionInfo(BleMeshDevice.this, result, callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
            }
        });
    }

    public void removeMeshDevice(ICallback<Void> callback) {
        ((MeshDeviceController) meshManager).queryOnlineMeshDevices(getDevId(), getSize(), callback);
    }

    @Override
    public DeviceStatus getDeviceStatus() {
        // Status is looked up by element address; updateStatus turns a null result into offline.
        return MeshVirtualSearch.getInstance().getDeviceStatus(getSize());
    }

    @Override
    public String getConnectDevId() {
        return getDevId();
    }

    /**
     * Uses the controller's default timeout.
     */
    public void fetchMeshInfo(final ICallback<DeviceVersionInfo> callback) {
        ((MeshDeviceController) meshManager).getDeviceVersionInfo(BaseDeviceController.defaultTimeout, getDevId(), getSize(), callback);
    }

    @Override
    public void release() {
        // The base release runs first; the GATT link is then closed, using the device token, only
        // on the proxy node.
        super.release();
        if (isMeshProxy()) {
            MeshNetworkManager.getInstance().disconnectAndCloseGatt(getDeviceToken());
        }
    }

    @Override
    public int isOnline() {
        // Reads the mesh info rather than the BLE info the base uses; setOnline writes the same
        // field, so the flag set by setDeviceStatus lands here.
        return getDeviceInfo().getBleMeshInfo().getIsOnline();
    }

    public int getProxyAddress() {
        // Without an agent the proxy address is -1.
        if (meshAgent == null) {
            uSDKLogger.w("BleMeshDevice<%s> getMyMeshProxyAddress listener is null", getDevId());
            return -1;
        }
        return meshAgent.getProxyAddress();
    }

    public boolean isMeshProxy() {
        // True when the agent's proxy address equals this node's element address, e.g. proxy 3 and
        // element 3.
        return getProxyAddress() == getSize();
    }

    @Override
    public void setOnline(int online) {
        getDeviceInfo().getBleMeshInfo().setIsOnline(online);
    }

    @Override
    public String toString() {
        return "BleMeshDevice{" +
                getDevId() +
                '}';
    }

    @Override
    public String getConnectType() {
        return "ble_mesh";
    }

    @Override
    public void disconnectLocal(ISimpleCallback callback) {
    }

    /**
     * Chained setters store each value; fields never set stay null, or 0 for elementAddr.
     */
    public static class Builder2 {
        public String devId;

        public String mac;

        public String productId;

        public String uplusId;

        public int elementAddr;

        public DeviceDiscovery meshAgent;

        public Builder2 setUplusId(String uplusId) {
            this.uplusId = uplusId;
            return this;
        }

        public Builder2 setDevId(String devId) {
            this.devId = devId;
            return this;
        }

        public Builder2 setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder2 setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder2 setElementAddr(int elementAddr) {
            this.elementAddr = elementAddr;
            return this;
        }

        public Builder2 setMeshAgent(DeviceDiscovery meshAgent) {
            this.meshAgent = meshAgent;
            return this;
        }

        public BleMeshDevice build() {
            return new BleMeshDevice(devId, productId, mac, uplusId, null, elementAddr, meshAgent);
        }
    }

    /**
     * Static forms that delegate to the instance methods of the given device.
     */
    public static void buildVersionInfo(final BleMeshDevice mesh, final DeviceVersionInfo info, ICallback<FOTAStatusVersionDto> callback) {
        mesh.buildVersionInfo(info, callback);
    }

    public static FOTAStatusVersionDto buildVersionDto(final BleMeshDevice mesh, final DeviceVersionInfo info, final MeshCmdWhlVerDTO dto) {
        return mesh.toVersionDto(info, dto);
    }

    /**
     * Step two: reads attribute 10 as a MeshCmdWhlVerDTO. A null result fails with error code
     * -10006 and the description below, and a non-null one is merged with info.
     */
    public final void buildVersionInfo(final DeviceVersionInfo info, final ICallback<FOTAStatusVersionDto> callback) {
        queryAttribute(10, new ICallback<MeshCmdWhlVerDTO>() {
            @Override
            public void onSuccess(MeshCmdWhlVerDTO result) {
                if (result == null) {
                    final uSDKError error = ErrorUtil.ret2Error(-10006);
                    error.setDescription("mesh whlVer is null");
                    callback.onFailure(error);
                    uSDKLogger.w("FOTAHandlerBLE: mesh whlVer is null!");
                } else {
                    final FOTAStatusVersionDto dto = buildVersionDto(BleMeshDevice.this, info, result);
                    callback.onSuccess(dto);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Software and hardware type and version come from info; the upgrade flag, firmware version
     * and upgrade error number come from whlVers; module id is the mesh machine id and module type
     * is fixed at 1.
     */
    public final FOTAStatusVersionDto toVersionDto(final DeviceVersionInfo info, final MeshCmdWhlVerDTO whlVers) {
        final FOTAStatusVersionDto dto = new FOTAStatusVersionDto();
        dto.setSwType(info.getSoftType());
        dto.setSwVersion(info.getSoftVer());
        dto.setHwType(info.getHardType());
        dto.setHwVersion(info.getHardVer());
        dto.setUpgrade(whlVers.getMachineUpgrade());
        dto.setFwVersion(whlVers.getWhlVer());
        dto.setModuleId(getMachineId2());
        dto.setModuleType(1);
        dto.setUpgradeErrNo(whlVers.getModuleUpgrade());
        return dto;
    }
}
