/*
 * Holds five nullable, mutable device attributes set one by one and renders them together as text.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol

import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.ControlState
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.OnlineStateV2

/**
 * What the quick-connect bind learns of the device while it watches it.
 */
class DeviceInfo {
    /**
     * Each field starts null and stays so until assigned, so readers must handle unset values.
     */
    var onlineStateV2: OnlineStateV2? = null
    var controlState: ControlState? = null
    var faultInformationStateCode: String? = null
    var typeId: String? = null
    var productCode: String? = null

    /**
     * Lists every field in declaration order and shows unset ones as null.
     */
    override fun toString(): String {
        return "DeviceInfo(onlineStateV2=$onlineStateV2, controlState=$controlState, " +
                "faultInformationStateCode=$faultInformationStateCode, typeId=$typeId, productCode=$productCode)"
    }
}
