/*
 * Base class for the Google actions. Its constructor initialises the manager first, so
 * getAuthProvider returns AuthProviderImpl by the time a subclass runs, unless it has been
 * replaced. Success results use the code "000000" and carry data; failure results carry a null
 * data object.
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.UpGooglePluginManager;

public abstract class UpGooglePluginAction extends UpPluginAction {

    public UpGooglePluginAction(PluginPlatform pluginPlatform) {
        //默认初始化
        UpGooglePluginManager.getInstance().init();
        setPluginPlatform(pluginPlatform);
    }

    public void invokeSuccessResult(String message, Object data) {
        onResult(ResultUtil.createJsonResult("000000", message, data));
    }

    public void invokeFailureResult(String code, String message) {
        onResult(ResultUtil.createJsonResult(code, message, null));
    }
}
