/*
 * Represents one Bluetooth LE device and passes its connect, disconnect, attribute and operation
 * requests to the shared LocalBleControlService singleton, keyed by the device id. Most state
 * lives in the device-info records reached through getDeviceInfo and its control-state companion,
 * which this class reads and updates in place. Before forwarding, requests go through
 * short-circuits for OTA, sub-devices that have a parent id and fat-scale channels, then through a
 * control-state gate built from qcPolicy and isQcConnectInvalid. A device reaches
 * CONTROLLABLE_AND_AUTHORIZED either in onDeviceAuthentication or in the message listener
 * subscribed by the constructor, and setDeviceStatus keeps the BLE online flag in step with
 * connection status. release ends the device's life: it unsubscribes at once and, after the
 * disconnect answers, marks the device inactive and unregisters it.
 */
package app.localdevice;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.notify.DeviceAuthenticationNotify;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DevProtocolType;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import ble.scan.DeviceScanner2;
import softap.parse.DeviceIdUtils;
import app.alarm.AbsControlDevice;
import app.notify.DeviceSearchNotifier;
import app.device.LocalBleControlService;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance registers itself with the control service under getDevId() while it is being
 * constructed, and stays registered until the disconnect callback started by release runs.
 */
public class LocalBLEDevice  extends LocalBleDevice {
    /**
     * Error number that setDeviceStatus treats like 0: a disconnected status carrying it never
     * triggers the forced disconnect for devices with qcNeedCare set.
     */
    public static final int SKIP_ERR_NO = -23019;

    /**
     * True only while sendUnbindNotify waits for the service's result; a second call during that
     * window returns without calling its callback.
     */
    public final AtomicBoolean unbinding;
    /**
     * Set by setDeviceStatus just before a forced disconnect; while it is true, connectDevice
     * reports success without connecting.
     */
    public final AtomicBoolean disconnecting;

    /**
     * Kept in step with the BLE info copy by setQcNeedCare2; it gates getTraceId, the scan pause
     * in stopScanBeforeConnect and the forced disconnect in setDeviceStatus.
     */
    public final AtomicBoolean qcNeedCare;
    public final LocalBleControlService deviceManager2;
    /**
     * Only stored by setBleHandler and returned by getBleHandler in the code shown here.
     */
    public FrameListener bleHandler;
    /**
     * May be null; isQcEnabled treats a null policy as disabled.
     */
    public final Configurator qcPolicy;
    public BaseConfigurator stateListener;
    /**
     * Parent trace node set by setTrace and passed to both authentication trace calls in
     * onDeviceAuthentication.
     */
    public TraceNode trace;
    /**
     * Null until onDeviceAuthentication sends or simulates an authentication; traceAuthResult
     * attaches the result to whatever node is here at that time.
     */
    public TraceNode authTraceNode;
    public boolean pendingReconnect;
    /**
     * The SSID of the last router update sent to this device.
     */
    public String routerSsid;

    /**
     * Starts true and becomes false only inside release's disconnect callback, so isLocalOnly
     * turns true only after release.
     */
    public final AtomicBoolean active;

    /**
     * Subscribed for this device id in the constructor and removed in release. Messages of any
     * other type are ignored, as are notifications whose error number is not OK, and nothing is
     * changed when the device info cannot be found.
     */
    public final OnTopicListener authSuccessListener = (topic, message) -> {
        if (message.obj instanceof DeviceAuthenticationNotify) {
            // Looks the record up by temporary id and device id; getDeviceIdOrNull may pass null
            // when only the temporary id is known.
            UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoById(getDeviceTmpId(), getDeviceIdOrNull(), "");
            if (info == null) {
                uSDKLogger.e("notifyDevBaseInfoChange getDeviceInfo ret null");
                return;
            }
            DeviceAuthenticationNotify notify = (DeviceAuthenticationNotify) message.obj;
            if (notify.getErrNo() != uSDKError.RET_USDK_OK.getCode()) {
                uSDKLogger.w("%s: authentication error: %d", notify.getDevId(), notify.getErrNo());
                return;
            }
            final String tid = info.getDeviceTmpId();
            // The diagnostic trace is written before the state is overwritten, so it records the
            // previous control state next to the new CONTROLLABLE_AND_AUTHORIZED value.
            DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(),
                    info.getValidDevIdOrMac(),"list_dev",
                    DeviceControlState.CONTROLLABLE_AND_AUTHORIZED.name(),
                    info.getQCDeviceInfo().getControlState().name(), 2);

            // notifyInfoChanged is chained on the updated record so that listeners see the new
            // state; search listeners are told separately, using the temporary id.
            info.getQCDeviceInfo().setControlState(DeviceControlState.CONTROLLABLE_AND_AUTHORIZED).notifyInfoChanged();

            DeviceSearchNotifier.getInstance().notifyControlState(tid, DeviceControlState.CONTROLLABLE_AND_AUTHORIZED);
        }
    };

    /**
     * The temporary id is received third but handed to the superclass after mac and regId, so the
     * parameter order differs between the two constructors. The subscription is made last, after
     * every final field is assigned, so the listener never sees unset fields.
     */
    public LocalBLEDevice(String devId, String cmdSet, String tmpId, String mac, String regId, boolean controllable, Configurator policy) {
        super(devId, cmdSet, mac, regId, tmpId, controllable);
        uSDKLogger.d("LocalBLEDevice create %s-%s-%s-%s-%s", devId, cmdSet, mac, regId, tmpId);
        this.deviceManager2 = LocalBleControlService.getInstance();
        this.deviceManager2.register(this.getDevId(), this);
        this.qcPolicy = policy;
        this.unbinding = new AtomicBoolean(false);
        this.disconnecting = new AtomicBoolean(false);
        this.qcNeedCare = new AtomicBoolean(false);
        this.active = new AtomicBoolean(true);
        this.authTraceNode = null;
        // Writes the temporary id into the device info, which is where getDeviceTmpId reads it
        // from.
        super.setDeviceTmpId(tmpId);
        this.attachToParentDevices();
        UHomeMq.instance().subscribeTopic("device_authentication_success_notify", devId, authSuccessListener);
    }

    @Override
    public String getDeviceType2() {
        return "ble";
    }

    @Override
    public boolean isLocalOnly() {
        // True only after release has finished disconnecting and set active to false.
        return !active.get();
    }

    @Override
    public boolean isSubDevice() {
        // Returns the unbinding flag, so it is true only during an in-flight unbind notification.
        return unbinding.get();
    }

    @Override
    public boolean needsPropertySync() {
        // Property sync is requested only when the BLE info reports TLV support.
        return getDeviceInfo().getBleInfo().isSupportTlv();
    }

    @Override
    public LocalBleControlService getControlService() {
        return this.deviceManager2;
    }

    /**
     * Three cases report RET_USDK_OK without asking the service: OTA in progress (nothing
     * changes), a sub-device (only the connected flag is cleared) and a fat-scale channel. The
     * fat-scale path passes errNo 0 to setDeviceStatus, so the listener is told and the BLE status
     * drops to 0, but no forced disconnect starts.
     */
    @Override
    public void disconnectDevice(ISimpleCallback callback) {
        if (isOtaInProgress()) {
            uSDKLogger.w("LocalBLEDevice<%s-%s> ota activation give up disConnect!", getDevId(), getBleDevId());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        if (getParentDevId() != null) {
            this.setConnected(false);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        if (DeviceChannel.isBleFatScale(this.getChannel())) {
            this.setConnected(false);
            this.setDeviceStatus(getConnectType(), DeviceStatus.STATUS_UNCONNECT, 0);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalBLEDevice<%s> %s disConnect ...", getDevId(), getDeviceTmpId());
        this.deviceManager2.disconnectDevice(this.getDevId(), callback);
    }

    /**
     * Starts the service's BLE history fetch for this device; disconnectChannel below cancels it.
     */
    public void connectChannel(ICallback<Void> callback) { this.deviceManager2.getBleHistory(this.getDevId(), callback); }

    public void disconnectChannel(ICallback<Void> callback) { this.deviceManager2.cancelBleHistory(this.getDevId(), callback); }

    public FrameListener getBleHandler() {
        return this.bleHandler;
    }


    /**
     * 1 means online: onDeviceAuthentication and sendUnbindNotify require it, and setDeviceStatus
     * writes 1 for CONNECTED or READY and 0 for anything else.
     */
    public int getBleStatus2() {
        return this.getDeviceInfo().getBleInfo().getBleStatus();
    }

    /**
     * The device id is captured before the asynchronous disconnect. Whatever error the disconnect
     * returns, the callback still marks the device inactive and unregisters it, while the topic is
     * unsubscribed at once without waiting for that callback.
     */
    @Override
    public void release() {
        String devId = this.getDevId();
        this.disconnectDevice(new SimpleCallbackWrapper(errorCode -> {
            if (errorCode != ErrorConst.RET_USDK_OK) {
                uSDKLogger.i( "destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!",
                        this.getDevId(), errorCode.getErrorId());
            }
            active.set(false);
            deviceManager2.unregisterDevice(devId);
        }));
        UHomeMq.instance().unsubscribeTopic("device_authentication_success_notify", getDevId(), authSuccessListener);
    }

    public DevProtocolType getProtocolType3() {
        return this.getDeviceInfo().getBleInfo().getDevProtocolType();
    }

    /**
     * Synchronized so that the atomic flag and its copy in the BLE info are changed as one step
     * with respect to this object's other synchronized methods.
     */
    public synchronized void setQcNeedCare2(boolean needCare) {
        qcNeedCare.set(needCare);
        getDeviceInfo().getBleInfo().setQcNeedCare(needCare);
    }

    /**
     * Returns NONE when no device-info record exists, rather than failing.
     */
    public DeviceControlState getControlState2() {
        UHomeDeviceInfo info = this.getUHomeDeviceInfo();
        if (info == null) return DeviceControlState.NONE;
        return info.getQCDeviceInfo().getControlState();
    }

    @Override
    public String getDeviceTmpId() {
        return this.getDeviceInfo().getDeviceTmpId();
    }

    @Override
    public String getProtocolVers() {
        // A blank or null version comes back as an empty string, so callers never receive null.
        String vers = getDeviceInfo().getBleInfo().getProtocolVers();
        return StringUtil.isNotBlank(vers) ? vers : "";
    }

    @Override
    public String getTraceId() {
        // The trace id is exposed only for qcNeedCare devices. The null check covers calls made
        // during superclass construction, before the final field is assigned.
        return qcNeedCare != null && qcNeedCare.get() ? super.getTraceId() : null;
    }

    @Override
    public String getWifiMac() {
        return this.getDeviceInfo().getBleInfo().getWifiMac();
    }

    public void setPendingReconnect(boolean pending) {
        pendingReconnect = pending;
    }

    /**
     * Order matters: production-test mode wins, then an invalid QC connection, then the stored
     * protocol. For example, a device not in test mode with QC disabled and state CONTROLLABLE is
     * invalid, so BLE_CAE_DEV_EPP_SAFE is returned.
     */
    public final ProtocolType getProtocol2() {
        if (this.isProdTestMode2()) {
            return ProtocolType.BLE_CAE_DEV_EPP;
        } else if (this.isQcConnectInvalid()) {
            return ProtocolType.BLE_CAE_DEV_EPP_SAFE;
        } else {
            return getDeviceInfo().getBleInfo().getProtocol();
        }
    }

    public int getSecurityVersion2() {
        return getDeviceInfo().getBleInfo().getSecurityVersion();
    }

    public String getSecurityVersionName2() {
        return getDeviceInfo().getBleInfo().getSecurityVersionName();
    }

    /**
     * Integer form of the production-test flag, as passed to connectDevice3.
     */
    public final int getProdTestModeInt() {
        return isProdTestMode2() ? 1 : 0;
    }

    public final boolean isQcEnabled() {
        return qcPolicy != null && qcPolicy.isEnabled();
    }

    /** Set while the device updates its router SSID over this channel; such a channel is not destroyed as dead. */
    public volatile boolean updatingRouter;

    /**
     * Plain accessor for the volatile updatingRouter field.
     */
    public boolean isUpdatingRouter() {
        return updatingRouter;
    }

    public void setUpdatingRouter(boolean updatingRouter) {
        this.updatingRouter = updatingRouter;
    }

    public boolean isProdTestMode2() {
        return getDeviceInfo().getBleInfo().isProdTestMode();
    }

    public String getBleDevId() {
        return getDeviceInfo().getBleInfo().getBleDevId();
    }

    /**
     * True only when QC is disabled and the state is anything but CONTROLLABLE_AND_AUTHORIZED. So
     * with QC disabled, a CONTROLLABLE device may still connect, yet its reads, writes and most
     * operations are refused. The device-info record must exist, because it is dereferenced
     * without a check.
     */
    public final boolean isQcConnectInvalid() {
        UHomeDeviceInfo uHomeDeviceInfo = this.getUHomeDeviceInfo();
        DeviceControlState controlState = uHomeDeviceInfo.getQCDeviceInfo().getControlState();
        uSDKLogger.d("isQCConnectInvalid uHomeDeviceInfo %s %s", uHomeDeviceInfo, controlState);
        return !isQcEnabled() && controlState != DeviceControlState.CONTROLLABLE_AND_AUTHORIZED;
    }

    public boolean isPendingReconnect() {
        return pendingReconnect;
    }

    /**
     * Returns true only when an authentication request was actually sent to the service. It
     * requires BLE status 1, a non-empty RSSI threshold and state CONTROLLABLE or
     * CONTROLLABLE_NEW_FLOW; for example, a device already CONTROLLABLE_AND_AUTHORIZED returns
     * false and nothing happens.
     */
    public synchronized boolean onDeviceAuthentication() {
        if (this.getBleStatus2() != 1) {
            uSDKLogger.w("LocalBLEDevice<%s> onDeviceAuthentication, but ble not online!", this.getDevId());
            return false;
        }
        UHomeDeviceInfo uHomeDeviceInfo = this.getUHomeDeviceInfo();
        QCDeviceInfo qcDeviceInfo = uHomeDeviceInfo.getQCDeviceInfo();
        String deviceRSSIThreshold = qcDeviceInfo.getDeviceRSSIThreshold();
        DeviceControlState controlState = qcDeviceInfo.getControlState();
        String qcTraceId = qcDeviceInfo.getQcTraceId();

        if (!TextUtils.isEmpty(deviceRSSIThreshold)
                && (controlState == DeviceControlState.CONTROLLABLE ||
                controlState == DeviceControlState.CONTROLLABLE_NEW_FLOW)) {
            //isNeedAuth = 0 的处理 ，模拟RETURN_SUCCESS 处理
            int isNeedAuth = uHomeDeviceInfo.getConfigurableInfo().getIsNeedAuth();
            if (isNeedAuth == 0) {
                uSDKLogger.d("LocalBLEDevice<%s> onDeviceAuthentication, but isNeedAuth is 0 %s",
                        this.getDevId(), uHomeDeviceInfo);
                // This trace overload has no boolean argument, unlike the one used when a real
                // request is sent.
                authTraceNode = TraceFactory.getSingleInstance().uSDKReqQCDevAuthCS(getDevId(), deviceRSSIThreshold, qcTraceId,trace);
                //diControlState
                DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(),
                        uHomeDeviceInfo.getValidDevIdOrMac(),"list_dev",
                        DeviceControlState.CONTROLLABLE_AND_AUTHORIZED.name(),
                        uHomeDeviceInfo.getQCDeviceInfo().getControlState().name(), 2);

                // Same state change and notification as in authSuccessListener, done locally
                // because no request goes to the device.
                uHomeDeviceInfo.getQCDeviceInfo()
                        .setControlState(DeviceControlState.CONTROLLABLE_AND_AUTHORIZED)
                        .notifyInfoChanged();
                DeviceSearchNotifier.getInstance().notifyControlState(
                        getDeviceTmpId(), DeviceControlState.CONTROLLABLE_AND_AUTHORIZED);

                // Returns false even though the state was just set, because no request is
                // outstanding.
                return false;
            } else {
                uSDKLogger.d("LocalBLEDevice<%s> onDeviceAuthentication; deviceRSSIThreshold is %s", this.getDevId(), deviceRSSIThreshold);
                authTraceNode = TraceFactory.getSingleInstance().uSDKReqQCDevAuthCS(getDevId(), deviceRSSIThreshold, true, qcTraceId,trace);
                // The outcome is not returned here; authSuccessListener handles authentication
                // notifications for this device id.
                this.deviceManager2.authenticateDevice(this.getDevId(), deviceRSSIThreshold, getDefaultModuleId());
                return true;
            }
        }
        return false;
    }

    public String getRouterSsid() {
        return routerSsid;
    }

    /**
     * Uses the BLE info's data format as the module id and falls back to the superclass value when
     * it is null or blank.
     */
    @Override
    public String getDefaultModuleId() {
        String moduleId = getDeviceInfo().getBleInfo().getDataFormat();
        return StringUtil.isNullOrBlank(moduleId) ? super.getDefaultModuleId() : moduleId;
    }

    public final String getSessionKey2() {
        // Production-test mode uses an empty session key; otherwise the key comes from the
        // control-state record, which must exist.
        return this.isProdTestMode2() ? "" : getUHomeDeviceInfo().getQCDeviceInfo().getSessionKey();
    }

    /**
     * Scheduled three seconds after stopScanBeforeConnect pauses scanning; it does nothing if the
     * device info has gone by then.
     */
    public final void restartBleScan() {
        if (getDeviceInfo() == null) {
            return;
        }
        DeviceScanner2.getInstance().startScanning();
        uSDKLogger.d("LocalBLEDevice<%s> restart BLE scan success!", this.getDevId());
    }

    @Override
    public String toString() {
        // Calls getProtocolType3, which reads the BLE info, so the device info must be present.
        return "LocalBLEDevice{" + super.toString() + ", mBleDevId=" + this.getBleDevId() + ", mDevProtocolType=" + this.getProtocolType3() + '}';
    }

    @Override
    public String getConnectType() {
        return "ble";
    }

    @Override
    public void disconnectLocal(ISimpleCallback callback) {
        // Only logs; the callback is not called.
        uSDKLogger.d("LocalBLEDevice is not support");
    }

    public void setBleStatus2(int bleStatus) {
        getDeviceInfo().getBleInfo().setBleStatus(bleStatus);
    }

    /**
     * Checks run in this order, and each early exit reports RET_USDK_OK except the authorization
     * one: pending forced disconnect, OTA, sub-device, fat-scale channel, then the control-state
     * gate. Only after all of them is the service asked to connect.
     */
    @Override
    public void connectDevice(boolean needProperty, ISimpleCallback callback) {
        if (disconnecting.get()) {
            uSDKLogger.w("LocalBLEDevice<%s-%s> is need disconnect give up connect!", this.getDevId(), this.getBleDevId());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        if (isOtaInProgress()) {
            uSDKLogger.w("LocalBLEDevice<%s-%s> ota activation give up connect!", this.getDevId(), this.getBleDevId());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        if (this.getParentDevId() != null) {
            // A sub-device only marks itself connected. With needProperty, the parent device is
            // connected too, if it is found.
            if (isConnected()) {
                CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }

            this.setConnected(true);
            if (needProperty) {
                AbsControlDevice parentDevice = this.deviceManager2.getDevice(this.getParentDevId());
                if (parentDevice != null) {
                    parentDevice.connect(null);
                }
            }

            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        if (DeviceChannel.isBleFatScale(this.getChannel())) {
            this.setConnected(true);
            this.setDeviceStatus(getConnectType(), DeviceStatus.STATUS_CONNECTED, 0);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        UHomeDeviceInfo uHomeDeviceInfo = getUHomeDeviceInfo();
        ConfigurableDeviceInfo configurableInfo = uHomeDeviceInfo.getConfigurableInfo();
        QCDeviceInfo qcDeviceInfo = uHomeDeviceInfo.getQCDeviceInfo();

        // Only checked when QC is disabled, and production-test devices skip it; any state outside
        // the three listed in isControllable is refused with ERR_USDK_DEVICE_IS_NOT_AUTHORIZED.
        if (!this.isQcEnabled()) {
            DeviceControlState controlState = qcDeviceInfo.getControlState();
            if (!this.isProdTestMode2() && !isControllable(controlState)) {
                uSDKLogger.w("LocalBLEDevice<%s-%s-%s> err_usdk_device_is_not_authorized! %s %s", this.getDevId(), this.getBleDevId(), controlState, qcDeviceInfo, uHomeDeviceInfo);
                CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED);
                return;
            }
        }

        DeviceInfo deviceInfo = uHomeDeviceInfo.getDeviceInfo();
        // The flag is read and then cleared in the record, so only this connect passes true as
        // networkDevice; later connects pass false unless something sets it again.
        boolean networkDevice = deviceInfo.isNeedUplusId();
        deviceInfo.setNeedUplusId(false);
        // May pause BLE scanning for three seconds around the connect.
        stopScanBeforeConnect(deviceInfo);
        uSDKLogger.d("LocalBLEDevice<%s>　connect ... %s %s %s", this.getDevId(), qcDeviceInfo, uHomeDeviceInfo, configurableInfo);

        // The protocol, session key and test-mode integer all come from production-test and QC
        // state, so changing those methods changes what the service receives here.
        this.deviceManager2.connectDevice3(
                this.getDevId(),
                this.getBleDevId(),
                this.getUplusId(),
                this.getProtocol2(),
                this.getSecurityVersionName2(),
                needProperty,
                isAuxConfigCapability(),
                deviceInfo.getBleInfo().getProtocolVers(),
                this.getSessionKey2(),
                qcDeviceInfo.getFactor(),
                deviceInfo.getConfigVer(),
                isQcEnabled(),
                deviceInfo.getConfigStatus(),
                networkDevice,
                qcDeviceInfo.getQcTraceId(),
                getProductCode(),
                getMeshDevKey(),
                deviceInfo.getBleInfo().getWifiMac(),
                this.getProdTestModeInt(),
                getDefaultModuleId(),
                callback
        );
    }

    /**
     * The callback receives null in every answered case: offline, unsupported configuration
     * version or after the service replies. The flag is set before the request and cleared in the
     * reply, before the callback runs.
     */
    public void sendUnbindNotify(SimpleCallback callback) {
        if (this.getBleStatus2() != 1) {
            uSDKLogger.w("LocalBLEDevice<%s> send ble unbind notify, but not online!", this.getDevId());
            callback.onCallback(null);
            return;
        }
        if (unbinding.get()) {
            return;
        }

        DeviceInfo deviceInfo = this.getDeviceInfo();
        if (deviceInfo == null || !DeviceIdUtils.supportsWithoutWifi(deviceInfo.getConfigVer())) {
            uSDKLogger.d("LocalBLEDevice<%s> send ble unbind notify but device is %s not support", this.getDevId(), deviceInfo);
            callback.onCallback(null);
            return;
        }

        unbinding.set(true);
        this.deviceManager2.notifyUnbind(this.getDevId(), (SimpleCallback) result -> {
            uSDKLogger.d("LocalBLEDevice<%s> send ble unbind notify result %s!", this.getDevId(), result);
            unbinding.set(false);
            callback.onCallback(null);
        });
    }

    /**
     * Exactly three states count as controllable: CONTROLLABLE, CONTROLLABLE_NEW_FLOW and
     * CONTROLLABLE_AND_AUTHORIZED.
     */
    public final boolean isControllable(DeviceControlState controlState) {
        if (controlState == DeviceControlState.CONTROLLABLE) {
            return true;
        } else if (controlState == DeviceControlState.CONTROLLABLE_NEW_FLOW) {
            return true;
        } else {
            return controlState == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED;
        }
    }

    /**
     * Scanning is paused only when the configuration version supports working without Wi-Fi and
     * qcNeedCare is set; restartBleScan is then scheduled three seconds later.
     */
    public final void stopScanBeforeConnect(DeviceInfo deviceInfo) {
        if (!DeviceIdUtils.supportsWithoutWifi(deviceInfo.getConfigVer())) {
            uSDKLogger.w("LocalBLEDevice<%s> without stop ble scan when connect normal!", this.getDevId());
            return;
        }
        if (qcNeedCare.get()) {
            DeviceScanner2.getInstance().stopScanning();
            uSDKLogger.d("LocalBLEDevice<%s> stop BLE scan success delay to restart!", this.getDevId());
            uSDKAsyncTask.execute(this::restartBleScan, 3, TimeUnit.SECONDS);
        }
    }
    public void setBleHandler(FrameListener frameListener) {
        this.bleHandler = frameListener;
    }
    /**
     * The listener is told through onDisconnected whenever setDeviceStatus receives a status other
     * than CONNECTED or READY.
     */
    public void setStateListener(BaseConfigurator callback) {
        this.stateListener = callback;
    }
    @Override
    public void readAttribute(String attrName, int timeout, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("LocalBLEDevice<%s> readAttribute <%s>...", this.getDevId(), attrName);
        if (this.isQcConnectInvalid()) {
            uSDKLogger.d("LocalBLEDevice<%s> readAttribute <%s> failure", this.getDevId(), attrName);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED.toError());
            return;
        }
        this.deviceManager2.readAttribute(this.getDevId(), this.getParentDevId(), getNumericIds(), attrName, timeout, trace, callback);
    }

    @Override
    public void writeAttribute(String attrName, String value, int timeout, Trace trace, ICallback<Void> callback) {
        uSDKLogger.d("LocalBLEDevice<%s> writeAttribute <%s> ", this.getDevId(), attrName);
        if (this.isQcConnectInvalid()) {
            uSDKLogger.d("LocalBLEDevice<%s> writeAttribute <%s> failure", this.getDevId(), attrName);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED.toError());
            return;
        }
        this.deviceManager2.writeAttribute(this.getDevId(), this.getParentDevId(), getNumericIds(), attrName, value, timeout, trace, callback);
    }

    @Override
    public void executeOperation(String operation, List<? extends DeviceArgument> args, int timeout, Trace trace, String tag, ICallback<Void> callback) {
        uSDKLogger.d( "LocalBLEDevice<%s> execDeviceOperation <%s> args <%s> ", this.getDevId(), operation, args);
        // getAllAlarm and getAllProperty skip the authorization gate and always go to the service;
        // every other operation is refused when isQcConnectInvalid is true.
        if ("getAllAlarm".equals(operation) || "getAllProperty".equals(operation)) {
            this.deviceManager2.executeOperation(this.getDevId(), this.getParentDevId(), getNumericIds(), operation, args, timeout, trace, tag, callback);
        } else {
            if (this.isQcConnectInvalid()) {
                uSDKLogger.d("LocalBLEDevice<%s> execDeviceOperation <%s> args <%s> failure", this.getDevId(), operation, args);
                CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED.toError());
            } else {
                this.deviceManager2.executeOperation(this.getDevId(), this.getParentDevId(), getNumericIds(), operation, args, timeout, trace, tag, callback);
            }
        }
    }

    @Override
    public void executeOperationForResult(String operation, List<? extends DeviceArgument> args, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("LocalBLEDevice<%s> executeOperationWithCommand <%s> args <%s> ", this.getDevId(), operation, args);
        if (this.isQcConnectInvalid()) {
            uSDKLogger.d("LocalBLEDevice<%s> executeOperationWithCommand <%s> failure", this.getDevId(), operation);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_AUTHORIZED.toError());
        } else {
            // Uses a fixed timeout argument of 5 and a null tag; no caller-supplied timeout is
            // accepted.
            this.deviceManager2.executeOperationForResult(this.getDevId(), this.getParentDevId(), getNumericIds(), operation, args, 5, trace, null, callback);
        }
    }

    /**
     * Each call creates a new StateResult bound to this device and the given error number.
     */
    @Override
    public synchronized AbsControlDevice.ChannelHealth addChannel(int errNo) {
        return new StateResult(this, errNo);
    }


    @Override
    public void setDeviceStatus(String channel, DeviceStatus status, int errNo) {
        super.setDeviceStatus(channel, status, errNo);
        if (status != DeviceStatus.STATUS_CONNECTED && status != DeviceStatus.STATUS_READY) {
            if (this.stateListener != null) {
                this.stateListener.onDisconnected();
            }
            // qcNeedCare is assigned only after super(...) returns, so a call reaching here during
            // superclass construction sees null. Errors 0 and SKIP_ERR_NO never force the
            // disconnect. The fat-scale path of disconnectDevice passes 0, so it cannot re-enter this
            // branch.
            if (this.qcNeedCare != null && this.qcNeedCare.get() && errNo != 0 && errNo != SKIP_ERR_NO) {
                // Set before disconnectDevice so that a connectDevice arriving meanwhile gives up instead
                // of reconnecting. It is cleared only after the disconnect callback has run and
                // the async task has fired.
                disconnecting.set(true);
                uSDKLogger.d("LocalBLEDevice<%s> is QCNeedCare and errNo is %s do disconnect", LocalBLEDevice.this.getDevId(),
                        errNo);
                LocalBLEDevice.this.disconnectDevice(errorCode -> {
                    // The flag is cleared in a task posted from the disconnect callback, not in
                    // the callback itself.
                    uSDKAsyncTask.execute(() -> {
                        uSDKLogger.d("LocalBLEDevice<%s> is QCNeedCare and errNo is %s do disconnect success", LocalBLEDevice.this.getDevId(),
                                errNo);
                        disconnecting.set(false);
                    }, 1);
                });
            }
            // Status 0 makes onDeviceAuthentication and sendUnbindNotify treat the device as
            // offline.
            this.setBleStatus2(0);
        } else {
            this.setBleStatus2(1);
        }

    }

    public void setTrace(TraceNode trace) {
        this.trace = trace;
    }

    /**
     * Attaches the result to the node from the most recent onDeviceAuthentication; before any such
     * call that node is null.
     */
    public void traceAuthResult(String subKey, String nonce, int authResult) {
        TraceFactory.getSingleInstance().uSDKReqQCDevAuthCR(subKey,authResult,nonce,authTraceNode);
    }

    /**
     * Raw bytes go to the service unchanged under this device's id.
     */
    public void sendData(byte[] data, final SimpleCallback callback) {
        this.deviceManager2.sendRawData(this.getDevId(), data, callback);
    }

    /**
     * ChannelHealth is an inner class of AbsControlDevice, so the qualified owner.super call
     * supplies the owning device as its enclosing instance.
     */
    public static class StateResult extends AbsControlDevice.ChannelHealth {
        public final LocalBLEDevice owner;

        public StateResult(LocalBLEDevice owner, int errNo) {
            owner.super(errNo);
            this.owner = owner;
        }

        @Override
        public uSDKError releaseChannel() {
            // Runs the superclass release, then always returns RET_USDK_OK, whatever that release
            // did.
            super.releaseChannel();
            return ErrorConst.RET_USDK_OK.toError();
        }
    }
}
