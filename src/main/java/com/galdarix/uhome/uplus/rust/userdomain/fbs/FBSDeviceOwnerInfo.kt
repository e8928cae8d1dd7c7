/*
 * Reads and builds a FlatBuffers table of four optional strings about a device owner: userId,
 * mobile, userNickName and ucUserId in slots 0 to 3. Each string has a getter that decodes it, an
 * AsByteBuffer property that exposes its raw bytes, and an InByteBuffer method that works on a
 * caller-supplied buffer. Every string must be created in the builder first, because their offsets
 * are what createFBSDeviceOwnerInfo or the start/add/end calls store.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class FBSDeviceOwnerInfo : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb);
    }

    fun __assign(_i: Int, _bb: ByteBuffer): FBSDeviceOwnerInfo {
        __init(_i, _bb);
        return this;
    }

    val userId: String?
        get() {
            // __offset gives the field's position relative to the table start, so bb_pos is added
            // before __string follows the stored offset to the length-prefixed UTF-8 text. An
            // absent field gives null.
            val o = this.__offset(4);
            return if (o != 0) {
                this.__string(o + this.bb_pos);
            } else {
                null;
            }
        }

    /**
     * Vtable offset 4 with element size 1 selects userId's bytes undecoded, so callers can read
     * them without building a String.
     */
    val userIdAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(4, 1);

    fun userIdInByteBuffer(_bb: ByteBuffer): ByteBuffer {
        // Sets the position and limit of the supplied _bb around userId's bytes and returns that
        // buffer, instead of creating a new view.
        return __vector_in_bytebuffer(_bb, 4, 1);
    }

    val mobile: String?
        get() {
            val o = this.__offset(6);
            return if (o != 0) {
                this.__string(o + this.bb_pos);
            } else {
                null;
            }
        }

    val mobileAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(6, 1);

    fun mobileInByteBuffer(_bb: ByteBuffer): ByteBuffer {
        return __vector_in_bytebuffer(_bb, 6, 1);
    }

    val userNickName: String?
        get() {
            val o = this.__offset(8);
            return if (o != 0) {
                this.__string(o + this.bb_pos);
            } else {
                null;
            }
        }

    val userNickNameAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(8, 1);

    fun userNickNameInByteBuffer(_bb: ByteBuffer): ByteBuffer {
        return __vector_in_bytebuffer(_bb, 8, 1);
    }

    val ucUserId: String?
        get() {
            val o = this.__offset(10);
            return if (o != 0) {
                this.__string(o + this.bb_pos);
            } else {
                null;
            }
        }

    val ucUserIdAsByteBuffer: ByteBuffer get() = __vector_as_bytebuffer(10, 1);

    fun ucUserIdInByteBuffer(_bb: ByteBuffer): ByteBuffer {
        return __vector_in_bytebuffer(_bb, 10, 1);
    }

    companion object {

        fun validateVersion() {
            Constants.FLATBUFFERS_24_3_25();
        }

        fun getRootAsFBSDeviceOwnerInfo(_bb: ByteBuffer): FBSDeviceOwnerInfo {
            return getRootAsFBSDeviceOwnerInfo(_bb, FBSDeviceOwnerInfo());
        }

        fun getRootAsFBSDeviceOwnerInfo(_bb: ByteBuffer, obj: FBSDeviceOwnerInfo): FBSDeviceOwnerInfo {
            _bb.order(ByteOrder.LITTLE_ENDIAN);
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb);
        }

        fun createFBSDeviceOwnerInfo(builder: FlatBufferBuilder, userIdOffset: Int, mobileOffset: Int, userNickNameOffset: Int, ucUserIdOffset: Int): Int {
            builder.startTable(4);
            // Fields are added from slot 3 down to slot 0. Where each string lands is fixed by the
            // slot argument of its add call, not by this order, and an offset of 0 leaves that
            // field unset.
            addUcUserId(builder, ucUserIdOffset);
            addUserNickName(builder, userNickNameOffset);
            addMobile(builder, mobileOffset);
            addUserId(builder, userIdOffset);
            return endFBSDeviceOwnerInfo(builder);
        }

        fun startFBSDeviceOwnerInfo(builder: FlatBufferBuilder) {
            // The count 4 reserves vtable entries for slots 0 to 3. Every addX call must come
            // between this call and endFBSDeviceOwnerInfo.
            builder.startTable(4);
        }

        fun addUserId(builder: FlatBufferBuilder, userId: Int) {
            builder.addOffset(0, userId, 0);
        }

        fun addMobile(builder: FlatBufferBuilder, mobile: Int) {
            builder.addOffset(1, mobile, 0);
        }

        fun addUserNickName(builder: FlatBufferBuilder, userNickName: Int) {
            builder.addOffset(2, userNickName, 0);
        }

        fun addUcUserId(builder: FlatBufferBuilder, ucUserId: Int) {
            builder.addOffset(3, ucUserId, 0);
        }

        fun endFBSDeviceOwnerInfo(builder: FlatBufferBuilder): Int {
            val o = builder.endTable();
            return o;
        }
    }
}
