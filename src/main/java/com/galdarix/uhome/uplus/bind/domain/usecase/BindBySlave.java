/*
 * Binds a slave device through a master device that is already bound. On subscription it reads
 * ProductInfo from DeviceBindDataCache and takes the first type id, or an empty string when the
 * list is null or empty. It then builds a SlaveDeviceBindInfo from the product number, that type
 * id, the master device and a timeout of 85. Binding.bindSlaveDevice reports up to three progress
 * stages, each emitted as a ResponseValue, followed either by a SUCCESS item and completion or by
 * a FAILURE UnitException. Every callback first checks whether the subscriber has disposed and
 * drops the event if so.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase;

import com.galdarix.uhome.seasia.google.base.RxUseCase;
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.SlaveDeviceBindInfo;

import io.reactivex.Observable;

public class BindBySlave extends RxUseCase<uSDKDevice, BindBySlave.ResponseValue> {


    /**
     * Stages emitted to subscribers; the first three mirror BindProgress values of the same names,
     * and SUCCESS comes only from onSuccess.
     */
    public enum Process {

        START_NETWORKING_MODE,
        START_NETWORKING,
        START_BIND_SLAVE_DEVICE,
        SUCCESS
    }

    @Override
    protected Observable<ResponseValue> buildUseCaseObservable(uSDKDevice masterDevice) {
        return Observable.create(emitter -> {

            // Product info must already be in the cache; a null value would throw inside create
            // and reach the subscriber as an error.
            ProductInfo productInfo = DeviceBindDataCache.getInstance().getProductInfo();
            String typeId;
            // Only the first type id is used, so a list of two ids yields the first one; a null or
            // empty list falls back to "".
            if (productInfo.getTypeIds() != null && !productInfo.getTypeIds().isEmpty()) {
                typeId = productInfo.getTypeIds().get(0);
            } else {
                typeId = "";
            }

            // The timeout here is 85, not the 90 used by the BLE and QR binds.
            SlaveDeviceBindInfo.Builder builder = (SlaveDeviceBindInfo.Builder) new SlaveDeviceBindInfo.Builder()
                    .productCode(productInfo.getProductNo())
                    .uplusID(typeId)
                    .masterDevice(masterDevice)
                    .timeout(85);
            SlaveDeviceBindInfo slaveDeviceBindInfo = builder.build();

            BindProtocolKt.getLoggerClient().debug("BindingDevice BindBySlave parameter={},{},{}", productInfo.getProductNo(), masterDevice.getDeviceId(), typeId);

            Binding manager = Binding.getSingleInstance();
            manager.bindSlaveDevice(slaveDeviceBindInfo, new IBindResultCallback<uSDKDevice>() {
                @Override
                public void notifyProgress(BindProgress progress, String deviceId, String typeId) {

                    if (emitter.isDisposed()) {
                        BindProtocolKt.getLoggerClient().debug("BindingDevice BindBySlave notifyProgress disposed");
                        return;
                    }

                    BindProtocolKt.getLoggerClient().debug("BindingDevice BindBySlave process={},{},{}", progress, deviceId, typeId);
                    ResponseValue responseValue = null;
                    switch (progress) {
                        case START_NETWORKING_MODE:
                            responseValue = new ResponseValue(Process.START_NETWORKING_MODE);
                            responseValue.setDeviceId(deviceId);
                            responseValue.setTypeId(typeId);
                            break;
                        case START_NETWORKING:
                            responseValue = new ResponseValue(Process.START_NETWORKING);
                            responseValue.setDeviceId(deviceId);
                            responseValue.setTypeId(typeId);
                            break;
                        case START_BIND_SLAVE_DEVICE:
                            responseValue = new ResponseValue(Process.START_BIND_SLAVE_DEVICE);
                            responseValue.setDeviceId(deviceId);
                            responseValue.setTypeId(typeId);
                            break;
                        // Any other progress value returns without emitting, so unknown stages are
                        // skipped.
                        default:
                            return;
                    }

                    emitter.onNext(responseValue);
                }

                @Override
                public void onSuccess(uSDKDevice uSDKDevice) {

                    if (emitter.isDisposed()) {
                        BindProtocolKt.getLoggerClient().debug("BindingDevice BindBySlave onSuccess disposed");
                        return;
                    }

                    BindProtocolKt.getLoggerClient().debug("BindingDevice BindBySlave result={},{}", uSDKDevice.getDeviceId(), uSDKDevice.getUplusId());
                    // The success item uses the bound device's uplus id as typeId, not the type id
                    // picked from the product info.
                    ResponseValue responseValue = new ResponseValue(Process.SUCCESS);
                    responseValue.setDeviceId(uSDKDevice.getDeviceId());
                    responseValue.setTypeId(uSDKDevice.getUplusId());
                    emitter.onNext(responseValue);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    if (emitter.isDisposed()) {
                        BindProtocolKt.getLoggerClient().debug("BindingDevice BindBySlave onFailure disposed " + uSDKError);
                        return;
                    }

                    BindProtocolKt.getLoggerClient().debug("BindingDevice BindBySlave error={},{}", uSDKError.getCode(), uSDKError.getDescription());

                    // Every failure code maps to FAILURE; the code is passed as a string, so 42
                    // becomes "42", together with the description. There is no timeout-retry case
                    // as in the BLE and QR binds.
                    UnitException error = new UnitException(UnitException.Error.FAILURE, uSDKError.getCode() + "", uSDKError.getDescription());
                    emitter.onError(error);
                }
            });
        });
    }

    /**
     * One item per stage; process is final and set through the package-private constructor, and
     * the ids are filled in after construction.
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
