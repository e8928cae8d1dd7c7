/*
 * Tells the caller whether opening the system settings page succeeded or failed.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

/**
 * 手机系统设置页面的跳转状态<p>
 */
public interface OnJumpSettingPageCallBack {
     void onSuccess();
     void onFailure();
}
