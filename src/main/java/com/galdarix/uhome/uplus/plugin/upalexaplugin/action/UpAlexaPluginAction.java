/*
 * Base for this plugin's actions: it binds the action to its platform and reports results as JSON.
 * A success result carries AuthUtil's success code and text with the data. A failure result
 * carries the given code and message and no data.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.util.AuthUtil;

public abstract class UpAlexaPluginAction extends UpPluginAction {

    /**
     * The platform is set at construction because every result is sent back through onResult on
     * it.
     */
    public UpAlexaPluginAction(PluginPlatform platform){
        this.setPluginPlatform(platform);
    }


    public void invokeSuccessResult(Object data) {
        onResult(ResultUtil.createJsonResult(AuthUtil.ERROR_CODE_SUCCESS, AuthUtil.ERROR_INFO_SUCCESS, data));
    }

    public void invokeFailureResult(String error, String message) {
        onResult(ResultUtil.createJsonResult(error, message, null));
    }


}
