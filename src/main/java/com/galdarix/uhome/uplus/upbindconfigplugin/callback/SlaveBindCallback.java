package com.galdarix.uhome.uplus.upbindconfigplugin.callback;

import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.SlaveBindEvent;

/**
 * The events of a gateway's batch sub-device bind, its failure and its end.
 */
public interface SlaveBindCallback {
    void onSlaveEvent(SlaveBindEvent slaveBindEvent);

    void onFailure(BindFailure bindFailure);

    void onComplete();
}
