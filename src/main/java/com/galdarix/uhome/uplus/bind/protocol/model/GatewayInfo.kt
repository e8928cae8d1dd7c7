package com.galdarix.uhome.uplus.bind.protocol.model

/**
 * Description: uSDK网关设置
 */
class GatewayInfo(var domain: String, var port: Int, var country: String, var security: Boolean)
