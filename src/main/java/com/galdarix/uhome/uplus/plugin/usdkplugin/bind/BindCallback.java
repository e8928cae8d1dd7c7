/*
 * Receives the outcome of one device bind: progress strings through onEvent, then a single success
 * or failure result.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind;

import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResult;

public interface BindCallback {

    void onEvent(String msg);

    void onSuccess(BindResult result);

    void onFailure(BindResult result);

}
