/*
 * Reports whether the activity's screen counts as large, returning {"isLargeScreen": true or
 * false} from the provider. args is not read.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIsLargeScreenAction extends UpSystemPluginAction {
    public static final String ACTION = "checkIsLargeScreenAction";

    public CheckIsLargeScreenAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        boolean isLargeScreen = UpSystemPluginManager.getInstance().getiProvider().isLargeScreen(activity);
        JSONObject data = new JSONObject();
        try {
            // If put throws, the stack trace is printed and an empty object is still sent as
            // success.
            data.put("isLargeScreen", isLargeScreen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeSuccessResult(data);
    }
}
