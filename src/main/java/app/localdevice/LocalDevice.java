/*
 * Represents a LAN-reachable device and passes its connect, disconnect, attribute, operation, bind
 * and network requests to the shared LocalControlService. The constructor registers the device
 * with that service, and the same registry is later used to find its parent and child devices by
 * id. Devices with a parent id and virtual groups never open their own connection: connect and
 * disconnect only change local flags and status, while plain devices call the service. Online
 * state, protocol and ports are read from the local section of the device info. Going offline is
 * passed on to every registered child device.
 */
package app.localdevice;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.local.api.DeviceDebugInfo;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DevProtocolType;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.List;

import app.alarm.AbsControlDevice;
import app.alarm.ErrorStringCallback;
import app.alarm.NetworkQualityInfo;
import app.control.BaseControlService;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import app.device.LocalControlService;

/**
 * 局域网设备
 */

public class LocalDevice extends AbsControlDevice {

    /**
     * Shared service that holds this device after the constructor registers it; getControlService
     * fetches it again if the field is ever null, and every request in this class goes through it.
     */
    public LocalControlService controlService;

    public LocalDevice(
        String homeId, String devId, String ip, String uplusId
    ) {
        super(homeId, devId, ip, uplusId, null);
        uSDKLogger.d("LocalDevice create %s-%s-%s", homeId, ip, uplusId);
        controlService = LocalControlService.getInstance();
        controlService.register(homeId, this);
        initState();
        if (!TextUtils.isEmpty(uplusId)) {
            // The uplusId is used as the parent device id here: when it is present, the new device
            // copies that parent's current status straight away.
            linkParentDevice(uplusId);
        }
    }

    @Override
    public String getDeviceType2() {
        return "local";
    }

    @Override
    public boolean needsPropertySync() {
        return getDeviceInfo().getLocalInfo().isSupportTlv();
    }

    /**
     * 获取对应本地通信模式的端口
     * @return - 对应本地通信模式的端口
     */
    public final int getLocalPort() {
        // Port choice: a standard-protocol device uses its own reported port; otherwise security
        // version 0 gives 56800, a software type starting with UHOME_OVERSEAS_ gives 56797, and
        // anything else gives 56800. Example: non-standard protocol, security version 2 and
        // software type UHOME_OVERSEAS_A return 56797; the same device with a blank software type
        // returns 56800.
        if (DevProtocolType.DEV_PROT_STD == getDevProtocolType2()) {
            return getPort();
        }
        final int securityVersion3 = getSecurityVersion3();
        if (securityVersion3 == 0) {
            return 56800;
        }
        final String softwareType = getSoftwareType();
        if (StringUtil.isNotBlank(softwareType) && softwareType.startsWith("UHOME_OVERSEAS_")) {
            return 56797;
        }
        return 56800;
    }

    /**
     * Same value as getLocalPort and used when setting gateway and port, whereas connectDevice
     * passes getPort directly.
     */
    public final int getConnectPort() {
        return getLocalPort();
    }

    public DevProtocolType getDevProtocolType2() {
        return getDeviceInfo().getLocalInfo().getDevProtocolType();
    }

    public int getLocalKeyFlag2() {
        return getDeviceInfo().getLocalInfo().getLocalKeyFlag();
    }

    public final ProtocolType getProtocolType4() {
        return getDeviceInfo().getLocalInfo().getProtocol();
    }

    @Override
    public void setDeviceStatus(
        String connectType, DeviceStatus status, int alarm
    ) {
        super.setDeviceStatus(connectType, status, alarm);
        // Only OFFLINE is passed down to children; other statuses stay on this device.
        if (status != DeviceStatus.STATUS_OFFLINE) {
            return;
        }

        final List<String> list = getChildDeviceIds();
        if (ListUtil.isNullOrBlank(list)) {
            return;
        }
        for (String childId : list) {
            // Children are looked up through the control service registry; an id with no
            // registered device is logged and skipped, and the remaining children are still
            // updated.
            final AbsControlDevice subDevice = getControlService().getDevice(childId);
            if (subDevice != null) {
                subDevice.setDeviceStatus(connectType, status, alarm);
            } else {
                uSDKLogger.e("setDeviceStatus not found subdevice - <%s>", childId);
            }
        }
    }

    public int getSecurityVersion3() {
        return getDeviceInfo().getLocalInfo().getSecurityVersion();
    }

    @Override
    public void disconnectDevice(ISimpleCallback callback) {
        // A sub-device has no link of its own, so disconnecting only clears the flag and reports
        // success, without touching its status or the service.
        if (getParentDevId() != null) {
            final boolean mSubDeviceConnected = false;
            setConnected(mSubDeviceConnected);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        // A virtual group likewise has no connection; it is marked disconnected and UNCONNECT
        // before success is reported.
        if (isVirtualGroup()) {
            final boolean mSubDeviceConnected = false;
            setConnected(mSubDeviceConnected);
            setDeviceStatus(getConnectType(), DeviceStatus.STATUS_UNCONNECT, 0);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalDevice<%s> disConnect ...", getDevId());

        // Only a plain device reaches the service, identified by id and Wi-Fi MAC; the callback is
        // handed on and is not called here.
        controlService.disconnectDevice(getDevId(), getWifiMac(), callback);
    }

    public String getSecurityVersionName3() {
        return getDeviceInfo().getLocalInfo().getSecurityVersionName();
    }

    public final void linkParentDevice(String parentDeviceId) {
        if (TextUtils.isEmpty(parentDeviceId)) {
            return;
        }
        // The parent must already be registered in the same control service; otherwise the attempt
        // is logged and this device's status stays as it was.
        AbsControlDevice mainDevice = controlService.getDevice(parentDeviceId);
        if (mainDevice == null) {
            uSDKLogger.e("sub device try to get main device but fail!!!");
            return;
        }
        // A READY parent maps to CONNECTED for the child; any other parent status, OFFLINE
        // included, is copied as it is.
        if (mainDevice.getStatus() == DeviceStatus.STATUS_READY) {
            setDeviceStatus(getConnectType(), DeviceStatus.STATUS_CONNECTED, 0);
        } else {
            setDeviceStatus(getConnectType(), mainDevice.getStatus(), 0);
        }
    }

    public boolean isMeshGateway() {
        // Looks up the device record by temporary id and this device's own id; if there is no
        // record, the device is not a mesh gateway.
        UHomeDeviceInfo localDeviceInfo = UHomeDeviceManager.getInstance()
            .getInfoById(getDeviceTmpId(), getDevId(), "");
        if (localDeviceInfo == null) {
            return false;
        }
        return localDeviceInfo.getDeviceInfo().isMeshGW();
    }

    @Override
    public void disconnectLocal(ISimpleCallback callback) {
        // Only logs for this device type.
        uSDKLogger.d("LocalDevice is not support");
    }

    @Override
    public void release() {
        // Unregistering runs inside the callback whatever the result, so the device is removed
        // even when the disconnect fails. This relies on disconnectDevice always invoking its
        // callback.
        disconnectDevice(new SimpleCallbackWrapper(ec -> {
            if (ec != ErrorConst.RET_USDK_OK) {
                uSDKLogger.i("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(), ec.getErrorId());
            }
            controlService.unregisterDevice(getDevId());
        }));
    }

    @Override
    public String getTraceId() {
        // A trace id is exposed only when the BLE info asks for QC care; otherwise null is
        // returned.
        if (getDeviceInfo().getBleInfo().isQcNeedCare()) {
            return super.getTraceId();
        }
        return null;
    }

    @Override
    public boolean isBusy() {
        return getDeviceInfo().getLocalInfo().isBusy();
    }

    @Override
    public int isOnline() {
        // A device without a parent keeps its online state in its own local info; a sub-device
        // reads it from the record UHomeDeviceManager returns for its temporary id and own id, and
        // falls back to the base class when there is no record.
        if (StringUtil.isNullOrBlank(getParentDevId())) {
            return getDeviceInfo().getLocalInfo().getIsOnline();
        }

        final UHomeDeviceInfo gwInfo = UHomeDeviceManager.getInstance()
            .getInfoById(getDeviceTmpId(), getDevId(), "");
        if (gwInfo == null) {
            return super.isOnline();
        }
        return gwInfo.getDeviceInfo().getLocalInfo().getIsOnline();
    }

    @Override
    public BaseControlService getControlService() {
        if (controlService == null) {
            controlService = LocalControlService.getInstance();
        }
        return controlService;
    }

    @Override
    public String getDefaultModuleId() {
        // A non-blank data format from the local info overrides the base module id.
        final String dataFormat = getDeviceInfo().getLocalInfo().getDataFormat();
        if (StringUtil.isNullOrBlank(dataFormat)) {
            return super.getDefaultModuleId();
        } else {
            return dataFormat;
        }
    }

    @Override
    public void setOnline(int online) {
        // Mirrors isOnline, so reads and writes use the same place for top-level devices and
        // sub-devices.
        if (StringUtil.isNullOrBlank(getParentDevId())) {
            getDeviceInfo().getLocalInfo().setIsOnline(online);
        } else {
            final UHomeDeviceInfo gwInfo = UHomeDeviceManager.getInstance()
                .getInfoById(getDeviceTmpId(), getDevId(), "");
            if (gwInfo == null) {
                super.setOnline(online);
            } else {
                gwInfo.getDeviceInfo().getLocalInfo().setIsOnline(online);
            }
        }

    }

    @Override
    public String toString() {
        return "LocalDevice{" +
            super.toString() +
            "mIp=" + getIp() +
            ", mPort=" + getPort() +
            ", mControlService=" + controlService +
            '}';
    }

    @Override
    public String getConnectType() {
        return "local";
    }

    public void checkConnectivity(ICallback<Boolean> callback) {
        // Forwards to the service's getUmeshSwitch with this device id and a fixed 5.
        controlService.getUmeshSwitch(getDevId(), 5, callback);
    }

    public void resetDevice(ICallback<Void> callback) {
        // Forwards to queryOnlineMeshDevices on the service with only this device id.
        controlService.queryOnlineMeshDevices(getDevId(), callback);
    }

    public void getDebugInfo(ICallback<DeviceDebugInfo> callback) {
        controlService.getDeviceDebugInfo(getDevId(), callback);
    }

    @Override
    public void connectDevice(boolean needProperty, ISimpleCallback callback) {
        // 连接本地设备
        if (getParentDevId() != null) {
            // A sub-device already flagged connected reports success at once, and needProperty is
            // not recorded.
            if (isConnected()) {
                CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }
            setPropertiesLoaded(needProperty);
            // With needProperty false, a READY sub-device is set to CONNECTED; with needProperty
            // true, the device is handed to setupDevice instead.
            if (!needProperty && getStatus() == DeviceStatus.STATUS_READY) {
                setDeviceStatus(getConnectType(), DeviceStatus.STATUS_CONNECTED, 0);
            }
            setConnected(true);
            // The service's resetDevice receives this device, and success is reported right after
            // that call returns.
            if (needProperty) {
                controlService.resetDevice(this);
            }
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        // Virtual groups are marked connected and CONNECTED without any network step.
        if (isVirtualGroup()) {
            setConnected(true);
            setDeviceStatus(getConnectType(), DeviceStatus.STATUS_CONNECTED, 0);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalDevice<%s>-<%s> connect ...", getDevId(), getUplusId());

        // A plain device is connected by the service with its full addressing and security
        // details; the raw getPort value is passed here, not getLocalPort.
        controlService.tryConnectDevice2(getDevId(),
            getWifiMac(), getUplusId(), getIp(), getPort(), getSharedPort(), getProtocolType4(),
            getSecurityVersionName3(), needProperty, isAuxConfigCapability(),
            getProtocolVers(), getProductCode(), getGroupRole(), getLocalKeyFlag2(),
                getDefaultModuleId(), callback);
    }

    @Override
    public void readAttribute(
        String ctrlKey, int timeout, Trace trace, ICallback<String> callback
    ) {
        uSDKLogger.d("LocalDevice<%s>　readAttribute <%s>...", getDevId(), ctrlKey);
        // Parent id and numeric ids go with every read, write and operation, so the service can
        // address a sub-device through its parent.
        controlService.readAttribute(
            getDevId(), getParentDevId(), getNumericIds(),
            ctrlKey, timeout, trace, callback);
    }

    @Override
    public void writeAttribute(
        String ctrlKey, String value, int timeout,
        Trace t, ICallback<Void> callback
    ) {
        uSDKLogger.d("LocalDevice<%s>　writeAttribute <%s> ", getDevId(), ctrlKey);
        controlService.writeAttribute(
            getDevId(), getParentDevId(), getNumericIds(),
            ctrlKey, value, timeout, t, callback);
    }

    @Override
    public void executeOperation(
        String operation, List<? extends DeviceArgument> args, int timeout, Trace trace,
        String eventBase, ICallback<Void> callback
    ) {
        uSDKLogger.d("LocalDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), operation, args);
        controlService.executeOperation(
            getDevId(), getParentDevId(), getNumericIds(),
            operation, args, timeout, trace, eventBase, callback);
    }

    @Override
    public void executeOperationForResult(
        String operation, List<? extends DeviceArgument> args, Trace trace,
        ICallback<String> callback
    ) {
        uSDKLogger.d("LocalDevice<%s> executeOperationWithCommand <%s> args <%s> ", getDevId(), operation, args);
        // Uses a fixed timeout of 5 and no event base, unlike executeOperation, which takes both
        // from the caller.
        controlService.executeOperationForResult(
            getDevId(), getParentDevId(), getNumericIds(),
            operation, args, 5, trace, null, callback);
    }

    @Override
    public void queryBindInfo(
        String token,
        boolean needConfirm, TraceNode parentNode, ErrorStringCallback callback
    ) {
        final ProtocolType type = getProtocolType4();
        ProtocolType deviceType = type;
        // Any sub-device is reported to the service as UWT_DEV instead of its own protocol type.
        if (getParentDevId() != null) {
            deviceType = ProtocolType.UWT_DEV;
        }

        // Bind queries use the computed local port, not the raw device port.
        controlService.queryBindInfo(getDevId(), getIp(),
            getLocalPort(), token, getSecurityVersionName3(), deviceType,
            needConfirm, parentNode, callback);
    }

    @Override
    public void setDeviceGatewayAndPort(String gateway,
                            int port,
                            String token,
                            ISimpleCallback callback) {
        controlService.trySetDeviceGatewayAndPort(getDevId(), getUplusId(),
            getIp(), getConnectPort(), gateway, port, token,
            getSecurityVersionName3(), getProtocolType4(), callback);
    }

    @Override
    public void queryNetworkQuality(
        int timeout, Trace trace, ICallback<NetworkQualityInfo> callback
    ) {
        controlService.queryNetworkQuality(getDevId(), timeout, trace, callback);
    }

    public void transferData(
        String homeId, String ip, int port, String otaName, ISimpleCallback callback
    ) {
        // Forwarded to the service as an OTA start with the given home, host, port and name.
        controlService.startOta(getDevId(), homeId, ip, port, otaName, callback);
    }

    public void updateFirmware(int flag, ICallback<Void> callback) {
        // Forwards the flag to setUmeshSwitch with a fixed 5.
        controlService.setUmeshSwitch(getDevId(), flag, 5, callback);
    }

    public void setAutoReconnect(boolean enable, SimpleCallback callback) {
        // Forwards to enableDeviceLog with the same flag.
        controlService.enableDeviceLog(getDevId(), enable, callback);
    }
}
