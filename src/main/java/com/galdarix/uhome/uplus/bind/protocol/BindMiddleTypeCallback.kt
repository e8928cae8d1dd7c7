/*
 * Delivers a nullable middle type list with no status code or message.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.MiddleTypeInfo

interface BindMiddleTypeCallback {

    fun callback(middleTypeList: List<MiddleTypeInfo>?)
}
