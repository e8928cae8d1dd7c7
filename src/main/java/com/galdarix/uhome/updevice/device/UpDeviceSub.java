/*
 * Gives a sub-device the other sub-devices that share its parent.
 */
package com.galdarix.uhome.updevice.device;

import java.util.List;

/**
 * 子设备：与本子设备同属一个父设备的子设备列表。
 */
public interface UpDeviceSub {

    List<UpDevice> getSubDevListBySubDev();
}
