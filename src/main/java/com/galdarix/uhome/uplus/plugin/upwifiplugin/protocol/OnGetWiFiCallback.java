/*
 * Returns saved Wi-Fi accounts as a WiFiInfo list, or a failure code and message.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;

import java.util.List;

/**
 * 获取手机已保存的WiFi账号
 */
public interface OnGetWiFiCallback {

    void onSuccess(List<WiFiInfo> configList);

    void onFailure(String code, String message);
}
