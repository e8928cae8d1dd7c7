/*
 * Stores a string under a key in persistent storage; storageValue is required, an empty key is
 * rejected, and a false put result becomes an execute failure.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import org.json.JSONObject;

public class UpPutStringValueAction extends UpStoragePluginAction {

    /** 存储单值String插件的事件名 */ public static final String ACTION = "putStringValueForStorage";
    
    public UpPutStringValueAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        String value;
        try {
            // getString throws when storageValue is absent and turns numbers or booleans into
            // their text, so 42 is stored as "42"; an empty string is accepted as a value.
            value = params.getString("storageValue");
        } catch (Exception e) {

            this.invokeParameterFailureResult(params);
            return;
        }

        String name = getKey(params);

        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        // The value is written only after the key has passed the empty check.
        boolean result = UpPluginStorageManager.getInstance().getStorage().putStringValue(name, value);

        if (result) {
            this.onResult(this.createSuccessResult(result));
        }else {
            this.invokeExecuteFailureResult(params);
        }
    }
}
