/*
 * Gives read and write access to a FlatBuffers address table with twelve optional string fields.
 * Reading starts at getRootAsFBSAddress, which binds an instance to a buffer; each getter then
 * finds its field through the table's vtable and either decodes it or exposes its raw bytes.
 * Writing first adds every string to the builder to get its offset, then records those offsets in
 * one table between startTable and endTable. An instance holds no data of its own, only a position
 * in the shared buffer.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
class FBSAddress : Table() {

    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }
    /**
     * Returns this, so one instance can be rebound to another table and reused instead of
     * allocating a new wrapper for each read.
     */
    fun __assign(_i: Int, _bb: ByteBuffer) : FBSAddress {
        __init(_i, _bb)
        return this
    }
    /**
     * Field vtable offsets run 4 + 2 × slot, so city in slot 0 reads offset 4 and townId in slot
     * 11 reads offset 26; every getter below follows this pattern.
     */
    val city : String?
        get() {
            val o = __offset(4)
            return if (o != 0) {
                // The field offset o is relative to the table start bb_pos; __string follows the
                // stored relative offset to the string and decodes its UTF-8 bytes, building a new
                // String on each call.
                __string(o + bb_pos)
            } else {
                // An absent field reads as null rather than as an empty string; this covers a
                // field that was never added or was added as offset 0.
                null
            }
        }
    /**
     * Exposes the string's bytes, with element size 1, as a buffer over the same backing data,
     * without decoding them into a String.
     */
    val cityAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(4, 1)
    /**
     * Works like the AsByteBuffer form but fills the caller's buffer object, so repeated reads can
     * skip allocating one.
     */
    fun cityInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 4, 1)
    val cityId : String?
        get() {
            val o = __offset(6)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val cityIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(6, 1)
    fun cityIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 6, 1)
    val countryCode : String?
        get() {
            val o = __offset(8)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val countryCodeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(8, 1)
    fun countryCodeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 8, 1)
    val district : String?
        get() {
            val o = __offset(10)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val districtAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(10, 1)
    fun districtInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 10, 1)
    val districtId : String?
        get() {
            val o = __offset(12)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val districtIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(12, 1)
    fun districtIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 12, 1)
    val line1 : String?
        get() {
            val o = __offset(14)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val line1AsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(14, 1)
    fun line1InByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 14, 1)
    val line2 : String?
        get() {
            val o = __offset(16)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val line2AsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(16, 1)
    fun line2InByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 16, 1)
    val postcode : String?
        get() {
            val o = __offset(18)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val postcodeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(18, 1)
    fun postcodeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 18, 1)
    val province : String?
        get() {
            val o = __offset(20)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val provinceAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(20, 1)
    fun provinceInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 20, 1)
    val provinceId : String?
        get() {
            val o = __offset(22)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val provinceIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(22, 1)
    fun provinceIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 22, 1)
    val town : String?
        get() {
            val o = __offset(24)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val townAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(24, 1)
    fun townInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 24, 1)
    val townId : String?
        get() {
            val o = __offset(26)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val townIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(26, 1)
    fun townIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 26, 1)

    companion object {
        // Calls a no-op method of the FlatBuffers runtime, so this class fails to compile against
        // a runtime that lacks that method.
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsFBSAddress(_bb: ByteBuffer): FBSAddress = getRootAsFBSAddress(_bb, FBSAddress())
        fun getRootAsFBSAddress(_bb: ByteBuffer, obj: FBSAddress): FBSAddress {
            // Switches the caller's buffer to little-endian, the FlatBuffers wire order, and
            // leaves it set that way.
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            // The int at the buffer's position is the root table's offset from that position; for
            // position 0 and a stored 12, the table starts at index 12.
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }
        // All twelve offsets must come from the same builder and be created before this call,
        // because the builder does not allow building a string while a table is open; pass 0 for
        // any field to leave it out.
        fun createFBSAddress(builder: FlatBufferBuilder, cityOffset: Int, cityIdOffset: Int, countryCodeOffset: Int, districtOffset: Int, districtIdOffset: Int, line1Offset: Int, line2Offset: Int, postcodeOffset: Int, provinceOffset: Int, provinceIdOffset: Int, townOffset: Int, townIdOffset: Int) : Int {
            builder.startTable(12)
            // Fields are added from the last slot to the first; this order only changes where
            // bytes land in the table, because readers find each field through the vtable by its
            // slot.
            addTownId(builder, townIdOffset)
            addTown(builder, townOffset)
            addProvinceId(builder, provinceIdOffset)
            addProvince(builder, provinceOffset)
            addPostcode(builder, postcodeOffset)
            addLine2(builder, line2Offset)
            addLine1(builder, line1Offset)
            addDistrictId(builder, districtIdOffset)
            addDistrict(builder, districtOffset)
            addCountryCode(builder, countryCodeOffset)
            addCityId(builder, cityIdOffset)
            addCity(builder, cityOffset)
            return endFBSAddress(builder)
        }
        fun startFBSAddress(builder: FlatBufferBuilder) = builder.startTable(12)
        // A value equal to the default 0 is not stored, so that field reads back as null.
        fun addCity(builder: FlatBufferBuilder, city: Int) = builder.addOffset(0, city, 0)
        fun addCityId(builder: FlatBufferBuilder, cityId: Int) = builder.addOffset(1, cityId, 0)
        fun addCountryCode(builder: FlatBufferBuilder, countryCode: Int) = builder.addOffset(2, countryCode, 0)
        fun addDistrict(builder: FlatBufferBuilder, district: Int) = builder.addOffset(3, district, 0)
        fun addDistrictId(builder: FlatBufferBuilder, districtId: Int) = builder.addOffset(4, districtId, 0)
        fun addLine1(builder: FlatBufferBuilder, line1: Int) = builder.addOffset(5, line1, 0)
        fun addLine2(builder: FlatBufferBuilder, line2: Int) = builder.addOffset(6, line2, 0)
        fun addPostcode(builder: FlatBufferBuilder, postcode: Int) = builder.addOffset(7, postcode, 0)
        fun addProvince(builder: FlatBufferBuilder, province: Int) = builder.addOffset(8, province, 0)
        fun addProvinceId(builder: FlatBufferBuilder, provinceId: Int) = builder.addOffset(9, provinceId, 0)
        fun addTown(builder: FlatBufferBuilder, town: Int) = builder.addOffset(10, town, 0)
        fun addTownId(builder: FlatBufferBuilder, townId: Int) = builder.addOffset(11, townId, 0)
        // Returns the finished table's offset, which is valid only within this builder.
        fun endFBSAddress(builder: FlatBufferBuilder) : Int {
            val o = builder.endTable()
            return o
        }
    }
}
