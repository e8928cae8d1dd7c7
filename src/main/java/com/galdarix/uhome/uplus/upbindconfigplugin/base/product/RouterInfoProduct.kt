package com.galdarix.uhome.uplus.upbindconfigplugin.base.product

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo
import com.galdarix.uhome.usdk.api.uSDKRouterInfo

/**
 * 获取USDK RouterInfo的接口
 */
interface RouterInfoProduct {
  /**
   * 获取RouterInfo
   */
  fun createRouterInfo(wifiInfo: WiFiInfo, timeout: Int): uSDKRouterInfo
}
