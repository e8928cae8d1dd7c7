/*
 * Reads and writes the root record of a response buffer: a union container with its byte tag, an
 * int code and an optional error string. Writers build the container and error string, call
 * createStorageFlat, then finishStorageFlatBuffer; readers call getRootAsStorageFlat on the
 * finished bytes and read containerType before choosing the Table subclass for container().
 */
package com.galdarix.uhome.uplus.rust.storage.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

class StorageFlat : Table() {
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }

    fun __assign(_i: Int, _bb: ByteBuffer): StorageFlat {
        __init(_i, _bb)
        return this
    }

    val containerType: UByte
        get() {
            val o = __offset(4)
            return if (o != 0) {
                this.bb.get(o + this.bb_pos).toUByte()
            } else {
                0u
            }
        }

    /**
     * Returns null when no container was written; otherwise obj is positioned at the member, so
     * obj must be the class containerType names, for example a NodeDataList for tag 8 if the tag
     * follows NodeContainer numbering.
     */
    fun container(obj: Table): Table? {
        val o = __offset(6)
        return if (o != 0) {
            __union(obj, o + this.bb_pos);
        } else {
            null
        }
    }

    val code: Int
        get() {
            val o = __offset(8)
            return if (o != 0) {
                this.bb.getInt(o + this.bb_pos)
            } else {
                0
            }
        }
    /**
     * Null when no error offset was written; addError with offset 0 stores nothing, so 0 as
     * errorOffset means no error.
     */
    val error: String?
        get() {
            val o = __offset(10)
            return if (o != 0) {
                __string(o + this.bb_pos)
            } else {
                null
            }
        }
    val errorAsByteBuffer: ByteBuffer
        get() = __vector_as_bytebuffer(10, 1)

    fun errorInByteBuffer(_bb: ByteBuffer): ByteBuffer = __vector_in_bytebuffer(_bb, 10, 1);

    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        fun getRootAsStorageFlat(_bb: ByteBuffer): StorageFlat = getRootAsStorageFlat(_bb, StorageFlat())
        fun getRootAsStorageFlat(_bb: ByteBuffer, obj: StorageFlat): StorageFlat {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }

        fun createStorageFlat(
            builder: FlatBufferBuilder,
            containerType: UByte,
            containerOffset: Int,
            code: Int,
            errorOffset: Int
        ): Int {
            builder.startTable(4)
            addError(builder, errorOffset)
            addCode(builder, code)
            addContainer(builder, containerOffset)
            addContainerType(builder, containerType)
            return endStorageFlat(builder)
        }

        fun startStorageFlat(builder: FlatBufferBuilder) = builder.startTable(4)
        fun addContainerType(builder: FlatBufferBuilder, containerType: UByte) =
            builder.addByte(0, containerType.toByte(), 0)

        fun addContainer(builder: FlatBufferBuilder, container: Int) =
            builder.addOffset(1, container, 0)

        fun addCode(builder: FlatBufferBuilder, code: Int) = builder.addInt(2, code, 0)
        fun addError(builder: FlatBufferBuilder, error: Int) = builder.addOffset(3, error, 0)
        fun endStorageFlat(builder: FlatBufferBuilder): Int = builder.endTable()
        fun finishStorageFlatBuffer(builder: FlatBufferBuilder, offset: Int) =
            builder.finish(offset)

        /**
         * Puts a 4-byte length before the root offset; getRootAsStorageFlat reads the root offset
         * at the buffer position, so a reader must move past those 4 bytes first.
         */
        fun finishSizePrefixedStorageFlatBuffer(builder: FlatBufferBuilder, offset: Int) =
            builder.finishSizePrefixed(offset)
    }
}
