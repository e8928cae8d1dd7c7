/*
 * Refreshes the device list from the remote source and returns the outcome in the same way as its
 * parent.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import org.json.JSONObject;

/**
 * 从远程更新设备列表
 */
public class UpdateDeviceListFromRemoteAction extends UpdateDeviceListAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpdateDeviceListFromRemoteAction";

    public final static String ACTION = "updateDeviceListFromRemoteForDevice";

    public UpdateDeviceListFromRemoteAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String requestId, JSONObject argument, Activity activity) {
        super.execute(requestId, argument, activity);
        // The parent's execute skips its own refresh because getAction() differs from the parent's
        // ACTION, so this is the only refresh; true selects the remote source.
        updateDeviceList(true);
    }

}
