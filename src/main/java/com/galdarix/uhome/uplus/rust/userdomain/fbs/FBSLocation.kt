/*
 * Reads a family's coordinates and city code in place: longitude comes from slot 4, then latitude
 * from slot 6.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * The location of a family.
 */
class FBSLocation : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSLocation {
        __init(_i, _bb)
        return this
    }

    val longitude: Double
        get() {
            val o = __offset(4)
            // An absent coordinate reads as 0.0, which is also a valid coordinate, so absence
            // cannot be told from a real zero here.
            return if (o != 0) bb.getDouble(o + bb_pos) else 0.0
        }

    val latitude: Double
        get() {
            val o = __offset(6)
            return if (o != 0) bb.getDouble(o + bb_pos) else 0.0
        }

    val cityCode: String?
        get() {
            val o = __offset(8)
            return if (o != 0) __string(o + bb_pos) else null
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
