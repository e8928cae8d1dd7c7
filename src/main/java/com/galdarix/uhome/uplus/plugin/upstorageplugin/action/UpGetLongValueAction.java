/*
 * Reads a long from persistent storage for a plugin call, falling back to storageValue, and
 * returns the stored value or the fallback as a success result.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;

import org.json.JSONObject;

public class UpGetLongValueAction extends UpStoragePluginAction {

    /** 获取单值long插件的事件名 */ public static final String ACTION = "getLongValueForStorage";

    public UpGetLongValueAction(PluginPlatform platform) {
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
        // optLong gives 0 when storageValue is missing or not numeric, so calls without a default
        // read unset keys as 0.
        long defaultValue = params.optLong("storageValue",0);

        UpStoragePluginLogger.logger().debug("UpGetLongValueAction name=" + name + ",defaultValue=" + defaultValue);

        // The key is checked only after logging, so empty-key calls still appear in the debug log.
        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        this.onResult(this.createSuccessResult(UpPluginStorageManager.getInstance().getStorage().getLongValue(name, defaultValue)));
    }
}
