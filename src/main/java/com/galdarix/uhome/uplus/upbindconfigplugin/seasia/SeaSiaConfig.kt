/*
 * Constant keys for gateway domain, gateway port and country, each with a default value stored
 * alongside.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.seasia

object SeaSiaConfig {

    const val GATE_WAY_DOMAIN = "gatewayDomain"

    const val GATE_WAY_PORT = "gatewayPort"

    const val COUNTRY = "country"
    const val GATE_WAY_DOMAIN_DEFAULT_VALUE = "gw-sea.example"
    const val GATE_WAY_PORT_DEFAULT_VALUE = 56814
    const val COUNTRY_DEFAULT_VALUE = "WW"
}
