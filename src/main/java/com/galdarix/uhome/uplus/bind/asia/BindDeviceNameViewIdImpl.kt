/*
 * Gives the binding UI the drawable used as the background of the device name edit text.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.protocol.IBindDeviceNameViewId

class BindDeviceNameViewIdImpl : IBindDeviceNameViewId {
    override fun getEditTextBackgroundViewId(): Int {
        return R.drawable.asia_device_name_position_shape
    }
}
