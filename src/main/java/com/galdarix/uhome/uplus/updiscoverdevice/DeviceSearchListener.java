package com.galdarix.uhome.uplus.updiscoverdevice;

import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;

/**
 * Told about each discovered device that passes the filters, with its resources filled in.
 */
public interface DeviceSearchListener {
    void onDeviceAdd(DiscoverDevInfo discoverDevInfo);

    void onDeviceUpdate(DiscoverDevInfo discoverDevInfo);

    void onDeviceRemove(DiscoverDevInfo discoverDevInfo);
}
