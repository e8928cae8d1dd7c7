/*
 * Base class for discovery filter policies. Subclasses implement isValid and read the current
 * family, the member type and the server device data through protected helpers. These helpers
 * delegate to FamilyManager and AppServerDeviceListManager, and subclasses can override them.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover.filter;

import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.plugin.usdkplugin.devicelist.AppServerDeviceListManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.family.FamilyManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.BindDiscoverDevice;

/**
 * @description:扫描设备过滤策略抽象类
 */
public abstract class DiscoverDeviceFilterPolicy {

    /**
     * Returns true to keep the device visible and false to drop it. DiscoverDeviceFilter needs
     * true from every policy.
     */
    public abstract boolean isValid(BindDiscoverDevice bindDiscoverDevice);

    protected String getCurrentFamilyId() {
        return FamilyManager.getCurrentFamilyId();
    }

    protected int getMemberTypeInCurrentFamily() {
        return FamilyManager.getCurrentFamilyMemberType();
    }

    protected Device getDeviceById(String deviceId) {
        return AppServerDeviceListManager.getDevice(deviceId);
    }

}
