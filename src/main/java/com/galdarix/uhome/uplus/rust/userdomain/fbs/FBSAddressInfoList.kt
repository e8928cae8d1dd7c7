/*
 * Wraps a FlatBuffers table whose only field is a vector of offsets to FBSAddressInfo tables.
 * Reading means locating the vector once and then following one 4-byte offset per element. Writing
 * requires the element tables first, then their offsets packed with createAddressesVector, and
 * finally that vector's offset stored in the table.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class FBSAddressInfoList : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) { __reset(_i, _bb) }
    fun __assign(_i: Int, _bb: ByteBuffer) : FBSAddressInfoList {
        __init(_i, _bb)
        return this
    }
    fun addresses(j: Int) : FBSAddressInfo? = addresses(FBSAddressInfo(), j)
    /**
     * There is no bounds check: j must lie in 0 until addressesLength. A missing vector returns
     * null for any j.
     */
    fun addresses(obj: FBSAddressInfo, j: Int) : FBSAddressInfo? {
        val o = __offset(4);
        return if (o != 0) {
            // __vector gives the start of the element data, and each element is a 4-byte relative
            // offset. For example, j = 2 reads at start + 8, and __indirect follows that value to
            // the record.
            obj.__assign(__indirect(__vector(o) + j * 4), bb)
        } else {
            null
        }
    }
    val addressesLength : Int
        get() {
            // A missing vector reports length 0, so loops over it run zero times.
            val o = __offset(4); return if (o != 0) { __vector_len(o) } else { 0 }
        }
    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsFBSAddressInfoList(_bb: ByteBuffer): FBSAddressInfoList = getRootAsFBSAddressInfoList(_bb, FBSAddressInfoList())
        fun getRootAsFBSAddressInfoList(_bb: ByteBuffer, obj: FBSAddressInfoList): FBSAddressInfoList {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }
        fun createFBSAddressInfoList(builder: FlatBufferBuilder, addressesOffset: Int) : Int {
            builder.startTable(1)
            addAddresses(builder, addressesOffset)
            return endFBSAddressInfoList(builder)
        }
        fun startFBSAddressInfoList(builder: FlatBufferBuilder) = builder.startTable(1)
        fun addAddresses(builder: FlatBufferBuilder, addresses: Int) = builder.addOffset(0, addresses, 0)
        fun createAddressesVector(builder: FlatBufferBuilder, data: IntArray) : Int {
            builder.startVector(4, data.size, 4)
            // The builder writes from the back of the buffer toward the front, so the elements are
            // added in reverse. For example, [a, b, c] is added as c, b, a and reads back as a, b,
            // c.
            for (i in data.size - 1 downTo 0) {
                builder.addOffset(data[i])
            }
            return builder.endVector()
        }
        /**
         * After this call the caller adds each offset in reverse order and calls builder.endVector
         * before starting the list table.
         */
        fun startAddressesVector(builder: FlatBufferBuilder, numElems: Int) = builder.startVector(4, numElems, 4)
        fun endFBSAddressInfoList(builder: FlatBufferBuilder) : Int {
            return builder.endTable()
        }
    }
}
