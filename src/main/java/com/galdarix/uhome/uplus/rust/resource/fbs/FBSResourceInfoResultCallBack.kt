/*
 * FlatBuffers table view with one field, a resource-info table read through the vtable, which is
 * null when absent.
 */
package com.galdarix.uhome.uplus.rust.resource.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 6): the resource an install or uninstall finished with.
 */
class FBSResourceInfoResultCallBack : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSResourceInfoResultCallBack {
        __init(_i, _bb)
        return this
    }

    val info: FBSResourceInfo? get() = info(FBSResourceInfo())
    fun info(obj: FBSResourceInfo): FBSResourceInfo? {
        val o = __offset(4)
        // __indirect follows the offset stored in the field to the nested table; the property
        // builds a new FBSResourceInfo on each read.
        return if (o != 0) obj.__assign(__indirect(o + bb_pos), bb) else null
    }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
