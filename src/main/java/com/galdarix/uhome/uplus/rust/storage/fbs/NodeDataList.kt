/*
 * Reads and writes a table holding one vector of NodeData offsets. Writers first build every
 * NodeData, pass their offsets to createListVector, then pass the vector offset to
 * createNodeDataList; readers use listLength to bound indexes into list.
 */
package com.galdarix.uhome.uplus.rust.storage.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

class NodeDataList : Table() {
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): NodeDataList {
        __init(_i, _bb)
        return this
    }

    fun list(j: Int): NodeData? = list(NodeData(), j)
    /**
     * Each vector element is a 4-byte relative offset, so element j sits j*4 bytes past the vector
     * start and __indirect turns it into the NodeData's position; j is not range-checked, so it
     * must lie in 0 until listLength. Passing obj reuses one instance across a loop.
     */
    fun list(obj: NodeData, j: Int): NodeData? {
        val o = __offset(4)
        return if (o != 0) {
            obj.__assign(__indirect(__vector(o) + j * 4), bb)
        } else {
            null
        }
    }

    val listLength: Int
        get() {
            val o = __offset(4)
            return if (o != 0) __vector_len(o) else 0
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsNodeDataList(_bb: ByteBuffer): NodeDataList = getRootAsNodeDataList(_bb, NodeDataList())
        fun getRootAsNodeDataList(_bb: ByteBuffer, obj: NodeDataList): NodeDataList {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }

        fun createNodeDataList(builder: FlatBufferBuilder, listOffset: Int): Int {
            builder.startTable(1)
            addList(builder, listOffset)
            return endNodeDataList(builder)
        }

        fun startNodeDataList(builder: FlatBufferBuilder) = builder.startTable(1)
        fun addList(builder: FlatBufferBuilder, list: Int) = builder.addOffset(0, list, 0)
        fun createListVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4)
            // Walks backwards because the builder writes from the buffer end toward the front,
            // which leaves data[0] first in the finished vector.
            for (i in data.size - 1 downTo 0) {
                builder.addOffset(data[i])
            }
            return builder.endVector()
        }

        fun startListVector(builder: FlatBufferBuilder, numElems: Int) = builder.startVector(4, numElems, 4)
        fun endNodeDataList(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
