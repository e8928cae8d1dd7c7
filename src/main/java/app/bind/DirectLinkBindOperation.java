/*
 * Base class for binding a device over a direct link. config reads the device's ids, IP, port and
 * verification method from getDevice(), calls queryBindTimestamp, then has sendBindRequest start
 * AP-mode configuration through DeviceConfigManager. toBindProgress maps the configuration
 * progress codes before they are posted to the caller; code -1 also starts bindDevice3, which
 * hands the rest of the bind to DeviceFinder. A failure flagged "retry" is sent again after 500
 * ms, and any other failure except a timeout ends the bind through onBindStatus, which also clears
 * the process-wide ACTIVE_BIND flag that canBind sets. The caller's callback is wrapped in
 * ForwardingCallback, and subclasses supply getDevice and getBindTypeName.
 */
package app.bind;

import android.text.TextUtils;

import app.cloud.DeviceSdkFacade;
import app.mesh.callback.DeviceConfigManager;
import app.report.DeviceFinder;
import app.thread.MainThreadCallback;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IProcessCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.bind.BaseBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.NewDirectLinkVerificationCodeBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DirectLinkBindOperation extends BaseDeviceBinder {
    /**
     * Static, so one flag is shared by every instance and every subclass: canBind sets it with
     * compareAndSet and onBindStatus clears it.
     */
    public final static AtomicBoolean ACTIVE_BIND = new AtomicBoolean(false);
    //开始绑定时间
    public long startTime;
    /**
     * Per-instance guard for bindDevice3: it is set when a DeviceFinder bind starts and cleared in
     * both DeviceFinder callbacks, so a repeated progress code -1 cannot start a second bind while
     * one is in flight.
     */
    public AtomicBoolean bindRunning;

    /**
     * The constructor calls the abstract getDevice() before any subclass constructor body has run,
     * so the subclass must be able to return the device from the bind info alone. Device bind and
     * bind-code support are switched on here as defaults, and WithoutVerificationBindOperation
     * switches bind-code support off again.
     */
    public DirectLinkBindOperation(BaseBindInfo baseBindInfo) {
        super(baseBindInfo);
        setSupportDeviceBind(true);
        setSupportBindCode(true);
        bindRunning = new AtomicBoolean();
        bindRunning.set(false);
        setDeviceIds(getDevice().getDevId(),
                getDevice().getDeviceTempID(), getDevice().getUplusId());
    }

    @Override
    public void startBind(final IBindCallback<DeviceWrapper> bindCallback) {
        config(bindCallback);
    }

    @Override
    public void config(IBindCallback<DeviceWrapper> bindCallback) {
        // bindDevice3 later passes this start time to DeviceFinder.startBind.
        startTime = System.currentTimeMillis();
        final ForwardingCallback<DeviceWrapper> forwarding =
                new ForwardingCallback<>(bindCallback);
        ConfigurableDevice configurableDevice = getDevice();
        final String devId = configurableDevice.getDevId();
        final String deviceTempID = configurableDevice.getDeviceTempID();
        final String uplusId = configurableDevice.getUplusId();
        final String devIP = configurableDevice.getIp();
        final int devPort = configurableDevice.getPort();
        final int verificationMethodId = configurableDevice.getVerificationMethod().getMethodId();
        // Stays empty unless bindInfo is a NewDirectLinkVerificationCodeBindInfo, so the other
        // bind types send an empty code to the AP-mode configuration.
        String verificationCode = "";
        if (bindInfo instanceof NewDirectLinkVerificationCodeBindInfo) {
            verificationCode = ((NewDirectLinkVerificationCodeBindInfo) bindInfo).getVerificationCode();
        }
        queryBindTimestamp(devId, deviceTempID);

        sendBindRequest(forwarding, devId, uplusId, devIP, devPort, verificationMethodId, verificationCode);
    }

    /**
     * Checks, in order, for a non-empty session token, a non-null bindInfo and a timeout from 30
     * to 180 inclusive. A missing token returns at once. The other two cases replace the OK error
     * and fall through to the same return. Subclasses call this first and stop on any result other
     * than RET_USDK_OK. For example, a timeout of 29 or 181 yields ERR_USDK_INVALID_PARAM with the
     * failure reason "timeout=29" or "timeout=181", and 30 or 180 pass.
     */
    @Override
    public uSDKError checkState() {
        uSDKError error = ErrorConst.RET_USDK_OK.toError();
        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            error = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
            error.setFailureReason("token is empty");
            return error;
        }
        if (bindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF",
                    "illegal parameter DirectLinkManualConfirmBindImpl is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            error.put("bindInfo=null");
            error.put("bindInfo", "");
        } else if (bindInfo.getTimeout() < 30 || bindInfo.getTimeout() > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF",
                    "illegal parameter timeout :" + bindInfo.getTimeout());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + bindInfo.getTimeout());
            error.put("illegal parameter timeout :" + bindInfo.getTimeout());
            error.put("mTimeout",bindInfo.getTimeout()+"");
        }
        return error;
    }

    @Override
    public void onDeviceOnline() {
        // Without a cloud user nothing is queried. Otherwise the status query uses the bind code,
        // or 0 when bind codes are not supported.
        DeviceSdkFacade sdk = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (sdk != null) {
            long bindCode = 0;
            if (isSupportBindCode()) {
                bindCode = getBindCode();
            }
            sdk.queryDeviceStatus(getDevId(), bindCode, 1, 5, getTraceId(), null);
        }
    }

    /**
     * Only one direct-link bind may run at a time; ACTIVE_BIND is released again in onBindStatus.
     */
    @Override
    public boolean canBind() {
        return super.canBind() && ACTIVE_BIND.compareAndSet(false, true);
    }

    @Override
    public void prepareBind() {
        ConfigurableDevice device = getDevice();
        String devId;
        if (device == null) {
            devId = "";
        } else {
            devId = device.getDevId();
        }
        // An empty device id is used when getDevice() returns null, so the trace node is still
        // created.
        setSRNode(TraceFactory.getSingleInstance().bindByNewDirectLinkSR(getBindTypeName(), devId,
                bindInfo.getAppCsNode()));
    }

    /**
     * Hands the bind to DeviceFinder.startBind with the bind code, the remaining time, the trace
     * node, the start time recorded in config and the last bind timestamp. Only one call can be in
     * flight per instance. A call made while bindRunning is set returns without touching the
     * callback. Both DeviceFinder outcomes clear the flag before forwarding the result.
     */
    public final void bindDevice3(final IBindResultCallback<DeviceWrapper> callback) {
        //只能绑一个
        if (bindRunning.compareAndSet(false, true)) {
            ConfigurableDevice configurableDevice = getDevice();
            final String devId = configurableDevice.getDevId();
            final String deviceTempID = configurableDevice.getDeviceTempID();
            DeviceFinder.getInstance().startBind(devId,
                    deviceTempID,
                    getBindCode(), 1,
                    getRemainTime(), getSRNode(),
                    isSupportBindCode(), startTime, getLastBindTimestamp(), new ICallback<DeviceWrapper>() {
                        @Override
                        public void onSuccess(DeviceWrapper value) {
                            bindRunning.set(false);
                            callback.onSuccess(value);
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            bindRunning.set(false);
                            callback.onFailure(error);
                        }
                    });
        }
    }


    @Override
    public void onBindStatus(int status) {
        // The base status handling runs first, and only then is the process-wide flag released for
        // the next bind.
        super.onBindStatus(status);
        ACTIVE_BIND.set(false);
    }

    /**
     * Sends a bind request.
     *
     * @param forwardingCallback callback object
     * @param devId              device ID
     * @param uplusId            uplus ID
     * @param devIp              device IP
     * @param devPort            device port
     * @param methodId           verification method ID
     * @param verificationCode   verification Code
     */
    public final void sendBindRequest(final ForwardingCallback<DeviceWrapper> forwardingCallback,
                                 final String devId,
                                 final String uplusId,
                                 final String devIp,
                                 final int devPort,
                                 final int methodId,
                                 final String verificationCode) {
        // This bind code goes only to the cloud status query made on success, and it is 0 without
        // bind-code support. startApModeConfig below always receives getBindCode() directly.
        long bindCode = 0;
        if (isSupportBindCode()) {
            bindCode = getBindCode();
        }

        // With bind-code support the token field carries the string "0"; otherwise the session
        // token is sent.
        String token = isSupportBindCode() ? "0" : SDKRuntime.getInstance().getToken();
        final long finalBindCode = bindCode;
        // The remaining time is divided by 1000 with integer truncation, so 45900 becomes 45.
        DeviceConfigManager.getInstance().startApModeConfig(devId, uplusId, (int) (getRemainTime() / 1000),
                devIp, devPort, token, methodId, verificationCode, getBindCode(),
                new IProcessCallback<Integer, Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        // Configuration success does not finish the bind or call
                        // forwardingCallback; it only asks the cloud user, if there is one, for
                        // the device status.
                        DeviceSdkFacade sdk = uSDKDeviceManager.getSingleInstance().getCloudUser();
                        if (sdk != null) {
                            sdk.queryDeviceStatus(devId, finalBindCode, 1, 5, getTraceId(), null);
                        }
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("onFailure -> %s", error);
                        // Boolean.parseBoolean accepts only "true" in any letter case, so a
                        // missing or other "retry" value takes the else branch. A retry resends
                        // the same arguments on the MessageCommunication handler after 500 ms.
                        if (Boolean.parseBoolean((String) error.getExtendedInfo().get("retry"))) {
                            MessageCommunication.newInstance().getHandler().postDelayed(() -> {
                                sendBindRequest(forwardingCallback, devId, uplusId, devIp, devPort, methodId, verificationCode);
                            }, 500);
                        } else {
                            // A timeout error skips this branch, so no status and no failure are
                            // reported from here for it. Any other error sets the bind status to
                            // its code, which also clears ACTIVE_BIND, drops DeviceFinder's remote
                            // wait for the device and delivers the error.
                            if (!error.sameAs(ErrorConst.ERR_USDK_TIMEOUT)) {
                                onBindStatus(error.getCode());
                                DeviceFinder.getInstance().removeRemoteWait(getDevId());
                                forwardingCallback.onFailure(error);
                            }
                        }
                    }

                    @Override
                    public void onProcess(Integer configProcess) {

                        // Progress -1 starts the DeviceFinder bind and is then still mapped and
                        // posted below like any other code.
                        if (configProcess == -1) {
                            bindDevice3(forwardingCallback);
                        }

                        BindProgress progress = toBindProgress(configProcess);
                        uSDKLogger.d("onProcess -> %s", progress);

                        // Codes with no mapping give null and are not posted.
                        if (progress != null) {
                            postProgress(forwardingCallback, progress);
                        }
                    }
                });
    }

    /**
     * Maps the configuration codes -1, 0, 1 and 2 to CONNECT_DEVICE, SEND_CONFIG_INFO,
     * VERIFICATION and BIND_DEVICE. Any other value, for example 3, is logged and returns null.
     */
    public final BindProgress toBindProgress(int progress) {
        switch (progress) {
            case -1:
                return BindProgress.CONNECT_DEVICE;
            case 0:
                return BindProgress.SEND_CONFIG_INFO;
            case 1:
                return BindProgress.VERIFICATION;
            case 2:
                return BindProgress.BIND_DEVICE;
            default:
                uSDKLogger.d("getProgressInfo error configProcess = %d", progress);
        }
        return null;
    }

    /**
     * Waits through DeviceFinder, within the remaining time, for the bound device to appear, using
     * bind code 0 when bind codes are unsupported. On success the status is set to 0 before the
     * callback runs. On failure the status is set to the error's code. A
     * local-not-exist-and-bind-result-timeout error is first replaced by
     * ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND, which keeps the original args_scode as both its
     * failure reason and its extended value.
     */
    public void findDevice(final IBindResultCallback<DeviceWrapper> callback) {
        long bindCode = 0L;
        if (isSupportBindCode()) {
            bindCode = getBindCode();
        }
        DeviceFinder.getInstance().waitForBindDevice(getDevId(),
                getDeviceTmpId(), getRemainTime(), true,
                bindCode, 1, getSRNode(), new ICallback<DeviceWrapper>() {
                    @Override
                    public void onSuccess(DeviceWrapper value) {
                        uSDKLogger.d("find remote device success device = %s", value);
                        onBindStatus(0);
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onFailure(uSDKError errMsg) {
                        uSDKError error = errMsg;
                        if (error.sameAs(ErrorConst.ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT)) {
                            String scode = error.getExtended("args_scode");
                            error = ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError();
                            error.setFailureReason(scode);
                            error.put("args_scode", scode);
                        }
                        onBindStatus(error.getCode());
                        callback.onFailure(error);
                    }
                });
    }

    @Override
    public void onBindError(uSDKError error) {
        // A null device gives an empty device id, so the trace event is still recorded with the
        // error's code, args_scode and extended string.
        ConfigurableDevice device = getDevice();
        String devId;
        if (device == null) {
            devId = "";
        } else {
            devId = device.getDevId();
        }
        TraceFactory.getSingleInstance().bindDeviceByNewDirectLinkSS(getBindTypeName(),
                error.getCode(), error.getExtended("args_scode"), devId, getSRNode(),
                error.getExtendedString());
    }

    /**
     * Used as the name of the trace nodes built in prepareBind and onBindError.
     */
    public abstract String getBindTypeName();

    /**
     * The constructor, config and bindDevice3 dereference the result directly, while prepareBind
     * and onBindError also handle null.
     */
    public abstract ConfigurableDevice getDevice();

    /**
     * Wraps the caller's callback. Success is delivered as RET_USDK_OK with the data, and failure
     * as the error with null data, both through MainThreadCallback.deliver. Progress is posted to
     * the wrapped callback through UIPoster and is dropped when getCallback() returns null.
     */
    public static class ForwardingCallback<D> extends MainThreadCallback<D> implements IBindResultCallback<D> {
        public ForwardingCallback(IBindResultCallback<D> callback) {
            super(callback);
        }

        @Override
        public void onFailure(uSDKError errMsg) {
            deliver(errMsg, null);
        }

        @Override
        public void onSuccess(D data) {
            deliver(ErrorConst.RET_USDK_OK.toError(), data);
        }

        @Override
        public void notifyProgress(final BindProgress progress, final String devId,
                                   final String uplusId) {
            ICallback<D> callback = getCallback();
            if (callback == null) {
                return;
            }
            final IBindResultCallback<D> originalCallback = (IBindResultCallback<D>) callback;

            UIPoster.getInstance().post(() -> originalCallback.notifyProgress(
                    progress, devId, uplusId));
        }
    }
}
