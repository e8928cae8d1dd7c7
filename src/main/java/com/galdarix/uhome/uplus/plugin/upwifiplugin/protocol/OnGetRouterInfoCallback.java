/*
 * Reports the phone's connected router as a WiFiInfo, or a failure code and message.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;

/**
 * 获取手机连接路由器的信息
 */
public interface OnGetRouterInfoCallback {

    void onSuccess(WiFiInfo config);

    void onFailure(String code, String message);
}
