/*
 * Reads and builds a FlatBuffers table carrying two vectors of FBSDeviceResult tables: successful
 * devices in field slot 0 and failed ones in slot 1. Each list has an indexed getter, which
 * rebinds a supplied or new FBSDeviceResult, and a length property, which reports 0 when the list
 * is absent. To build, create each result table, pack their offsets with the matching
 * create...Vector call, and pass both vector offsets to createFBSDeviceOperationResult.
 * getRootAsFBSDeviceOperationResult reads the finished buffer back.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 设备操作结果的 FlatBuffers 定义
 */
@Suppress("unused")
class FBSDeviceOperationResult : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb);
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSDeviceOperationResult {
        __init(_i, _bb);
        return this;
    }

    fun successDevices(j: Int): FBSDeviceResult? {
        return successDevices(FBSDeviceResult(), j);
    }

    fun successDevices(obj: FBSDeviceResult, j: Int): FBSDeviceResult? {
        // Vtable offset 4 is field slot 0, the success list. failureDevices uses offset 6, which
        // is slot 1.
        var o = __offset(4);
        return if (o.toInt() != 0) {
            var x = __vector(o)
            // Elements are 4-byte offsets, so index j=3 reads x+12. j must be below
            // successDevicesLength.
            obj.__assign(__indirect(x + j * 4), bb)
        } else {
            null
        }
    }

    val successDevicesLength: Int
        get() {
            var o = __offset(4);
            return if (o.toInt() != 0) {
                __vector_len(o);
            } else {
                0;
            }
        }

    fun failureDevices(j: Int): FBSDeviceResult? {
        return failureDevices(FBSDeviceResult(), j);
    }

    fun failureDevices(obj: FBSDeviceResult, j: Int): FBSDeviceResult? {
        var o = __offset(6);
        return if (o.toInt() != 0) {
            var x = __vector(o)
            obj.__assign(__indirect(x + j * 4), bb)
        } else {
            null
        }
    }

    val failureDevicesLength: Int
        get() {
            var o = __offset(6);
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

        fun getRootAsFBSDeviceOperationResult(_bb: ByteBuffer): FBSDeviceOperationResult {
            return getRootAsFBSDeviceOperationResult(_bb, FBSDeviceOperationResult());
        }

        fun getRootAsFBSDeviceOperationResult(_bb: ByteBuffer, obj: FBSDeviceOperationResult): FBSDeviceOperationResult {
            _bb.order(ByteOrder.LITTLE_ENDIAN);
            // The root offset is read at the current position rather than at 0, so the buffer may
            // carry other data before the table.
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb);
        }

        fun createFBSDeviceOperationResult(builder: FlatBufferBuilder, successDevicesOffset: Int, failureDevicesOffset: Int): Int {
            builder.startTable(2);
            // The failure list is added before the success list, but where each lands is decided
            // by the slot numbers in addFailureDevices and addSuccessDevices, not by call order.
            // Passing 0 for either leaves that field absent.
            addFailureDevices(builder, failureDevicesOffset);
            addSuccessDevices(builder, successDevicesOffset);
            return endFBSDeviceOperationResult(builder);
        }

        fun startFBSDeviceOperationResult(builder: FlatBufferBuilder) {
            builder.startTable(2);
        }

        fun addSuccessDevices(builder: FlatBufferBuilder, successDevices: Int) {
            builder.addOffset(0, successDevices, 0);
        }

        fun createSuccessDevicesVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4);
            var i = data.size - 1;
            while (i >= 0) {
                builder.addOffset(data[i]);
                i--;
            }
            return builder.endVector();
        }

        fun startSuccessDevicesVector(builder: FlatBufferBuilder, numElems: Int) {
            // After this call, the caller adds numElems offsets from last to first with
            // builder.addOffset and closes with builder.endVector, as createSuccessDevicesVector
            // does.
            builder.startVector(4, numElems, 4);
        }

        fun addFailureDevices(builder: FlatBufferBuilder, failureDevices: Int) {
            builder.addOffset(1, failureDevices, 0);
        }

        fun createFailureDevicesVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4);
            var i = data.size - 1;
            while (i >= 0) {
                builder.addOffset(data[i]);
                i--;
            }
            return builder.endVector();
        }

        fun startFailureDevicesVector(builder: FlatBufferBuilder, numElems: Int) {
            builder.startVector(4, numElems, 4);
        }

        fun endFBSDeviceOperationResult(builder: FlatBufferBuilder): Int {
            val o = builder.endTable();
            return o;
        }
    }
}
