package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.DeviceRegisterInfo;

/**
 * A device registered itself with the cloud.
 */
public interface IDeviceRegisterListener {

    void onDeviceRegister(DeviceRegisterInfo info);
}
