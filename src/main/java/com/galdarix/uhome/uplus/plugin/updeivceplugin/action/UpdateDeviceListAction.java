/*
 * Asks the device center to refresh its device list and delivers the refreshed devices as a list
 * of DeviceInfoModel. The request is subscribed on RxJava's io scheduler and mapped there, then
 * observed on the Android main thread, so both success and error reach the callback on the main
 * thread. An unsuccessful UpDeviceResult becomes an UpException inside map. That moves the stream
 * to its error path, which throwableConsumer from the base class turns into a failure result.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.exception.UpException;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新设备列表
 *
 */
public class UpdateDeviceListAction extends AbsAction<List<DeviceInfoModel>> {

    /**
     * Passed unchanged to updateDeviceList. The field is neither final nor private, so code in the
     * same package can change it before execute is called.
     */
    boolean immediate;

    public UpdateDeviceListAction(UpDeviceCenter deviceCenter, boolean immediate) {
        super(deviceCenter);
        this.immediate = immediate;
    }

    @Override
    public void execute(final UpDeviceResultCallback<List<DeviceInfoModel>> callback) {
        // The chain runs only when subscribe is called at the end of this statement.
        getDeviceCenter().updateDeviceList(immediate)
                .subscribeOn(Schedulers.io())
                .map(new Function<UpDeviceResult<List<UpDevice>>, List<DeviceInfoModel>>() {
                    @Override
                    public List<DeviceInfoModel> apply(UpDeviceResult<List<UpDevice>> upDeviceResult) throws Exception {
                        List<UpDevice> extraData = upDeviceResult.getExtraData();
                        // The message is built before the success check because it is only used in
                        // the exception text. On success it is discarded.
                        String message = "extraCode='" + upDeviceResult.getExtraCode() + '\'' +
                                ", extraInfo='" + upDeviceResult.getExtraInfo() + '\'' +
                                ", extraData = " + extraData;
                        // Throwing inside map is what sends a failed refresh to the error consumer
                        // instead of the success consumer.
                        if (!upDeviceResult.isSuccessful()) {
                            throw new UpException(ResultUtil.FAILURE_CODE, "操作失败:" + message);
                        }

                        List<DeviceInfoModel> deviceInfoModes = new ArrayList<>();
                        // A successful result with null extraData yields an empty list, not a
                        // failure.
                        if (extraData != null) {
                            for (UpDevice upDevice : extraData) {
                                // Each device gets the same empty second argument used by the
                                // single-device lookup.
                                deviceInfoModes.add(DeviceInfoModel.create(upDevice, ""));
                            }
                        }
                        return deviceInfoModes;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DeviceInfoModel>>() {
                           @Override
                           public void accept(List<DeviceInfoModel> deviceInfoModels) throws Exception {
                               // Delivery goes through the base class's invokeCallback rather than
                               // calling callback.onResult directly.
                               invokeCallback(callback, ResultUtil.createSuccessResult(deviceInfoModels));
                           }
                       },

                        throwableConsumer(callback));
    }

}
