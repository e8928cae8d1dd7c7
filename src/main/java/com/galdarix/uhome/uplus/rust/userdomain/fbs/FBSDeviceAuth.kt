/*
 * Reads three boolean permission flags from a small table, each stored as one byte, in slots 4, 6
 * and 8.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * The control, set and view flags of FBSDevicePermission.
 */
class FBSDeviceAuth : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSDeviceAuth {
        __init(_i, _bb)
        return this
    }

    val control: Boolean
        get() {
            val o = __offset(4)
            // Any non-zero byte reads as true. An absent flag reads as false, so a flag that was
            // never written counts as not granted.
            return if (o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }

    val set: Boolean
        get() {
            val o = __offset(6)
            return if (o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }

    val view: Boolean
        get() {
            val o = __offset(8)
            return if (o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
