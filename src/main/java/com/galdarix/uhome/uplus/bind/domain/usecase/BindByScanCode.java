/*
 * Binds a device from a scanned QR code string. On subscription the code and a timeout of 90 go
 * into a QRCodeBindInfo, which is passed to Binding.bindDeviceByQRCode. The outcome arrives only
 * through the callback: success emits one ResponseValue with the device id and uplus id and
 * completes, while failure ends the stream with a UnitException. No progress items are emitted,
 * unlike the BLE and slave binds.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.galdarix.uhome.seasia.google.base.RxUseCase;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.QRCodeBindInfo;

import io.reactivex.Observable;

public class BindByScanCode extends RxUseCase<String, BindByScanCode.ResponseValue> {

    /**
     * Holder used only to log the bind inputs as JSON before the bind info is built.
     */
    private class Parameter {
        @Expose
        private String qrCode;
        @Expose
        private int timeout;
    }


    @Override
    protected Observable<ResponseValue> buildUseCaseObservable(String qrCode) {
        return Observable.create(emitter -> {

            Parameter parameter = new Parameter();
            parameter.qrCode = qrCode;
            // The same timeout value is logged and handed to the builder, so the log shows what
            // the bind received.
            parameter.timeout = 90;

            BindProtocolKt.getLoggerClient().info("BindingDevice.BindByScanCode parameter={}", new Gson().toJson(parameter));

            QRCodeBindInfo.Builder builder = new QRCodeBindInfo.Builder();
            builder.code(parameter.qrCode);
            builder.timeout(parameter.timeout);
            QRCodeBindInfo build = builder.build();

            Binding manager = Binding.getSingleInstance();
            // The bind runs once per subscription; callbacks that arrive after disposal are logged
            // and ignored.
            manager.bindDeviceByQRCode(build, new ICallback<uSDKDevice>() {
                @Override
                public void onSuccess(uSDKDevice uSDKDevice) {

                    if (emitter.isDisposed()){
                        BindProtocolKt.getLoggerClient().info("BindingDevice.BindByScanCode disposed");
                        return;
                    }
                    BindProtocolKt.getLoggerClient().info("BindingDevice.BindByScanCode result={}",uSDKDevice.toString());
                    ResponseValue responseValue = new ResponseValue();
                    responseValue.setDeviceId(uSDKDevice.getDeviceId());
                    // typeId carries the bound device's uplus id, as in the other bind use cases.
                    responseValue.setTypeId(uSDKDevice.getUplusId());
                    emitter.onNext(responseValue);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    if (emitter.isDisposed()) {
                        BindProtocolKt.getLoggerClient().info("BindingDevice.BindByScanCode disposed");
                        return;
                    }

                    BindProtocolKt.getLoggerClient().info("BindingDevice.BindByScanCode error={},{}",uSDKError.getCode(),uSDKError.getDescription());

                    UnitException error;

                    // Timeout-needing-retry becomes BIND_16018_ERROR, and every other code becomes
                    // FAILURE.
                    if (uSDKError.getCode() == uSDKErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.getErrorId()) {
                        error = new UnitException(UnitException.Error.BIND_16018_ERROR);

                    }else{
                        error = new UnitException(UnitException.Error.FAILURE);
                    }

                    // Both cases keep the raw code as a string, so code 5 becomes "5", along with
                    // the description.
                    error.setRetCode(String.valueOf(uSDKError.getCode()));
                    error.setRetInfo(uSDKError.getDescription());
                    emitter.onError(error);
                }
            });
        });
    }


    /**
     * Plain result holder whose fields stay null until onSuccess sets them.
     */
    public static class ResponseValue implements RxUseCase.ResponseValue {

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
