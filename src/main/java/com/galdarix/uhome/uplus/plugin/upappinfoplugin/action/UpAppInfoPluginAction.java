/*
 * Base for the app-info actions. Its constructor initializes the plugin manager singleton and
 * stores the platform, and two helpers wrap a value or message into the standard JSON result
 * passed to onResult.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.UpAppInfoPluginManager;

public abstract class UpAppInfoPluginAction extends UpPluginAction {

    public UpAppInfoPluginAction(PluginPlatform pluginPlatform) {
        // Called on every action construction, so the manager has been through init before any
        // subclass execute reads its provider.
        UpAppInfoPluginManager.getInstance().init();
        setPluginPlatform(pluginPlatform);
    }

    protected void invokeSuccessResult(Object value) {
        onResult(ResultUtil.createJsonResult("000000", "执行成功", value));
    }

    /**
     * A null msg is concatenated as the text "null".
     */
    protected void invokeIllegalEmptyResultFlutter(String msg) {
        onResult(ResultUtil.createJsonResult("900003", "参数错误(" + msg + ")", null));
    }
}
