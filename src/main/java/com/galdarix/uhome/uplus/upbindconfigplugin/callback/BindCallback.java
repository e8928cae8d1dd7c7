package com.galdarix.uhome.uplus.upbindconfigplugin.callback;

import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;

/**
 * The progress events and the result of one bind.
 */
public interface BindCallback {
    void onEvent(String bindEvent);

    void onSuccess(BindSuccess bindSuccess);

    void onFailure(BindFailure bindFailure);
}
