/*
 * Declares the device calls of a remote data source, each returning an RxJava Observable of an
 * UpBaseResult.
 */
package com.galdarix.uhome.uplus.foundation.source;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceInfoArgs;

import io.reactivex.Observable;

import java.util.List;

/**
 * The user's devices on the cloud.
 */
public interface DeviceDataSource extends BaseDataSource {
    Observable<UpBaseResult<List<DeviceInfo>>> refreshDeviceList();

    Observable<UpBaseResult<String>> modifyDeviceName(DeviceInfoArgs deviceInfoArgs, String deviceName);

    /**
     * Lists the devices of one group within a family, identified by both ids.
     */
    Observable<UpBaseResult<List<DeviceInfo>>> getGroupDeviceList(String familyId, String groupId);

    /**
     * Unlike modifyDeviceName, this call also takes the old device name and the flag
     * isUpCsdkMatchDevice.
     */
    Observable<UpBaseResult<String>> updateAndCheckDeviceName(DeviceInfoArgs deviceInfoArgs, String deviceName,
                                                              boolean isUpCsdkMatchDevice, String oldDeviceName);
}
