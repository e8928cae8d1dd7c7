/*
 * Routes single-resource buffers from the Rust channel by container tag. Tag 6 goes to
 * onResourceInfoChange as a parsed result, tag 8 goes to onResourceInfoProgressChange as progress
 * plus info, and other tags are ignored. The buffer is released after handling in every case.
 */
package com.galdarix.uhome.uplus.rust.resource

import com.galdarix.uhome.uplus.rust.channels.RustChannel
import com.galdarix.uhome.uplus.rust.channels.RustChannelListener
import com.galdarix.uhome.uplus.rust.resource.fbs.ResourceFlat
import com.galdarix.uhome.uplus.rust.resource.model.ResourceInfo
import java.nio.ByteBuffer

abstract class ResourceInfoListener() : RustChannelListener {

    override fun accept(buffer: ByteBuffer) {
        // There is no catch here, so parse or handler exceptions propagate to the caller, but only
        // after the finally block releases the buffer.
        try {
            // The root is read here only to choose the branch; each parse function reads it again
            // and rechecks the tag.
            val resourceFlat = ResourceFlat.getRootAsResourceFlat(buffer)
            // 6: resource callback, 8: progress callback
            when (resourceFlat.containerType.toInt()) {
                6 -> {
                    val result: ResourceResult<ResourceInfo>? = parseResourceInfoCallback(buffer);
                    onResourceInfoChange(result)
                }
                8 -> {
                    // The progress parser returns data only when the callback carries info, which
                    // the non-null assertion relies on, and a null result skips the handler.
                    parseResourceProgressCallback(buffer)?.let {
                        onResourceInfoProgressChange(it.progress, it.info!!)
                    }
                }
                else -> {}
            }
        } finally {
            // Safety: we will never leak this memory
            RustChannel.releaseBuffer(buffer);
        }
    }

    abstract fun onResourceInfoChange(result:ResourceResult<ResourceInfo>?)
    abstract fun onResourceInfoProgressChange(progress:Int, resourceinfo: ResourceInfo)
}
