/*
 * Reads the root table of a resource reply in place from a FlatBuffers buffer.
 * getRootAsResourceFlat positions the reader on the root. containerType then tells which table
 * type to pass to container, and code and error give the outcome. Each getter looks up its vtable
 * slot and returns a default when the field was not written.
 */
package com.galdarix.uhome.uplus.rust.resource.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Root of every resource reply: the union tag and container, then code (0 = success) and error.
 */
class ResourceFlat : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): ResourceFlat {
        __init(_i, _bb)
        return this
    }

    val containerType: UByte
        get() {
            val o = __offset(4)
            // Tag 0 is the union's NONE value, which is also what an absent tag reads as.
            return if (o != 0) bb.get(o + bb_pos).toUByte() else 0u
        }

    /**
     * obj must be the table type that the union tag names.
     */
    fun container(obj: Table): Table? {
        val o = __offset(6)
        return if (o != 0) __union(obj, o + bb_pos) else null
    }

    val code: Int
        get() {
            val o = __offset(8)
            // An absent code reads as 0, the same value as success.
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    val error: String?
        get() {
            val o = __offset(10)
            return if (o != 0) __string(o + bb_pos) else null
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsResourceFlat(_bb: ByteBuffer): ResourceFlat = getRootAsResourceFlat(_bb, ResourceFlat())
        fun getRootAsResourceFlat(_bb: ByteBuffer, obj: ResourceFlat): ResourceFlat {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // The four bytes at the position hold the root's offset from there: position 8 holding
            // 12 puts the root table at byte 20.
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }
    }
}
