/*
 * Reads and builds the envelope table: a union tag, the union payload table, a status code string
 * and an error string. Readers get the root with getRootAsMainUplusFlat, check code, then pass a
 * table of the type named by containerType to container. Writers build the payload and the strings
 * first, then call createMainUplusFlat and finish the buffer.
 */
package com.galdarix.uhome.uplus.rust.main.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class MainUplusFlat : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): MainUplusFlat {
        __init(_i, _bb)
        return this
    }

    val containerType: UByte
        get() {
            val o = __offset(4)
            // An absent byte field reads as 0u, which MainUplusContainer names NONE.
            return if (o != 0) bb.get(o + bb_pos).toUByte() else 0u
        }

    fun container(obj: Table): Table? {
        val o = __offset(6)
        // __union moves the passed table onto the payload and returns it, so the caller must pass
        // an instance that matches containerType. The type itself is not checked here.
        return if (o != 0) __union(obj, o + bb_pos) else null
    }

    val code: String?
        get() {
            val o = __offset(8)
            return if (o != 0) __string(o + bb_pos) else null
        }
    val codeAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(8, 1)
    fun codeInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 8, 1)

    val error: String?
        get() {
            val o = __offset(10)
            return if (o != 0) __string(o + bb_pos) else null
        }
    val errorAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(10, 1)
    fun errorInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 10, 1)

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsMainUplusFlat(_bb: ByteBuffer): MainUplusFlat =
            getRootAsMainUplusFlat(_bb, MainUplusFlat())

        fun getRootAsMainUplusFlat(_bb: ByteBuffer, obj: MainUplusFlat): MainUplusFlat {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }

        fun createMainUplusFlat(
            builder: FlatBufferBuilder,
            containerType: UByte,
            containerOffset: Int,
            codeOffset: Int,
            errorOffset: Int
        ): Int {
            // The three 4-byte offsets are added before the 1-byte tag, which groups fields by
            // size to limit padding. Zero values match the defaults and are skipped.
            builder.startTable(4)
            addError(builder, errorOffset)
            addCode(builder, codeOffset)
            addContainer(builder, containerOffset)
            addContainerType(builder, containerType)
            return endMainUplusFlat(builder)
        }

        fun startMainUplusFlat(builder: FlatBufferBuilder) = builder.startTable(4)
        fun addContainerType(builder: FlatBufferBuilder, containerType: UByte) =
            builder.addByte(0, containerType.toByte(), 0)

        fun addContainer(builder: FlatBufferBuilder, container: Int) =
            builder.addOffset(1, container, 0)

        fun addCode(builder: FlatBufferBuilder, code: Int) = builder.addOffset(2, code, 0)
        fun addError(builder: FlatBufferBuilder, error: Int) = builder.addOffset(3, error, 0)
        fun endMainUplusFlat(builder: FlatBufferBuilder): Int = builder.endTable()
        fun finishMainUplusFlatBuffer(builder: FlatBufferBuilder, offset: Int) =
            builder.finish(offset)

        // Writes a 4-byte length in front of the data. getRootAsMainUplusFlat reads the root
        // offset at position, so with a size-prefixed buffer the position must first be moved past
        // that prefix.
        fun finishSizePrefixedMainUplusFlatBuffer(builder: FlatBufferBuilder, offset: Int) =
            builder.finishSizePrefixed(offset)
    }
}
