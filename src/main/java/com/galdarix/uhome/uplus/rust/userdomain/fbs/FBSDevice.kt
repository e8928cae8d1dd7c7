/*
 * Wraps a device entry that holds only a reference to its FBSDeviceInfo table. deviceInfo follows
 * that reference through an indirect offset.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 5) and element of device lists and maps.
 */
class FBSDevice : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSDevice {
        __init(_i, _bb)
        return this
    }

    /**
     * The property allocates a new FBSDeviceInfo on each access; pass an instance to the overload
     * to reuse one. Both return null when no info table was written.
     */
    val deviceInfo: FBSDeviceInfo? get() = deviceInfo(FBSDeviceInfo())
    fun deviceInfo(obj: FBSDeviceInfo): FBSDeviceInfo? {
        val o = __offset(4)
        return if (o != 0) obj.__assign(__indirect(o + bb_pos), bb) else null
    }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
