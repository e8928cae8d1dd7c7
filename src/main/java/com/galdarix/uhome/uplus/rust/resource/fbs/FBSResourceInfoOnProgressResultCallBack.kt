/*
 * FlatBuffers table view pairing a resource-info table with an int progress. The getters read both
 * through the vtable and return null or 0 when a field is absent.
 */
package com.galdarix.uhome.uplus.rust.resource.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 8): download or install progress (0-100) of one resource.
 */
class FBSResourceInfoOnProgressResultCallBack : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSResourceInfoOnProgressResultCallBack {
        __init(_i, _bb)
        return this
    }

    /**
     * The property allocates a new FBSResourceInfo on each read; the overload reuses the object
     * passed in.
     */
    val info: FBSResourceInfo? get() = info(FBSResourceInfo())
    fun info(obj: FBSResourceInfo): FBSResourceInfo? {
        val o = __offset(4)
        return if (o != 0) obj.__assign(__indirect(o + bb_pos), bb) else null
    }

    val progress: Int
        get() {
            val o = __offset(6)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
