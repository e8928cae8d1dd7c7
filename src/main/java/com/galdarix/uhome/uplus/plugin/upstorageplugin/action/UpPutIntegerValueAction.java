/*
 * Stores an int under a key in persistent storage after parsing storageValue as text; parse errors
 * and an empty key give a parameter failure, and a refused write gives an execute failure.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import org.json.JSONObject;

public class UpPutIntegerValueAction extends UpStoragePluginAction {

    /** 存储单值int插件的事件名 */ public static final String ACTION = "putIntegerValueForStorage";
    
    public UpPutIntegerValueAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        int value;
        try {
            String intString = params.getString("storageValue");
            // Integer.parseInt accepts only whole numbers in int range: "12" works, but "12.0", "
            // 12" and "2147483648" throw and are caught below.
            value = Integer.parseInt(intString);

        } catch (Exception e) {

            this.invokeParameterFailureResult(params);
            return;
        }

        String name = getKey(params);

        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        boolean result = UpPluginStorageManager.getInstance().getStorage().putIntValue(name, value);

        // On success the payload is the true returned by putIntValue.
        if (result) {
            this.onResult(this.createSuccessResult(result));
        }else {
            this.invokeExecuteFailureResult(params);
        }
    }
}
