/*
 * Reads a list of families in place as a vector of offsets to FBSFamily tables, read one element
 * at a time by index.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 15): the families of the user.
 */
class FBSFamilyList : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSFamilyList {
        __init(_i, _bb)
        return this
    }

    fun familys(j: Int): FBSFamily? = familys(FBSFamily(), j)
    fun familys(obj: FBSFamily, j: Int): FBSFamily? {
        val o = __offset(4)
        // Element j is the offset stored j * 4 bytes past the vector start. j is expected below
        // familysLength, which is 0 when the vector is absent.
        return if (o != 0) obj.__assign(__indirect(__vector(o) + j * 4), bb) else null
    }
    val familysLength: Int
        get() {
            val o = __offset(4)
            return if (o != 0) __vector_len(o) else 0
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
