/*
 * Gives the binding UI the drawable used as the background of the custom room name edit text.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.protocol.IBindCustomRoomViewId

class BindCustomRoomViewIdImpl : IBindCustomRoomViewId {
    override fun getEditTextBackgroundViewId(): Int {
        return R.drawable.asia_room_name_position_shape
    }
}
