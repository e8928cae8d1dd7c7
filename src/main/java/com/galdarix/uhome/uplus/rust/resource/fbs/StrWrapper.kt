/*
 * Reads and builds a FlatBuffers table whose only field is a string. To read, getRootAsStrWrapper
 * places the table on a buffer, and value then looks up the field. To build, call
 * createStrWrapper, or startStrWrapper, addValue and endStrWrapper in that order, passing a string
 * offset the builder already created.
 */
package com.galdarix.uhome.uplus.rust.resource.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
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
            // __offset(4) looks up the first field's vtable slot; a result of 0 means the field
            // was not written, so the getter returns null.
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val valueAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(4, 1)
    fun valueInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 4, 1)

    companion object {
        fun validateVersion() {
            Constants.FLATBUFFERS_24_3_25()
        }

        fun getRootAsStrWrapper(_bb: ByteBuffer): StrWrapper =
            getRootAsStrWrapper(_bb, StrWrapper())

        fun getRootAsStrWrapper(_bb: ByteBuffer, obj: StrWrapper): StrWrapper {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // The root offset is a little-endian int at the buffer's current position, counted
            // from that position. For example, position 8 holding 12 puts the table at 20.
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }

        fun createStrWrapper(
            builder: FlatBufferBuilder,
            valueOffset: Int
        ): Int {
            builder.startTable(1)
            addValue(builder, valueOffset)
            return endStrWrapper(builder)
        }

        fun startStrWrapper(builder: FlatBufferBuilder) = builder.startTable(1)
        // Stores the offset in field slot 0 with default 0, so a value of 0 is treated as the
        // default.
        fun addValue(builder: FlatBufferBuilder, value: Int) =
            builder.addOffset(0, value, 0)

        fun endStrWrapper(builder: FlatBufferBuilder): Int = builder.endTable()

    }
}
