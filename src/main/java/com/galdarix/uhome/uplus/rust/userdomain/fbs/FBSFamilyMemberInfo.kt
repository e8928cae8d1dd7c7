/*
 * Reads and writes one family-member record in a FlatBuffers buffer. Reading starts with
 * getRootAsFBSFamilyMemberInfo or __assign. After that, each property looks up its field's slot in
 * the table's vtable and decodes the value in place, returning null or zero when the slot is
 * empty. To write, build every string and the nested member table first, then call
 * createFBSFamilyMemberInfo (or start, the add methods and end in that order) and keep the
 * returned offset.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class FBSFamilyMemberInfo : Table() {

    /**
     * Points this reader at the table that starts at absolute position _i in _bb. __assign returns
     * the same instance, so one object can be reused for many records.
     */
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSFamilyMemberInfo {
        __init(_i, _bb)
        return this
    }

    val familyId: String?
        get() {
            // Vtable slot 4 is field 0. __offset gives 0 when the writer left the field out, so
            // the getter returns null rather than an empty string.
            val o = __offset(4)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val familyIdAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(4, 1)
    fun familyIdInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 4, 1)
    val joinTime: String?
        get() {
            val o = __offset(6)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val joinTimeAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(6, 1)
    fun joinTimeInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 6, 1)
    val memberName: String?
        get() {
            val o = __offset(8)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val memberNameAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(8, 1)
    fun memberNameInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 8, 1)
    val memberRole: String?
        get() {
            val o = __offset(10)
            return if (0 != o) __string(o + bb_pos) else null
        }
    val memberRoleAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(10, 1)
    fun memberRoleInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 10, 1)
    val shareDeviceCount: UInt
        get() {
            val o = __offset(12)
            // The count is stored as a signed 32-bit int and reinterpreted here, so 4000000000u
            // round-trips through the stored int -294967296. An absent field reads as 0.
            return if (o != 0) bb.getInt(o + bb_pos).toUInt() else 0u
        }
    val memberInfo: FBSMemberInfo? get() = memberInfo(FBSMemberInfo())
    /**
     * Follows the stored relative offset to the nested table and fills obj instead of allocating a
     * new reader.
     */
    fun memberInfo(obj: FBSMemberInfo): FBSMemberInfo? {
        val o = __offset(14)
        return if (o != 0) {
            obj.__assign(__indirect(o + bb_pos), bb)
        } else {
            null
        }
    }

    val memberType: ULong
        get() {
            val o = __offset(16)
            return if (o != 0) bb.getLong(o + bb_pos).toULong() else 0uL
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsFBSFamilyMemberInfo(_bb: ByteBuffer): FBSFamilyMemberInfo = getRootAsFBSFamilyMemberInfo(_bb, FBSFamilyMemberInfo())
        fun getRootAsFBSFamilyMemberInfo(_bb: ByteBuffer, obj: FBSFamilyMemberInfo): FBSFamilyMemberInfo {
            // The root offset is a 32-bit value at the buffer's current position, measured from
            // that position. For example, position 0 holding 12 puts the table at 12.
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }

        fun createFBSFamilyMemberInfo(builder: FlatBufferBuilder, familyIdOffset: Int, joinTimeOffset: Int, memberNameOffset: Int, memberRoleOffset: Int, shareDeviceCount: UInt, memberInfoOffset: Int, memberType: ULong): Int {
            // Fields are added largest first: the 8-byte memberType, then the 4-byte values. Every
            // offset passed in must already exist, because the builder cannot create objects while
            // a table is open.
            builder.startTable(7)
            addMemberType(builder, memberType)
            addMemberInfo(builder, memberInfoOffset)
            addShareDeviceCount(builder, shareDeviceCount)
            addMemberRole(builder, memberRoleOffset)
            addMemberName(builder, memberNameOffset)
            addJoinTime(builder, joinTimeOffset)
            addFamilyId(builder, familyIdOffset)
            return endFBSFamilyMemberInfo(builder)
        }

        fun startFBSFamilyMemberInfo(builder: FlatBufferBuilder) = builder.startTable(7)
        fun addFamilyId(builder: FlatBufferBuilder, familyId: Int) = builder.addOffset(0, familyId, 0)
        fun addJoinTime(builder: FlatBufferBuilder, joinTime: Int) = builder.addOffset(1, joinTime, 0)
        fun addMemberName(builder: FlatBufferBuilder, memberName: Int) = builder.addOffset(2, memberName, 0)
        fun addMemberRole(builder: FlatBufferBuilder, memberRole: Int) = builder.addOffset(3, memberRole, 0)
        /**
         * The builder skips a value that equals its default, so a count of 0 is not written and
         * reads back as 0 through the getter's fallback.
         */
        fun addShareDeviceCount(builder: FlatBufferBuilder, shareDeviceCount: UInt) = builder.addInt(4, shareDeviceCount.toInt(), 0)
        fun addMemberInfo(builder: FlatBufferBuilder, memberInfo: Int) = builder.addOffset(5, memberInfo, 0)
        fun addMemberType(builder: FlatBufferBuilder, memberType: ULong) = builder.addLong(6, memberType.toLong(), 0L)
        fun endFBSFamilyMemberInfo(builder: FlatBufferBuilder): Int {
            val o = builder.endTable()
            return o
        }
    }
}
