/*
 * Holds a vector of FBSResourceInfo tables inside one FlatBuffers table. Writers build each
 * resource, pack the offsets with createResourcesVector, then call createFBSResourceInfoList and
 * finish. Readers loop j from 0 until resourcesLength and call resources(j).
 */
package com.galdarix.uhome.uplus.rust.resource.fbs

import com.google.flatbuffers.Constants
import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table
import java.nio.ByteBuffer
import java.nio.ByteOrder

class FBSResourceInfoList : Table() {
    
    fun __init(_i: Int, _bb: ByteBuffer) {
        __reset(_i, _bb)
    }
    
    fun __assign(_i: Int, _bb: ByteBuffer): FBSResourceInfoList {
        __init(_i, _bb)
        return this
    }
    
    fun resources(j: Int): FBSResourceInfo? = resources(FBSResourceInfo(), j)
    
    fun resources(obj: FBSResourceInfo, j: Int): FBSResourceInfo? {
        val o = __offset(4)
        return if (o != 0) {
            // Each element is a 4-byte relative offset at vector start + 4·j, and __indirect turns
            // it into the table's absolute position. j is not range-checked here, so it must stay
            // below resourcesLength.
            obj.__assign(__indirect(__vector(o) + j * 4), bb)
        } else {
            null
        }
    }
    
    val resourcesLength: Int
        get() {
            val o = __offset(4)
            return if (o != 0) {
                // An absent vector reads as length 0, so a loop bounded by this does nothing.
                __vector_len(o)
            } else {
                0
            }
        }
    
    companion object {
        fun validateVersion() = Constants.FLATBUFFERS_24_3_25()
        
        fun getRootAsFBSResourceInfoList(_bb: ByteBuffer): FBSResourceInfoList = getRootAsFBSResourceInfoList(_bb, FBSResourceInfoList())
        
        fun getRootAsFBSResourceInfoList(_bb: ByteBuffer, obj: FBSResourceInfoList): FBSResourceInfoList {
            _bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)
        }
        
        fun createFBSResourceInfoList(builder: FlatBufferBuilder, resourcesOffset: Int): Int {
            builder.startTable(1)
            addResources(builder, resourcesOffset)
            return endFBSResourceInfoList(builder)
        }
        
        fun startFBSResourceInfoList(builder: FlatBufferBuilder) = builder.startTable(1)
        fun addResources(builder: FlatBufferBuilder, resources: Int) = builder.addOffset(0, resources, 0)
        fun createResourcesVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4)
            // The builder writes back to front, so data [a, b, c] is pushed c, b, a and read back
            // as a, b, c.
            for (i in data.indices.reversed()) {
                builder.addOffset(data[i])
            }
            return builder.endVector()
        }
        
        /**
         * After this call, add the offsets in reverse with builder.addOffset, then pass
         * builder.endVector() to addResources.
         */
        fun startResourcesVector(builder: FlatBufferBuilder, numElems: Int) = builder.startVector(4, numElems, 4)
        fun endFBSResourceInfoList(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
