/*
 * Delivers a nullable list of hot names, with no status code.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.HotNameInfo

interface BindHotNameCallback {

    fun callback(hotNameList: List<HotNameInfo>?)
}
