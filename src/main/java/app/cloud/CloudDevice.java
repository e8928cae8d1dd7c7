/*
 * Represents a device reached through the cloud control service. Most methods wrap one call on
 * cloudApi.sdk, pass this device's id, and forward the caller's callback. Attribute and operation
 * calls also pass the parent id and numeric ids. Connect and disconnect report success at once,
 * without calling the SDK, when the shared UHomeDeviceManager record is not cloud-active. Devices
 * with a parent read and write online state through that shared record. The class also holds
 * listeners that callers install, and it delivers FOTA status updates only when they differ from
 * the last one delivered.
 */
package app.cloud;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import android.text.TextUtils;

import app.alarm.AbsControlDevice;
import app.alarm.GroupContainer;
import app.alarm.NetworkQualityInfo;
import app.alarm.RankedDevice;
import app.control.BaseControlService;
import app.device.session.DeviceDiscovery;
import ota.FotaStatusHelper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshPairStateAndListContent;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IResultCallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;

import java.util.Collections;
import java.util.List;

public class CloudDevice extends AbsControlDevice implements GroupContainer {

    /**
     * Every cloud request this device makes goes through cloudApi.sdk. Apart from
     * getControlService, methods dereference it without a null check.
     */
    private final DeviceSdkFacade cloudApi;
    private final DeviceDiscovery config;
    /**
     * Volatile, so a READY status set on one thread is seen by isReady on another. Only
     * setDeviceStatus sets it to true, and nothing here sets it back.
     */
    private volatile boolean ready;

    public CloudDevice(DeviceSdkFacade facade, String devId, String clientId, String clientType, String devStatus, DeviceDiscovery device) {
        super(devId, clientId, clientType, devStatus, null);
        uSDKLogger.d("CloudDevice create %s-%s-%s", devId, clientType, devStatus);
        this.cloudApi = facade;
        this.config = device;
        ready = false;

        attachToParentDevices();
    }

    /**
     * 30 * 1000L = 30000 ms, the value returned by getTimeoutMs.
     */
    private static final long DEFAULT_TIMEOUT = 30 * 1000L;

    private DataListener meshListener;
    private UmeshDevListener deviceListener;
    private PlcSlaveBindListener eventListener;
    private FotaStatusCallback fotaListener;
    private FotaStatusListener fotaObserver;
    /**
     * The last FOTA status handed to listeners, used to drop repeats. notifyFotaStatus reads and
     * writes it under synchronized(this). It is cleared after an upgrade-done status and in
     * release.
     */
    private FOTAStatusInfo lastFotaStatus;

    public PlcSlaveBindListener getEventListener() {
        return eventListener;
    }

    public DataListener getMeshListener() {
        return meshListener;
    }

    public UmeshDevListener getDeviceListener() {
        return deviceListener;
    }

    public boolean isCloudActive2() {
        // Looks up the shared record by temporary id and device id, with an empty third argument.
        // A missing record counts as inactive.
        final UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoById(getDeviceTmpId(), getDevId(), "");
        return info != null && info.getDeviceInfo().getCloudInfo().isCloudActive();
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public String getConnectType() {
        return "cloud";
    }

    @Override
    public BaseControlService getControlService() {
        // null only when the device was built without a facade. Other methods call
        // cloudApi.sdk directly.
        return null == cloudApi ? null : cloudApi.sdk;
    }

    @Override
    public String getDeviceType2() {
        return "cloud";
    }

    @Override
    public void setDeviceStatus(String authInfo, DeviceStatus status, int currTimeSeconds) {
        // Only READY changes the flag; any other status leaves it as it was, so a device that once
        // became ready keeps reporting ready.
        if (status == DeviceStatus.STATUS_READY) {
            ready = true;
        }
        super.setDeviceStatus(authInfo, status, currTimeSeconds);
    }

    @Override
    public List<RankedDevice> getDevices() {
        // A cloud device exposes no ranked member devices.
        return Collections.emptyList();
    }

    @Override
    public int getSize() {
        return this.getDeviceInfo().getBleMeshInfo().getElementAddr();
    }

    @Override
    public List<AbsControlDevice> getGroupDevices() {
        // Returns at most one device, the group device found by id through the control service. An
        // empty id, a null service or an unknown id each give an empty list. A found device is
        // returned in an immutable List.of.
        final String devId = this.getMyGroupDevId();
        if (TextUtils.isEmpty(devId)) {
            return Collections.emptyList();
        }

        final BaseControlService controlService = this.getControlService();
        if (null == controlService) {
            return Collections.emptyList();
        }

        AbsControlDevice device = controlService.getDevice(devId);
        if (null == device) {
            return Collections.emptyList();
        }

        return List.of(device);
    }

    @Override
    public void connectDevice(boolean needProperty, ISimpleCallback callback) {
        // When inactive, the callback gets RET_USDK_OK and the SDK is never called, so the caller
        // sees success although no connection was attempted.
        if (!isCloudActive2()) {
            uSDKLogger.w("CloudDevice<%s> connect when inactive!", getDevId());
            callback.onCallback(ErrorConst.RET_USDK_OK);
            return;
        }
        uSDKLogger.d("CloudDevice<%s> connect ...", getDevId());
        // The module id comes from getDefaultModuleId, so the cloud data format is sent when one
        // is set.
        cloudApi.sdk.connectDevice(getDevId(), getUplusId(), getProductCode(), needProperty, getGroupRole(), getDefaultModuleId(), callback);
    }

    @Override
    public void disconnectDevice(ISimpleCallback callback) {
        // Same inactive shortcut as connectDevice: success is reported and disconnectById is never
        // called.
        if (!isCloudActive2()) {
            uSDKLogger.w("CloudDevice<%s> disConnect when inactive!", getDevId());
            callback.onCallback(ErrorConst.RET_USDK_OK);
            return;
        }
        uSDKLogger.d("CloudDevice<%s> disConnect ...", getDevId());
        cloudApi.sdk.disconnectDevice(getDevId(), callback);
    }

    public void wakeUp(ICallback<Void> callback) {
        cloudApi.sdk.wakeUpV2(this.getDevId(), 5, callback);
    }

    @Override
    public void disconnectLocal(ISimpleCallback callback) {
        cloudApi.sdk.queryDeviceState(getDevId(), callback);
    }

    public void unsubscribeResource(String resource, ISimpleCallback callback) {
        cloudApi.sdk.unsubscribeResource(this.getDevId(), resource, callback);
    }

    @Override
    public void refresh() {

    }


    public void setUMeshSwitch(int uswitch, ICallback<Void> callback) {
        cloudApi.sdk.setUmeshSwitch(this.getDevId(), uswitch, 15, callback);
    }

    public void getUMeshSwitch(ICallback<Boolean> callback) {
        cloudApi.sdk.getUmeshSwitch(this.getDevId(), 15, callback);
    }

    @Override
    public void readAttribute(String attrName, int timeout, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("CloudDevice<%s>　readAttribute <%s>...", getDevId(), attrName);
        // The parent id and numeric ids are sent with every attribute read, write and operation
        // call.
        cloudApi.sdk.readAttribute(getDevId(), getParentDevId(), getNumericIds(), attrName, timeout, trace, callback);
    }

    @Override
    public void writeAttribute(String attrName, String value, int timeout, Trace trace, ICallback<Void> callback) {
        uSDKLogger.d("CloudDevice<%s>　writeAttribute <%s> ", getDevId(), attrName);
        cloudApi.sdk.writeAttribute(getDevId(), getParentDevId(), getNumericIds(), attrName, value, timeout, trace, callback);
    }

    @Override
    public void executeOperation(String operation, List<? extends DeviceArgument> args, int timeout, Trace trace, String tag, ICallback<Void> callback) {
        uSDKLogger.d("CloudDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), operation, args);
        cloudApi.sdk.executeOperation(getDevId(), getParentDevId(), getNumericIds(), operation, args, timeout, trace, tag, callback);
    }

    @Override
    public void executeOperationForResult(String operation, List<? extends DeviceArgument> args, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("CloudDevice<%s> executeOperationWithCommand <%s> args <%s> ", getDevId(), operation, args);
        // Unlike executeOperation, the caller cannot choose the timeout or tag: 15 and null are
        // always passed.
        cloudApi.sdk.executeOperationForResult(getDevId(), getParentDevId(), getNumericIds(), operation, args, 15, trace, null, callback);
    }

    @Override
    public void queryNetworkQuality(int timeout, Trace trace, ICallback<NetworkQualityInfo> callback) {
        cloudApi.sdk.queryNetworkQuality(getDevId(), timeout, trace, callback);
    }

    @Override
    public String getDefaultModuleId() {
        // A null or blank cloud data format falls back to the base class default; any other value
        // is used as the module id.
        final String module = this.getDeviceInfo().getCloudInfo().getDataFormat();
        return StringUtil.isNullOrBlank(module) ? super.getDefaultModuleId() : module;
    }

    public void encryptWithLocalKey(String data, ICallback<String> callback) {
        cloudApi.sdk.encryptDataWithLocalKey(this.getDevId(), data, callback);
    }

    public void removeUMeshPair(String umeshDevId, ICallback<String> callback) {
        cloudApi.sdk.removeUmeshPair(this.getDevId(), umeshDevId, callback);
    }

    //增加监听器
    public void setMeshListener(DataListener listener) {
        this.meshListener = listener;
    }

    //获取设备状态
    public void subscribeResource(String resource, int sessionCount, IResultCallback<SessionState> callback) {
        cloudApi.sdk.subscribeResource(this.getDevId(), resource, sessionCount, callback);
    }

    public void startFota(FOTAInfo info, ICallback<Void> callback) {
        cloudApi.sdk.startFota(this.getDevId(), info, callback);
    }

    public void startFota(DeviceFOTAInfo info, ICallback<Void> callback) {
        cloudApi.sdk.startDeviceFota(this.getDevId(), info, callback);
    }

    public void setFotaListener(FotaStatusCallback listener) {
        this.fotaListener = listener;
    }

    public void setFotaObserver(FotaStatusListener observer) {
        this.fotaObserver = observer;
    }

    /**
     * Delivery order for a status that is not a repeat: normalise the error code, deliver to the
     * listener, then to the observer, then clear the record if the upgrade is done.
     */
    public void notifyFotaStatus(FOTAStatusInfo statusInfo) {
        final FotaStatusCallback listener = this.fotaListener;

        // With no listener the status is dropped completely. It is not normalised, the observer is
        // not told and lastFotaStatus is left unchanged.
        if (null == listener) {
            uSDKLogger.w("notifyFotaStatus but listener is null");
        } else {
            // The observer is read once, before the lock, so a concurrent setFotaObserver call
            // only takes effect on the next notification.
            final FotaStatusListener observer = this.fotaObserver;
            // Applied before the equality check, so repeats are detected on the normalised form.
            FotaStatusHelper.normalizeErrorCode(statusInfo);

            synchronized (this) {
                // Example: statuses A, A, B arrive. A is delivered, the second A is only logged as
                // a duplicate, and B is delivered.
                if (statusInfo.equals(this.lastFotaStatus)) {
                    uSDKLogger.d("notifyFotaStatus duplicated current = %s, last = %s!", statusInfo, this.lastFotaStatus);
                } else {
                    lastFotaStatus = statusInfo;

                    listener.onFotaStatusUpdate(statusInfo);
                    if (null != observer) {
                        observer.onFotaStatus(statusInfo);
                    }
                    // Clearing here means a later status equal to the finished one is delivered
                    // again instead of being suppressed.
                    if (FotaStatusHelper.isUpgradeDone(statusInfo)) {
                        this.lastFotaStatus = null;
                    }
                }
            }
        }
    }

    public void getTimeZone(ICallback<Integer> callback) {
        cloudApi.sdk.getDeviceTimeZone(this.getDevId(), 5, callback);
    }

    public void queryFotaInfo(ICallback<FOTAInfo> callback) {
        cloudApi.sdk.getFotaInfo(this.getDevId(), callback);
    }


    public void updateAttribute(String type, String value, String clientId, String clientType, ICallback<Void> callback) {
        cloudApi.sdk.startPairing(this.getDevId(), type, value, clientId, clientType, callback);
    }

    public void queryFotaStatus(int timeout, ICallback<FOTAStatusInfo> callback) {
        cloudApi.sdk.fetchFotaStatus(this.getDevId(), timeout, callback);
    }

    public void updateVersion(DeviceVersionInfo info) {

        // The outcome is only logged; updateVersion has no callback for its caller.
        cloudApi.sdk.upDeviceVersion(15, this.getDevId(), info, error -> {

            if (uSDKError.RET_USDK_OK.sameAs(error)) {
                uSDKLogger.d("Update device version success error = %s", error);
            } else {
                uSDKLogger.e("Update device version fail error = %s", error);
            }
        });
    }

    public void enterUMeshPair(int devType, int rssi, int mode, ICallback<String> callback) {
        cloudApi.sdk.enterUmeshPair(this.getDevId(), devType, rssi, mode, callback);
    }

    public void getUMeshPairStateAndList(ICallback<UmeshPairStateAndListContent> callback) {
        cloudApi.sdk.getUmeshPairStateAndList(this.getDevId(), callback);
    }

    @Override
    public int getPort() {
        return 0;
    }

    @Override
    public long getTimeoutMs() {
        return DEFAULT_TIMEOUT;
    }

    public void setDeviceListener(UmeshDevListener umeshDevListener) {
        this.deviceListener = umeshDevListener;
    }

    public void setEventListener(PlcSlaveBindListener eventListener) {
        this.eventListener = eventListener;
    }

    public void startUMeshPairDeviceSearch(int deviceType, int searchTimeout, ICallback<Void> callback) {
        cloudApi.sdk.startUMeshPairDeviceSearch(this.getDevId(), deviceType, searchTimeout, callback);
    }

    public void startUMeshPair(int pairTime, String umeshDevId, String umeshDevMac, ICallback<Void> callback) {
        cloudApi.sdk.startDevUmeshPair(this.getDevId(), pairTime, umeshDevId, umeshDevMac, callback);
    }

    public void removeUMeshPair(String umeshDevId, String umeshDevMac, ICallback<Void> callback) {
        cloudApi.sdk.removeDevUmeshPair(this.getDevId(), umeshDevId, umeshDevMac, callback);
    }

    public void startBindPLCSlaveDevice(String bindSn, int timeout, ICallback<Void> callback) {
        cloudApi.sdk.startBindPlcSlaveDevice(this.getDevId(), bindSn, timeout, callback);
    }

    public void setTimeZone(int zone, ICallback<Void> callback) {
        cloudApi.sdk.setDeviceTimeZone(this.getDevId(), 5, zone, callback);
    }

    @Override
    public String getIp() {
        uSDKLogger.d("get ip form cloud device so return nothing");
        return "";
    }

    @Override
    public String getTraceId() {
        // A trace id is returned only when the BLE info has its QC care flag set; otherwise the
        // result is null.
        if (this.getDeviceInfo().getBleInfo().isQcNeedCare()) {
            return  super.getTraceId();
        }

        return null;
    }

    @Override
    public int isOnline() {
        // Devices without a parent keep the base online value. Devices with a parent use the
        // shared cloud record and fall back to the base value only when no record is found.
        if (StringUtil.isNullOrBlank(this.getParentDevId())) {
            return super.isOnline();
        }
        final UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoById(getDeviceTmpId(), getDevId(), "");
        return null == info ? super.isOnline() : info.getDeviceInfo().getCloudInfo().getIsOnline();
    }

    @Override
    public void setOnline(int online) {
        // Mirrors isOnline: a device with a parent whose record is found has online state stored
        // in the shared cloud info, and the base field is left untouched.
        if (StringUtil.isNullOrBlank(this.getParentDevId())) {
            super.setOnline(online);
            return;
        }
        final UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoById(getDeviceTmpId(), getDevId(), "");
        if (null == info) {
            super.setOnline(online);
        } else {
            info.getDeviceInfo().getCloudInfo().setIsOnline(online);
        }
    }

    public void userConfirmFOTA(String devId, String traceId, String firmwareId, boolean taskStatus, ICallback<Void> callback) {
        cloudApi.sdk.confirmFota(devId, traceId, firmwareId, taskStatus, callback);
    }

    public void enterSleepMode(ICallback<Void> callback) {
        cloudApi.sdk.enterSleep(this.getDevId(), 5, callback);
    }

    public void removeDevice(ICallback<Void> callback) {
        cloudApi.sdk.stopBindPlcSlaveDevice(this.getDevId(), callback);
    }

    @Override
    public void release() {
        // Unregistering happens only inside the disconnect callback, so it always follows the
        // disconnect attempt and runs even when that fails. While the cloud is inactive,
        // disconnectDevice calls back at once, so unregistering still happens.
        disconnectDevice(new SimpleCallbackWrapper(
                error -> {
                    if (error != ErrorConst.RET_USDK_OK)
                        uSDKLogger.e("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", this.getDevId(), error.getErrorId());
                    cloudApi.sdk.unregisterDevice(this.getDevId());
                }));
        // Cleared right after the disconnect request is issued; it does not wait for the callback.
        lastFotaStatus = null;
    }

    @Override
    public boolean needsPropertySync() {
        // Property sync is needed only when the cloud info reports TLV support.
        return getDeviceInfo().getCloudInfo().isSupportTlv();
    }

    @Override
    public boolean needsReauthorize() {
        // Can only turn a base true into false, never the other way round. It stays true only if
        // the device is not a virtual group and its channel does not contain 4. For example, a
        // base true on a virtual group becomes false and is logged.
        boolean needReAuth = super.needsReauthorize();
        if (needReAuth) {
            needReAuth = (!isVirtualGroup() && !DeviceChannel.contains(4, this.getChannel()));
            if (!needReAuth) {
                uSDKLogger.d("Cloud Device<%s> needObtainAlarm(false), isVirtualGroup(%b), DeviceChannel(%d)", getDevId(), isVirtualGroup(), getChannel());
            }
        }
        return needReAuth;
    }
}
