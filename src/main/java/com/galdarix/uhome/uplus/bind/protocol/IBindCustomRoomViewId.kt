/*
 * Supplies an edit text background view id, returning -1 unless overridden.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindCustomRoomViewId {

    fun getEditTextBackgroundViewId(): Int = -1
}
