package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.FamilyInfo

interface BindFamilyInfoCallback {

    /**
     * familyInfo may be null, and no error code is passed with it.
     */
    fun callback(familyInfo: FamilyInfo?)
}
