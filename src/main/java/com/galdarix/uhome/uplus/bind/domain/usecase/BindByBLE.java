/*
 * Binds a device over Bluetooth LE as an Rx use case. On subscription it reads the router SSID,
 * BSSID and password from the shared DeviceBindDataCache, builds a BLEBindInfo with a timeout of
 * 90, and starts Binding's BLE bind for the given ConfigurableDevice. Progress callbacks become
 * CONNECT, SEND_INFO or BIND items, success emits a SUCCESS item and completes, and failure ends
 * the stream with a UnitException. Each callback checks for disposal first, so nothing is emitted
 * once the subscriber is gone.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.galdarix.uhome.seasia.google.base.RxUseCase;
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache;
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BLEBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import io.reactivex.Observable;

public class BindByBLE extends RxUseCase<ConfigurableDevice, BindByBLE.ResponseValue> {


    /**
     * Stages reported to subscribers; getResponse maps the first three from BindProgress, and
     * SUCCESS comes only from onSuccess.
     */
    public enum Process {
        /**
         * 0:连接设备
         */
        CONNECT,
        /**
         * 1.发送信息
         */
        SEND_INFO,
        /**
         * 2:绑定设备
         */
        BIND,
        /**
         * 绑定成功
         */
        SUCCESS
    }

    /**
     * Used only to log the bind inputs as JSON; the password goes straight to the builder and is
     * never placed in this object, so the parameter log line does not contain it.
     */
    private class Parameter {
        @Expose
        private String ssid;
        @Expose
        private String bssid;
        @Expose
        private int timeout;
    }


    @Override
    protected Observable<ResponseValue> buildUseCaseObservable(ConfigurableDevice configurableDevice) {

        // The bind starts when the stream is subscribed, once for each subscription, because all
        // the work runs inside Observable.create.
        return Observable.create(emitter -> {

            // Read at subscription time, so binding info must already be in the cache; a null
            // result would throw inside create and reach the subscriber as an error.
            BindingInfo bindingInfo = DeviceBindDataCache.getInstance().getBindingInfo();
            Parameter parameter = new Parameter();
            parameter.ssid = bindingInfo.getSsid();
            parameter.bssid = bindingInfo.getBssid();
            // The timeout is set here so that the same value is both logged and handed to the
            // builder.
            parameter.timeout = 90;

            BindProtocolKt.getLoggerClient().info("BindingDevice.BindByBLE parameter={}", new Gson().toJson(parameter));

            BLEBindInfo.Builder builder = new BLEBindInfo.Builder();
            builder.routerInfo(parameter.ssid, parameter.bssid, bindingInfo.getPassword());
            builder.timeout(parameter.timeout);
            BLEBindInfo build = builder.build();
            Binding manager = Binding.getSingleInstance();

            BindProtocolKt.getLoggerClient().info("BindingDevice.BindByBLE configurableDevice={}", configurableDevice);
            manager.bindDeviceByBLE(configurableDevice, build, new IBindResultCallback<uSDKDevice>() {
                @Override
                public void notifyProgress(BindProgress bindProgress, String deviceId, String type) {

                    if (emitter.isDisposed()){
                        BindProtocolKt.getLoggerClient().info("BindingDevice.BindByBLE notifyProgress disposed");
                        return;
                    }

                    BindProtocolKt.getLoggerClient().info("BindingDevice.BindByBLE notifyProgress process={},{},{}", bindProgress, deviceId,type);
                    // Progress stages with no mapping in getResponse give null and are dropped, so
                    // subscribers only ever see the three known stages.
                    ResponseValue responseValue = getResponse(bindProgress);
                    if (responseValue == null) {
                        return;
                    }
                    // Id and type come from the callback's own arguments for each stage.
                    responseValue.setDeviceId(deviceId);
                    responseValue.setTypeId(type);
                    emitter.onNext(responseValue);
                }

                @Override
                public void onSuccess(uSDKDevice uSDKDevice) {

                    if (emitter.isDisposed()){
                        BindProtocolKt.getLoggerClient().info("BindingDevice.BindByBLE onSuccess disposed");
                        return;
                    }

                    BindProtocolKt.getLoggerClient().info("BindingDevice.BindByBLE onSuccess result={},{}", uSDKDevice.getDeviceId(), uSDKDevice.getUplusId());
                    // Carries deviceId and the device's uplus id as typeId, then completes the
                    // stream, so no further items follow.
                    ResponseValue responseValue = new ResponseValue(Process.SUCCESS);
                    responseValue.setDeviceId(uSDKDevice.getDeviceId());
                    responseValue.setTypeId(uSDKDevice.getUplusId());
                    emitter.onNext(responseValue);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    if (emitter.isDisposed()){
                        BindProtocolKt.getLoggerClient().info("BindingDevice.BindByBLE onFailure disposed");
                        return;
                    }

                    BindProtocolKt.getLoggerClient().info("BindingDevice.BindByBLE onFailure error={},{}", uSDKError.getCode(), uSDKError.getDescription());

                    UnitException error;
                    // The timeout-needing-retry code maps to BIND_16018_ERROR, and every other
                    // code maps to FAILURE.
                    if (uSDKError.getCode() == uSDKErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.getErrorId()) {
                        error = new UnitException(UnitException.Error.BIND_16018_ERROR);

                    } else {
                        error = new UnitException(UnitException.Error.FAILURE);
                    }
                    // The raw code and description are kept in both cases; for example, a code of
                    // 123 is stored as "123".
                    error.setRetCode(String.valueOf(uSDKError.getCode()));
                    error.setRetInfo(uSDKError.getDescription());
                    emitter.onError(error);
                }
            });
        });
    }

    /**
     * Returns null for any BindProgress other than the three listed, and the caller must check for
     * that null.
     */
    private ResponseValue getResponse(BindProgress process) {
        ResponseValue responseValue = null;
        switch (process) {
            case CONNECT_DEVICE:
                responseValue = new ResponseValue(Process.CONNECT);
                break;
            case SEND_CONFIG_INFO:
                responseValue = new ResponseValue(Process.SEND_INFO);
                break;
            case BIND_DEVICE:
                responseValue = new ResponseValue(Process.BIND);
                break;
            default:
                break;
        }
        return responseValue;
    }


    /**
     * One emitted item per stage. The process is fixed at construction while the ids are set
     * afterwards, and the package-private constructor limits creation to this package.
     */
    public static class ResponseValue implements RxUseCase.ResponseValue {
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
            return deviceId;
        }

        public String getTypeId() {
            return typeId;
        }
    }
}
