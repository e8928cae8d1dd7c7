/*
 * Reads an event notification's root table in place. Its only field is an integer code in slot 4,
 * read after getRootAsFBSUserdomainMessage has located the root.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Root of an observer event; code names the event (see UserDomainListener).
 */
class FBSUserdomainMessage : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSUserdomainMessage {
        __init(_i, _bb)
        return this
    }

    val code: Int
        get() {
            val o = __offset(4)
            // An absent code reads as 0, so code 0 cannot be told apart from a message that
            // carries no code.
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsFBSUserdomainMessage(_bb: ByteBuffer): FBSUserdomainMessage = getRootAsFBSUserdomainMessage(_bb, FBSUserdomainMessage())
        fun getRootAsFBSUserdomainMessage(_bb: ByteBuffer, obj: FBSUserdomainMessage): FBSUserdomainMessage {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // Sets little-endian on the caller's buffer, then adds the stored root offset to the
            // buffer's position.
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }
    }
}
