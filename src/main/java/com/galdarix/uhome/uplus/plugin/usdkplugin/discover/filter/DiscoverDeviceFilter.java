/*
 * Combines the role, rebind and cloud-family policies into one check. A device is valid only if
 * every policy accepts it, and the whole check is skipped on the overseas platform.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover.filter;

import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.BindDiscoverDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginUtils;

import java.util.HashSet;
import java.util.Set;

public class DiscoverDeviceFilter {

    /**
     * A HashSet gives no fixed order, so the order in which policies run and log is undefined. The
     * result does not change, because all of them must pass.
     */
    private Set<DiscoverDeviceFilterPolicy> filterPolicies = new HashSet<>();

    public DiscoverDeviceFilter() {
        filterPolicies.add(new RoleBasedDeviceFilterPolicy());
        filterPolicies.add(new SecureDeviceFilterPolicy());
        filterPolicies.add(new ConfigReadyDeviceFilterPolicy());
    }

    public boolean isValid(BindDiscoverDevice bindDiscoverDevice) {
        if (UsdkPluginUtils.isOutSeaPlatform()){
            return true;
        }
        for (DiscoverDeviceFilterPolicy filterPolicy : filterPolicies) {
            // Stops at the first rejection, and a null policy counts as a rejection.
            if (filterPolicy == null || !filterPolicy.isValid(bindDiscoverDevice)) {
                return false;
            }
        }
        return true;
    }

}
