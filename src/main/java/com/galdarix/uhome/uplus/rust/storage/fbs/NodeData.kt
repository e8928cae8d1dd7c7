/*
 * Reads and writes one named node record in a FlatBuffers buffer: a required name, two 64-bit
 * times, an int type, and a union value with its byte tag. Readers start at getRootAsNodeData or
 * at an offset from NodeDataList.list, and each getter looks up its slot in the vtable, returning
 * a default when the slot is absent. Writers build the name string and the value table first, then
 * call createNodeData or run startNodeData, the add methods and endNodeData.
 */
package com.galdarix.uhome.uplus.rust.storage.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

class NodeData : Table() {
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): NodeData {
        __init(_i, _bb)
        return this
    }

    /**
     * Throws instead of returning a default because the name slot (vtable offset 4) must exist;
     * endNodeData enforces the same rule when writing.
     */
    val name: String
        get() {
            val o = __offset(4)
            if (o == 0) {
                throw AssertionError("No value for (required) field name")
            }
            return __string(o + bb_pos)!!
        }
    val nameAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(4, 1)
    fun nameInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 4, 1);
    /**
     * An absent slot reads as 0, and addCreateTime omits the field when given 0 unless the builder
     * forces defaults, so a stored 0 and a missing one look the same.
     */
    val createTime: Long
        get() {
            val o = __offset(6)
            return if (o != 0) {
                this.bb.getLong(o + this.bb_pos)
            } else {
                0L
            }
        }
    val updateTime: Long
        get() {
            val o = __offset(8)
            return if (o != 0) {
                this.bb.getLong(o + this.bb_pos)
            } else {
                0L
            }
        }
    val nodeType: Int
        get() {
            val o = __offset(10)
            return if (o != 0) {
                this.bb.getInt(o + this.bb_pos)
            } else {
                0
            }
        }
    /**
     * Tag for value(): pass value() an instance of the Table subclass this tag names, since
     * __union only positions the given object at the member.
     */
    val valueType: UByte
        get() {
            val o = __offset(12)
            return if (o != 0) {
                this.bb.get(o + this.bb_pos).toUByte()
            } else {
                0u
            }
        }

    fun value(obj: Table): Table? {
        val o = __offset(14)
        return if (o != 0) {
            __union(obj, o + this.bb_pos);
        } else {
            null
        }
    }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsNodeData(_bb: ByteBuffer): NodeData = getRootAsNodeData(_bb, NodeData())
        fun getRootAsNodeData(_bb: ByteBuffer, obj: NodeData): NodeData {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }

        fun createNodeData(
            builder: FlatBufferBuilder,
            nameOffset: Int,
            createTime: Long,
            updateTime: Long,
            nodeType: Int,
            valueType: UByte,
            valueOffset: Int
        ): Int {
            // Adds 8-byte fields first, then 4-byte ones, then the byte, which keeps alignment
            // padding small; the name and value offsets must already exist because nothing else
            // may be built while the table is open.
            builder.startTable(6)
            addUpdateTime(builder, updateTime)
            addCreateTime(builder, createTime)
            addValue(builder, valueOffset)
            addNodeType(builder, nodeType)
            addName(builder, nameOffset)
            addValueType(builder, valueType)
            return endNodeData(builder)
        }

        fun startNodeData(builder: FlatBufferBuilder) = builder.startTable(6)
        fun addName(builder: FlatBufferBuilder, name: Int) = builder.addOffset(0, name, 0)
        fun addCreateTime(builder: FlatBufferBuilder, createTime: Long) = builder.addLong(1, createTime, 0L)
        fun addUpdateTime(builder: FlatBufferBuilder, updateTime: Long) = builder.addLong(2, updateTime, 0L)
        fun addNodeType(builder: FlatBufferBuilder, nodeType: Int) = builder.addInt(3, nodeType, 0)
        fun addValueType(builder: FlatBufferBuilder, valueType: UByte) = builder.addByte(4, valueType.toByte(), 0)
        fun addValue(builder: FlatBufferBuilder, value: Int) = builder.addOffset(5, value, 0)
        fun endNodeData(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            // the name field (slot offset 4) is required
            builder.required(o, 4)
            return o
        }
    }
}
