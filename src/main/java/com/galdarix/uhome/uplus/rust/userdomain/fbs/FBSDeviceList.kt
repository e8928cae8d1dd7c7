/*
 * Reads and builds a FlatBuffers table whose one field is a vector of FBSDevice tables.
 * getRootAsFBSDeviceList binds an instance to a buffer position, and devices and devicesLength
 * then find the vector through field slot 0. Building runs the other way: device offsets are
 * packed with createDevicesVector, and the result is passed to createFBSDeviceList.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class FBSDeviceList : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb);
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSDeviceList {
        __init(_i, _bb);
        return this;
    }

    fun devices(j: Int): FBSDevice? {
        return devices(FBSDevice(), j);
    }

    fun devices(obj: FBSDevice, j: Int): FBSDevice? {
        var o = __offset(4);
        return if (o.toInt() != 0) {
            var x = __vector(o)
            // Elements are 4-byte relative offsets, so j=2 reads x+8, and __indirect turns that
            // into the device's absolute position. j must stay below devicesLength. obj is rebound
            // and returned, so one instance can be reused across a loop.
            obj.__assign(__indirect(x + j * 4), bb)
        } else {
            null
        }
    }

    val devicesLength: Int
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

        fun getRootAsFBSDeviceList(_bb: ByteBuffer): FBSDeviceList {
            return getRootAsFBSDeviceList(_bb, FBSDeviceList());
        }

        fun getRootAsFBSDeviceList(_bb: ByteBuffer, obj: FBSDeviceList): FBSDeviceList {
            _bb.order(ByteOrder.LITTLE_ENDIAN);
            // The 4 bytes at the current position hold the root table's offset from that position.
            // With position 8 and a stored 12, the table starts at 20.
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb);
        }

        fun createFBSDeviceList(builder: FlatBufferBuilder, devicesOffset: Int): Int {
            builder.startTable(1);
            addDevices(builder, devicesOffset);
            return endFBSDeviceList(builder);
        }

        fun startFBSDeviceList(builder: FlatBufferBuilder) {
            builder.startTable(1);
        }

        fun addDevices(builder: FlatBufferBuilder, devices: Int) {
            builder.addOffset(0, devices, 0);
        }

        fun createDevicesVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4);
            var i = data.size - 1;
            while (i >= 0) {
                builder.addOffset(data[i]);
                i--;
            }
            return builder.endVector();
        }

        fun startDevicesVector(builder: FlatBufferBuilder, numElems: Int) {
            builder.startVector(4, numElems, 4);
        }

        fun endFBSDeviceList(builder: FlatBufferBuilder): Int {
            val o = builder.endTable();
            return o;
        }
    }
}
