/*
 * Reads one member's user record in place: seven string fields decoded from slots 4 to 16 on each
 * access, and one boolean flag in slot 18.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * The user behind a family member.
 */
class FBSMemberInfo : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSMemberInfo {
        __init(_i, _bb)
        return this
    }

    val iotUserId: String?
        get() {
            val o = __offset(4)
            // Null when the field was not written. Each call decodes the string again, so repeated
            // reads allocate a new String each time.
            return if (o != 0) __string(o + bb_pos) else null
        }

    val name: String?
        get() {
            val o = __offset(6)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val userAvatar: String?
        get() {
            val o = __offset(8)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val userMobile: String?
        get() {
            val o = __offset(10)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val ucUserId: String?
        get() {
            val o = __offset(12)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val hostUserId: String?
        get() {
            val o = __offset(14)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val userBirthday: String?
        get() {
            val o = __offset(16)
            // The birthday is read as text and is not parsed here.
            return if (o != 0) __string(o + bb_pos) else null
        }

    val isVirtualMember: Boolean
        get() {
            val o = __offset(18)
            // Stored as one byte, where any non-zero value reads as true. An absent flag reads as
            // false, so a member counts as not virtual unless the flag was written.
            return if (o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
