/*
 * Reads a string from persistent storage for a plugin call, with storageValue as the fallback, and
 * returns the stored string or the fallback as a success result.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;

import org.json.JSONObject;

public class UpGetStringValueAction extends UpStoragePluginAction {

    /** 获取单值String插件的事件名 */ public static final String ACTION = "getStringValueForStorage";
    
    public UpGetStringValueAction(PluginPlatform platform) {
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
        // The fallback is read before the key is validated, so both values appear in the debug
        // line below.
        String defaultValue = JsonUtil.optString(params,"storageValue");

        UpStoragePluginLogger.logger().debug("UpGetStringValueAction name= " + name + ",defaultValue=" + defaultValue);

        // An empty key ends with a parameter failure, and storage is not queried.
        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        // Whatever getStringValue returns, including the fallback, is reported as success.
        this.onResult(this.createSuccessResult(UpPluginStorageManager.getInstance().getStorage().getStringValue(name, defaultValue)));
    }
}
