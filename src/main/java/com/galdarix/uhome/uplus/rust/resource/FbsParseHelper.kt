/*
 * Turns FlatBuffers-encoded ResourceFlat buffers into Kotlin results. Each function reads the root
 * table and checks its container type tag. Only when the tag is one it handles does it read the
 * matching container and wrap the data with the table's code and error. parseResourceResult
 * handles tags 1 to 5, and each callback parser accepts one tag (7 list, 6 single info, 8
 * progress), so any other tag yields null instead of an exception. A missing error string becomes
 * empty text in every result.
 */
package com.galdarix.uhome.uplus.rust.resource

import com.galdarix.uhome.uplus.rust.resource.fbs.BoolWrapper
import com.galdarix.uhome.uplus.rust.resource.fbs.FBSResourceInfo
import com.galdarix.uhome.uplus.rust.resource.fbs.FBSResourceInfoList
import com.galdarix.uhome.uplus.rust.resource.fbs.FBSResourceInfoListResultCallBack
import com.galdarix.uhome.uplus.rust.resource.fbs.FBSResourceInfoOnProgressResultCallBack
import com.galdarix.uhome.uplus.rust.resource.fbs.FBSResourceInfoResultCallBack
import com.galdarix.uhome.uplus.rust.resource.fbs.ResourceFlat
import com.galdarix.uhome.uplus.rust.resource.fbs.StrWrapper
import com.galdarix.uhome.uplus.rust.resource.model.ResourceInfo
import com.galdarix.uhome.uplus.rust.resource.model.ResourceProgressData
import java.nio.ByteBuffer

/**
 * 将FB buffer解析成resource result
 */
fun <T> parseResourceResult(bysBuffer: ByteBuffer?): ResourceResult<T>? {
    // A null buffer gives null, so callers see the same null for no buffer and for an unknown
    // container type.
    if (bysBuffer == null) {
        return null
    }
    val resourceFlat = ResourceFlat.getRootAsResourceFlat(bysBuffer)
    // Every handled branch assigns result exactly once, and unknown tags return before it is read.
    val result: ResourceResult<T>
    val containerType = resourceFlat.containerType
    // container types: 1 none, 2 string, 3 boolean, 4 resource, 5 resource list
    when (containerType.toInt()) {
        1 -> {
            result = ResourceResult(null,
                resourceFlat.code, resourceFlat.error ?: "")
        }

        3 -> {
            val boolWrapper = resourceFlat.container(BoolWrapper()) as BoolWrapper?
            val value = boolWrapper?.value
            // The cast to T is unchecked because T is erased, so a T that does not match the
            // container's data fails only later, where the caller uses the value.
            result = ResourceResult(value as T?,
                resourceFlat.code, resourceFlat.error ?: "")
        }

        2 -> {
            val strWrapper = resourceFlat.container(StrWrapper()) as StrWrapper?
            val value = strWrapper?.value
            result = ResourceResult(value as T?,
                resourceFlat.code, resourceFlat.error ?: ""
            )
        }

        4 -> {
            val resourceInfo = resourceFlat.container(FBSResourceInfo()) as FBSResourceInfo?
            var value: ResourceInfo? = null
            // A missing resource container leaves the value null, but the code and error are still
            // returned.
            if (resourceInfo != null) {
                value = ResourceInfo(resourceInfo)
            }
            result = ResourceResult(value as T?,
                resourceFlat.code, resourceFlat.error ?: "")
        }

        5 -> {
            val resourceInfoList = resourceFlat.container(FBSResourceInfoList()) as FBSResourceInfoList?
            val value: ArrayList<ResourceInfo> = ArrayList()
            // The list is built before this check, so an absent container gives an empty list and
            // tag 5 never yields a null value.
            if (resourceInfoList != null) {
                for (i in 0 until resourceInfoList.resourcesLength) {
                    val info = resourceInfoList.resources(i)
                    // Null entries are skipped, so three entries with one null give a list of two
                    // ResourceInfo items.
                    info?.let {
                        value.add(ResourceInfo(it))
                    }
                }
            }
            result = ResourceResult(value as T?, resourceFlat.code, resourceFlat.error ?: "")
        }

        else -> return null
    }
    return result
}

/**
 * 将FB buffer解析成resourceInfo list
 */
fun parseResourceListCallback(bysBuffer: ByteBuffer?): ResourceResult<ArrayList<ResourceInfo>>? {
    if (bysBuffer == null) {
        return null
    }
    val resourceFlat = ResourceFlat.getRootAsResourceFlat(bysBuffer)
    // 7: resource list callback container
    if (resourceFlat.containerType.toInt() != 7) {
        return null;
    }
    (resourceFlat.container(FBSResourceInfoListResultCallBack()) as? FBSResourceInfoListResultCallBack)?.let {
        // The error text is the table's error followed directly by the callback's message with no
        // separator; for example, error "E1" and message "x" give "E1x".
        return ResourceResult(ArrayList<ResourceInfo>().apply {
            for (i in 0 until it.infoListLength) {
                it.infoList(i)?.let { info ->
                    this.add(ResourceInfo(info))
                }
            }
        }, resourceFlat.code, (resourceFlat.error ?: "") + it.message)
    }
    // Reached only when tag 7 is set but the container cannot be read as the list callback type.
    return null
}

/**
 * 将FB buffer解析成resourceInfo
 */
fun parseResourceInfoCallback(bysBuffer: ByteBuffer?): ResourceResult<ResourceInfo>? {
    if (bysBuffer == null) {
        return null
    }
    val resourceFlat = ResourceFlat.getRootAsResourceFlat(bysBuffer)
    // 6: resource callback container
    if (resourceFlat.containerType.toInt() != 6) {
        return null;
    }
    (resourceFlat.container(FBSResourceInfoResultCallBack()) as? FBSResourceInfoResultCallBack)?.let {
        // A callback without info gives a result with no data, keeping its code and error.
        val fbsResourceInfo = it.info
        if (fbsResourceInfo != null) {
            return ResourceResult(ResourceInfo(fbsResourceInfo), resourceFlat.code, (resourceFlat.error ?: ""))
        }
        return ResourceResult<ResourceInfo>(null, resourceFlat.code, (resourceFlat.error ?: ""))
    }
    return null
}

/**
 * 将FB buffer解析成resource progress info
 */
fun parseResourceProgressCallback(bysBuffer: ByteBuffer?) : ResourceProgressData? {
    if (bysBuffer == null) {
        return null
    }
    val resourceFlat = ResourceFlat.getRootAsResourceFlat(bysBuffer)
    // 8: progress callback container
    if (resourceFlat.containerType.toInt() != 8) {
        return null;
    }
    (resourceFlat.container(FBSResourceInfoOnProgressResultCallBack()) as? FBSResourceInfoOnProgressResultCallBack)?.let {
        // A missing info drops the progress value and gives null.
        val fbsResourceInfo = it.info
        if (fbsResourceInfo != null) {
            return ResourceProgressData(ResourceInfo(fbsResourceInfo), it.progress)
        }
    }
    // Callers get the same null for a wrong tag, an unreadable container or a callback without
    // info.
    return null
}
