/*
 * Reads a shared device's card placement for one family in place: a family id string and two
 * 64-bit integers.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Card order and status of a shared device in one family.
 */
class FBSShareDeviceCardInfo : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSShareDeviceCardInfo {
        __init(_i, _bb)
        return this
    }

    val familyId: String?
        get() {
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val cardSort: Long
        get() {
            val o = __offset(6)
            // Read as a 64-bit integer. An absent value reads as 0, the same as a written 0, so an
            // unset sort position ranks like position 0.
            return if (o != 0) bb.getLong(o + bb_pos) else 0L
        }

    val cardStatus: Long
        get() {
            val o = __offset(8)
            return if (o != 0) bb.getLong(o + bb_pos) else 0L
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
