/*
 * Stores one boolean in a FlatBuffers table so it can be read from or written to a byte buffer.
 * Writers call createBoolWrapper, or startBoolWrapper, addValue and endBoolWrapper in that order,
 * and then finish the buffer. Readers call getRootAsBoolWrapper and read value straight from the
 * shared buffer, without copying it out.
 */
package com.galdarix.uhome.uplus.rust.resource.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

class BoolWrapper : Table() {
    
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }
    
    fun __assign(_i: Int, _bb: ByteBuffer): BoolWrapper {
        __init(_i, _bb)
        return this
    }
    
    val value: Boolean
        get() {
            val o = __offset(4)
            return if (o != 0) {
                // Any nonzero byte reads as true. The builder omits a false value because false is
                // the default, so a stored false comes back through the absent branch below.
                bb.get(o + bb_pos).toInt() != 0
            } else {
                false
            }
        }
    
    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        
        fun getRootAsBoolWrapper(_bb: ByteBuffer): BoolWrapper = getRootAsBoolWrapper(_bb, BoolWrapper())
        
        fun getRootAsBoolWrapper(_bb: ByteBuffer, obj: BoolWrapper): BoolWrapper {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }
        
        fun createBoolWrapper(builder: FlatBufferBuilder, value: Boolean): Int {
            builder.startTable(1)
            addValue(builder, value)
            return endBoolWrapper(builder)
        }
        
        fun startBoolWrapper(builder: FlatBufferBuilder) = builder.startTable(1)
        fun addValue(builder: FlatBufferBuilder, value: Boolean) = builder.addBoolean(0, value, false)
        fun endBoolWrapper(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
