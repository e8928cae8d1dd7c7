/*
 * FlatBuffers table view holding a vector of resource-info tables and a message. Each read
 * resolves its field through the vtable, so absent fields give length 0, null entries or a null
 * message.
 */
package com.galdarix.uhome.uplus.rust.resource.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 7): the resources a preset list produced, with a message.
 */
class FBSResourceInfoListResultCallBack : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSResourceInfoListResultCallBack {
        __init(_i, _bb)
        return this
    }

    fun infoList(j: Int): FBSResourceInfo? = infoList(FBSResourceInfo(), j)
    fun infoList(obj: FBSResourceInfo, j: Int): FBSResourceInfo? {
        val o = __offset(4)
        // Each vector element is a 4-byte offset, so entry j sits at the vector start plus j*4
        // (j=2 is at +8), and __indirect follows it to the table. Callers keep j below
        // infoListLength.
        return if (o != 0) obj.__assign(__indirect(__vector(o) + j * 4), bb) else null
    }
    val infoListLength: Int
        get() {
            val o = __offset(4)
            return if (o != 0) __vector_len(o) else 0
        }

    val message: String?
        get() {
            val o = __offset(6)
            return if (o != 0) __string(o + bb_pos) else null
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
