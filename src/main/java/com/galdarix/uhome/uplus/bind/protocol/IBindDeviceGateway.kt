/*
 * Declares the gateway source; implementers that don't override get a blank default.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.GatewayInfo

interface IBindDeviceGateway {

    fun getGateway(): GatewayInfo {
        return GatewayInfo("", 0, "", false)
    }
}
