/*
 * Combined-device operations, each returning an Observable result: checking whether this device is
 * a group, listing the devices that can join, creating and deleting the group, and adding or
 * removing devices by id.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.toolkit.DeviceListOperateResult;

import io.reactivex.Observable;

import java.util.List;

/**
 * 组合设备。
 */
public interface UpDeviceGroup {

    Observable<UpDeviceResult<Boolean>> isGroup();

    Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> fetchGroupAbleDeviceList();

    Observable<UpDeviceResult<UpDeviceBaseInfo>> createGroup();

    Observable<UpDeviceResult<String>> deleteGroup();

    /**
     * Devices are passed in as an array of ids, and the outcome for that list comes back as one
     * DeviceListOperateResult.
     */
    Observable<UpDeviceResult<DeviceListOperateResult>> addDevicesToGroup(String[] deviceIds);

    Observable<UpDeviceResult<DeviceListOperateResult>> removeDevicesFromGroup(String[] deviceIds);
}
