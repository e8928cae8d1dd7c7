/*
 * Reads and writes one floor record in a FlatBuffers buffer: eight string fields and a vector of
 * FBSRoom tables. Reading starts with getRootAsFBSFloorInfo or __assign. Each property then
 * resolves its vtable slot and decodes in place, returning null or length 0 when the field is
 * absent. To write, build every string, each room table and then the rooms vector before opening
 * the floor table. Then record their offsets with createFBSFloorInfo, or with start, the add
 * methods and end in that order.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class FBSFloorInfo : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSFloorInfo {
        __init(_i, _bb)
        return this
    }

    val floorName: String?
        get() {
            val o = __offset(4)
            // Slot 4 is field 0, and each later field adds 2, up to slot 20 for field 8. An offset
            // of 0 means the field was not written.
            return if (0 != o) __string(o + bb_pos) else null
        }
    val floorNameAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(4, 1)
    fun floorNameInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 4, 1)
    val floorId: String?
        get() {
            val o = __offset(6)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val floorIdAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(6, 1)
    fun floorIdInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 6, 1)
    val floorClass: String?
        get() {
            val o = __offset(8)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val floorClassAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(8, 1)
    fun floorClassInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 8, 1)
    val floorLabel: String?
        get() {
            val o = __offset(10)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val floorLabelAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(10, 1)
    fun floorLabelInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 10, 1)
    val floorLogo: String?
        get() {
            val o = __offset(12)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val floorLogoAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(12, 1)
    fun floorLogoInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 12, 1)
    val floorPicture: String?
        get() {
            val o = __offset(14)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val floorPictureAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(14, 1)
    fun floorPictureInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 14, 1)
    val floorOrderId: String?
        get() {
            val o = __offset(16)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val floorOrderIdAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(16, 1)
    fun floorOrderIdInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 16, 1)
    fun floorRooms(j: Int): FBSRoom? = floorRooms(FBSRoom(), j)
    /**
     * __vector finds the first element, and each element is a 4-byte relative offset. So element j
     * sits j * 4 bytes in, and __indirect turns it into the room table's position. j must lie in 0
     * until floorRoomsLength. An absent field gives null for any j.
     */
    fun floorRooms(obj: FBSRoom, j: Int): FBSRoom? {
        val o = __offset(18)
        return if (o != 0) {
            obj.__assign(__indirect(__vector(o) + j * 4), bb)
        } else {
            null
        }
    }

    val floorRoomsLength: Int
        get() {
            // An absent vector reports length 0, so a loop over 0 until floorRoomsLength runs zero
            // times.
            val o = __offset(18); return if (o != 0) __vector_len(o) else 0
        }
    val floorCreateTime: String?
        get() {
            val o = __offset(20)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val floorCreateTimeAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(20, 1)
    fun floorCreateTimeInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 20, 1)

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsFBSFloorInfo(_bb: ByteBuffer): FBSFloorInfo = getRootAsFBSFloorInfo(_bb, FBSFloorInfo())
        fun getRootAsFBSFloorInfo(_bb: ByteBuffer, obj: FBSFloorInfo): FBSFloorInfo {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // Sets little-endian order on the caller's buffer. It then adds the 32-bit root offset
            // stored at the current position to that position to find the table.
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }

        fun createFBSFloorInfo(builder: FlatBufferBuilder, floorNameOffset: Int, floorIdOffset: Int, floorClassOffset: Int, floorLabelOffset: Int, floorLogoOffset: Int, floorPictureOffset: Int, floorOrderIdOffset: Int, floorRoomsOffset: Int, floorCreateTimeOffset: Int): Int {
            // Opens nine slots and adds fields from last to first, all as 4-byte offsets. Each
            // offset must come from an object already finished in this builder.
            builder.startTable(9)
            addFloorCreateTime(builder, floorCreateTimeOffset)
            addFloorRooms(builder, floorRoomsOffset)
            addFloorOrderId(builder, floorOrderIdOffset)
            addFloorPicture(builder, floorPictureOffset)
            addFloorLogo(builder, floorLogoOffset)
            addFloorLabel(builder, floorLabelOffset)
            addFloorClass(builder, floorClassOffset)
            addFloorId(builder, floorIdOffset)
            addFloorName(builder, floorNameOffset)
            return endFBSFloorInfo(builder)
        }

        fun startFBSFloorInfo(builder: FlatBufferBuilder) = builder.startTable(9)
        fun addFloorName(builder: FlatBufferBuilder, floorName: Int) = builder.addOffset(0, floorName, 0)
        fun addFloorId(builder: FlatBufferBuilder, floorId: Int) = builder.addOffset(1, floorId, 0)
        fun addFloorClass(builder: FlatBufferBuilder, floorClass: Int) = builder.addOffset(2, floorClass, 0)
        fun addFloorLabel(builder: FlatBufferBuilder, floorLabel: Int) = builder.addOffset(3, floorLabel, 0)
        fun addFloorLogo(builder: FlatBufferBuilder, floorLogo: Int) = builder.addOffset(4, floorLogo, 0)
        fun addFloorPicture(builder: FlatBufferBuilder, floorPicture: Int) = builder.addOffset(5, floorPicture, 0)
        fun addFloorOrderId(builder: FlatBufferBuilder, floorOrderId: Int) = builder.addOffset(6, floorOrderId, 0)
        fun addFloorRooms(builder: FlatBufferBuilder, floorRooms: Int) = builder.addOffset(7, floorRooms, 0)
        // The builder writes back to front, so offsets are added from the last element down. For
        // data [a, b, c] it adds c, b, a, and floorRooms(0) later reads a. An empty array gives a
        // zero-length vector. The returned offset goes to addFloorRooms.
        fun createFloorRoomsVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4); for (i in data.size - 1 downTo 0) {
            builder.addOffset(
                data[i]
            )
        }; return builder.endVector()
        }

        // Use this to build the vector by hand. After this call, add each room offset in reverse
        // order and call builder.endVector() before opening the floor table.
        fun startFloorRoomsVector(builder: FlatBufferBuilder, numElems: Int) = builder.startVector(4, numElems, 4)
        fun addFloorCreateTime(builder: FlatBufferBuilder, floorCreateTime: Int) = builder.addOffset(8, floorCreateTime, 0)
        fun endFBSFloorInfo(builder: FlatBufferBuilder): Int {
            // endTable writes the vtable and returns this table's offset. The caller can use it as
            // a buffer root or as an element offset.
            val o = builder.endTable()
            return o
        }
    }
}
