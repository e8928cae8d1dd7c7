package com.galdarix.uhome.nebula.vdn.action;

import com.galdarix.uhome.uplus.plugins.vdn.action.UpVdnPluginAction;

/**
 * Closes the calling page (the top page of the virtual domain).
 */
public class NebulaGoBack extends UpVdnPluginAction {

    @Override
    public void execute(Object param, Object callbackContext) {
        getDelegate().goBack();
        invokeSuccessResult(null, callbackContext);
    }
}
