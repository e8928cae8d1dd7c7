package com.galdarix.uhome.uplus.foundation.device;

import com.galdarix.uhome.uplus.foundation.entity.Device;

/**
 * Chooses devices of a list.
 */
public interface DeviceFilter {
    boolean accept(Device device);
}
