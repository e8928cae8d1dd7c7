/*
 * Actions reach this through UpDiscoverDevicePluginManager's getDiscoverDeviceProvider. The
 * implementation shown forwards each call to the discovery manager.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin;

import android.content.Context;

import com.galdarix.uhome.uplus.updiscoverdevice.DeviceSearchListener;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverSearchInfo;

import java.util.List;

/**
 * What the discover plugin's actions call.
 */
public interface DiscoverDeviceProvider {
    void addDeviceSearchListener(DeviceSearchListener listener);

    void removeDeviceSearchListener(DeviceSearchListener listener);

    /**
     * StartScanAction passes null when the page gives no configTypeList, and an empty list for an
     * empty array.
     */
    void startScan(Context context, List<DiscoverDeviceConfigType> configTypeList);

    /**
     * Returns every match. The single-device action uses only the first.
     */
    List<DiscoverDevInfo> getDiscoverDevInfo(DiscoverSearchInfo discoverSearchInfo);

    List<DiscoverDevInfo> getDiscoverDevInfoList();
}
