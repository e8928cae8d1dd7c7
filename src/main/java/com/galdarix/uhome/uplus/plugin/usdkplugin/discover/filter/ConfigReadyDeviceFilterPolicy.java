/*
 * Filters discovered devices by their configuration state. Devices not in the UP_ROUTER_ABLE state
 * pass. Devices in that state are checked against the server device list: unknown devices are
 * rejected, shared devices pass, and the rest pass only when their family id matches the current
 * family, ignoring case.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover.filter;

import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.BindDiscoverDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;

public class ConfigReadyDeviceFilterPolicy extends DiscoverDeviceFilterPolicy {
    @Override
    public boolean isValid(BindDiscoverDevice bindDiscoverDevice) {
        // A missing wrapper or a missing inner device is rejected before the configuration status
        // is read.
        if (bindDiscoverDevice == null || bindDiscoverDevice.getDevice() == null) {
            UsdkPluginLog.logger().info("DiscoverManager ConfigReadyDeviceFilterPolicy isValid device is null");
            return false;
        }
        ConfigStatus configStatus = bindDiscoverDevice.getDevice().getConfigStatus();
        UsdkPluginLog.logger().info("DiscoverManager ConfigReadyDeviceFilterPolicy isValid configStatus is {}", configStatus);
        // Only UP_ROUTER_ABLE devices go through the family check below, so every other status
        // passes here.
        if (configStatus != ConfigStatus.UP_ROUTER_ABLE) {
            return true;
        }
        //上云设备才需要判断家庭id
        Device serverDevice = getDeviceById(bindDiscoverDevice.getDevice().getDevId());
        // A cloud-ready device that the server device list does not know about is hidden.
        if (serverDevice == null) {
            return false;
        }
        // Shared devices skip the family comparison and pass for any current family.
        if (serverDevice.getInfo().getSharedDeviceFlag()) {
            UsdkPluginLog.logger().info("DiscoverManager ConfigReadyDeviceFilterPolicy isSharedDevice");
            return true;
        }
        String serverDeviceFamilyId = serverDevice.getInfo().familyId();
        if (serverDeviceFamilyId == null) {
            UsdkPluginLog.logger().info("DiscoverManager ConfigReadyDeviceFilterPolicy isValid serverDeviceFamilyId is null");
            return false;
        }
        String currentFamilyId = getCurrentFamilyId();
        // equalsIgnoreCase returns false for a null argument, so when there is no current family
        // id every non-shared cloud device is rejected.
        boolean isEqua = serverDeviceFamilyId.equalsIgnoreCase(currentFamilyId);
        UsdkPluginLog.logger().info("DiscoverManager ConfigReadyDeviceFilterPolicy isValid currentFamilyId is {}. serverDeviceFamilyId is {}", currentFamilyId, serverDeviceFamilyId);
        return isEqua;
    }
}
