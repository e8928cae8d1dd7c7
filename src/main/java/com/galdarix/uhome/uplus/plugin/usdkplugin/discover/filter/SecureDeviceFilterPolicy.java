/*
 * Decides by the product's rebind flag and the current member type. Rebind 1, the value kept when
 * there is no product detail, always passes. Rebind 0 passes only for member type 0, and any other
 * rebind value is rejected.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover.filter;

import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.BindDiscoverDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

public class SecureDeviceFilterPolicy extends DiscoverDeviceFilterPolicy {

    @Override
    public boolean isValid(BindDiscoverDevice bindDiscoverDevice) {
        // Needs both the device and its info, because the rebind flag is read from the info.
        if (bindDiscoverDevice == null || bindDiscoverDevice.getDevice() == null || bindDiscoverDevice.getInfo() == null) {
            UsdkPluginLog.logger().info("DiscoverManager SecureDeviceFilterPolicy isValid device is null");
            return false;
        }
        //设备是否支持二次绑定，默认值为 1
        int rebind = 1;
        // Without product detail the default of 1 stands, so the device passes for any member
        // type.
        if (bindDiscoverDevice.getInfo().getProdDetailInfo() != null) {
            rebind = bindDiscoverDevice.getInfo().getProdDetailInfo().getRebind();
        }
        int memberType = getMemberTypeInCurrentFamily();
        UsdkPluginLog.logger().info("DiscoverManager SecureDeviceFilterPolicy isValid rebind is {}, memberType is {}", rebind, memberType);
        // Example: rebind 0 with member type 1 gives false, and rebind 2 gives false for every
        // member type.
        if (rebind == 0 && memberType == 0) {
            return true;
        } else return rebind == 1;
    }
}
