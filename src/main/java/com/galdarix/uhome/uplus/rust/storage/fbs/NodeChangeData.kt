/*
 * Reads a change notification in place. getRootAsNodeChangeData locates the root table, and action
 * and name are then decoded from slots 4 and 6 on each access. Both reads go straight to the
 * buffer, so it must stay valid and unchanged until they are done.
 */
package com.galdarix.uhome.uplus.rust.storage.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Root of a change-listener buffer: the action ("add", "update", "delete") and the name of the node or memory key that changed.
 */
class NodeChangeData : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): NodeChangeData {
        __init(_i, _bb)
        return this
    }

    val action: String?
        get() {
            val o = __offset(4)
            // Null when the sender did not write the action.
            return if (o != 0) __string(o + bb_pos) else null
        }

    val name: String?
        get() {
            val o = __offset(6)
            return if (o != 0) __string(o + bb_pos) else null
        }

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsNodeChangeData(_bb: ByteBuffer): NodeChangeData = getRootAsNodeChangeData(_bb, NodeChangeData())
        fun getRootAsNodeChangeData(_bb: ByteBuffer, obj: NodeChangeData): NodeChangeData {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // Forces little-endian, the FlatBuffers wire order, before reading the root offset;
            // this also changes the byte order of the caller's buffer.
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }
    }
}
