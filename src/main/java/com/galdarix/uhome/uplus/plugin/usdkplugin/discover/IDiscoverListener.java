/*
 * Callback contract for discovery results: single-device add, update and remove events, plus a
 * change to the whole list keyed by a scan id and carried as JSON.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover;

import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.BindDiscoverDevice;

import org.json.JSONObject;

public interface IDiscoverListener {

    //发现的设备有新增
    void onDeviceAdd(BindDiscoverDevice deviceResult);

    void onDeviceUpdate(BindDiscoverDevice deviceResult);

    //发现的设备离线了
    void onDeviceRemove(BindDiscoverDevice deviceResult);

    void onDiscoveredDeviceChanged(String scanId, JSONObject devicesJsonObject);
}
