/*
 * Wraps a family entry that holds only a reference to its FBSFamilyInfo table. familyInfo follows
 * that reference through an indirect offset.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Union member (tag 13) and element of family lists and maps.
 */
class FBSFamily : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSFamily {
        __init(_i, _bb)
        return this
    }

    /**
     * Allocates a new FBSFamilyInfo on each access, while the overload reuses the caller's
     * instance; null when not written.
     */
    val familyInfo: FBSFamilyInfo? get() = familyInfo(FBSFamilyInfo())
    fun familyInfo(obj: FBSFamilyInfo): FBSFamilyInfo? {
        val o = __offset(4)
        return if (o != 0) obj.__assign(__indirect(o + bb_pos), bb) else null
    }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
    }
}
