/*
 * Returns the current clipboard text, read by the provider for the activity, as {"value": text}.
 * args is not read.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;

import org.json.JSONObject;

public class GetClipboardAction extends UpSystemPluginAction {

    private static final String TAG = "GetClipboardAction";
    public static final String ACTION = "getClipboardForAction";


    public GetClipboardAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        String clipboardValue = UpSystemPluginManager.getInstance().getiProvider().getClipboardValue(activity);
        // There is no failure path here; whatever the provider returns goes into a success result.
        invokeSuccessResult(genDataObj("value", clipboardValue));
    }


}
