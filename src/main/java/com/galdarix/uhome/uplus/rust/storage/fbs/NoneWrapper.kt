/*
 * An empty table with zero fields: startNoneWrapper then endNoneWrapper yields an offset that can
 * be stored as a union member whose tag, not its content, carries the meaning.
 * getRootAsNoneWrapper sets little-endian order and adds the root offset read at the buffer's
 * position.
 */
package com.galdarix.uhome.uplus.rust.storage.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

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
        fun getRootAsNoneWrapper(_bb: ByteBuffer): NoneWrapper = getRootAsNoneWrapper(_bb, NoneWrapper())
        fun getRootAsNoneWrapper(_bb: ByteBuffer, obj: NoneWrapper): NoneWrapper {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }

        fun startNoneWrapper(builder: FlatBufferBuilder) = builder.startTable(0)
        fun endNoneWrapper(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
