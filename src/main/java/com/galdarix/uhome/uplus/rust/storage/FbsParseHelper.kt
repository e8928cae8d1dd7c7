/*
 * Turns FlatBuffers results from the native storage layer into StorageResult objects.
 * parseStorageResult reads the root StorageFlat and picks the union member by containerType. It
 * then unwraps the value, or builds a list of NodeData for node lists, and copies code and error
 * across. T is never checked, so callers must ask for the type that matches the tag.
 * parseNodeChangeData returns the root change table as a view over the buffer.
 */
package com.galdarix.uhome.uplus.rust.storage

import com.galdarix.uhome.uplus.rust.resource.fbs.BoolWrapper
import com.galdarix.uhome.uplus.rust.storage.fbs.Float32Wrapper
import com.galdarix.uhome.uplus.rust.storage.fbs.Float64Wrapper
import com.galdarix.uhome.uplus.rust.storage.fbs.Int32Wrapper
import com.galdarix.uhome.uplus.rust.storage.fbs.Int64Wrapper
import com.galdarix.uhome.uplus.rust.storage.fbs.NodeChangeData
import com.galdarix.uhome.uplus.rust.storage.fbs.NodeDataList
import com.galdarix.uhome.uplus.rust.storage.fbs.StorageFlat
import com.galdarix.uhome.uplus.rust.storage.fbs.StrWrapper
import java.nio.ByteBuffer

/**
 * 解析来自底层的数据
 */
@Suppress("UNCHECKED_CAST")
fun <T> parseStorageResult(bysBuffer: ByteBuffer?): StorageResult<T>? {
    // A null buffer gives null, the same as an unknown tag, so callers cannot tell these two cases
    // apart.
    if (bysBuffer == null) return null

    val storageFlat = StorageFlat.getRootAsStorageFlat(bysBuffer)
    // Container tags 2 to 7 select the Int32, Int64, Float32, Float64, Bool and string wrappers,
    // and tag 8 selects a node list. Any other tag returns null.
    return if (storageFlat.containerType == 2u.toUByte()) {
        // If the union is absent, container gives null and the safe call leaves the response null.
        // Because T is erased, the cast never fails here, even with a wrong T; a mismatch shows up
        // only where the caller uses the value.
        val bdProvider = storageFlat.container(Int32Wrapper()) as Int32Wrapper?
        val intValue = bdProvider?.value
        val code = storageFlat.code
        val error = storageFlat.error
        // A missing error string becomes "", so the error field is never null.
        StorageResult(bdResponse = (intValue as T), code = code, error = error ?: "")
    } else if (storageFlat.containerType == 3u.toUByte()) {
        val bdProvider = storageFlat.container(Int64Wrapper()) as Int64Wrapper?
        val intValue = bdProvider?.value
        val code = storageFlat.code
        val error = storageFlat.error
        StorageResult(bdResponse = (intValue as T), code = code, error = error ?: "")
    } else if (storageFlat.containerType == 4u.toUByte()) {
        val bdProvider = storageFlat.container(Float32Wrapper()) as Float32Wrapper?
        val intValue = bdProvider?.value
        val code = storageFlat.code
        val error = storageFlat.error
        StorageResult(bdResponse = (intValue as T), code = code, error = error ?: "")
    } else if (storageFlat.containerType == 5u.toUByte()) {
        val bdProvider = storageFlat.container(Float64Wrapper()) as Float64Wrapper?
        val intValue = bdProvider?.value
        val code = storageFlat.code
        val error = storageFlat.error
        StorageResult(bdResponse = (intValue as T), code = code, error = error ?: "")
    } else if (storageFlat.containerType == 6u.toUByte()) {
        val bdProvider = storageFlat.container(BoolWrapper()) as BoolWrapper?
        val intValue = bdProvider?.value
        val code = storageFlat.code
        val error = storageFlat.error
        StorageResult(bdResponse = (intValue as T), code = code, error = error ?: "")
    } else if (storageFlat.containerType == 7u.toUByte()) {
        val bdProvider = storageFlat.container(StrWrapper()) as StrWrapper?
        val intValue = bdProvider?.value
        val code = storageFlat.code
        val error = storageFlat.error
        StorageResult(bdResponse = (intValue as T), code = code, error = error ?: "")
    } else if (storageFlat.containerType == 8u.toUByte()) {
        val bdProvider = storageFlat.container(NodeDataList()) as NodeDataList?
        val listData = ArrayList<NodeData<Any>>()
        if (bdProvider != null) {
            (0 until bdProvider.listLength).forEach { index ->
                val nodeData = bdProvider.list(index)
                val valueType = nodeData?.valueType
                // Node value tags run one lower than container tags: 1 Int32, 2 Int64, 3 Float32,
                // 4 Float64, 5 Bool, 6 string. For example, Int64 is container tag 3 but value tag
                // 2. Other tags give a null value.
                val valueData: Any? = if (valueType == 1u.toUByte()) {
                    (nodeData?.value(Int32Wrapper()) as Int32Wrapper?)?.value
                } else if (valueType == 2u.toUByte()) {
                    (nodeData?.value(Int64Wrapper()) as Int64Wrapper?)?.value
                } else if (valueType == 3u.toUByte()) {
                    (nodeData?.value(Float32Wrapper()) as Float32Wrapper).value
                } else if (valueType == 4u.toUByte()) {
                    (nodeData?.value(Float64Wrapper()) as Float64Wrapper).value
                } else if (valueType == 5u.toUByte()) {
                    (nodeData?.value(BoolWrapper()) as BoolWrapper).value
                } else if (valueType == 6.toUByte()) {
                    (nodeData?.value(StrWrapper()) as StrWrapper).value
                } else {
                    null
                }

                // Null list entries are skipped, so the result can be shorter than listLength.
                nodeData?.let { itNotNull ->
                    listData.add(
                        NodeData<Any>(
                            uuid = "",
                            name = itNotNull.name,
                            createTime = itNotNull.createTime,
                            updateTime = itNotNull.updateTime,
                            type = itNotNull.nodeType,
                            value = valueData
                        )
                    )
                }
            }
        }
        val code = storageFlat.code
        val error = storageFlat.error
        StorageResult(bdResponse = (listData as T), code = code, error = error ?: "")
    } else {
        null
    }
}

/**
 * Nothing is copied, so the buffer must stay unchanged while the returned table is in use.
 */
fun parseNodeChangeData(bysBuffer: ByteBuffer): NodeChangeData {
    return NodeChangeData.getRootAsNodeChangeData(bysBuffer)
}
