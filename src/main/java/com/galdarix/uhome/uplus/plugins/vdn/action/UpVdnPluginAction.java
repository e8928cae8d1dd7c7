package com.galdarix.uhome.uplus.plugins.vdn.action;

import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;
import com.galdarix.uhome.uplus.plugins.core.UpPluginAction;
import com.galdarix.uhome.uplus.plugins.vdn.UpVdnPlugin;

/**
 * Base of the VDN actions: they navigate through their delegate and answer success (000000) or
 * an illegal argument (900003) naming the bad URL.
 */
public abstract class UpVdnPluginAction extends UpPluginAction<UpVdnPlugin> {

    protected void invokeSuccessResult(Object data, Object callbackContext) {
        onResult(true, ResultUtil.createJsonResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS, data),
                callbackContext);
    }

    protected void invokeUrlEmptyResult(String url, Object callbackContext) {
        onResult(false, ResultUtil.createJsonResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT,
                UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT + "(" + url + ")", null), callbackContext);
    }
}
