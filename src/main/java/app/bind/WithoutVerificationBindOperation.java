/*
 * Direct-link bind for a device that needs no verification. In place of the base AP-mode
 * configuration, it binds through DeviceBindingApi and then waits for the bound device with
 * findDevice. startBind starts the timer, records the device ids, keeps an MD5 digest of the
 * session token and the caller's callback, and only then calls requestBind. requestBind repeats
 * itself after two specific HTTP error codes until the timer has expired, and it reports other
 * errors as ERR_USDK_DEVICE_BIND_FAILED. Because onBindStatus here also calls cancel(), each
 * status report from findDevice ends the operation.
 */
package app.bind;

import account.AccountManager;
import app.device.session.DeviceScanner2;
import app.binding.DeviceBindingApi;
import app.scanner.ConnectChannel;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.NewDirectLinkWithoutVerificationBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.NewDirectLinkVerificationMethod;

/**
 * Binds a device that needs no verification.
 * <p>
 * The device is first bound through the cloud, then the bound device is looked up.
 */
public class WithoutVerificationBindOperation extends DirectLinkBindOperation {

    /**
     * The binding callback.
     */
    public IBindCallback<DeviceWrapper> bindCallback;

    /**
     * The digest of user token.
     */
    public String tokenDigest;


    /**
     * Constructs a binding instance.
     *
     * @param bindInfo     bind info
     */
    public WithoutVerificationBindOperation(NewDirectLinkWithoutVerificationBindInfo bindInfo) {
        super(bindInfo);
        // This overrides the base constructor's default, so findDevice waits with bind code 0.
        setSupportBindCode(false);
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> bindCallback) {
        // Replaces the base startBind, so config and sendBindRequest do not run for this type. The
        // steps are ordered because requestBind reads tokenDigest and notifyProgress needs
        // bindCallback, and both are set before the first progress call.
        log("start binding");

        // requestBind checks this timer on every attempt, including retries.
        startTimer(bindInfo.getTimeout());

        ConfigurableDevice device = getDevice();
        setDeviceIds(device.getDevId(), device.getDeviceTempID(), device.getUplusId());

        String token = SDKRuntime.getInstance().getToken();
        // requestBind sends this digest, not the raw token, to bindDeviceProtected.
        tokenDigest = Encrypt.md5(token);

        this.bindCallback = bindCallback;

        // Passes the same token to the account layer before the cloud bind call is made.
        AccountManager.getInstance().setAccessToken(token);

        notifyProgress(BindProgress.BIND_DEVICE);
        requestBind(bindCallback);
    }

    /**
     * Binding is could be performed if the follow conditions are qualified.
     * 1) user is log in.
     * 2) device is exist.
     * 3) device status is config-able.
     * 4) the device is in our config list.
     * 5) the device verification method is match.
     *
     * @return whether binding can proceed.
     */
    @Override
    public uSDKError checkState() {
        uSDKError error = super.checkState();
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            return error;
        }

        if (!(bindInfo instanceof NewDirectLinkWithoutVerificationBindInfo)) {
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("mBindInfo not DirectLinkVerificationCodeBindInfo");
            error.put("mBindInfo not DirectLinkVerificationCodeBindInfo");
            error.put("mBindInfo", "");
            return error;
        }

        ConfigurableDevice device
                = ((NewDirectLinkWithoutVerificationBindInfo) bindInfo).getConfigurableDevice();

        if (device == null) {
            error = ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError();
            error.setFailureReason("device not found");
            return error;
        }

        if (device.getConfigStatus() != ConfigStatus.CONFIG_ABLE) {
            error = ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE.toError();
            error.setFailureReason("device can not config~");
            return error;
        }

        String tmpId = device.getDeviceTempID();
        String devId = device.getDevId();
        // A device missing from DeviceScanner2 under its temp id still passes when
        // ConnectChannel.Local reports its devId as local; NOT_FOUND is returned only when both
        // lookups fail.
        if (DeviceScanner2.getInstance().getDevice(tmpId) == null) {
            if (!ConnectChannel.Local.isLocalDevice(devId)) {
                error = ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError();
                error.setFailureReason("device not found in  ConfigurableDevices ");
                return error;
            }
        }

        NewDirectLinkVerificationMethod verificationMethod = device.getVerificationMethod();
        // A null verification method passes. Any method other than WITHOUT_VERIFICATION yields
        // INVALID_PARAM, which is returned because this is the last check.
        if (verificationMethod != null
                && (verificationMethod.getMethodId()
                != NewDirectLinkVerificationMethod.WITHOUT_VERIFICATION.getMethodId())) {
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("device verification method is need verification!");
            error.put("mVerificationMethod = " + verificationMethod);
            error.put("mVerificationMethod", verificationMethod + "");
        }

        return error;
    }

    /**
     * Requests binding via the cloud.
     */
    public final void requestBind(IBindCallback<DeviceWrapper> bindCallback) {
        // Once the timer has expired, the request, or a delayed retry of it, returns here without
        // calling any callback.
        if (isTimeout()) {
            log("is already timeout!");
            return;
        }
        DeviceBindingApi.bindDeviceProtected(getDevice().getDevId(),
                null, tokenDigest, null, new IAccountListener<String>() {
                    @Override
                    public void onResponseSuccess(String obj) {
                        // A successful cloud bind is not the final result: findDevice then waits
                        // for the device, and its outcome reaches bindCallback and onBindStatus.
                        notifyProgress(BindProgress.BIND_DEVICE_SUCCESS);
                        log("bind device success: %s", getDevice().getDevId());
                        findDevice(bindCallback);
                    }

                    @Override
                    public void onHttpError(RespCommonModel error) {
                        log("bind device with http error: %s", error.toString());
                        // Return codes -40004 and -40003 resend the whole request through
                        // uSDKAsyncTask. Any other HTTP error fails at once, without the
                        // BIND_DEVICE_FAILURE progress that onResponseFailed sends first.
                        if (StringUtil.equals("-40004", error.getRetCode())
                                || StringUtil.equals("-40003", error.getRetCode())) {
                            uSDKAsyncTask.execute(() -> requestBind(bindCallback), 1L);
                        } else {
                            notifyBindFailure(error);
                        }
                    }

                    @Override
                    public void onResponseFailed(RespCommonModel error) {
                        log("bind device with response failed: %s", error.toString());
                        notifyProgress(BindProgress.BIND_DEVICE_FAILURE);
                        notifyBindFailure(error);
                    }

                    private void notifyBindFailure(RespCommonModel model) {
                        // The response's retCode and retInfo are folded into
                        // ERR_USDK_DEVICE_BIND_FAILED by ErrorUtil.http2Error before it reaches
                        // the caller.
                        uSDKError error = ErrorConst.ERR_USDK_DEVICE_BIND_FAILED.toError();
                        bindCallback.onFailure(ErrorUtil.http2Error(error,model.getRetCode(),model.getRetInfo()));
                    }
                });
    }

    @Override
    public String getBindTypeName() {
        return "bindNewDirectLinkWithoutVerification";
    }

    @Override
    public ConfigurableDevice getDevice() {
        return ((NewDirectLinkWithoutVerificationBindInfo) bindInfo).getConfigurableDevice();
    }

    public final void notifyProgress(BindProgress progress) {
        // Does nothing until startBind has stored the callback.
        if (bindCallback == null) {
            return;
        }

        bindCallback.notifyProgress(progress, getDevId(), getUplusId());
    }

    @Override
    public void timeout() {
        // Reports ERR_USDK_BIND_DEVICE_TIMEOUT to the callback stored by startBind.
        bindCallback.onFailure(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError());
    }

    public final void log(String message, Object... args) {
        // Prefixes each message with the bind type name, and args fill the message's format
        // specifiers.
        uSDKLogger.d(getBindTypeName() + " " + message, args);
    }


    @Override
    public void onBindStatus(int status) {
        // findDevice reaches this with 0 on success and with the error code on failure; after the
        // base handling and the release of ACTIVE_BIND, cancel() is called.
        super.onBindStatus(status);
        cancel();
    }
}
