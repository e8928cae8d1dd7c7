/*
 * Reads one room's descriptive fields in place: nine strings in slots 4 to 20, each decoded on
 * access and null when absent.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 10) and element of a floor's rooms.
 */
class FBSRoom : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSRoom {
        __init(_i, _bb)
        return this
    }

    val roomName: String?
        get() {
            val o = __offset(4)
            // Slot 4 holds the name and slot 6 holds the id, the reverse of the id-first order in
            // FBSFamilyInfo and FBSDeviceResult.
            return if (o != 0) __string(o + bb_pos) else null
        }

    val roomId: String?
        get() {
            val o = __offset(6)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val roomClass: String?
        get() {
            val o = __offset(8)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val roomLabel: String?
        get() {
            val o = __offset(10)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val roomLogo: String?
        get() {
            val o = __offset(12)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val roomPicture: String?
        get() {
            val o = __offset(14)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val sortCode: String?
        get() {
            val o = __offset(16)
            // Read as text: if rooms are ordered by this value as a string, "10" comes before "9".
            return if (o != 0) __string(o + bb_pos) else null
        }

    val floorOrderId: String?
        get() {
            val o = __offset(18)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val floorId: String?
        get() {
            val o = __offset(20)
            // Null when the room was written without a floor id.
            return if (o != 0) __string(o + bb_pos) else null
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
