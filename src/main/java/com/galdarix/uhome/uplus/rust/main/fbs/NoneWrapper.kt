/*
 * Wraps an empty FlatBuffers table that matches the NoneWrapper tag of MainUplusContainer, marking
 * a payload that carries no data. It has no field accessors, and __assign only positions it.
 * Building it takes startNoneWrapper followed by endNoneWrapper, which writes a table with zero
 * fields.
 */
package com.galdarix.uhome.uplus.rust.main.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class NoneWrapper : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): NoneWrapper {
        __init(_i, _bb)
        return this
    }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsNoneWrapper(_bb: ByteBuffer): NoneWrapper =
            getRootAsNoneWrapper(_bb, NoneWrapper())

        fun getRootAsNoneWrapper(_bb: ByteBuffer, obj: NoneWrapper): NoneWrapper {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }

        fun startNoneWrapper(builder: FlatBufferBuilder) = builder.startTable(0)
        fun endNoneWrapper(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
