/*
 * Supplies the main gateway domain and port, and the user's registered ISO country code.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.seasia

interface IMultiDataCenterProvider {

    fun getMainGatewayDomain(): String
    fun getMainGatewayPort(): Int
    fun getUserRegisterCountryCodeIso(): String
}
