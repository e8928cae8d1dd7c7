/*
 * Asks the bind provider to stop binding sub-devices and returns the provider's outcome as the
 * result of the plugin call. execute passes itself as the StopSlaveBindCallback and sends no
 * result itself. The call completes when the provider calls back: onSuccess sends an empty JSON
 * object, and onFailure sends the provider's code and message.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StopSlaveBindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;

import org.json.JSONObject;

/**
 * 停止子设备绑定
 *
 * @package: com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action
 */
public class StopBindSlaveDevicesAction extends UpBindConfigPluginAction implements StopSlaveBindCallback {

    public static final String ACTION_NAME = "StopBindSlaveDevicesForBindConfigPlugin";

    public StopBindSlaveDevicesAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject args, Activity ctx) {
        super.execute(action, args, ctx);
        Log.logger().debug("StopBindSlaveDevicesAction execute param is {}", args);

        // Arguments are logged but not read; the pending call stays open until the provider
        // invokes onSuccess or onFailure.
        UpBindConfigPluginManager.getInstance().getBindConfigProvider().stopBindSlaveDevices(this);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void onSuccess() {
        Log.logger().debug("StopBindSlaveDevicesAction onSuccess");
        try {
            JSONObject object = new JSONObject();
            // An empty object is the success payload; any exception while sending it is printed
            // and swallowed.
            invokeSuccessResult(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(BindFailure bindFailure) {
        // bindFailure is dereferenced without a check, so a null failure throws here instead of
        // returning a result.
        Log.logger().debug("StopBindSlaveDevicesAction onFailure :: retCode = {}, retInfo = {}",
                bindFailure.getRetCode(), bindFailure.getRetInfo());
        invokeFailureResult(bindFailure.getRetCode(), bindFailure.getRetInfo());
    }
}
