package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.entity.DeviceWithError;

import java.util.List;

/**
 * Binding of cellular devices: how many of the devices are connected so far, then the devices
 * that were bound and those that failed.
 */
public interface IBindCellularDeviceCallback {

    void progressNotify(int totalDevicesCount, int connectedDevicesCount);

    void completionHandler(List<uSDKDevice> successDevices, List<DeviceWithError> failureDevices, uSDKError error);
}
