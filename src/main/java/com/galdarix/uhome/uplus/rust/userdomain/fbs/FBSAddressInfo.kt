/*
 * Reads and writes one address record in FlatBuffers format, where each field is found through the
 * table's vtable and an absent field reads back as null or false. The readers point a reusable
 * table object at a position inside a ByteBuffer, and field values are only decoded when a getter
 * is called. The companion builds the same record with a FlatBufferBuilder: the nested address and
 * every string must be created first, and their returned offsets are then stored in the ten field
 * slots.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A view over a table inside a shared ByteBuffer that holds no field values of its own; __assign
 * can point the same instance at another table so it can be reused.
 */
@Suppress("unused")
class FBSAddressInfo : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) { __reset(_i, _bb) }
    /**
     * Returns this so that accessors such as address(obj) can re-point a caller's object and hand
     * it back in one expression.
     */
    fun __assign(_i: Int, _bb: ByteBuffer) : FBSAddressInfo {
        __init(_i, _bb)
        return this
    }
    /**
     * Allocates a new FBSAddress on every read; inside loops, address(obj) with a reused object
     * avoids that.
     */
    val address : FBSAddress? get() = address(FBSAddress())
    fun address(obj: FBSAddress) : FBSAddress? {
        // Vtable offset 4 is field slot 0, and __offset returns 0 when the writer left the field
        // out, which yields null here.
        val o = __offset(4);
        return if (o != 0) {
            // The field holds a relative offset, and __indirect adds it to the field position to
            // reach the nested table.
            obj.__assign(__indirect(o + bb_pos), bb)
        } else {
            null
        }
    }
    val email : String?
        get() {
            // Vtable offset 6 is slot 1. __string decodes the UTF-8 bytes into a new String on
            // each call.
            val o = __offset(6)
            return if (o != 0) { __string(o + bb_pos) } else { null }
        }
    /**
     * Exposes the string's raw bytes with element size 1, so they can be read without decoding
     * them.
     */
    val emailAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(6, 1)
    fun emailInByteBuffer(_bb : ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 6, 1)
    val addressId : String?
        get() {
            val o = __offset(8)
            return if (o != 0) { __string(o + bb_pos) } else { null }
        }
    val addressIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(8, 1)
    fun addressIdInByteBuffer(_bb : ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 8, 1)
    val isDefault : Boolean
        get() {
            val o = __offset(10)
            // The flag is stored as one byte, and any nonzero byte reads as true. A missing field
            // reads as false, which is the same default the builder skips writing.
            return if(o != 0) { 0.toByte() != bb.get(o + bb_pos) } else { false }
        }
    val isService : Boolean
        get() {
            val o = __offset(12)
            return if(o != 0) { 0.toByte() != bb.get(o + bb_pos) } else { false }
        }
    val receiverMobile : String?
        get() {
            val o = __offset(14)
            return if (o != 0) { __string(o + bb_pos) } else { null }
        }
    val receiverMobileAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(14, 1)
    fun receiverMobileInByteBuffer(_bb : ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 14, 1)
    val receiverName : String?
        get() {
            val o = __offset(16)
            return if (o != 0) { __string(o + bb_pos) } else { null }
        }
    val receiverNameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(16, 1)
    fun receiverNameInByteBuffer(_bb : ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 16, 1)
    val source : String?
        get() {
            val o = __offset(18)
            return if (o != 0) { __string(o + bb_pos) } else { null }
        }
    val sourceAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(18, 1)
    fun sourceInByteBuffer(_bb : ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 18, 1)
    val tag : String?
        get() {
            val o = __offset(20)
            return if (o != 0) { __string(o + bb_pos) } else { null }
        }
    val tagAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(20, 1)
    fun tagInByteBuffer(_bb : ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 20, 1)
    val userId : String?
        get() {
            val o = __offset(22)
            return if (o != 0) { __string(o + bb_pos) } else { null }
        }
    val userIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(22, 1)
    fun userIdInByteBuffer(_bb : ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 22, 1)
    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsFBSAddressInfo(_bb: ByteBuffer): FBSAddressInfo = getRootAsFBSAddressInfo(_bb, FBSAddressInfo())
        fun getRootAsFBSAddressInfo(_bb: ByteBuffer, obj: FBSAddressInfo): FBSAddressInfo {
            // This changes the byte order of the caller's buffer. FlatBuffers data is always
            // little-endian.
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // The first int at the buffer's position is the root offset, measured from that
            // position. For example, with position 0 and a stored int of 12, the table starts at
            // byte 12.
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }
        // All offset arguments must come from objects already finished in this builder, because no
        // other object can be built between startTable and endTable. The 4-byte offsets are added
        // before the 1-byte booleans to keep padding small.
        fun createFBSAddressInfo(builder: FlatBufferBuilder, addressOffset: Int, emailOffset: Int, addressIdOffset: Int, isDefault: Boolean, isService: Boolean, receiverMobileOffset: Int, receiverNameOffset: Int, sourceOffset: Int, tagOffset: Int, userIdOffset: Int) : Int {
            builder.startTable(10)
            addUserId(builder, userIdOffset)
            addTag(builder, tagOffset)
            addSource(builder, sourceOffset)
            addReceiverName(builder, receiverNameOffset)
            addReceiverMobile(builder, receiverMobileOffset)
            addAddressId(builder, addressIdOffset)
            addEmail(builder, emailOffset)
            addAddress(builder, addressOffset)
            addIsService(builder, isService)
            addIsDefault(builder, isDefault)
            return endFBSAddressInfo(builder)
        }
        fun startFBSAddressInfo(builder: FlatBufferBuilder) = builder.startTable(10)
        // Slot n corresponds to vtable offset 4+2n, so slot 9 (userId) corresponds to 22. An
        // offset of 0 equals the default and is not written, so the reader then sees null.
        fun addAddress(builder: FlatBufferBuilder, address: Int) = builder.addOffset(0, address, 0)
        fun addEmail(builder: FlatBufferBuilder, email: Int) = builder.addOffset(1, email, 0)
        fun addAddressId(builder: FlatBufferBuilder, addressId: Int) = builder.addOffset(2, addressId, 0)
        // A false value equals the default and is left out unless the builder forces defaults; the
        // reader returns false for it either way.
        fun addIsDefault(builder: FlatBufferBuilder, isDefault: Boolean) = builder.addBoolean(3, isDefault, false)
        fun addIsService(builder: FlatBufferBuilder, isService: Boolean) = builder.addBoolean(4, isService, false)
        fun addReceiverMobile(builder: FlatBufferBuilder, receiverMobile: Int) = builder.addOffset(5, receiverMobile, 0)
        fun addReceiverName(builder: FlatBufferBuilder, receiverName: Int) = builder.addOffset(6, receiverName, 0)
        fun addSource(builder: FlatBufferBuilder, source: Int) = builder.addOffset(7, source, 0)
        fun addTag(builder: FlatBufferBuilder, tag: Int) = builder.addOffset(8, tag, 0)
        fun addUserId(builder: FlatBufferBuilder, userId: Int) = builder.addOffset(9, userId, 0)
        // Returns this table's offset. That offset goes into
        // FBSAddressInfoList.createAddressesVector or is passed to builder.finish to make it the
        // root.
        fun endFBSAddressInfo(builder: FlatBufferBuilder) : Int {
            return builder.endTable()
        }
    }
}
