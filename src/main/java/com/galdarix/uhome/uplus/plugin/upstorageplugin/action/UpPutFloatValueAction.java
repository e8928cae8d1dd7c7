/*
 * Stores a float under a key in persistent storage; getValue parses storageValue and narrows it to
 * float, and the put result decides between success and an execute failure.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import java.math.BigDecimal;

import org.json.JSONObject;

public class UpPutFloatValueAction extends UpStoragePluginAction {

    /** 存储单值float插件的事件名 */ public static final String ACTION = "putFloatValueForStorage";

    public UpPutFloatValueAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        float value;
        try {
            // Any exception from getValue, including a missing storageValue or a NaN that
            // BigDecimal rejects, becomes a parameter failure.
            value = getValue(params);

        } catch (Exception e) {

            this.invokeParameterFailureResult(params);
            return;
        }

        String name = getKey(params);

        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        // A false return from putFloatValue is reported as an execute failure.
        boolean result = UpPluginStorageManager.getInstance().getStorage().putFloatValue(name, value);

        if (result) {
            this.onResult(this.createSuccessResult(result));
        }else {
            this.invokeExecuteFailureResult(params);
        }
    }

    /**
     * Parses the text as a double first and then narrows it through BigDecimal: "0.1" becomes
     * 0.1f, while "1e39" is beyond float range and becomes positive infinity instead of throwing.
     */
    protected float getValue(JSONObject params) throws Exception {
        String floatString = params.getString("storageValue");
        double doubleValue = Double.parseDouble(floatString);
        return new BigDecimal(doubleValue).floatValue();
    }
}
