/*
 * Reads one map entry in place: key is a string, and value follows an indirect offset to an
 * FBSDevice table.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * One key/value pair of FBSDeviceMap.
 */
class FBSDeviceEntry : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSDeviceEntry {
        __init(_i, _bb)
        return this
    }

    val key: String?
        get() {
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Null when the entry has no value. The property allocates a new FBSDevice on each access,
     * while the overload reuses the one it is given.
     */
    val value: FBSDevice? get() = value(FBSDevice())
    fun value(obj: FBSDevice): FBSDevice? {
        val o = __offset(6)
        return if (o != 0) obj.__assign(__indirect(o + bb_pos), bb) else null
    }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
