package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;

/**
 * A module firmware upgrade: its progress, then the result.
 */
public interface IuSDKOTACallback extends IuSDKCallback {

    void progressNotify(uSDKOTAStatusInfo status);
}
