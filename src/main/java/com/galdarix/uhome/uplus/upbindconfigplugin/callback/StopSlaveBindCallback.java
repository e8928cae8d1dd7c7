package com.galdarix.uhome.uplus.upbindconfigplugin.callback;

import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;

/**
 * The result of stopping a batch sub-device bind.
 */
public interface StopSlaveBindCallback {
    void onSuccess();

    void onFailure(BindFailure bindFailure);
}
