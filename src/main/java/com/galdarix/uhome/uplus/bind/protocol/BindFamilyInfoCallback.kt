package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.FamilyInfo

interface BindFamilyInfoCallback {

    /**
     * familyInfo is never null, and no error code is passed with it.
     */
    fun callback(familyInfo: FamilyInfo)
}
