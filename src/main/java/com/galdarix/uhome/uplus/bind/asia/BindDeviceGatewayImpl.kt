/*
 * Supplies a fixed gateway setting, replacing the interface's blank default with a set domain,
 * port, country and security flag.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.protocol.IBindDeviceGateway
import com.galdarix.uhome.uplus.bind.protocol.model.GatewayInfo

class BindDeviceGatewayImpl : IBindDeviceGateway {

    override fun getGateway(): GatewayInfo {
        return GatewayInfo("gw-sea.iot.example", 56814, "WW", true)
    }
}
