package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Update of the router's SSID and password on a device: the steps on the way, then the result.
 */
public interface IuSDKUpdateRouterSSIDCallBack extends ICallback<Integer> {

    void updateSSIDProgress(UpdateProgress progress);
}
