/*
 * Stores a boolean under a key in persistent storage, accepting storageValue as true, 1, false or
 * 0 and reporting a parameter failure for anything else or for an empty key.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import org.json.JSONObject;

public class UpPutBooleanValueAction extends UpStoragePluginAction {

    /** 存储单值boolean插件的事件名 */ public static final String ACTION = "putBooleanValueForStorage";
    
    public UpPutBooleanValueAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        boolean value;
        try {
            // getString throws when storageValue is absent, and it turns a JSON true or 1 into the
            // text compared below.
            String boolString = params.getString("storageValue");

            // Matching is exact and case-sensitive, so "True" or "yes" fall through to the
            // parameter failure.
            if (TextUtils.equals(boolString, "true") || TextUtils.equals(boolString, "1")) {

                value = true;
            } else if (TextUtils.equals(boolString, "false") || TextUtils.equals(boolString, "0")) {

                value = false;
            } else {

                this.invokeParameterFailureResult(params);
                return;
            }

        } catch (Exception e) {

            this.invokeParameterFailureResult(params);
            return;
        }

        String name = getKey(params);

        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        boolean result = UpPluginStorageManager.getInstance().getStorage().putBooleanValue(name, value);

        // A false return from putBooleanValue means the write did not succeed and is reported as
        // an execute failure; a success result carries true.
        if (result) {
            this.onResult(this.createSuccessResult(result));
        }else {
            this.invokeExecuteFailureResult(params);
        }
    }
}
