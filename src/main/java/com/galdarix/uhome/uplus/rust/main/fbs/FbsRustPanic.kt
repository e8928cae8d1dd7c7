/*
 * Reads and builds a FlatBuffers table holding a name string, a reason string and a vector of
 * backtrace strings. Readers call getRootAsFbsRustPanic, or get positioned through a union, and
 * then use the accessors. Writers create the strings and the backtrace vector first, then call
 * createFbsRustPanic, or call the start, add and end methods in that order.
 */
package com.galdarix.uhome.uplus.rust.main.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class FbsRustPanic : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FbsRustPanic {
        __init(_i, _bb)
        return this
    }

    val name: String?
        get() {
            // Vtable slot 4 holds field 0. __offset returns 0 when the field is absent, which
            // gives null.
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }
    val nameAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(4, 1)
    fun nameInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 4, 1)

    val reason: String?
        get() {
            val o = __offset(6)
            return if (o != 0) __string(o + bb_pos) else null
        }
    val reasonAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(6, 1)
    fun reasonInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 6, 1)

    fun backtrace(j: Int): String? {
        val o = __offset(8)
        // Each vector element is a 4-byte offset, so element j sits j * 4 bytes past the vector
        // start. j is not checked against backtraceLength.
        return if (o != 0) __string(__vector(o) + j * 4) else null
    }

    val backtraceLength: Int
        get() {
            val o = __offset(8)
            return if (o != 0) __vector_len(o) else 0
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsFbsRustPanic(_bb: ByteBuffer): FbsRustPanic =
            getRootAsFbsRustPanic(_bb, FbsRustPanic())

        fun getRootAsFbsRustPanic(_bb: ByteBuffer, obj: FbsRustPanic): FbsRustPanic {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // The first 4 bytes at position hold the root table's offset, counted from that
            // position.
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }

        fun createFbsRustPanic(
            builder: FlatBufferBuilder,
            nameOffset: Int,
            reasonOffset: Int,
            backtraceOffset: Int
        ): Int {
            // Fields are added from last to first. All three are 4-byte offsets, and an offset of
            // 0 equals the default, so it is left out of the table.
            builder.startTable(3)
            addBacktrace(builder, backtraceOffset)
            addReason(builder, reasonOffset)
            addName(builder, nameOffset)
            return endFbsRustPanic(builder)
        }

        fun startFbsRustPanic(builder: FlatBufferBuilder) = builder.startTable(3)
        fun addName(builder: FlatBufferBuilder, name: Int) =
            builder.addOffset(0, name, 0)

        fun addReason(builder: FlatBufferBuilder, reason: Int) =
            builder.addOffset(1, reason, 0)

        fun addBacktrace(builder: FlatBufferBuilder, backtrace: Int) =
            builder.addOffset(2, backtrace, 0)

        fun createBacktraceVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4)
            // The builder writes from back to front, so looping from the last item keeps data[0]
            // first when the vector is read.
            for (i in data.size - 1 downTo 0) builder.addOffset(data[i])
            return builder.endVector()
        }

        fun startBacktraceVector(builder: FlatBufferBuilder, numElems: Int) =
            builder.startVector(4, numElems, 4)

        fun endFbsRustPanic(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
