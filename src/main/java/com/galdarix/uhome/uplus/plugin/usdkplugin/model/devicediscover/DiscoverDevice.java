/*
 * Pairs a scanned configurable device with its app type. Both values are set once in the
 * constructor and there are no setters, so neither reference can be replaced after construction.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover;

import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.DeviceAppType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

public class DiscoverDevice {

    private ConfigurableDevice device;
    private DeviceAppType appType;

    public DiscoverDevice(ConfigurableDevice device, DeviceAppType appType)
    {
        this.device = device;
        this.appType = appType;
    }

    public ConfigurableDevice getDevice()
    {
        return device;
    }

    public DeviceAppType getAppType()
    {
        return appType;
    }
}
