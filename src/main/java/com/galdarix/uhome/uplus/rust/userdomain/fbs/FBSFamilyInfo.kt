/*
 * Reads one family record in place. Scalar and string fields come straight from their slots.
 * members and floorInfos are vectors of table offsets, walked by index together with their Length
 * getters. firstMember, owner and familyLocation each follow a single indirect offset to a nested
 * table. Every accessor returns null, false or 0 for an absent field rather than failing.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 9): one family with its members, floors and location.
 */
class FBSFamilyInfo : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSFamilyInfo {
        __init(_i, _bb)
        return this
    }

    val familyId: String?
        get() {
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val familyName: String?
        get() {
            val o = __offset(6)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val familyPosition: String?
        get() {
            val o = __offset(8)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Unlike FBSAuthData.createTime, this time is a string and is not parsed here.
     */
    val createTime: String?
        get() {
            val o = __offset(10)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val appId: String?
        get() {
            val o = __offset(12)
            return if (o != 0) __string(o + bb_pos) else null
        }

    fun members(j: Int): FBSFamilyMemberInfo? = members(FBSFamilyMemberInfo(), j)
    fun members(obj: FBSFamilyMemberInfo, j: Int): FBSFamilyMemberInfo? {
        val o = __offset(14)
        // Each vector element is a 4-byte offset, so element j sits j * 4 bytes past the vector
        // start; with j = 2 that is 8 bytes in, and __indirect follows it to the member table. j
        // is expected in 0 until membersLength.
        return if (o != 0) obj.__assign(__indirect(__vector(o) + j * 4), bb) else null
    }
    val membersLength: Int
        get() {
            val o = __offset(14)
            // Returns 0 both for an absent vector and for an empty one, so a loop up to this
            // length reads nothing in either case.
            return if (o != 0) __vector_len(o) else 0
        }

    /**
     * Both this and owner allocate a new FBSMemberInfo on each access; null when the table was not
     * written.
     */
    val firstMember: FBSMemberInfo? get() = firstMember(FBSMemberInfo())
    fun firstMember(obj: FBSMemberInfo): FBSMemberInfo? {
        val o = __offset(16)
        return if (o != 0) obj.__assign(__indirect(o + bb_pos), bb) else null
    }

    val owner: FBSMemberInfo? get() = owner(FBSMemberInfo())
    fun owner(obj: FBSMemberInfo): FBSMemberInfo? {
        val o = __offset(18)
        return if (o != 0) obj.__assign(__indirect(o + bb_pos), bb) else null
    }

    val ownerId: String?
        get() {
            val o = __offset(20)
            return if (o != 0) __string(o + bb_pos) else null
        }

    fun floorInfos(j: Int): FBSFloorInfo? = floorInfos(FBSFloorInfo(), j)
    fun floorInfos(obj: FBSFloorInfo, j: Int): FBSFloorInfo? {
        val o = __offset(22)
        // Uses the same layout as members: the offset j * 4 bytes past the vector start is
        // followed to an FBSFloorInfo table. Keep j below floorInfosLength.
        return if (o != 0) obj.__assign(__indirect(__vector(o) + j * 4), bb) else null
    }
    val floorInfosLength: Int
        get() {
            val o = __offset(22)
            return if (o != 0) __vector_len(o) else 0
        }

    /**
     * Stored as one byte: any non-zero value reads as true, and an absent flag reads as false.
     */
    val isDefaultFamily: Boolean
        get() {
            val o = __offset(24)
            return if (o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }

    val locationChangeFlag: Boolean
        get() {
            val o = __offset(26)
            return if (o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }

    val totalDeviceCount: String?
        get() {
            val o = __offset(28)
            // Read as a string, not a number; null when absent.
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Null when no location was written, so the 0.0 coordinates of FBSLocation are never seen in
     * that case.
     */
    val familyLocation: FBSLocation? get() = familyLocation(FBSLocation())
    fun familyLocation(obj: FBSLocation): FBSLocation? {
        val o = __offset(30)
        return if (o != 0) obj.__assign(__indirect(o + bb_pos), bb) else null
    }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
