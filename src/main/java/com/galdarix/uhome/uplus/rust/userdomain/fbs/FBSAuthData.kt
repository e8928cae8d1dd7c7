/*
 * Reads a user's token record in place once a union container, such as UserDomainFlat.container,
 * has pointed it at the nested table. Each getter looks up its vtable slot on every call and
 * decodes the value from the buffer. Strings come back null and numbers come back 0 when absent.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 19): the tokens of the signed-in user.
 */
class FBSAuthData : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSAuthData {
        __init(_i, _bb)
        return this
    }

    val accessToken: String?
        get() {
            val o = __offset(4)
            // Decoded from UTF-8 into a new String on each call; null when the field was not
            // written.
            return if (o != 0) __string(o + bb_pos) else null
        }

    val expiresIn: Long
        get() {
            val o = __offset(6)
            // Read as a 64-bit integer; an absent value reads as 0, which cannot be told from a
            // written zero.
            return if (o != 0) bb.getLong(o + bb_pos) else 0L
        }

    val refreshToken: String?
        get() {
            val o = __offset(8)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val scope: String?
        get() {
            val o = __offset(10)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val tokenType: String?
        get() {
            val o = __offset(12)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val uhomeAccessToken: String?
        get() {
            val o = __offset(14)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val uhomeUserId: String?
        get() {
            val o = __offset(16)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val createTime: Long
        get() {
            val o = __offset(18)
            // Also a 64-bit integer that reads 0 when absent, unlike FBSFamilyInfo.createTime,
            // which is a string.
            return if (o != 0) bb.getLong(o + bb_pos) else 0L
        }

    val ucUserId: String?
        get() {
            val o = __offset(20)
            return if (o != 0) __string(o + bb_pos) else null
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
