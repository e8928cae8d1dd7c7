/*
 * FlatBuffers table view over a shared ByteBuffer. __assign points it at a table position, and
 * each getter finds its field's vtable slot and reads the value from the buffer. An absent field
 * reads as null for the strings and 0 for fileSize.
 */
package com.galdarix.uhome.uplus.rust.logger.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 5): a log file that grew past the size limit.
 */
class LargeFileEvent : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): LargeFileEvent {
        __init(_i, _bb)
        return this
    }

    val eventType: String?
        get() {
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val filePath: String?
        get() {
            val o = __offset(6)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val fileSize: Long
        get() {
            val o = __offset(8)
            return if (o != 0) bb.getLong(o + bb_pos) else 0L
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
