/*
 * Returns two fixed drawable resource ids, one for the checked and one for the default room
 * background, with no state or lookup.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.protocol.IBindRoomViewId

class BindRoomViewIdImpl : IBindRoomViewId {
    override fun getCheckedBackgroundViewId(): Int {
        return R.drawable.asia_location_choiced_shape
    }

    override fun getDefaultBackgroundViewId(): Int {
        return R.drawable.asia_location_unchoiced_shape
    }

}
