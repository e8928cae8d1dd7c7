/*
 * Supplies an edit text background view id and returns -1 unless an implementer overrides it.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindDeviceNameViewId {

    fun getEditTextBackgroundViewId(): Int = -1
}
