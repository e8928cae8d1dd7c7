/*
 * Looks up the hot name list; the default body never calls back.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindHotName {

    fun getHotNameList(callback: BindHotNameCallback) = Unit
}
