/*
 * Refreshes the device list through the shared device manager and returns the outcome to the
 * caller. The work runs on the io scheduler and the result is delivered on the ui scheduler. A
 * successful list is converted to JSON for the platform, and a failed one is turned into an
 * exception that throwableConsumer handles. Subclasses reuse updateDeviceList with a fixed source.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToJsonArrayAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.JsonHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 更新设备列表
 */
public class UpdateDeviceListAction extends UpDevicePluginAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpdateDeviceListAction";

    public final static String ACTION = "updateDeviceListForDevice";

    public UpdateDeviceListAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String requestId, JSONObject argument, Activity activity) {
        super.execute(requestId, argument, activity);
        // A true "immediate" flag refreshes the list from remote; false refreshes it from local.
        // Only this action reads the flag: the local and remote actions refresh once, from their
        // own source, in their execute.
        final boolean immediate = JsonUtil.optBoolean(argument, "immediate");
        // ACTION here is this class's own constant while getAction() is overridden, so in a
        // subclass the test fails and super.execute does no refresh of its own.
        if (ACTION.equals(getAction())) {
            updateDeviceList(immediate);
        }
    }

    protected void updateDeviceList(boolean fromRemote) {
        UpPluginDeviceManager.getInstance().getDeviceManager().updateDeviceList(fromRemote)
                .map(result -> {
                    final List deviceList = result.getExtraData();
                    if (result.isSuccessful()) {
                        if (getPluginPlatform() == PluginPlatform.Flutter) {
                            return JsonHelper.createFlutterDeviceInfoArray(deviceList);
                        } else {
                            return UpDeviceToJsonArrayAdapter.execute(deviceList);
                        }
                    } else {
                        // Throwing ends the stream, and the error reaches throwableConsumer, which
                        // maps the result's error code.
                        throw getFailureException(result);
                    }
                })
                .subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(jsonArray -> {
                    // Flutter callers get only 000000 with no data, even though the array was
                    // built; other platforms get the converted array.
                    if (getPluginPlatform() == PluginPlatform.Flutter) {
                        invokeSuccessResult(null);
                    } else {
                        invokeSuccessResult(jsonArray);
                    }
                }, this::throwableConsumer);
    }
}
