/*
 * Reports an outcome as a return code, info text and a success flag.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface BindCommonCallback {

    fun callback(retCode: String?, retInfo: String?, isSuccess: Boolean)
}
