/*
 * Reads and writes one device record stored as a FlatBuffers table, giving zero-copy access to its
 * strings, booleans, 64-bit counters, nested permission and owner tables, and vectors of ids,
 * labels and share cards. Reading starts at getRootAsFBSDeviceInfo, which finds the table inside a
 * ByteBuffer and binds a reader object to it through __assign. From then on, every property looks
 * up its vtable slot and decodes bytes straight from that shared buffer on each access, so the
 * buffer must stay unchanged while the object is in use. Writing goes through a FlatBufferBuilder:
 * strings, vectors and child tables are built first, then either createFBSDeviceInfo or the
 * start/add/end sequence records the 55 slots and returns the new table's offset.
 */
package com.galdarix.uhome.uplus.rust.userdomain.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A reader holds only a buffer reference and a table position. It can be pointed at another record
 * by calling __assign again, which avoids allocating one object per record when scanning many
 * records.
 */
class FBSDeviceInfo : Table() {

    /**
     * __reset stores the buffer and the table start and reads this table's vtable location and
     * size from the buffer. Later __offset calls therefore consult the current record's vtable,
     * never the one from a previously bound record.
     */
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }
    /**
     * Returns this so getRootAsFBSDeviceInfo and parent tables can bind the object and hand it
     * back in a single expression.
     */
    fun __assign(_i: Int, _bb: ByteBuffer) : FBSDeviceInfo {
        __init(_i, _bb)
        return this
    }
    /**
     * __offset(4) reads slot 0 of the vtable, since each slot is 2 bytes after a 4-byte header,
     * putting slot n at 4 + 2n. It yields 0 when the field was not written or lies past this
     * vtable's end, and the getter then returns null. A nonzero result is relative to the table
     * start, so bb_pos is added before __string follows the stored offset to a length-prefixed
     * UTF-8 string and decodes a new String on every access.
     */
    val deviceId : String?
        get() {
            val o = __offset(4)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    /**
     * Gives the raw UTF-8 bytes of deviceId without decoding them. The arguments are the vtable
     * offset 4 and the element size of 1 byte. The returned buffer shares its content with bb, so
     * its bytes change if bb's bytes do.
     */
    val deviceIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(4, 1)
    /**
     * _bb must wrap the same bytes as bb: its position and limit are moved to the string's start
     * and end and _bb itself is returned, so no new buffer object is created.
     */
    fun deviceIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 4, 1)
    /**
     * Slot 1, so the vtable offset is 4 + 2*1 = 6, with the same rule that an absent field reads
     * as null.
     */
    val deviceName : String?
        get() {
            val o = __offset(6)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceNameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(6, 1)
    fun deviceNameInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 6, 1)
    /**
     * Slot 2 at vtable offset 8. This is a separate field from deviceName at offset 6, and either
     * one can be present without the other.
     */
    val devName : String?
        get() {
            val o = __offset(8)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val devNameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(8, 1)
    fun devNameInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 8, 1)
    val deviceType : String?
        get() {
            val o = __offset(10)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(10, 1)
    fun deviceTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 10, 1)
    val familyId : String?
        get() {
            val o = __offset(12)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val familyIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(12, 1)
    fun familyIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 12, 1)
    val ownerId : String?
        get() {
            val o = __offset(14)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val ownerIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(14, 1)
    fun ownerIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 14, 1)
    /**
     * Allocates a fresh FBSDevicePermission on each read. In loops, the overload that takes an
     * object avoids that allocation.
     */
    val permission : FBSDevicePermission? get() = permission(FBSDevicePermission())
    /**
     * The slot holds a 4-byte offset to a separate table, so __indirect adds the stored value to
     * the slot's own position to get that table's start. obj is rebound to that table and
     * returned, or null is returned when slot 6 (vtable offset 16) is empty.
     */
    fun permission(obj: FBSDevicePermission) : FBSDevicePermission? {
        val o = __offset(16)
        return if (o != 0) {
            obj.__assign(__indirect(o + bb_pos), bb)
        } else {
            null
        }
    }
    val wifiType : String?
        get() {
            val o = __offset(18)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val wifiTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(18, 1)
    fun wifiTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 18, 1)
    val deviceNetType : String?
        get() {
            val o = __offset(20)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceNetTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(20, 1)
    fun deviceNetTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 20, 1)
    /**
     * Read as text exactly as stored; no parsing or time conversion happens here.
     */
    val bindTime : String?
        get() {
            val o = __offset(22)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val bindTimeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(22, 1)
    fun bindTimeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 22, 1)
    /**
     * A boolean takes one byte in the table, and any nonzero byte reads as true. Because
     * addIsOnline passes false as the default, a false value is normally not written at all and
     * reads back through the else branch, so absent and false cannot be told apart.
     */
    val isOnline : Boolean
        get() {
            val o = __offset(24)
            return if(o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }
    /**
     * Same allocation trade-off as permission: each read creates a new FBSDeviceOwnerInfo.
     */
    val ownerInfo : FBSDeviceOwnerInfo? get() = ownerInfo(FBSDeviceOwnerInfo())
    /**
     * Slot 11 at vtable offset 26; it is followed through __indirect to a child table exactly like
     * permission.
     */
    fun ownerInfo(obj: FBSDeviceOwnerInfo) : FBSDeviceOwnerInfo? {
        val o = __offset(26)
        return if (o != 0) {
            obj.__assign(__indirect(o + bb_pos), bb)
        } else {
            null
        }
    }
    /**
     * __vector(o) gives the position of element 0, just after the vector's 4-byte length. Each
     * element is a 4-byte offset to a string, so element j sits at start + 4j; for example, j = 2
     * reads the offset at start + 8. j must be in 0 until subDeviceIdsLength, and an absent vector
     * gives null for any j.
     */
    fun subDeviceIds(j: Int) : String? {
        val o = __offset(28)
        return if (o != 0) {
            __string(__vector(o) + j * 4)
        } else {
            null
        }
    }
    /**
     * Reads the element count stored just before the vector data. It returns 0 both for an absent
     * vector and for an empty one.
     */
    val subDeviceIdsLength : Int
        get() {
            val o = __offset(28); return if (o != 0) __vector_len(o) else 0
        }
    /**
     * Slot 13 at vtable offset 30 = 4 + 2*13.
     */
    val parentId : String?
        get() {
            val o = __offset(30)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val parentIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(30, 1)
    fun parentIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 30, 1)
    val deviceRole : String?
        get() {
            val o = __offset(32)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceRoleAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(32, 1)
    fun deviceRoleInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 32, 1)
    val deviceRoleType : String?
        get() {
            val o = __offset(34)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceRoleTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(34, 1)
    fun deviceRoleTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 34, 1)
    val apptypeName : String?
        get() {
            val o = __offset(36)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val apptypeNameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(36, 1)
    fun apptypeNameInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 36, 1)
    val apptypeCode : String?
        get() {
            val o = __offset(38)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val apptypeCodeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(38, 1)
    fun apptypeCodeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 38, 1)
    val categoryGrouping : String?
        get() {
            val o = __offset(40)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val categoryGroupingAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(40, 1)
    fun categoryGroupingInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 40, 1)
    val barcode : String?
        get() {
            val o = __offset(42)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val barcodeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(42, 1)
    fun barcodeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 42, 1)
    val bindType : String?
        get() {
            val o = __offset(44)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val bindTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(44, 1)
    fun bindTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 44, 1)
    val brand : String?
        get() {
            val o = __offset(46)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val brandAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(46, 1)
    fun brandInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 46, 1)
    val imageAddr1 : String?
        get() {
            val o = __offset(48)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val imageAddr1AsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(48, 1)
    fun imageAddr1InByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 48, 1)
    val cardPageImg : String?
        get() {
            val o = __offset(50)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val cardPageImgAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(50, 1)
    fun cardPageImgInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 50, 1)
    /**
     * Stored as a signed 8-byte little-endian long and reinterpreted bit for bit, so a stored -1
     * reads back as 18446744073709551615. This matches the toLong that addCardSort applies on
     * write. An absent field reads as 0, which is also the default the builder leaves out.
     */
    val cardSort : ULong
        get() {
            val o = __offset(52)
            return if(o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }
    /**
     * Same 64-bit decoding as cardSort, at slot 25.
     */
    val cardStatus : ULong
        get() {
            val o = __offset(54)
            return if(o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }
    val aggregationParentId : String?
        get() {
            val o = __offset(56)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val aggregationParentIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(56, 1)
    fun aggregationParentIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 56, 1)
    /**
     * Slot 27 at vtable offset 58, decoded as an unsigned 64-bit value like cardSort.
     */
    val supportAggregationFlag : ULong
        get() {
            val o = __offset(58)
            return if(o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }
    val deviceAggregateType : String?
        get() {
            val o = __offset(60)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceAggregateTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(60, 1)
    fun deviceAggregateTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 60, 1)
    val model : String?
        get() {
            val o = __offset(62)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val modelAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(62, 1)
    fun modelInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 62, 1)
    val prodNo : String?
        get() {
            val o = __offset(64)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val prodNoAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(64, 1)
    fun prodNoInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 64, 1)
    val roomName : String?
        get() {
            val o = __offset(66)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val roomNameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(66, 1)
    fun roomNameInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 66, 1)
    val roomId : String?
        get() {
            val o = __offset(68)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val roomIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(68, 1)
    fun roomIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 68, 1)
    val accessType : String?
        get() {
            val o = __offset(70)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val accessTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(70, 1)
    fun accessTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 70, 1)
    val configType : String?
        get() {
            val o = __offset(72)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val configTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(72, 1)
    fun configTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 72, 1)
    val communicationMode : String?
        get() {
            val o = __offset(74)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val communicationModeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(74, 1)
    fun communicationModeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 74, 1)
    val deviceFloorId : String?
        get() {
            val o = __offset(76)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceFloorIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(76, 1)
    fun deviceFloorIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 76, 1)
    val deviceFloorOrderId : String?
        get() {
            val o = __offset(78)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceFloorOrderIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(78, 1)
    fun deviceFloorOrderIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 78, 1)
    val deviceFloorName : String?
        get() {
            val o = __offset(80)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceFloorNameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(80, 1)
    fun deviceFloorNameInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 80, 1)
    val apptypeIcon : String?
        get() {
            val o = __offset(82)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val apptypeIconAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(82, 1)
    fun apptypeIconInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 82, 1)
    val deviceGroupId : String?
        get() {
            val o = __offset(84)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceGroupIdAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(84, 1)
    fun deviceGroupIdInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 84, 1)
    val deviceGroupType : String?
        get() {
            val o = __offset(86)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val deviceGroupTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(86, 1)
    fun deviceGroupTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 86, 1)
    /**
     * Slot 42 at vtable offset 88 = 4 + 2*42. Like isOnline, false and absent read the same.
     */
    val noKeepAlive : Boolean
        get() {
            val o = __offset(88)
            return if(o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }
    val twoGropingName : String?
        get() {
            val o = __offset(90)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val twoGropingNameAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(90, 1)
    fun twoGropingNameInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 90, 1)
    /**
     * Slot 44 at vtable offset 92; the bits are reinterpreted as unsigned with no range check.
     */
    val supportFlag : ULong
        get() {
            val o = __offset(92)
            return if(o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }
    val sharedDeviceFlag : ULong
        get() {
            val o = __offset(94)
            return if(o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }
    /**
     * Allocates a new FBSShareDeviceCardInfo for each element read; the two-argument overload
     * reuses a caller's object instead.
     */
    fun shareDeviceCardInfo(j: Int) : FBSShareDeviceCardInfo? = shareDeviceCardInfo(FBSShareDeviceCardInfo(), j)
    /**
     * Each vector element is an offset to a child table. The element's position, start + 4j,
     * therefore goes through __indirect before obj is bound, for example j = 1 at start + 4. j
     * must be below shareDeviceCardInfoLength.
     */
    fun shareDeviceCardInfo(obj: FBSShareDeviceCardInfo, j: Int) : FBSShareDeviceCardInfo? {
        val o = __offset(96)
        return if (o != 0) {
            obj.__assign(__indirect(__vector(o) + j * 4), bb)
        } else {
            null
        }
    }
    /**
     * 0 for both an absent and an empty vector, so a loop over 0 until this length never calls
     * shareDeviceCardInfo on a missing vector.
     */
    val shareDeviceCardInfoLength : Int
        get() {
            val o = __offset(96); return if (o != 0) __vector_len(o) else 0
        }
    val attachmentSortCode : ULong
        get() {
            val o = __offset(98)
            return if(o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }
    /**
     * Slot 48 at vtable offset 100; any nonzero byte reads as true.
     */
    val deviceShareSupportFlag : Boolean
        get() {
            val o = __offset(100)
            return if(o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }
    /**
     * Slot 49 at vtable offset 102, decoded like cardSort.
     */
    val rebind : ULong
        get() {
            val o = __offset(102)
            return if(o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }
    val displayedInHomepage : ULong
        get() {
            val o = __offset(104)
            return if(o != 0) bb.getLong(o + bb_pos).toULong() else 0UL
        }
    val supportShared : Boolean
        get() {
            val o = __offset(106)
            return if(o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }
    /**
     * Same element layout as subDeviceIds, read from slot 52 at vtable offset 108.
     */
    fun deviceLabel(j: Int) : String? {
        val o = __offset(108)
        return if (o != 0) {
            __string(__vector(o) + j * 4)
        } else {
            null
        }
    }
    val deviceLabelLength : Int
        get() {
            val o = __offset(108); return if (o != 0) __vector_len(o) else 0
        }
    /**
     * Slot 53 at vtable offset 110 = 4 + 2*53.
     */
    val seriesType : String?
        get() {
            val o = __offset(110)
            return if (o != 0) {
                __string(o + bb_pos)
            } else {
                null
            }
        }
    val seriesTypeAsByteBuffer : ByteBuffer get() = __vector_as_bytebuffer(110, 1)
    fun seriesTypeInByteBuffer(_bb: ByteBuffer) : ByteBuffer = __vector_in_bytebuffer(_bb, 110, 1)
    /**
     * The last slot, 54, at vtable offset 112. A buffer written with fewer slots has a shorter
     * vtable, so __offset returns 0 and this reads false.
     */
    val switchKeySplit : Boolean
        get() {
            val o = __offset(112)
            return if(o != 0) 0.toByte() != bb.get(o + bb_pos) else false
        }
    /**
     * Holds the buffer entry points and the builder helpers. None of them keeps state; all state
     * lives in the ByteBuffer or FlatBufferBuilder passed in.
     */
    companion object {
        /**
         * Refers to a runtime method whose name carries a library version. The call fails to link
         * if the FlatBuffers runtime on the classpath lacks that method, which exposes a
         * mismatched runtime early.
         */
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        /**
         * Allocates a new reader on each call; the two-argument form lets a caller reuse one
         * reader.
         */
        fun getRootAsFBSDeviceInfo(_bb: ByteBuffer): FBSDeviceInfo = getRootAsFBSDeviceInfo(_bb, FBSDeviceInfo())
        /**
         * Switches _bb to little-endian, as the format requires, which changes the byte order of
         * the caller's buffer. The int at the current position is an offset from that position to
         * the root table: with position 16 and a stored 24, the table starts at 40. The buffer's
         * position is left where it was.
         */
        fun getRootAsFBSDeviceInfo(_bb: ByteBuffer, obj: FBSDeviceInfo): FBSDeviceInfo {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb))
        }
        /**
         * Writes every field in one call. Each Offset argument must come from an object the
         * builder already finished, because nothing else may be built between startTable and
         * endTable. Fields are added largest first, 8-byte longs, then 4-byte offsets, then 1-byte
         * booleans, which keeps alignment padding small. The order does not change which slot a
         * field lands in. Passing 0 or the default leaves that field out unless the builder forces
         * defaults.
         */
        fun createFBSDeviceInfo(builder: FlatBufferBuilder, deviceIdOffset: Int, deviceNameOffset: Int, devNameOffset: Int, deviceTypeOffset: Int, familyIdOffset: Int, ownerIdOffset: Int, permissionOffset: Int, wifiTypeOffset: Int, deviceNetTypeOffset: Int, bindTimeOffset: Int, isOnline: Boolean, ownerInfoOffset: Int, subDeviceIdsOffset: Int, parentIdOffset: Int, deviceRoleOffset: Int, deviceRoleTypeOffset: Int, apptypeNameOffset: Int, apptypeCodeOffset: Int, categoryGroupingOffset: Int, barcodeOffset: Int, bindTypeOffset: Int, brandOffset: Int, imageAddr1Offset: Int, cardPageImgOffset: Int, cardSort: ULong, cardStatus: ULong, aggregationParentIdOffset: Int, supportAggregationFlag: ULong, deviceAggregateTypeOffset: Int, modelOffset: Int, prodNoOffset: Int, roomNameOffset: Int, roomIdOffset: Int, accessTypeOffset: Int, configTypeOffset: Int, communicationModeOffset: Int, deviceFloorIdOffset: Int, deviceFloorOrderIdOffset: Int, deviceFloorNameOffset: Int, apptypeIconOffset: Int, deviceGroupIdOffset: Int, deviceGroupTypeOffset: Int, noKeepAlive: Boolean, twoGropingNameOffset: Int, supportFlag: ULong, sharedDeviceFlag: ULong, shareDeviceCardInfoOffset: Int, attachmentSortCode: ULong, deviceShareSupportFlag: Boolean, rebind: ULong, displayedInHomepage: ULong, supportShared: Boolean, deviceLabelOffset: Int, seriesTypeOffset: Int, switchKeySplit: Boolean) : Int {
            // 55 is the slot count, one more than the highest slot index 54. A smaller count would
            // make the add calls for high slots index past the builder's vtable array.
            builder.startTable(55)
            addDisplayedInHomepage(builder, displayedInHomepage)
            addRebind(builder, rebind)
            addAttachmentSortCode(builder, attachmentSortCode)
            addSharedDeviceFlag(builder, sharedDeviceFlag)
            addSupportFlag(builder, supportFlag)
            addSupportAggregationFlag(builder, supportAggregationFlag)
            addCardStatus(builder, cardStatus)
            addCardSort(builder, cardSort)
            addSeriesType(builder, seriesTypeOffset)
            addDeviceLabel(builder, deviceLabelOffset)
            addShareDeviceCardInfo(builder, shareDeviceCardInfoOffset)
            addTwoGropingName(builder, twoGropingNameOffset)
            addDeviceGroupType(builder, deviceGroupTypeOffset)
            addDeviceGroupId(builder, deviceGroupIdOffset)
            addApptypeIcon(builder, apptypeIconOffset)
            addDeviceFloorName(builder, deviceFloorNameOffset)
            addDeviceFloorOrderId(builder, deviceFloorOrderIdOffset)
            addDeviceFloorId(builder, deviceFloorIdOffset)
            addCommunicationMode(builder, communicationModeOffset)
            addConfigType(builder, configTypeOffset)
            addAccessType(builder, accessTypeOffset)
            addRoomId(builder, roomIdOffset)
            addRoomName(builder, roomNameOffset)
            addProdNo(builder, prodNoOffset)
            addModel(builder, modelOffset)
            addDeviceAggregateType(builder, deviceAggregateTypeOffset)
            addAggregationParentId(builder, aggregationParentIdOffset)
            addCardPageImg(builder, cardPageImgOffset)
            addImageAddr1(builder, imageAddr1Offset)
            addBrand(builder, brandOffset)
            addBindType(builder, bindTypeOffset)
            addBarcode(builder, barcodeOffset)
            addCategoryGrouping(builder, categoryGroupingOffset)
            addApptypeCode(builder, apptypeCodeOffset)
            addApptypeName(builder, apptypeNameOffset)
            addDeviceRoleType(builder, deviceRoleTypeOffset)
            addDeviceRole(builder, deviceRoleOffset)
            addParentId(builder, parentIdOffset)
            addSubDeviceIds(builder, subDeviceIdsOffset)
            addOwnerInfo(builder, ownerInfoOffset)
            addBindTime(builder, bindTimeOffset)
            addDeviceNetType(builder, deviceNetTypeOffset)
            addWifiType(builder, wifiTypeOffset)
            addPermission(builder, permissionOffset)
            addOwnerId(builder, ownerIdOffset)
            addFamilyId(builder, familyIdOffset)
            addDeviceType(builder, deviceTypeOffset)
            addDevName(builder, devNameOffset)
            addDeviceName(builder, deviceNameOffset)
            addDeviceId(builder, deviceIdOffset)
            addSwitchKeySplit(builder, switchKeySplit)
            addSupportShared(builder, supportShared)
            addDeviceShareSupportFlag(builder, deviceShareSupportFlag)
            addNoKeepAlive(builder, noKeepAlive)
            addIsOnline(builder, isOnline)
            return endFBSDeviceInfo(builder)
        }
        /**
         * Opens a table for the individual add calls. It must be closed with endFBSDeviceInfo
         * before another table, string or vector is started.
         */
        fun startFBSDeviceInfo(builder: FlatBufferBuilder) = builder.startTable(55)
        /**
         * Slot 0, matching the reader's vtable offset 4 + 2*0 = 4 used by deviceId. A value of 0
         * means no string and is not written.
         */
        fun addDeviceId(builder: FlatBufferBuilder, deviceId: Int) = builder.addOffset(0, deviceId, 0)
        fun addDeviceName(builder: FlatBufferBuilder, deviceName: Int) = builder.addOffset(1, deviceName, 0)
        fun addDevName(builder: FlatBufferBuilder, devName: Int) = builder.addOffset(2, devName, 0)
        fun addDeviceType(builder: FlatBufferBuilder, deviceType: Int) = builder.addOffset(3, deviceType, 0)
        fun addFamilyId(builder: FlatBufferBuilder, familyId: Int) = builder.addOffset(4, familyId, 0)
        fun addOwnerId(builder: FlatBufferBuilder, ownerId: Int) = builder.addOffset(5, ownerId, 0)
        /**
         * Takes the offset of a finished FBSDevicePermission table, which the permission getter
         * reaches through __indirect.
         */
        fun addPermission(builder: FlatBufferBuilder, permission: Int) = builder.addOffset(6, permission, 0)
        fun addWifiType(builder: FlatBufferBuilder, wifiType: Int) = builder.addOffset(7, wifiType, 0)
        fun addDeviceNetType(builder: FlatBufferBuilder, deviceNetType: Int) = builder.addOffset(8, deviceNetType, 0)
        fun addBindTime(builder: FlatBufferBuilder, bindTime: Int) = builder.addOffset(9, bindTime, 0)
        /**
         * Slot 10 matches isOnline's vtable offset 24 = 4 + 2*10. false equals the default and is
         * normally not written.
         */
        fun addIsOnline(builder: FlatBufferBuilder, isOnline: Boolean) = builder.addBoolean(10, isOnline, false)
        fun addOwnerInfo(builder: FlatBufferBuilder, ownerInfo: Int) = builder.addOffset(11, ownerInfo, 0)
        fun addSubDeviceIds(builder: FlatBufferBuilder, subDeviceIds: Int) = builder.addOffset(12, subDeviceIds, 0)
        /**
         * Takes offsets of strings already created in the builder. The builder writes from the end
         * of its buffer toward the front, so adding the data from last to first leaves data[0]
         * first in memory. For [a, b, c] it adds c, b, a, and the reader sees a at index 0. The
         * startVector arguments are element size 4, count, and alignment 4.
         */
        fun createSubDeviceIdsVector(builder: FlatBufferBuilder, data: IntArray) : Int {
            builder.startVector(4, data.size, 4)
            for (i in data.size - 1 downTo 0) {
                builder.addOffset(data[i])
            }
            return builder.endVector()
        }
        /**
         * For building the vector by hand: after this call, add exactly numElems string offsets in
         * reverse order, then call builder.endVector() to get the offset for addSubDeviceIds.
         */
        fun startSubDeviceIdsVector(builder: FlatBufferBuilder, numElems: Int) = builder.startVector(4, numElems, 4)
        fun addParentId(builder: FlatBufferBuilder, parentId: Int) = builder.addOffset(13, parentId, 0)
        fun addDeviceRole(builder: FlatBufferBuilder, deviceRole: Int) = builder.addOffset(14, deviceRole, 0)
        fun addDeviceRoleType(builder: FlatBufferBuilder, deviceRoleType: Int) = builder.addOffset(15, deviceRoleType, 0)
        fun addApptypeName(builder: FlatBufferBuilder, apptypeName: Int) = builder.addOffset(16, apptypeName, 0)
        fun addApptypeCode(builder: FlatBufferBuilder, apptypeCode: Int) = builder.addOffset(17, apptypeCode, 0)
        fun addCategoryGrouping(builder: FlatBufferBuilder, categoryGrouping: Int) = builder.addOffset(18, categoryGrouping, 0)
        fun addBarcode(builder: FlatBufferBuilder, barcode: Int) = builder.addOffset(19, barcode, 0)
        fun addBindType(builder: FlatBufferBuilder, bindType: Int) = builder.addOffset(20, bindType, 0)
        fun addBrand(builder: FlatBufferBuilder, brand: Int) = builder.addOffset(21, brand, 0)
        fun addImageAddr1(builder: FlatBufferBuilder, imageAddr1: Int) = builder.addOffset(22, imageAddr1, 0)
        fun addCardPageImg(builder: FlatBufferBuilder, cardPageImg: Int) = builder.addOffset(23, cardPageImg, 0)
        /**
         * The ULong is written as the same 64 bits in a signed long. A value of 0 equals the
         * default and is omitted.
         */
        fun addCardSort(builder: FlatBufferBuilder, cardSort: ULong) = builder.addLong(24, cardSort.toLong(), 0L)
        fun addCardStatus(builder: FlatBufferBuilder, cardStatus: ULong) = builder.addLong(25, cardStatus.toLong(), 0L)
        fun addAggregationParentId(builder: FlatBufferBuilder, aggregationParentId: Int) = builder.addOffset(26, aggregationParentId, 0)
        fun addSupportAggregationFlag(builder: FlatBufferBuilder, supportAggregationFlag: ULong) = builder.addLong(27, supportAggregationFlag.toLong(), 0L)
        fun addDeviceAggregateType(builder: FlatBufferBuilder, deviceAggregateType: Int) = builder.addOffset(28, deviceAggregateType, 0)
        fun addModel(builder: FlatBufferBuilder, model: Int) = builder.addOffset(29, model, 0)
        fun addProdNo(builder: FlatBufferBuilder, prodNo: Int) = builder.addOffset(30, prodNo, 0)
        fun addRoomName(builder: FlatBufferBuilder, roomName: Int) = builder.addOffset(31, roomName, 0)
        fun addRoomId(builder: FlatBufferBuilder, roomId: Int) = builder.addOffset(32, roomId, 0)
        fun addAccessType(builder: FlatBufferBuilder, accessType: Int) = builder.addOffset(33, accessType, 0)
        fun addConfigType(builder: FlatBufferBuilder, configType: Int) = builder.addOffset(34, configType, 0)
        fun addCommunicationMode(builder: FlatBufferBuilder, communicationMode: Int) = builder.addOffset(35, communicationMode, 0)
        fun addDeviceFloorId(builder: FlatBufferBuilder, deviceFloorId: Int) = builder.addOffset(36, deviceFloorId, 0)
        fun addDeviceFloorOrderId(builder: FlatBufferBuilder, deviceFloorOrderId: Int) = builder.addOffset(37, deviceFloorOrderId, 0)
        fun addDeviceFloorName(builder: FlatBufferBuilder, deviceFloorName: Int) = builder.addOffset(38, deviceFloorName, 0)
        fun addApptypeIcon(builder: FlatBufferBuilder, apptypeIcon: Int) = builder.addOffset(39, apptypeIcon, 0)
        fun addDeviceGroupId(builder: FlatBufferBuilder, deviceGroupId: Int) = builder.addOffset(40, deviceGroupId, 0)
        fun addDeviceGroupType(builder: FlatBufferBuilder, deviceGroupType: Int) = builder.addOffset(41, deviceGroupType, 0)
        fun addNoKeepAlive(builder: FlatBufferBuilder, noKeepAlive: Boolean) = builder.addBoolean(42, noKeepAlive, false)
        fun addTwoGropingName(builder: FlatBufferBuilder, twoGropingName: Int) = builder.addOffset(43, twoGropingName, 0)
        fun addSupportFlag(builder: FlatBufferBuilder, supportFlag: ULong) = builder.addLong(44, supportFlag.toLong(), 0L)
        fun addSharedDeviceFlag(builder: FlatBufferBuilder, sharedDeviceFlag: ULong) = builder.addLong(45, sharedDeviceFlag.toLong(), 0L)
        /**
         * Expects the offset of a vector made by createShareDeviceCardInfoVector or by the start
         * variant, not a single table's offset.
         */
        fun addShareDeviceCardInfo(builder: FlatBufferBuilder, shareDeviceCardInfo: Int) = builder.addOffset(46, shareDeviceCardInfo, 0)
        /**
         * Elements are offsets to FBSShareDeviceCardInfo tables, which must all be finished before
         * this vector starts. They are added in reverse for the same back-to-front reason as
         * createSubDeviceIdsVector.
         */
        fun createShareDeviceCardInfoVector(builder: FlatBufferBuilder, data: IntArray) : Int {
            builder.startVector(4, data.size, 4)
            for (i in data.size - 1 downTo 0) {
                builder.addOffset(data[i])
            }
            return builder.endVector()
        }
        fun startShareDeviceCardInfoVector(builder: FlatBufferBuilder, numElems: Int) = builder.startVector(4, numElems, 4)
        fun addAttachmentSortCode(builder: FlatBufferBuilder, attachmentSortCode: ULong) = builder.addLong(47, attachmentSortCode.toLong(), 0L)
        fun addDeviceShareSupportFlag(builder: FlatBufferBuilder, deviceShareSupportFlag: Boolean) = builder.addBoolean(48, deviceShareSupportFlag, false)
        fun addRebind(builder: FlatBufferBuilder, rebind: ULong) = builder.addLong(49, rebind.toLong(), 0L)
        /**
         * Slot 50, read back at vtable offset 104 by displayedInHomepage.
         */
        fun addDisplayedInHomepage(builder: FlatBufferBuilder, displayedInHomepage: ULong) = builder.addLong(50, displayedInHomepage.toLong(), 0L)
        fun addSupportShared(builder: FlatBufferBuilder, supportShared: Boolean) = builder.addBoolean(51, supportShared, false)
        fun addDeviceLabel(builder: FlatBufferBuilder, deviceLabel: Int) = builder.addOffset(52, deviceLabel, 0)
        /**
         * Same reverse-order construction as createSubDeviceIdsVector, here holding string offsets
         * for deviceLabel.
         */
        fun createDeviceLabelVector(builder: FlatBufferBuilder, data: IntArray) : Int {
            builder.startVector(4, data.size, 4)
            for (i in data.size - 1 downTo 0) {
                builder.addOffset(data[i])
            }
            return builder.endVector()
        }
        fun startDeviceLabelVector(builder: FlatBufferBuilder, numElems: Int) = builder.startVector(4, numElems, 4)
        fun addSeriesType(builder: FlatBufferBuilder, seriesType: Int) = builder.addOffset(53, seriesType, 0)
        /**
         * Slot 54 is the last one that startTable(55) makes room for.
         */
        fun addSwitchKeySplit(builder: FlatBufferBuilder, switchKeySplit: Boolean) = builder.addBoolean(54, switchKeySplit, false)
        /**
         * endTable writes this table's vtable, reusing an identical one already in the buffer when
         * it finds one. It returns the table's offset, which the caller passes to builder.finish
         * or to a parent table's add call.
         */
        fun endFBSDeviceInfo(builder: FlatBufferBuilder) : Int {
            val o = builder.endTable()
            return o
        }
    }
}
