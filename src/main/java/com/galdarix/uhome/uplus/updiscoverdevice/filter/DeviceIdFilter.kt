package com.galdarix.uhome.uplus.updiscoverdevice.filter

import com.galdarix.uhome.usdk.scanner.ConfigurableDevice

class DeviceIdFilter : IFilter<ConfigurableDevice> {

    override fun filter(t: ConfigurableDevice): Boolean {
        // The device id is the key entries are matched by, so a device without one is not listed.
        return !t.devId.isNullOrBlank()
    }
}
