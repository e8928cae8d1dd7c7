/*
 * Represents a device controlled over the HRDP channel through the shared HrdpDevice service,
 * which it registers with when it is created. Connect and disconnect set the connected flag before
 * handing off to the service, and while that flag is false the device counts as unreachable. Each
 * status change also sets the online value kept in the HRDP info, so CONNECTED and READY read as
 * online and every other status as offline. Group membership comes from the user groups in the BLE
 * mesh info, and refreshGroupInfo schedules delayed recounts that do nothing once release has
 * cleared keepLive.
 */
package app.localdevice;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.alarm.AbsControlDevice;
import app.alarm.BleMeshGroupStatusHandler;
import app.alarm.GroupContainer;
import app.alarm.RankedDevice;
import app.control.BaseControlService;
import app.device.HrdpDevice;

/**
 *
 * 局域网蓝牙设备
 */

public class LocalHrdpDevice extends AbsControlDevice implements GroupContainer {

    /**
     * Registry and transport for every request from this class; getControlService restores it if
     * it is null.
     */
    public HrdpDevice controlService;
    public BleMeshGroupStatusHandler channel;
    /**
     * Cleared only by release; the delayed tasks in refreshGroupInfo check it and skip their work
     * for a released device, and it is volatile because those tasks run later through
     * uSDKAsyncTask.
     */
    public volatile boolean keepLive = true;
    /**
     * connectDevice sets this and disconnectDevice clears it before the control service replies, so it
     * reflects the requested state, not a confirmed one.
     */
    public AtomicBoolean connected = new AtomicBoolean(false);

    public LocalHrdpDevice(
        String homeId, String devId, String mac, String ip, String subnetId
    ) {
        super(homeId, devId, mac, ip, subnetId);
        controlService = HrdpDevice.getInstance();
        controlService.register(homeId, this);

        uSDKLogger.d("new LocalHRDPDevice<%s> and isGroup(%b)!", homeId, isGroup());
        getDeviceInfo().getBleMeshInfo();
    }

    @Override
    public String getDeviceType2() {
        return "HRDP";
    }

    @Override
    public boolean isUnreachable() {
        // When not connected, the device is unreachable whatever the base class reports.
        if (!isConnected2()) {
            return true;
        }
        return super.isUnreachable();
    }

    /**
     * 获取处理通道
     */
    public final BleMeshGroupStatusHandler getHrdpChannel() {
        // Created once, on first use; its status is fixed at CONNECTED because, as its log says,
        // group connection status comes over the HRDP channel.
        if (channel == null) {
            channel = new BleMeshGroupStatusHandler(getControlService(), this) {
                @Override
                public DeviceStatus getStatus() {
                    uSDKLogger.d("it shouldn't be called, the group device connection status should be reported by HRDP channel");
                    return DeviceStatus.STATUS_CONNECTED;
                }
            };
        }
        return channel;
    }

    public boolean isConnected2() {
        return connected.get();
    }

    public final void refreshGroupInfo() {
        Runnable task = () -> {
            DeviceInfo.BleMeshInfo meshInfo = getDeviceInfo().getBleMeshInfo();
            // Runs a second later and stops if the device has been released or has no mesh info.
            if (!keepLive || meshInfo == null) {
                uSDKLogger.d("delay refreshHrdpGroupInfo, meshInfo is null or has been destroyed. keepLive(%b)!", keepLive);
                return;
            }
            // A group recounts its own members using its network address; a non-group device
            // recounts each group it belongs to, using that group's address.
            if (isGroup()) {
                final String netIdAddr = meshInfo.getNetIdAddr();
                controlService.recountGroupMemberAsync(getDevId(), netIdAddr, 1, "");
            } else {
                for (AbsControlDevice logicalDevice : getGroupDevices()) {
                    final String netIdAddr = logicalDevice.getUHomeDeviceInfo().getDeviceInfo().getBleMeshInfo().getNetIdAddr();
                    controlService.recountGroupMemberAsync(logicalDevice.getDevId(), netIdAddr, 1, "");
                }
            }
        };

        uSDKAsyncTask.execute(task, 1L, TimeUnit.SECONDS);

        // One second after the recount, refresh runs if the device still has user groups; refresh
        // here only logs.
        uSDKAsyncTask.execute(() -> {
            DeviceInfo.BleMeshInfo groupMeshInfo = getDeviceInfo().getBleMeshInfo();
            if (keepLive && groupMeshInfo != null && !groupMeshInfo.getUserGroups().isEmpty()) {
                refresh();
            }
        }, 2L, TimeUnit.SECONDS);
    }

    @Override
    public void disconnectDevice(ISimpleCallback callback) {
        uSDKLogger.d("%s LocalHRDPDevice<%s>　disConnect", "HRDP", getDevId());
        // The flag is cleared before the service is asked, so isUnreachable returns true at once
        // even if the disconnect fails.
        connected.set(false);
        controlService.disconnectDevice(getDevId(), getUplusId(), getHrdpDeviceModel(), callback);
    }

    @Override
    public void disconnectLocal(ISimpleCallback callback) {
    }

    public void disConnectQuietly(ICallback<Void> callback) {
        // The disconnect result is discarded and success is reported immediately.
        disconnectDevice(ec -> {
        });
        CallbackCaller.success(callback, null);
    }

    @Override
    public void refresh() {
        uSDKLogger.d("LocalHRDPDevice<%s>　groupStatusMixture isGroup<%b>...", getDevId(), isGroup());
    }

    @Override
    public void release() {
        // Stops pending refresh tasks and marks the device disconnected before the disconnect
        // request is sent.
        keepLive = false;
        connected.set(false);

        uSDKLogger.i("destroy device<id=%s> !!", getDevId());

        // Unregistering runs in the disconnect callback whatever the error code, so a failed
        // disconnect still removes the device from the service.
        disconnectDevice(new SimpleCallbackWrapper(ec -> {
            if (ec != ErrorConst.RET_USDK_OK) {
                uSDKLogger.i("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(), ec.getErrorId());
            }
            controlService.unregisterDevice(getDevId());
        }));
    }

    @Override
    public int isOnline() {
        // Online state is kept in the HRDP info, where setOnline and setDeviceStatus write it.
        return getDeviceInfo().getHrdpInfo().getIsOnline();
    }

    @Override
    public BaseControlService getControlService() {
        if (controlService == null) {
            uSDKLogger.d("%s getControlService<%s>　set ", "HRDP", getDevId());
            controlService = HrdpDevice.getInstance();
        }
        return controlService;
    }

    @Override
    public void setOnline(int online) {
        uSDKLogger.d("Device<%s> hrdp setOnline: %d",getDevId(), online);
        getDeviceInfo().getHrdpInfo().setIsOnline(online);
    }

    @Override
    public String toString() {
        return "LocalHRDPDevice{" + getDevId() + "}";
    }

    @Override
    public String getConnectType() {
        return "hrdp";
    }

    public void disConnectWithCallback(ICallback<Void> callback) {
        // This starts a connect with isPropertiesLoaded() and reports success right away, ignoring the
        // outcome.
        connectDevice(isPropertiesLoaded(), ec -> {
        });
        CallbackCaller.success(callback, null);
    }

    @Override
    public List<AbsControlDevice> getGroupDevices() {
        // Each user group id is looked up through the service; ids with no registered device, or
        // whose device is not a group, are dropped.
        List<AbsControlDevice> result = new ArrayList<>(getDeviceInfo().getBleMeshInfo().getUserGroups().size());
        for (String devId : getDeviceInfo().getBleMeshInfo().getUserGroups()) {
            AbsControlDevice groupDevice = controlService.getDevice(devId);
            if (groupDevice != null && groupDevice.isGroup()) {
                result.add(groupDevice);
            }
        }
        return result;
    }

    @Override
    public int getSize() {
        // Size is the element address taken from the mesh info.
        return getDeviceInfo().getBleMeshInfo().getElementAddr();
    }

    @Override
    public void connectDevice(boolean needProperty, ISimpleCallback callback) {
        uSDKLogger.d("%s LocalHRDPDevice<%s>　connect needProperty(%b) ", "HRDP", getDevId(), needProperty);
        // isUnreachable stops returning true as soon as this is set, before the connection result
        // is known.
        connected.set(true);
        controlService.connectDevice(getDevId(), getUplusId(), getHrdpDeviceModel(), needProperty, callback);
    }

    @Override
    public void readAttribute(
        String ctrlKey, int timeout, Trace trace, ICallback<String> callback
    ) {
        uSDKLogger.d("LocalHRDPDevice<%s>　readAttribute not support <%s>...", getDevId(), ctrlKey);
        // Reads are not supported on this channel; every call fails with ERR_USDK_INVALID_COMMAND.
        CallbackCaller.failure(callback, ErrorConst.ERR_USDK_INVALID_COMMAND.toError());
    }

    @Override
    public void writeAttribute(
        String ctrlKey, String value, int timeout,
        Trace trace, ICallback<Void> callback
    ) {
        uSDKLogger.d("%s LocalHRDPDevice<%s>　writeAttribute <%s> ", "HRDP", getDevId(), ctrlKey);
        controlService.writeAttribute(
            getDevId(), getParentDevId(), getNumericIds(),
            ctrlKey, value, timeout, trace, callback);
    }

    @Override
    public void executeOperation(
        String operation, List<? extends DeviceArgument> args, int timeout,
        Trace trace, String eventBase, ICallback<Void> callback
    ) {
        // Operations whose names start with getAll are not logged, but they are still sent.
        if (!operation.startsWith("getAll")) {
            uSDKLogger.d("%s LocalHRDPDevice<%s> execDeviceOperation <%s> args <%s> ", "HRDP", getDevId(), operation, args);
        }
        controlService.executeOperation(
            getDevId(), getParentDevId(), getNumericIds(),
            operation, args, timeout, trace, eventBase, callback);
    }

    @Override
    public void executeOperationForResult(
        String operation, List<? extends DeviceArgument> args, Trace trace,
        ICallback<String> callback
    ) {
        uSDKLogger.d("LocalHRDPDevice<%s> executeOperationWithCommand <%s> args <%s> ", getDevId(), operation, args);
        // Uses a fixed timeout of 5 and no event base.
        controlService.executeOperationForResult(
            getDevId(), getParentDevId(), getNumericIds(),
            operation, args, 5, trace, null, callback);
    }

    @Override
    public void setDeviceStatus(String src, DeviceStatus status, int alarm) {
        uSDKLogger.d("Device<%s> hrdp set DeviceStatus: %s", getDevId(), status.getValue());
        // The online value is set before the base class records the status: CONNECTED or READY
        // gives 1, and any other status gives 0.
        if (status == DeviceStatus.STATUS_CONNECTED || status == DeviceStatus.STATUS_READY) {
            setOnline(1);
        } else {
            setOnline(0);
        }

        super.setDeviceStatus(src, status, alarm);
    }

    @Override
    public List<RankedDevice> getDevices() {
        // Always returns a new empty list, so this container reports no ranked devices.
        return new ArrayList<>();
    }
}
