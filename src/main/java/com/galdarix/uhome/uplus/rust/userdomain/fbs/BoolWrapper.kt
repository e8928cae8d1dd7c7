/*
 * Reads and writes a FlatBuffers table that holds one boolean field. Readers bind an instance to a
 * buffer through getRootAsBoolWrapper and then read value. Writers call either createBoolWrapper,
 * or startBoolWrapper, addValue and endBoolWrapper in that order.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class BoolWrapper : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }
    fun __assign(_i: Int, _bb: ByteBuffer) : BoolWrapper {
        __init(_i, _bb)
        return this
    }
    val value : Boolean
        get() {
            // Slot 0 sits at vtable offset 4, and a result of 0 means the field was never written,
            // so value falls back to false.
            val o = __offset(4)
            return if(o != 0) {
                0.toByte() != bb.get(o + bb_pos)
            } else {
                false
            }
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsBoolWrapper(_bb: ByteBuffer): BoolWrapper = getRootAsBoolWrapper(_bb, BoolWrapper())
        fun getRootAsBoolWrapper(_bb: ByteBuffer, obj: BoolWrapper): BoolWrapper {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }
        fun createBoolWrapper(builder: FlatBufferBuilder, value: Boolean) : Int {
            builder.startTable(1)
            addValue(builder, value)
            return endBoolWrapper(builder)
        }
        fun startBoolWrapper(builder: FlatBufferBuilder) = builder.startTable(1)
        /**
         * Because the default is false, the builder stores the field only when it is true, unless
         * the builder forces defaults; readers see false either way.
         */
        fun addValue(builder: FlatBufferBuilder, value: Boolean) = builder.addBoolean(0, value, false)
        fun endBoolWrapper(builder: FlatBufferBuilder) : Int {
            val o = builder.endTable()
            return o
        }
    }
}
