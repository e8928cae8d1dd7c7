/*
 * Reads a float from persistent storage for a plugin call: the key comes from getKey, the fallback
 * from storageValue, and the stored value or the fallback is sent back through onResult as a
 * success result.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;

import java.math.BigDecimal;

import org.json.JSONObject;

public class UpGetFloatValueAction extends UpStoragePluginAction {

    /** 获取单值float插件的事件名 */ public static final String ACTION = "getFloatValueForStorage";
    
    public UpGetFloatValueAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);

        String name = getKey(params);
        double defaultValue = JsonUtil.optDouble(params,"storageValue");

        // BigDecimal takes the double's exact binary value and floatValue rounds it to the nearest
        // float, so a default of 0.1 arrives as 0.1f; a NaN or infinite double makes the
        // constructor throw NumberFormatException.
        float value = new BigDecimal(defaultValue).floatValue();

        UpStoragePluginLogger.logger().debug("UpGetFloatValueAction name=" + name + ",defaultValue=" + value);

        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        this.onResult(this.createSuccessResult(UpPluginStorageManager.getInstance().getStorage().getFloatValue(name, value)));
    }
}
