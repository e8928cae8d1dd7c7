/*
 * Reports whether the device is foldable, returning {"isFoldDevice": true or false} from the
 * provider. The provider query takes no input, so args are never read.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckFoldDeviceAction extends UpSystemPluginAction {
    public static final String ACTION = "checkFoldDeviceAction";

    public CheckFoldDeviceAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        boolean isFoldDevice = UpSystemPluginManager.getInstance().getiProvider().isFoldDevice();
        JSONObject data = new JSONObject();
        try {
            // If put throws, the stack trace is printed and an empty object is still sent as
            // success.
            data.put("isFoldDevice", isFoldDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeSuccessResult(data);
    }
}
