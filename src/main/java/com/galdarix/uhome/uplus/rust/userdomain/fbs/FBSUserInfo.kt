/*
 * Reads and writes a FlatBuffers table of twenty optional string fields. Reading starts at
 * getRootAsFBSUserInfo, which points an instance at a position in a ByteBuffer. Each property then
 * looks its field up in the table's vtable and decodes it on demand, so nothing is copied until a
 * getter runs. Writing goes through the companion's builder functions: the strings are created in
 * a FlatBufferBuilder first, then startFBSUserInfo, any add calls and endFBSUserInfo (or the
 * one-shot createFBSUserInfo) assemble the table. The vtable offset each getter uses equals 4 plus
 * twice the slot index of the matching add function.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * An instance is a reusable cursor, not a data holder. It keeps only the buffer and the table's
 * start position inherited from Table, so one object can be re-pointed at many tables.
 */
class FBSUserInfo : Table() {

    /**
     * Stores _i as bb_pos and _bb as the buffer via __reset, which also loads the vtable location
     * and size that __offset needs. Every getter depends on this having been called first.
     */
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }
    /**
     * Same as __init but returns this, so callers can reuse one object in a loop instead of
     * allocating one per table.
     */
    fun __assign(_i: Int, _bb: ByteBuffer) : FBSUserInfo {
        __init(_i, _bb)
        return this
    }
    /**
     * Slot 0 of the table. __offset(4) returns 0 when the vtable is too short to hold the entry or
     * the entry is zero, meaning the writer left the field out, and the getter then yields null
     * rather than an empty string. Otherwise __string follows the stored relative offset and
     * decodes the UTF-8 bytes into a new String on each call.
     */
    val userId : String?
        get() {
            val o = __offset(4)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    /**
     * Gives the raw UTF-8 bytes of userId as a ByteBuffer window over the same backing storage,
     * with element size 1, avoiding the String decode.
     */
    val userIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(4, 1)
    /**
     * Like userIdAsByteBuffer, but positions the caller-supplied _bb over the bytes instead of
     * creating a new view.
     */
    fun userIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 4, 1)
    /**
     * Slot 1. Each later string field follows the same pattern, with the vtable offset rising by 2
     * per slot.
     */
    val mobile : String?
        get() {
            val o = __offset(6)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val mobileAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(6, 1)
    fun mobileInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 6, 1)
    val email : String?
        get() {
            val o = __offset(8)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val emailAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(8, 1)
    fun emailInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 8, 1)
    val username : String?
        get() {
            val o = __offset(10)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val usernameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(10, 1)
    fun usernameInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 10, 1)
    val givenName : String?
        get() {
            val o = __offset(12)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val givenNameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(12, 1)
    fun givenNameInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 12, 1)
    val nickname : String?
        get() {
            val o = __offset(14)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val nicknameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(14, 1)
    fun nicknameInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 14, 1)
    val familyNum : String?
        get() {
            val o = __offset(16)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val familyNumAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(16, 1)
    fun familyNumInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 16, 1)
    val gender : String?
        get() {
            val o = __offset(18)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val genderAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(18, 1)
    fun genderInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 18, 1)
    val marriage : String?
        get() {
            val o = __offset(20)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val marriageAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(20, 1)
    fun marriageInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 20, 1)
    val birthday : String?
        get() {
            val o = __offset(22)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val birthdayAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(22, 1)
    fun birthdayInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 22, 1)
    val education : String?
        get() {
            val o = __offset(24)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val educationAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(24, 1)
    fun educationInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 24, 1)
    /**
     * Slot 11: 4 + 2 × 11 = 26, the offset passed to __offset here and to the two byte-buffer
     * helpers below.
     */
    val avatarUrl : String?
        get() {
            val o = __offset(26)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val avatarUrlAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(26, 1)
    fun avatarUrlInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 26, 1)
    val extraPhone : String?
        get() {
            val o = __offset(28)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val extraPhoneAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(28, 1)
    fun extraPhoneInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 28, 1)
    val income : String?
        get() {
            val o = __offset(30)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val incomeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(30, 1)
    fun incomeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 30, 1)
    val height : String?
        get() {
            val o = __offset(32)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val heightAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(32, 1)
    fun heightInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 32, 1)
    val weight : String?
        get() {
            val o = __offset(34)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val weightAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(34, 1)
    fun weightInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 34, 1)
    val countryCode : String?
        get() {
            val o = __offset(36)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val countryCodeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(36, 1)
    fun countryCodeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 36, 1)
    val privacyCountryCode : String?
        get() {
            val o = __offset(38)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val privacyCountryCodeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(38, 1)
    fun privacyCountryCodeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 38, 1)
    val signature : String?
        get() {
            val o = __offset(40)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val signatureAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(40, 1)
    fun signatureInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 40, 1)
    /**
     * Last field, slot 19, at vtable offset 4 + 2 × 19 = 42. A buffer written with fewer fields
     * has a shorter vtable, so this reads as null rather than past the vtable's end.
     */
    val regClientId : String?
        get() {
            val o = __offset(42)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val regClientIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(42, 1)
    fun regClientIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 42, 1)
    
    /**
     * Holds the entry point for reading and the builder helpers for writing. None of them keeps
     * state of its own; the builder carries all writing state.
     */
    companion object {
        // Calls a FlatBuffers runtime method that exists only in the matching library release, so
        // a mismatched runtime fails with a linking error at this call instead of misreading data
        // later.
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        // Allocates a fresh reader; use the two-argument form to reuse an existing one.
        fun getRootAsFBSUserInfo(_bb: ByteBuffer): FBSUserInfo = getRootAsFBSUserInfo(_bb, FBSUserInfo())
        fun getRootAsFBSUserInfo(_bb: ByteBuffer, obj: FBSUserInfo): FBSUserInfo {
            // FlatBuffers data is little-endian. This changes the order of the caller's buffer
            // itself, and the change persists after the call.
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // The four bytes at the buffer's position hold the root table's offset relative to
            // that position, so adding the position yields the absolute table start. For example,
            // position 8 and a stored value of 12 put the table at 20.
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }
        // Each argument must be an offset already returned by the builder, typically from
        // createString, because the builder forbids creating objects while a table is open.
        // Passing 0 for a field omits it, since addOffset skips values equal to the default 0, and
        // the reader then returns null.
        fun createFBSUserInfo(builder: FlatBufferBuilder, userIdOffset: Int, mobileOffset: Int, emailOffset: Int, usernameOffset: Int, givenNameOffset: Int, nicknameOffset: Int, familyNumOffset: Int, genderOffset: Int, marriageOffset: Int, birthdayOffset: Int, educationOffset: Int, avatarUrlOffset: Int, extraPhoneOffset: Int, incomeOffset: Int, heightOffset: Int, weightOffset: Int, countryCodeOffset: Int, privacyCountryCodeOffset: Int, signatureOffset: Int, regClientIdOffset: Int) : Int {
            // Reserves 20 slots, matching the highest slot index 19 plus one. A smaller count
            // would not cover the later slot indices.
            builder.startTable(20)
            // Fields are added from the last slot to the first. All of them are 4-byte offsets, so
            // the order does not change alignment, and the vtable records each one by slot index
            // regardless of order.
            addRegClientId(builder, regClientIdOffset)
            addSignature(builder, signatureOffset)
            addPrivacyCountryCode(builder, privacyCountryCodeOffset)
            addCountryCode(builder, countryCodeOffset)
            addWeight(builder, weightOffset)
            addHeight(builder, heightOffset)
            addIncome(builder, incomeOffset)
            addExtraPhone(builder, extraPhoneOffset)
            addAvatarUrl(builder, avatarUrlOffset)
            addEducation(builder, educationOffset)
            addBirthday(builder, birthdayOffset)
            addMarriage(builder, marriageOffset)
            addGender(builder, genderOffset)
            addFamilyNum(builder, familyNumOffset)
            addNickname(builder, nicknameOffset)
            addGivenName(builder, givenNameOffset)
            addUsername(builder, usernameOffset)
            addEmail(builder, emailOffset)
            addMobile(builder, mobileOffset)
            addUserId(builder, userIdOffset)
            return endFBSUserInfo(builder)
        }
        // Opens a table for piecemeal building. It must be matched by endFBSUserInfo, with no
        // other object created in between.
        fun startFBSUserInfo(builder: FlatBufferBuilder) = builder.startTable(20)
        // Records the field in slot 0 with default 0. An offset of 0 is not written, which leaves
        // the field absent.
        fun addUserId(builder: FlatBufferBuilder, userId: Int) = builder.addOffset(0, userId, 0)
        fun addMobile(builder: FlatBufferBuilder, mobile: Int) = builder.addOffset(1, mobile, 0)
        fun addEmail(builder: FlatBufferBuilder, email: Int) = builder.addOffset(2, email, 0)
        fun addUsername(builder: FlatBufferBuilder, username: Int) = builder.addOffset(3, username, 0)
        fun addGivenName(builder: FlatBufferBuilder, givenName: Int) = builder.addOffset(4, givenName, 0)
        fun addNickname(builder: FlatBufferBuilder, nickname: Int) = builder.addOffset(5, nickname, 0)
        fun addFamilyNum(builder: FlatBufferBuilder, familyNum: Int) = builder.addOffset(6, familyNum, 0)
        fun addGender(builder: FlatBufferBuilder, gender: Int) = builder.addOffset(7, gender, 0)
        fun addMarriage(builder: FlatBufferBuilder, marriage: Int) = builder.addOffset(8, marriage, 0)
        fun addBirthday(builder: FlatBufferBuilder, birthday: Int) = builder.addOffset(9, birthday, 0)
        fun addEducation(builder: FlatBufferBuilder, education: Int) = builder.addOffset(10, education, 0)
        fun addAvatarUrl(builder: FlatBufferBuilder, avatarUrl: Int) = builder.addOffset(11, avatarUrl, 0)
        fun addExtraPhone(builder: FlatBufferBuilder, extraPhone: Int) = builder.addOffset(12, extraPhone, 0)
        fun addIncome(builder: FlatBufferBuilder, income: Int) = builder.addOffset(13, income, 0)
        fun addHeight(builder: FlatBufferBuilder, height: Int) = builder.addOffset(14, height, 0)
        fun addWeight(builder: FlatBufferBuilder, weight: Int) = builder.addOffset(15, weight, 0)
        fun addCountryCode(builder: FlatBufferBuilder, countryCode: Int) = builder.addOffset(16, countryCode, 0)
        fun addPrivacyCountryCode(builder: FlatBufferBuilder, privacyCountryCode: Int) = builder.addOffset(17, privacyCountryCode, 0)
        fun addSignature(builder: FlatBufferBuilder, signature: Int) = builder.addOffset(18, signature, 0)
        // Slot 19, read back by the regClientId getter at vtable offset 42.
        fun addRegClientId(builder: FlatBufferBuilder, regClientId: Int) = builder.addOffset(19, regClientId, 0)
        // Closes the open table, writes its vtable (or reuses an identical one already in the
        // buffer), and returns the table's offset. That value is what a caller finishes the buffer
        // with or stores in a parent table.
        fun endFBSUserInfo(builder: FlatBufferBuilder) : Int {
            val o = builder.endTable()
            return o
        }
    }
}
