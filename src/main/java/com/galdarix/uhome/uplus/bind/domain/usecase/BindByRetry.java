/*
 * Retries a device bind through Binding.retryBindDevice with a value of 30 and exposes the result
 * as a one-item Rx stream. Success emits the device id and uplus id, then completes. Failure ends
 * the stream with a FAILURE UnitException that carries the SDK error code and description. The
 * deviceId argument is only logged and is not passed to the retry call.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase;

import com.galdarix.uhome.seasia.google.base.RxUseCase;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;

import io.reactivex.Observable;

public class BindByRetry extends RxUseCase<String, BindByRetry.ResponseValue> {


    @Override
    protected Observable<ResponseValue> buildUseCaseObservable(String deviceId) {
        return Observable.create(emitter -> {

            BindProtocolKt.getLoggerClient().debug("BindingDevice Retry parameter={}", deviceId);
            // The retry starts on subscription, and both callbacks skip emitting once the
            // subscriber has disposed.
            Binding.getSingleInstance().retryBindDevice(30, new ICallback<uSDKDevice>() {
                @Override
                public void onSuccess(uSDKDevice uSDKDevice) {

                    if (emitter.isDisposed()) {
                        BindProtocolKt.getLoggerClient().debug("BindingDevice BindByScanCode disposed");
                        return;
                    }
                    BindProtocolKt.getLoggerClient().debug("BindingDevice BindRetry result={}，{}",uSDKDevice.getDeviceId(),uSDKDevice.getUplusId());
                    ResponseValue responseValue = new ResponseValue();
                    responseValue.setDeviceId(uSDKDevice.getDeviceId());
                    responseValue.setTypeId(uSDKDevice.getUplusId());
                    emitter.onNext(responseValue);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    if (emitter.isDisposed()) {
                        BindProtocolKt.getLoggerClient().debug("BindingDevice BindByScanCode disposed");
                        return;
                    }

                    BindProtocolKt.getLoggerClient().debug("BindingDevice BindRetry error={}",uSDKError.toString());

                    // Unlike the BLE and QR binds, every failure code maps to FAILURE here; no
                    // separate timeout-retry case exists.
                    UnitException error = new UnitException(UnitException.Error.FAILURE);
                    // The code is stored as text, so a code of 7 becomes "7".
                    error.setRetCode(String.valueOf(uSDKError.getCode()));
                    error.setRetInfo(uSDKError.getDescription());

                    emitter.onError(error);
                }
            });
        });
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the BindByRetry that created
     * it.
     */
    public class ResponseValue implements RxUseCase.ResponseValue {

        private String deviceId;
        private String typeId;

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
