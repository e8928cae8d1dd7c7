/*
 * Gives a single string a table of its own so it can be stored as a union member. Build the string
 * with the builder first, then pass its offset to createStrWrapper; a reader gets the text from
 * value, or the raw UTF-8 bytes without decoding from valueAsByteBuffer.
 */
package com.galdarix.uhome.uplus.rust.storage.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

class StrWrapper : Table() {
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): StrWrapper {
        __init(_i, _bb)
        return this
    }

    /**
     * Null when the wrapper was built without a string, since addValue skips an offset of 0 unless
     * the builder forces defaults.
     */
    val value: String?
        get() {
            val o = __offset(4)
            return if (o != 0) {
                __string(o + this.bb_pos)
            } else {
                null
            }
        }

    val valueAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(4, 1)

    fun valueInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 4, 1);

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsStrWrapper(_bb: ByteBuffer): StrWrapper = getRootAsStrWrapper(_bb, StrWrapper())
        fun getRootAsStrWrapper(_bb: ByteBuffer, obj: StrWrapper): StrWrapper {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }

        fun createStrWrapper(builder: FlatBufferBuilder, valueOffset: Int): Int {
            builder.startTable(1)
            addValue(builder, valueOffset)
            return endStrWrapper(builder)
        }

        fun startStrWrapper(builder: FlatBufferBuilder) = builder.startTable(1)
        fun addValue(builder: FlatBufferBuilder, value: Int) = builder.addOffset(0, value, 0)
        fun endStrWrapper(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
