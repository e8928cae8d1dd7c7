/*
 * Stores a double under a key in persistent storage after parsing storageValue as text; parse
 * errors and an empty key give a parameter failure, and a refused write gives an execute failure.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import org.json.JSONObject;

public class UpPutDoubleValueAction extends UpStoragePluginAction {

    /** 存储单值double插件的事件名 */ public static final String ACTION = "putDoubleValueForStorage";
    
    public UpPutDoubleValueAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        double value;
        try {
            String doubleString = params.getString("storageValue");
            // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3"
            // (1000.0) and "NaN"; anything it rejects, or a missing storageValue, lands in the
            // catch below.
            value = Double.parseDouble(doubleString);

        } catch (Exception e) {

            this.invokeParameterFailureResult(params);
            return;
        }

        String name = getKey(params);

        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        boolean result = UpPluginStorageManager.getInstance().getStorage().putDoubleValue(name, value);

        // The success payload is the write result, which is always true on this branch.
        if (result) {
            this.onResult(this.createSuccessResult(result));
        }else {
            this.invokeExecuteFailureResult(params);
        }
    }
}
