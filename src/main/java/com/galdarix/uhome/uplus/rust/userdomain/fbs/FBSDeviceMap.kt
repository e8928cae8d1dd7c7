/*
 * Reads and builds a FlatBuffers table holding one vector of FBSDeviceEntry tables in field slot
 * 0. A reader gets the table with getRootAsFBSDeviceMap and walks it with entriesLength and
 * entries. A writer first builds every entry, collects their offsets with createEntriesVector,
 * then wraps the vector with createFBSDeviceMap.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class FBSDeviceMap : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb);
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSDeviceMap {
        __init(_i, _bb);
        return this;
    }

    fun entries(j: Int): FBSDeviceEntry? {
        return entries(FBSDeviceEntry(), j);
    }

    fun entries(obj: FBSDeviceEntry, j: Int): FBSDeviceEntry? {
        // A zero from __offset means the vector was never written, so entries returns null and
        // entriesLength returns 0.
        var o = __offset(4);
        return if (o.toInt() != 0) {
            var x = __vector(o)
            obj.__assign(__indirect(x + j * 4), bb)
        } else {
            null
        }
    }

    val entriesLength: Int
        get() {
            var o = __offset(4);
            return if (o.toInt() != 0) {
                __vector_len(o);
            } else {
                0;
            }
        }

    companion object {

        fun validateVersion() {
            Constants.FLATBUFFERS_24_3_25();
        }

        fun getRootAsFBSDeviceMap(_bb: ByteBuffer): FBSDeviceMap {
            return getRootAsFBSDeviceMap(_bb, FBSDeviceMap());
        }

        fun getRootAsFBSDeviceMap(_bb: ByteBuffer, obj: FBSDeviceMap): FBSDeviceMap {
            _bb.order(ByteOrder.LITTLE_ENDIAN);
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb);
        }

        fun createFBSDeviceMap(builder: FlatBufferBuilder, entriesOffset: Int): Int {
            // The entries vector must already exist, because the builder does not allow building
            // other objects while a table is open.
            builder.startTable(1);
            addEntries(builder, entriesOffset);
            return endFBSDeviceMap(builder);
        }

        fun startFBSDeviceMap(builder: FlatBufferBuilder) {
            builder.startTable(1);
        }

        fun addEntries(builder: FlatBufferBuilder, entries: Int) {
            // With a default of 0, an entries offset of 0 is not stored, so readers see the field
            // as absent.
            builder.addOffset(0, entries, 0);
        }

        fun createEntriesVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4);
            // Offsets are pushed from the last element down because the builder grows backwards,
            // which leaves data[0] as element 0. An empty array yields an empty vector.
            var i = data.size - 1;
            while (i >= 0) {
                builder.addOffset(data[i]);
                i--;
            }
            return builder.endVector();
        }

        fun startEntriesVector(builder: FlatBufferBuilder, numElems: Int) {
            builder.startVector(4, numElems, 4);
        }

        fun endFBSDeviceMap(builder: FlatBufferBuilder): Int {
            val o = builder.endTable();
            return o;
        }
    }
}
