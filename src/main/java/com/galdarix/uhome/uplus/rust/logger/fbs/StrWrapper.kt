package com.galdarix.uhome.uplus.rust.logger.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 2) holding one string.
 */
class StrWrapper : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): StrWrapper {
        __init(_i, _bb)
        return this
    }

    val value: String?
        get() {
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
