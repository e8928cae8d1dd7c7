/*
 * Empties the shared storage's temporary memory strings and reports success. Flutter callers get
 * true and others get an empty string.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import org.json.JSONObject;

/**
 * 内存数据清除
 */
public class UpClearMemoryAction extends UpStoragePluginAction {

    public static final String ACTION = "clearTemporaryStorageForStorage";

    public UpClearMemoryAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String module, JSONObject param, Activity activity) {
        super.execute(module, param, activity);
        // No parameter is read, and nothing returned by clearMemoryString is inspected. The action
        // reports success unless that call throws.
        UpPluginStorageManager.getInstance().getStorage().clearMemoryString();
        if (getPluginPlatform() == PluginPlatform.Flutter) {
            onResult(createSuccessResult(true));
        } else {
            onResult(createSuccessResult(""));
        }

    }
}
