package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.DeviceRegisterInfo;

/**
 * A device unregistered itself from the cloud.
 */
public interface IDeviceUnRegisterListener {

    void onDeviceUnRegister(DeviceRegisterInfo info);
}
