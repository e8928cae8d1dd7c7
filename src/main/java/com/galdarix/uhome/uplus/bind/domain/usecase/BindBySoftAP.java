/*
 * Runs a SoftAP bind through the SDK's Binding singleton and exposes its callbacks as an RxJava
 * stream of ResponseValue items. The device SSID comes from the FreBssidBean request, and the
 * router SSID, BSSID and password come from DeviceBindDataCache. A network-switch notice emits
 * SWITCH_AP, progress emits CONNECT, SEND_INFO or BIND through getResponse, success emits SUCCESS
 * and completes, and failure ends the stream with a UnitException mapped from the SDK error code.
 * A null request fails at once with FAILURE, and each callback only logs once the subscriber has
 * disposed.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.galdarix.uhome.seasia.google.base.RxUseCase;
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache;
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo;
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.bind.protocol.IBindLogger;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.ISoftApResultCallback;
import com.galdarix.uhome.usdk.bind.SoftApBindInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The request is a FreBssidBean whose SSID is given to the builder as the IoT device SSID.
 */
public class BindBySoftAP extends RxUseCase<FreBssidBean, BindBySoftAP.ResponseValue> {

    private static final String BIND_BY_SOFT_AP = "BindingDevice.BindBySoftAP ";

    @Override
    protected Observable<ResponseValue> buildUseCaseObservable(final FreBssidBean bssidBean) {
        // All work runs inside subscribe, so each subscription checks the bean, reads the cache
        // and starts its own SDK bind.
        return Observable.create(new ObservableOnSubscribe<ResponseValue>() {
            @Override
            public void subscribe(final ObservableEmitter<ResponseValue> emitter) {

                // A null bean fails before any SDK call, and no item is emitted.
                if (bssidBean == null) {
                    emitter.onError(new UnitException(UnitException.Error.FAILURE));
                    return;
                }
                final Parameter parameter = createParameter(bssidBean);
                IBindLogger loggerClient = BindProtocolKt.getLoggerClient();
                // The router password is never placed in Parameter, so it is absent from this
                // logged JSON.
                loggerClient.info(BIND_BY_SOFT_AP + "parameter={}", new Gson().toJson(parameter));
                final SoftApBindInfo.Builder build = new SoftApBindInfo.Builder();

                String softApSsid = bssidBean.getSsid();

                // Both iotDeviceSSID calls on the builder receive the bean's SSID, because
                // createParameter copies iotDevSsid from it; the timeout of 105, security true and
                // timerValidInBackground false are also fixed there.
                String iotPassword = DeviceBindDataCache.getInstance().getBindingInfo().getPassword();

                ((SoftApBindInfo.Builder) build.iotDeviceSSID(softApSsid).routerInfo(parameter.ssid,
                        parameter.bssid,
                        iotPassword).iotDeviceSSID(parameter.iotDevSsid).timeout(parameter.timeout)).security(parameter.security).timerValidInBackground(parameter.timerValidInBackground);
                Binding.getSingleInstance().bindDeviceBySoftAp(build.build(), new ISoftApResultCallback<uSDKDevice>() {
                    @Override
                    public void switchNetworkNotify() {
                        if (emitter.isDisposed()) {
                            BindProtocolKt.getLoggerClient().info(BIND_BY_SOFT_AP + "switchNetworkNotify disposed");
                            return;
                        }
                        BindProtocolKt.getLoggerClient().info(BIND_BY_SOFT_AP + "switchNetworkNotify result={}", Process.SWITCH_AP.toString().toLowerCase());
                        emitter.onNext(new ResponseValue(Process.SWITCH_AP));
                    }

                    @Override
                    public void notifyProgress(BindProgress bindProgress, String deviceId, String typeId) {
                        if (emitter.isDisposed()) {
                            BindProtocolKt.getLoggerClient().info(BIND_BY_SOFT_AP + "notifyProgress disposed");
                            return;
                        }
                        BindProtocolKt.getLoggerClient().info(BIND_BY_SOFT_AP + "notifyProgress result={}", bindProgress.toString().toLowerCase());
                        // getResponse picks the stage and the ids are set here from the callback;
                        // for example, CONNECT_DEVICE with ids "d1" and "t1" emits a CONNECT item
                        // holding both.
                        final ResponseValue response = getResponse(bindProgress);
                        // Any other BindProgress yields null, and that null is skipped because
                        // RxJava rejects null items.
                        if (response == null) {
                            return;
                        }
                        response.setDeviceId(deviceId);
                        response.setTypeId(typeId);
                        emitter.onNext(response);
                    }

                    @Override
                    public void onSuccess(uSDKDevice uSDKDevice) {
                        if (emitter.isDisposed()) {
                            BindProtocolKt.getLoggerClient().info(BIND_BY_SOFT_AP + "onSuccess disposed");
                            return;
                        }
                        BindProtocolKt.getLoggerClient().info(BIND_BY_SOFT_AP + "onSuccess result={}", uSDKDevice.toString());
                        final ResponseValue response = new ResponseValue(Process.SUCCESS);
                        response.setDeviceId(uSDKDevice.getDeviceId());
                        // SUCCESS takes its type id from the bound device's getUplusId.
                        response.setTypeId(uSDKDevice.getUplusId());
                        emitter.onNext(response);
                        // Completing right after the SUCCESS item makes it the last item the
                        // subscriber sees.
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        if (emitter.isDisposed()) {
                            BindProtocolKt.getLoggerClient().info(BIND_BY_SOFT_AP + "onFailure disposed");
                            return;
                        }
                        BindProtocolKt.getLoggerClient().info(BIND_BY_SOFT_AP + "onFailure error={},{}", uSDKError.getCode(), uSDKError.getDescription());
                        UnitException exception = null;
                        // Two SDK codes get their own Error values: the current-SSID-not-IoT code
                        // maps to SOFTAP_13016_ERROR and the retry-needed timeout maps to
                        // BIND_16018_ERROR; all other codes become FAILURE.
                        if (uSDKError.getCode() == uSDKErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT.getErrorId()) {
                            exception = new UnitException(UnitException.Error.SOFTAP_13016_ERROR);
                        } else if (uSDKError.getCode() == uSDKErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.getErrorId()) {
                            exception = new UnitException(UnitException.Error.BIND_16018_ERROR);
                        } else {
                            exception = new UnitException(UnitException.Error.FAILURE);
                        }
                        // The raw code and description are kept as strings, so a code of 500 would
                        // become retCode "500".
                        exception.setRetCode(String.valueOf(uSDKError.getCode()));
                        exception.setRetInfo(uSDKError.getDescription());
                        // onError ends the stream; this path never calls onComplete.
                        emitter.onError(exception);
                    }
                });
            }
        });
    }

    /**
     * Maps SDK progress to a new ResponseValue with null ids, or to null for stages this flow does
     * not report; a fresh object each call lets the caller set the ids without sharing state.
     */
    private BindBySoftAP.ResponseValue getResponse(final BindProgress bindProgress) {
        ResponseValue response = null;
        switch (bindProgress) {
            case CONNECT_DEVICE:
                response = new ResponseValue(Process.CONNECT);
                break;
            case SEND_CONFIG_INFO:
                response = new ResponseValue(Process.SEND_INFO);
                break;
            case BIND_DEVICE:
                response = new ResponseValue(Process.BIND);
                break;
            default:
                break;
        }
        return response;
    }


    /**
     * Reads router SSID and BSSID from the cached BindingInfo at subscription time; it
     * dereferences the bean, which subscribe has already checked for null.
     */
    private Parameter createParameter(final FreBssidBean bssidBean) {
        final BindingInfo bindingInfo = DeviceBindDataCache.getInstance().getBindingInfo();
        final Parameter parameter = new Parameter();
        parameter.ssid = bindingInfo.getSsid();
        parameter.bssid = bindingInfo.getBssid();
        parameter.iotDevSsid = bssidBean.getSsid();
        parameter.timeout = 105;
        parameter.security = true;
        parameter.timerValidInBackground = false;
        return parameter;
    }

    /**
     * Reports one bind stage: process is fixed at construction, while deviceId and typeId stay
     * null unless set, as they do for SWITCH_AP.
     */
    public static class ResponseValue implements com.galdarix.uhome.seasia.google.base.RxUseCase.ResponseValue {

        private final Process process;
        private String deviceId;
        private String typeId;

        public Process getProcess() {
            return process;
        }

        ResponseValue(Process process) {
            this.process = process;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getDeviceId() {
            return this.deviceId;
        }

        public String getTypeId() {
            return this.typeId;
        }
    }

    /**
     * SWITCH_AP and CONNECT appear only in this flow; on a successful bind, SUCCESS is the last
     * item.
     */
    public enum Process {
        SWITCH_AP, CONNECT, SEND_INFO, BIND, SUCCESS
    }

    private class Parameter {
        @Expose
        private String ssid;
        @Expose
        private String bssid;
        @Expose
        private boolean security;
        @Expose
        private String iotDevSsid;
        @Expose
        private int timeout;
        @Expose
        private boolean timerValidInBackground;
    }

}
