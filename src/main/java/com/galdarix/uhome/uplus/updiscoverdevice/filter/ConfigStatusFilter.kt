package com.galdarix.uhome.uplus.updiscoverdevice.filter

import com.galdarix.uhome.usdk.scanner.ConfigStatus
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice

class ConfigStatusFilter : IFilter<ConfigurableDevice> {

    override fun filter(t: ConfigurableDevice): Boolean {
        // Only devices waiting to be configured (at once or after a trigger) can be bound;
        // configured ones and ones offering a router update are not listed.
        return t.configStatus == ConfigStatus.CONFIG_ABLE || t.configStatus == ConfigStatus.TRIGGER_CONFIG_ABLE
    }
}
