/*
 * Reads and writes one resource record as a FlatBuffers table of 19 fields: three longs, eight
 * strings, five booleans, one int and two bytes. Writers create every string first, then call
 * createFBSResourceInfo or the start, add and end sequence, and keep the returned offset. Readers
 * get an instance from getRootAsFBSResourceInfo or FBSResourceInfoList.resources. Each property
 * then looks up its slot in the vtable and reads from the shared buffer, giving 0, false or null
 * when the field was not written.
 */
package com.galdarix.uhome.uplus.rust.resource.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

class FBSResourceInfo : Table() {
    
    /**
     * Points this accessor at the table starting at absolute position _i in _bb; every property
     * reads relative to that position.
     */
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }
    
    /**
     * Returns this so one instance can be reused across many tables without allocating, as
     * FBSResourceInfoList.resources(obj, j) does.
     */
    fun __assign(_i: Int, _bb: ByteBuffer): FBSResourceInfo {
        __init(_i, _bb)
        return this
    }
    
    val id: Long
        get() {
            // A field's vtable entry sits at 4 + 2 × slot, so 4 is slot 0, which addId writes.
            // __offset returns 0 when the vtable is too short or the entry is empty, and that is
            // how a missing field is detected.
            val o = __offset(4)
            return if (o != 0) {
                bb.getLong(o + bb_pos)
            } else {
                0L
            }
        }
    
    val name: String?
        get() {
            val o = __offset(6)
            return if (o != 0) {
                // __string follows the stored relative offset to a length-prefixed UTF-8 string
                // and decodes it into a new String on each read.
                __string(o + bb_pos)
            } else {
                null
            }
        }
    
    /**
     * Gives the name bytes as a ByteBuffer view over the same storage, with element size 1, so
     * callers can read the UTF-8 without decoding it.
     */
    val nameAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(6, 1)
    
    fun nameInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 6, 1)
    
    val version: String?
        get() {
            val o = __offset(8)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    
    val versionAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(8, 1)
    
    fun versionInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 8, 1)
    
    val resourceType: Byte
        get() {
            val o = __offset(10)
            return if (o != 0) {
                bb.get(o + bb_pos)
            } else {
                0
            }
        }
    
    val createTime: Long
        get() {
            val o = __offset(12)
            return if (o != 0) {
                bb.getLong(o + bb_pos)
            } else {
                0L
            }
        }
    
    val updateTime: Long
        get() {
            val o = __offset(14)
            return if (o != 0) {
                bb.getLong(o + bb_pos)
            } else {
                0L
            }
        }
    
    val downloadUrl: String?
        get() {
            val o = __offset(16)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    
    val downloadUrlAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(16, 1)
    
    fun downloadUrlInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 16, 1)
    
    val path: String?
        get() {
            val o = __offset(18)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    
    val pathAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(18, 1)
    
    fun pathInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 18, 1)
    
    val indexPath: String?
        get() {
            val o = __offset(20)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    
    val indexPathAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(20, 1)
    
    fun indexPathInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 20, 1)
    
    val isPreset: Boolean
        get() {
            val o = __offset(22)
            return if (o != 0) {
                // As with every boolean here, the add method passes false as the default, so a
                // false value is not written and is read back through the absent branch.
                bb.get(o + bb_pos).toInt() != 0
            } else {
                false
            }
        }
    
    val isActive: Boolean
        get() {
            val o = __offset(24)
            return if (o != 0) {
                bb.get(o + bb_pos).toInt() != 0
            } else {
                false
            }
        }
    
    val isServerLatest: Boolean
        get() {
            val o = __offset(26)
            return if (o != 0) {
                bb.get(o + bb_pos).toInt() != 0
            } else {
                false
            }
        }
    
    val hideStatusBar: Boolean
        get() {
            val o = __offset(28)
            return if (o != 0) {
                bb.get(o + bb_pos).toInt() != 0
            } else {
                false
            }
        }
    
    val isForceUpgrade: Boolean
        get() {
            val o = __offset(30)
            return if (o != 0) {
                bb.get(o + bb_pos).toInt() != 0
            } else {
                false
            }
        }
    
    val rulesJson: String?
        get() {
            val o = __offset(32)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    
    val rulesJsonAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(32, 1)
    
    fun rulesJsonInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 32, 1)
    
    val remotePageUrl: String?
        get() {
            val o = __offset(34)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    
    val remotePageUrlAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(34, 1)
    
    fun remotePageUrlInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 34, 1)
    
    val status: Int
        get() {
            val o = __offset(36)
            return if (o != 0) {
                bb.getInt(o + bb_pos)
            } else {
                0
            }
        }
    
    val hash: String?
        get() {
            val o = __offset(38)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    
    val hashAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(38, 1)
    
    fun hashInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 38, 1)
    
    val downloadPriority: Byte
        get() {
            // Slot 18 gives 4 + 2 × 18 = 40. Any byte is returned as is, not only the
            // FBSResourceDownloadPriority codes.
            val o = __offset(40)
            return if (o != 0) {
                bb.get(o + bb_pos)
            } else {
                0
            }
        }
    
    companion object {
        /**
         * Calling this fails to link if the FlatBuffers runtime does not provide the matching
         * Constants method, so a mismatched library can be caught before parsing.
         */
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        
        fun getRootAsFBSResourceInfo(_bb: ByteBuffer): FBSResourceInfo = getRootAsFBSResourceInfo(_bb, FBSResourceInfo())
        
        /**
         * Switches the caller's buffer to little-endian, which changes it in place. It then adds
         * the root offset stored at the current position to that position, so a buffer with
         * position 8 and stored offset 12 resolves to the table at 20.
         */
        fun getRootAsFBSResourceInfo(_bb: ByteBuffer, obj: FBSResourceInfo): FBSResourceInfo {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }
        
        /**
         * Every Offset argument must come from a string already created on this builder, because a
         * string cannot be written while a table is open. Passing 0 leaves that string absent.
         */
        fun createFBSResourceInfo(builder: FlatBufferBuilder, id: Long, nameOffset: Int, versionOffset: Int, resourceType: Byte, createTime: Long, updateTime: Long, downloadUrlOffset: Int, pathOffset: Int, indexPathOffset: Int, isPreset: Boolean, isActive: Boolean, isServerLatest: Boolean, hideStatusBar: Boolean, isForceUpgrade: Boolean, rulesJsonOffset: Int, remotePageUrlOffset: Int, status: Int, hashOffset: Int, downloadPriority: Byte): Int {
            builder.startTable(19)
            // Fields are added from 8-byte longs, through 4-byte offsets and ints, down to 1-byte
            // values, which keeps alignment padding small. Readers find each field by its slot
            // number, not by this order.
            addUpdateTime(builder, updateTime)
            addCreateTime(builder, createTime)
            addId(builder, id)
            addHash(builder, hashOffset)
            addStatus(builder, status)
            addRemotePageUrl(builder, remotePageUrlOffset)
            addRulesJson(builder, rulesJsonOffset)
            addIndexPath(builder, indexPathOffset)
            addPath(builder, pathOffset)
            addDownloadUrl(builder, downloadUrlOffset)
            addVersion(builder, versionOffset)
            addName(builder, nameOffset)
            addDownloadPriority(builder, downloadPriority)
            addIsForceUpgrade(builder, isForceUpgrade)
            addHideStatusBar(builder, hideStatusBar)
            addIsServerLatest(builder, isServerLatest)
            addIsActive(builder, isActive)
            addIsPreset(builder, isPreset)
            addResourceType(builder, resourceType)
            return endFBSResourceInfo(builder)
        }
        
        /**
         * In the step-by-step form, add methods may follow in any order before endFBSResourceInfo.
         * The count 19 must cover the highest slot used, 18.
         */
        fun startFBSResourceInfo(builder: FlatBufferBuilder) = builder.startTable(19)
        /**
         * The arguments are slot, value and default. A value equal to the default is skipped
         * unless the builder forces defaults, so an id of 0 is stored by omission.
         */
        fun addId(builder: FlatBufferBuilder, id: Long) = builder.addLong(0, id, 0)
        fun addName(builder: FlatBufferBuilder, name: Int) = builder.addOffset(1, name, 0)
        fun addVersion(builder: FlatBufferBuilder, version: Int) = builder.addOffset(2, version, 0)
        fun addResourceType(builder: FlatBufferBuilder, resourceType: Byte) = builder.addByte(3, resourceType, 0)
        fun addCreateTime(builder: FlatBufferBuilder, createTime: Long) = builder.addLong(4, createTime, 0)
        fun addUpdateTime(builder: FlatBufferBuilder, updateTime: Long) = builder.addLong(5, updateTime, 0)
        fun addDownloadUrl(builder: FlatBufferBuilder, downloadUrl: Int) = builder.addOffset(6, downloadUrl, 0)
        fun addPath(builder: FlatBufferBuilder, path: Int) = builder.addOffset(7, path, 0)
        fun addIndexPath(builder: FlatBufferBuilder, indexPath: Int) = builder.addOffset(8, indexPath, 0)
        fun addIsPreset(builder: FlatBufferBuilder, isPreset: Boolean) = builder.addBoolean(9, isPreset, false)
        fun addIsActive(builder: FlatBufferBuilder, isActive: Boolean) = builder.addBoolean(10, isActive, false)
        fun addIsServerLatest(builder: FlatBufferBuilder, isServerLatest: Boolean) = builder.addBoolean(11, isServerLatest, false)
        fun addHideStatusBar(builder: FlatBufferBuilder, hideStatusBar: Boolean) = builder.addBoolean(12, hideStatusBar, false)
        fun addIsForceUpgrade(builder: FlatBufferBuilder, isForceUpgrade: Boolean) = builder.addBoolean(13, isForceUpgrade, false)
        fun addRulesJson(builder: FlatBufferBuilder, rulesJson: Int) = builder.addOffset(14, rulesJson, 0)
        fun addRemotePageUrl(builder: FlatBufferBuilder, remotePageUrl: Int) = builder.addOffset(15, remotePageUrl, 0)
        fun addStatus(builder: FlatBufferBuilder, status: Int) = builder.addInt(16, status, 0)
        fun addHash(builder: FlatBufferBuilder, hash: Int) = builder.addOffset(17, hash, 0)
        fun addDownloadPriority(builder: FlatBufferBuilder, downloadPriority: Byte) = builder.addByte(18, downloadPriority, 0)
        /**
         * Closes the table, writes or shares its vtable, and returns the offset used in a
         * resources vector or as the buffer root.
         */
        fun endFBSResourceInfo(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
