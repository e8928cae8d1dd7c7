/*
 * Reads a single float from a nested union table in place. It has no root accessor, so it is only
 * read after __assign points it at a table inside a larger buffer.
 */
package com.galdarix.uhome.uplus.rust.storage.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member holding one float in slot 0.
 */
class Float32Wrapper : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): Float32Wrapper {
        __init(_i, _bb)
        return this
    }

    val value: Float
        get() {
            val o = __offset(4)
            // An absent field reads as 0.0f, so a stored zero and a missing value look the same.
            return if (o != 0) bb.getFloat(o + bb_pos) else 0.0f
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
