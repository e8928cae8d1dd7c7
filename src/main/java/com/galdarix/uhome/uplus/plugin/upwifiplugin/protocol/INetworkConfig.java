/*
 * Per link type: turn its switch on, read its state, open its settings page, answering through
 * callbacks.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import android.app.Activity;

public interface INetworkConfig {

    void turnOnSwitch(Activity activity, int switchType, OnBaseResultCallback callback);

    void isSwitchEnable(OnSwitchEnableCallback callback);

    void jumpToSettingPage(Activity activity, OnJumpSettingPageCallBack back);

}
