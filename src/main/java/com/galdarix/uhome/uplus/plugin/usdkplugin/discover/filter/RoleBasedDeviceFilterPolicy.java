/*
 * Rejects a null device, and otherwise rejects every device whenever the current member type is 2,
 * whatever the device itself is.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover.filter;

import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.BindDiscoverDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

public class RoleBasedDeviceFilterPolicy extends DiscoverDeviceFilterPolicy {

    @Override
    public boolean isValid(BindDiscoverDevice bindDiscoverDevice) {
        if (bindDiscoverDevice == null) {
            return false;
        }
        // The member type is read twice, once for the log and once for the decision, so both reads
        // should agree.
        UsdkPluginLog.logger().info("DiscoverManager RoleBasedDeviceFilterPolicy getMemberTypeInCurrentFamily() is {}", getMemberTypeInCurrentFamily());

        return getMemberTypeInCurrentFamily() != 2;//只读角色 不能显示可绑定设备
    }
}
