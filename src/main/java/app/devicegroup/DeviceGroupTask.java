/*
 * Base for per-member group tasks: run checks the member device, reschedules itself while the
 * device is not connected yet, and hands a valid device to the subclass's doExecute. Results,
 * success included, go to the TimeoutAwareCallback through reportError. Static helpers choose
 * which control device of a member to talk to and which device id to send, in a fixed priority
 * order.
 */
package app.devicegroup;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import app.cloud.ConnectState;
import app.cloud.DeviceSdkFacade;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.ApiException;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.alarm.AbsControlDevice;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;

public abstract class DeviceGroupTask implements Runnable {

    /**
     * retryCount is incremented before the compare, so a device that never connects is checked 10
     * times, rescheduled 9 times, and then reported as not connected.
     */
    public static final int MAX_RETRY_COUNT = 10;

    public final AtomicInteger retryCount = new AtomicInteger();

    public final String groupId;
    public final int channel;
    public final uSDKDevice device;
    public final TimeoutAwareCallback listener;
    /**
     * Set after construction and before the task runs; the shown caller passes the group's BLE
     * mesh element address.
     */
    public int groupAddress;

    public DeviceGroupTask(String groupId, int channel,
                           uSDKDevice device,
                           TimeoutAwareCallback listener) {
        this.groupId = groupId;
        this.channel = channel;
        this.device = device;
        this.listener = listener;
    }

    public static boolean isConnected(AbsControlDevice device) {
        DeviceStatus s = device.getStatus();
        return (s == DeviceStatus.STATUS_CONNECTED || s == DeviceStatus.STATUS_READY);
    }

    public static boolean isGatewayOnline() {
        DeviceSdkFacade gateway = uSDKDeviceManager.getSingleInstance().getCloudUser();
        return (gateway != null && gateway.getDeviceGateway() == ConnectState.CONNECTED);
    }

    public void setGroupAddress(int groupAddress) {
        this.groupAddress = groupAddress;
    }

    public int getChannel() {
        return channel;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getDeviceId() {
        return null != device ? device.getDeviceId() : "";
    }

    public int getElementAddress() {
        int elementAddr = device.getBleMeshElementAddr();
        // A negative address is only logged and is still returned.
        if (elementAddr < 0) {
            uSDKLogger.w("Mesh group: device<%s> elementAddr=%s", device.getDeviceId(), elementAddr);
        }
        return elementAddr;
    }

    public int getGroupAddress() {
        return groupAddress;
    }

    public uSDKDevice getDevice() {
        return device;
    }

    public boolean isTimeout() {
        // Returns false when there is no listener, so such a task never stops on timeout.
        return listener != null && listener.isTimeout();
    }

    @Override
    public void run() {
        uSDKError ret = validateDevice();
        // The identity compare works because validateDevice returns the shared RET_USDK_OK
        // constant on success.
        if (uSDKError.RET_USDK_OK != ret) {
            if (ret.sameAs(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED)) {
                if (retryCount.incrementAndGet() < MAX_RETRY_COUNT) {
                    // The same task object is rescheduled, so retryCount accumulates across
                    // checks.
                    uSDKAsyncTask.execute(this, 1);
                } else {
                    reportError(ret);
                }
            } else {
                reportError(ret);
            }
            return;
        }
        doExecute();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    public abstract void doExecute();

    public uSDKError validateDevice() {
        uSDKError ret;
        if (null == device) {
            ret = ErrorConst.ERR_INTERNAL.toError();
            ret.setDescription("to the group device not found!");
            return ret;
        }

        // Group devices are rejected, because a task adds a single member.
        if (device.isGroup()) {
            return ErrorConst.ERR_USDK_IS_NOT_GROUP_DEVICE.toError();
        }

        if (uSDKDeviceStatusConst.STATUS_CONNECTED != device.getStatus() &&
                uSDKDeviceStatusConst.STATUS_READY != device.getStatus()) {
            return ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError();
        }

        return uSDKError.RET_USDK_OK;
    }

    public void reportError(uSDKError error) {
        // Does nothing when there is no listener.
        if (listener != null) listener.onProgress(device, error);
    }

    /**
     * Throws ApiException with ERR_INTERNAL when the member has no control devices, and with
     * ERR_USDK_DEVICE_NOT_LOCAL when no preferred type is connected; AddDeviceToGroupTask catches
     * it and falls back to HTTP.
     */
    public static AbsControlDevice findLocalDevice(uSDKDevice device) {
        List<AbsControlDevice> list = device.getControlDevices();
        if (null == list || list.isEmpty()) {
            throw new ApiException(ErrorConst.ERR_INTERNAL.toError());
        }

        AbsControlDevice localDevice = selectBestDevice(list);
        if (localDevice == null) {
            throw new ApiException(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL.toError());
        }

        return localDevice;
    }

    /**
     * Priority is HRDP, then LAN LocalDevice, then gateway, then BLE mesh, which also needs the
     * cloud user's gateway connected; only the first device of each class is checked for
     * connection.
     */
    public static AbsControlDevice selectBestDevice(List<AbsControlDevice> list) {
        AbsControlDevice device;

        device = findDeviceOfClass(list, LocalHrdpDevice.class);
        if (null != device && isConnected(device)) {
            return device; // 规约优先
        }

        device = findDeviceOfClass(list, LocalDevice.class);
        if (null != device && isConnected(device)) {
            return device; // 局域网次之
        }

        device = findDeviceOfClass(list, LocalGatewayDevice.class);
        if (null != device && isConnected(device)) {
            return device; // 子设备第三
        }

        device = findDeviceOfClass(list, BleMeshDevice.class);
        if (device != null && isConnected(device) && isGatewayOnline()) {
            return device;
        }

        return null;
    }

    public static AbsControlDevice findDeviceOfClass(List<AbsControlDevice> list,
                                                     Class<? extends AbsControlDevice> forClass) {
        for (AbsControlDevice device : list) {
            // Exact class match, so instances of subclasses are not returned.
            if (device.getClass() == forClass) return device;
        }
        return null;
    }

    /**
     * select device-id from local-device/local-gateway-device.
     * If it's a {@code local-gateway-device}, give a ready sub-deivce(LocalDevice) from it.
     */
    public static String resolveDeviceId(AbsControlDevice localDevice) {
        if (null == localDevice) {
            return "";
        }

        // A gateway is not addressed by its own id; the id of one of its sub-devices is sent
        // instead.
        if (localDevice instanceof LocalGatewayDevice) {
            BaseDeviceInfo subDeviceInfo = selectSubDevice((LocalGatewayDevice) localDevice);
            return null != subDeviceInfo ? subDeviceInfo.getDevId() : "";
        } else { // Local device
            return localDevice.getDevId();
        }
    }

    public static LocalDevice selectSubDevice(LocalGatewayDevice localGateway) {
        List<LocalDevice> list = localGateway.getGatewayList();
        // An empty list gives null, which resolveDeviceId turns into an empty id.
        if (list.isEmpty()) return null;

        LocalDevice subDevice = null;

        // 首选已连接的。
        for (LocalDevice device : list) {
            DeviceStatus status = device.getStatus();
            if (status == DeviceStatus.STATUS_READY || status == DeviceStatus.STATUS_CONNECTED) {
                subDevice = device;
                break;
            }
        }

        if (null == subDevice) {
            // 次选第1个。
            subDevice = list.get(0);
        }

        return subDevice;
    }
}
