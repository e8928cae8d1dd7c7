/*
 * Implements the provider interface by forwarding every call unchanged to the DiscoverManager held
 * by UpDiscoverDevicePluginManager. Results and listener identity pass straight through, so adding
 * and removing must use the same listener object.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin.impl;

import android.content.Context;

import com.galdarix.uhome.uplus.updiscoverdevice.DeviceSearchListener;
import com.galdarix.uhome.uplus.updiscoverdevice.DiscoverManager;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverSearchInfo;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.DiscoverDeviceProvider;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.UpDiscoverDevicePluginManager;

import java.util.List;

/**
 * Hands the calls to the plugin manager's discovery manager.
 */
public class DiscoverDeviceProviderImpl implements DiscoverDeviceProvider {

    /**
     * The manager is looked up on every call, not cached. A manager replaced in the plugin manager
     * takes effect immediately.
     */
    private DiscoverManager manager() {
        return UpDiscoverDevicePluginManager.getInstance().getDiscoverManager();
    }

    @Override
    public void addDeviceSearchListener(DeviceSearchListener listener) {
        // Listener add, remove and search calls all share the same manager lookup.
        manager().addDeviceSearchListener(listener);
    }

    @Override
    public void removeDeviceSearchListener(DeviceSearchListener listener) {
        manager().removeDeviceSearchListener(listener);
    }

    @Override
    public void startScan(Context context, List<DiscoverDeviceConfigType> configTypeList) {
        // The list may be null; it is passed on as given.
        manager().startScan(context, configTypeList);
    }

    @Override
    public List<DiscoverDevInfo> getDiscoverDevInfo(DiscoverSearchInfo discoverSearchInfo) {
        return manager().getDiscoverDevInfo(discoverSearchInfo);
    }

    @Override
    public List<DiscoverDevInfo> getDiscoverDevInfoList() {
        return manager().getDiscoverDevInfoList();
    }
}
