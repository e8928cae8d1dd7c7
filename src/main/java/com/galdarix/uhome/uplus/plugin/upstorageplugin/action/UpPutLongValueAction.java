/*
 * Stores a long under a key in persistent storage after parsing storageValue as text; parse errors
 * and an empty key give a parameter failure, and a refused write gives an execute failure.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import org.json.JSONObject;

public class UpPutLongValueAction extends UpStoragePluginAction {

    /** 存储单值long插件的事件名 */ public static final String ACTION = "putLongValueForStorage";
    
    public UpPutLongValueAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        long value;
        try {
            String intString = params.getString("storageValue");
            // Long.parseLong rejects decimals, padding and anything past the long range; for
            // example "9223372036854775808" throws and ends in the parameter failure below.
            value = Long.parseLong(intString);

        } catch (Exception e) {

            this.invokeParameterFailureResult(params);
            return;
        }

        String name = getKey(params);

        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        boolean result = UpPluginStorageManager.getInstance().getStorage().putLongValue(name, value);

        // putLongValue returning false is reported as an execute failure, not as a parameter
        // failure.
        if (result) {
            this.onResult(this.createSuccessResult(result));
        }else {
            this.invokeExecuteFailureResult(params);
        }
    }
}
