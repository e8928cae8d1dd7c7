/*
 * Two view id getters, default and checked, each return -1 unless overridden.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindRoomViewId {

    fun getDefaultBackgroundViewId(): Int = -1

    fun getCheckedBackgroundViewId(): Int = -1
}
