/*
 * Reads one per-device outcome in place: three strings from slots 4, 6 and 8, each decoded on
 * access and null when absent.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * One device of FBSDeviceOperationResult, with the reason code of a failure.
 */
class FBSDeviceResult : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSDeviceResult {
        __init(_i, _bb)
        return this
    }

    val deviceId: String?
        get() {
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }

    val deviceName: String?
        get() {
            val o = __offset(6)
            return if (o != 0) __string(o + bb_pos) else null
        }

    /**
     * Read as a string, not an integer, so any comparison against it is textual; null when the
     * field was not written.
     */
    val reasonCode: String?
        get() {
            val o = __offset(8)
            return if (o != 0) __string(o + bb_pos) else null
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
