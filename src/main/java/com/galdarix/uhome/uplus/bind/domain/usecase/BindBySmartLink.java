/*
 * Runs a SmartLink device bind through the SDK's Binding singleton and turns its callbacks into an
 * RxJava stream of ResponseValue items. On each subscription it reads the router SSID, password
 * and product type ids from DeviceBindDataCache, builds a SmartLinkBindInfo and starts the bind.
 * Progress callbacks emit SEND_INFO or BIND items, success emits a SUCCESS item and then
 * completes, and failure ends the stream with a UnitException. Every callback first checks whether
 * the subscriber has disposed and, if so, only logs.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.galdarix.uhome.seasia.google.base.RxUseCase;
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache;
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.bind.protocol.IBindLogger;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.SmartLinkBindInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

/**
 * Takes no request value; each emitted ResponseValue reports one bind stage.
 */
public class BindBySmartLink extends RxUseCase<Void, BindBySmartLink.ResponseValue> {

    /**
     * Prepended to every log message in this class.
     */
    private static final String BIND_BY_SMART_LINK = "BindingDevice.BindBySmartLink ";

    @Override
    protected Observable<ResponseValue> buildUseCaseObservable(final Void requestValue) {
        // Observable.create defers all work to subscribe, so the cache is read and a new SDK bind
        // is started once per subscription, not when the use case is built.
        return Observable.create(new ObservableOnSubscribe<ResponseValue>() {
            @Override
            public void subscribe(final ObservableEmitter<ResponseValue> emitter) {
                final Parameter parameter = createParameter();
                IBindLogger loggerClient = BindProtocolKt.getLoggerClient();
                // The logged JSON holds only Parameter's fields; the router password is read
                // separately on the next line and never placed in Parameter, so it does not appear
                // in this log.
                loggerClient.info(BIND_BY_SMART_LINK + "parameter={}", new Gson().toJson(parameter));
                final SmartLinkBindInfo.Builder build = new SmartLinkBindInfo.Builder();
                build.routerInfo(parameter.ssid, DeviceBindDataCache.getInstance().getBindingInfo().getPassword());
                // The timeout of 90 and security of false come fixed from createParameter.
                build.timeout(parameter.timeout);
                build.security(parameter.security);
                build.uplusIds(parameter.uplusIdList);
                // The callback below is the only link back to the emitter, so the SDK drives every
                // further emission.
                Binding.getSingleInstance().bindDeviceBySmartLink(build.build(), new IBindResultCallback<uSDKDevice>() {
                    @Override
                    public void notifyProgress(BindProgress bindProgress, String deviceId, String typeId) {
                        // Once the subscriber has disposed, late SDK callbacks are logged and
                        // dropped instead of being pushed into the emitter.
                        if (emitter.isDisposed()) {
                            BindProtocolKt.getLoggerClient().info(BIND_BY_SMART_LINK + "disposed");
                            return;
                        }
                        BindProtocolKt.getLoggerClient().info(BIND_BY_SMART_LINK + "result={}", bindProgress.toString().toLowerCase());

                        ResponseValue response = null;
                        // Only SEND_CONFIG_INFO and BIND_DEVICE become items, both carrying the
                        // ids the SDK reports; for example, BIND_DEVICE with ids "d1" and "t1"
                        // emits a BIND item holding both.
                        switch (bindProgress) {
                            case SEND_CONFIG_INFO:
                                BindProtocolKt.getLoggerClient().info(BIND_BY_SMART_LINK + "result={}", deviceId);
                                BindProtocolKt.getLoggerClient().info(BIND_BY_SMART_LINK + "result={}", typeId);
                                response = new ResponseValue(Process.SEND_INFO);
                                response.setDeviceId(deviceId);
                                response.setTypeId(typeId);
                                break;
                            case BIND_DEVICE:
                                response = new ResponseValue(Process.BIND);
                                response.setDeviceId(deviceId);
                                response.setTypeId(typeId);
                                break;
                            default:
                                break;
                        }
                        // RxJava does not accept null items; other progress steps are not reported
                        if (response == null) {
                            return;
                        }
                        emitter.onNext(response);
                    }

                    @Override
                    public void onSuccess(uSDKDevice uSDKDevice) {
                        if (emitter.isDisposed()) {
                            BindProtocolKt.getLoggerClient().info(BIND_BY_SMART_LINK + "disposed");
                            return;
                        }
                        BindProtocolKt.getLoggerClient().info(BIND_BY_SMART_LINK + "result={}", uSDKDevice.toString());
                        // The final SUCCESS item takes its type id from the device's getUplusId,
                        // not from a progress callback.
                        final ResponseValue response = new ResponseValue(Process.SUCCESS);
                        response.setDeviceId(uSDKDevice.getDeviceId());
                        response.setTypeId(uSDKDevice.getUplusId());
                        emitter.onNext(response);
                        // Completing right after onNext makes SUCCESS the last item the subscriber
                        // sees.
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        if (emitter.isDisposed()) {
                            BindProtocolKt.getLoggerClient().info(BIND_BY_SMART_LINK + "disposed");
                            return;
                        }
                        BindProtocolKt.getLoggerClient().info(BIND_BY_SMART_LINK + "error={},{}", uSDKError.getCode(), uSDKError.getDescription());
                        UnitException exception;
                        // Only the SDK's retry-needed timeout code maps to BIND_16018_ERROR; every
                        // other code becomes FAILURE.
                        if (uSDKError.getCode() == uSDKErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.getErrorId()) {
                            exception = new UnitException(UnitException.Error.BIND_16018_ERROR);
                        } else {
                            exception = new UnitException(UnitException.Error.FAILURE);
                        }
                        // The raw SDK code and description stay on the exception, so a code of 500
                        // would become retCode "500".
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
     * Copies the SSID and type ids from DeviceBindDataCache at subscription time and fixes timeout
     * and security; whatever getTypeIds returns is passed on as the id list.
     */
    private Parameter createParameter() {
        final BindingInfo bindingInfo = DeviceBindDataCache.getInstance().getBindingInfo();
        final Parameter parameter = new Parameter();
        parameter.ssid = bindingInfo.getSsid();
        parameter.timeout = 90;
        parameter.security = false;
        parameter.uplusIdList = DeviceBindDataCache.getInstance().getProductInfo().getTypeIds();
        return parameter;
    }

    /**
     * Reports one bind stage: process is fixed at construction, while deviceId and typeId stay
     * null unless a setter fills them.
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
     * Stages this flow emits; on a successful bind, SUCCESS is the last item.
     */
    public enum Process {
        SEND_INFO, BIND, SUCCESS
    }

    public class Parameter {
        @Expose
        private String ssid;
        @Expose
        private boolean security;
        @Expose
        private int timeout;
        @Expose
        private ArrayList<String> uplusIdList;
    }
}
