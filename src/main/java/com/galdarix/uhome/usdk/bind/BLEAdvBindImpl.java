/*
 * Runs one BLE-advertisement device bind as a chain of asynchronous cloud calls: save the device
 * version, bind the device, fetch its info, then wait for the device to appear with a remote
 * network type. Each step's result handler retries that step on a background task on
 * ERR_USDK_TIMEOUT, moves to the next step on RET_USDK_OK, and otherwise reports a failure.
 * canBind claims the static bindingFlag and starts the timer, and onBindStatus releases the flag
 * and cancels. resultReported lets at most one outcome reach the callback per startBind, and each
 * result handler returns early once isTimeout() is true.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import app.report.DeviceFinder;

import app.notify.DeviceSearchNotifier;

import app.cloud.DeviceSdkFacade;

import app.scanner.ScanDispatcher;

import app.bind.BaseDeviceBinder;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BLEAdvBindImpl extends BaseDeviceBinder implements ICallback<uSDKDevice> {
    /**
     * Static, so across all instances in the process only one bind can hold it. canBind sets it
     * and onBindStatus clears it, both under its own monitor.
     */
    public static final AtomicBoolean bindingFlag = new AtomicBoolean(false);
    /**
     * Per-bind guard, reset in startBind. The first of success, failure or timeout to flip it
     * delivers the callback, and later ones return silently.
     */
    private final AtomicBoolean resultReported = new AtomicBoolean(false);
    public final BLEAdvBindInfo bindInfo2;
    public IBindCallback<DeviceWrapper> callback;
    /**
     * Error reported when the save or info step fails and when the timer expires. It is set to the
     * save-version error before the first call and switched to the bind-timeout error once the
     * save succeeds.
     */
    public ErrorConst lastError;


    public BLEAdvBindImpl(BLEAdvBindInfo bindInfo) {
        super(bindInfo);
        bindInfo2 = bindInfo;
        setSupportDeviceBind(false);
        // Bind-code support makes onDeviceOnline send getBindCode() rather than 0.
        setSupportBindCode(true);

    }


    @Override
    public void onBindStatus(int errorId) {
        // Clearing the flag and cancelling under the same lock as canBind stops a new bind from
        // claiming the flag between the two steps.
        synchronized (bindingFlag) {
            bindingFlag.set(false);
            cancel();
        }
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {
        this.callback = callback;
        // Reset before the chain starts, so a reused instance can report again.
        resultReported.set(false);
        ConfigurableDevice device = bindInfo2.getConfigurableDevice();

        setDeviceIds(device.getDevId(), device.getDeviceTempID(), device.getUplusId());
        // The chain begins off the caller's thread; onVersionSaveFailed sets lastError and then
        // issues the save.
        uSDKAsyncTask.execute(this::onVersionSaveFailed);

    }


    @Override
    public uSDKError checkState() {
        // A missing session token fails first, before the bind info is examined.
        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }
        if (bindInfo2 == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter BLEAdvBindInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            error.put("bindInfo=null");
            error.put("bindInfo", "");
            return error;
        }

        // The timeout must lie in 30..180 inclusive; for example, 20 returns
        // ERR_USDK_INVALID_PARAM with the reason "timeout=20".
        if (bindInfo2.getTimeout() < 30 || bindInfo2.getTimeout() > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bindInfo2.getTimeout());
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + bindInfo2.getTimeout());
            error.put("timeout=" + bindInfo2.getTimeout());
            error.put("timeout", "" + bindInfo2.getTimeout());
            return error;
        }
        return super.checkState();
    }


    @Override
    public void onDeviceOnline() {
        DeviceSdkFacade facade = uSDKDeviceManager.getSingleInstance().getCloudUser();

        // Without a cloud user nothing is queried.
        if (facade != null) {
            long bindCode = 0;
            if (isSupportBindCode()) {
                bindCode = getBindCode();
            }
            facade.queryDeviceStatus(getDevId(), bindCode, 1, 5, getTraceId(), null);
        }
    }

    @Override
    public boolean canBind() {
        // Claims the flag, then starts the timer; returns false while another bind holds it.
        synchronized (bindingFlag) {
            // compareAndSet makes the claim atomic, and only the winning caller starts the timer,
            // using the bind info's timeout.
            if (!bindingFlag.compareAndSet(false, true)) {
                return false;
            }
            startTimer(bindInfo2.getTimeout());
            return true;
        }

    }

    @Override
    public void prepareBind() {
        TraceNode SRNode;
        BaseBleBindInfo bindInfo = this.bindInfo2;
        if (bindInfo == null) {
            SRNode = TraceFactory.getSingleInstance().bleAdvBindSRWithNoIpm(null);
        } else {
            ConfigurableDevice configurableDevice = bindInfo.getConfigurableDevice();
            // Prefers the configurable device's id and falls back to the binder's stored id when
            // there is no device.
            String devId = configurableDevice == null ? getDevId() : configurableDevice.getDevId();

            SRNode = TraceFactory.getSingleInstance().bleAdvBindSR(devId, bindInfo2.getTimeout(), bindInfo2.getAppCsNode());
        }
        setSRNode(SRNode);
    }

    public final void saveDeviceVersion() {
        // Needs a configurable device with device info and a cloud user, since each is
        // dereferenced directly. The answer arrives in onSaveVersionResult.
        ConfigurableDevice configurableDevice = bindInfo2.getConfigurableDevice();
        String productSN = configurableDevice.getProductCode();
        int netType = configurableDevice.getChannel();
        String companyId = configurableDevice.getCompanyId();
        String devId = configurableDevice.getDeviceInfo().getMachineID();
        DeviceSdkFacade facade = uSDKDeviceManager.getSingleInstance().getCloudUser();
        facade.sendControlCommand(getDevId(), getUplusId(), productSN, netType, companyId, 15, devId, this::onSaveVersionResult);
    }


    public final void onSaveVersionResult(ErrorConst ec) {
        if (isTimeout()) {
            uSDKLogger.w("onSaveVersionResult already timeout!");
            return;
        }
        // ERR_USDK_TIMEOUT resubmits the save, which repeats until another answer arrives or the
        // bind timer expires.
        if (ec == ErrorConst.ERR_USDK_TIMEOUT) {
            uSDKAsyncTask.execute(this::saveDeviceVersion);
        } else if (ec == ErrorConst.RET_USDK_OK) {
            // A saved version moves on to the bind step.
            failBindTimeout();
        } else {
            notifyFailure(lastError);
        }
    }

    public final void failBindTimeout() {
        lastError = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT;
        bindDevice2();
    }

    public final void bindDevice2() {
        DeviceSdkFacade facade = uSDKDeviceManager.getSingleInstance().getCloudUser();
        facade.sendMessageWithExtra(getDevId(), getUplusId(), 0L, 0, 15, getTraceId(), "", this::onBindDeviceResult);
    }

    public final void onBindDeviceResult(uSDKError e) {

        if (isTimeout()) {
            uSDKLogger.w("onBindDeviceResult already timeout!");
            return;
        }
        // Unlike the other steps, a bind failure is reported with the cloud's own error rather
        // than lastError.
        if (e.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
            uSDKAsyncTask.execute(this::bindDevice2);
        } else if (e.sameAs(ErrorConst.RET_USDK_OK)) {
            onDeviceBound();
        } else if (resultReported.compareAndSet(false, true)) {
            callback.onFailure(e);
            onBindStatus(e.getCode());
        }
    }

    public final void onDeviceBound() {
        obtainDeviceInfo();
    }

    public final void obtainDeviceInfo() {
        uSDKDeviceManager.getSingleInstance().getCloudUser().sendCommand(getDevId(), this::onObtainDeviceInfoResult);
    }

    public final void onObtainDeviceInfoResult(ErrorConst ec) {

        if (isTimeout()) {
            uSDKLogger.w("onObtainDeviceInfoResult already timeout!");
            return;
        }

        if (ec == ErrorConst.ERR_USDK_TIMEOUT) {
            uSDKAsyncTask.execute(BLEAdvBindImpl.this::obtainDeviceInfo);
        } else if (ec == ErrorConst.RET_USDK_OK) {
            onDeviceInfoObtained();
        } else {
            // Failure here reports lastError, which at this stage is the bind-timeout error.
            notifyFailure(lastError);
        }
    }

    public final void onVersionSaveFailed() {
        lastError = ErrorConst.ERR_USDK_SAVE_DEVICE_VERSION_FAIL;
        saveDeviceVersion();
    }

    public final void onDeviceInfoObtained() {
        findRemoteDevice();
    }

    public final void findRemoteDevice() {
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(getDevId());
        // A device already known with a remote net type succeeds at once. Otherwise DeviceFinder
        // searches until an absolute deadline taken from the bind's remaining time.
        if (device != null
                && device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
            onSuccess(device);
        } else {
            DeviceFinder finder = DeviceFinder.getInstance();
            final long deadline = System.currentTimeMillis() + getRemainTime(TimeUnit.MILLISECONDS);
            finder.findDeviceAsync(getDevId(), () -> System.currentTimeMillis() > deadline,
                    uSDKDeviceNetTypeConst.NET_REMOTE, null, new ICallback<DeviceWrapper>() {
                        @Override
                        public void onSuccess(DeviceWrapper wrapper) {
                            BLEAdvBindImpl.this.onSuccess(wrapper.getDevice());
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            BLEAdvBindImpl.this.onFailure(error);
                        }
                    });
        }
    }

    @Override
    public void onSuccess(uSDKDevice udevice) {
        uSDKLogger.d("find remote device: %s", udevice);
        if (isTimeout()) {
            uSDKLogger.w("bind stage find remote device success already timeout!");
            return;
        }
        // If another outcome has already been reported, this success is dropped.
        if (!resultReported.compareAndSet(false, true)) {
            return;
        }
        // Both notifications use the temporary id when present, else the device id.
        ScanDispatcher.publishBoundDelete(TextUtils.isEmpty(getDeviceTmpId()) ? getDevId() : getDeviceTmpId());
        DeviceSearchNotifier.getInstance().notifyDeviceCode(
                TextUtils.isEmpty(getDeviceTmpId()) ? getDevId() : getDeviceTmpId(),
                7);
        DeviceWrapper wrapper = new DeviceWrapper();
        wrapper.setDevice(udevice);


        callback.onSuccess(wrapper);
        // Releases the global flag and cancels the timer after the caller has been told.
        onBindStatus(0);
    }

    @Override
    public void timeout() {
        // Timer expiry reports whatever lastError holds for the stage reached.
        notifyFailure(lastError);
    }

    @Override
    public void onFailure(uSDKError error) {
        uSDKLogger.d("find remote device error %s", error);
        if (isTimeout()) {
            uSDKLogger.w("bind stage find device fail already timeout!");
            return;
        }
        if (!resultReported.compareAndSet(false, true)) {
            return;
        }
        callback.onFailure(error);
        onBindStatus(error.getCode());
    }

    /**
     * Shared failure path for the lastError-based outcomes; the CAS keeps it from reporting after
     * a success or an earlier failure.
     */
    public final void notifyFailure(ErrorConst ec) {
        if (!resultReported.compareAndSet(false, true)) {
            return;
        }
        callback.onFailure(ec.toError());
        onBindStatus(ec.getErrorId());
    }

    @Override
    public void onBindError(uSDKError error) {
        String devId = getDevId();
        String prot = (String) error.getExtendedInfo().get("prot");
        int code = error.getCode();
        // When the extended info has no protocol, code 0 is traced as "mqtt" and any other code as
        // "local".
        if (prot == null || prot.isEmpty()) {
            if (code == 0) {
                prot = "mqtt";
            } else {
                prot = "local";
            }
        }
        TraceNode devBindFaNode = getSRNode();
        String method = error.getExtendedString();
        TraceFactory.getSingleInstance().bleAdvBindSS(code, devId, prot, devBindFaNode, method);
    }
}
