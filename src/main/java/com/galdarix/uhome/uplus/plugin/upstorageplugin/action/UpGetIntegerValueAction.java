/*
 * Reads an int from persistent storage for a plugin call, using storageValue as the fallback and
 * returning the stored value or the fallback as a success result.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;

import org.json.JSONObject;

public class UpGetIntegerValueAction extends UpStoragePluginAction {

    /** 获取单值int插件的事件名 */ public static final String ACTION = "getIntegerValueForStorage";

    public UpGetIntegerValueAction(PluginPlatform platform) {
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
        // optInt yields 0 when storageValue is absent or cannot be read as a number, so a call
        // without a default gets 0 for an unset key.
        int defaultValue = params.optInt("storageValue",0);

        UpStoragePluginLogger.logger().debug("UpGetIntegerValue name=" + name + ",defaultValue= " + defaultValue);

        // The empty-key check comes after the log line, so rejected calls still show up in the
        // debug output.
        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        this.onResult(this.createSuccessResult(UpPluginStorageManager.getInstance().getStorage().getIntValue(name, defaultValue)));
    }
}
