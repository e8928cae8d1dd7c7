/*
 * The default body does nothing and never invokes the callback unless overridden.
 */
package com.galdarix.uhome.uplus.bind.protocol

import com.galdarix.uhome.uplus.bind.protocol.model.AdditionalParameter

/**
 * 第三方型号补充接口
 */
open interface IBindAdditional {

    fun additional(parameter: AdditionalParameter, callback: BindCommonCallback) = Unit
}
