/*
 * Receives resource-list callback buffers from the Rust channel, decodes them with
 * parseResourceListCallback and passes the result to the subclass. The result is null for other
 * container types, and the buffer is released after each call.
 */
package com.galdarix.uhome.uplus.rust.resource

import android.util.Log
import com.galdarix.uhome.uplus.rust.channels.RustChannel
import com.galdarix.uhome.uplus.rust.channels.RustChannelListener
import com.galdarix.uhome.uplus.rust.resource.model.ResourceInfo
import java.nio.ByteBuffer

abstract class ResourceInfoListListener() : RustChannelListener {
    companion object {
        private const val TAG: String = "ResourceInfoListListene"
    }

    /**
     * Parse or handler exceptions are logged and swallowed here, so a failing
     * onResourceInfoListChange does not propagate to the caller.
     */
    override fun accept(buffer: ByteBuffer) {
        try {
            val result: ResourceResult<ArrayList<ResourceInfo>>? = parseResourceListCallback(buffer);
            onResourceInfoListChange(result)
        } catch (e: Exception) {
            Log.w(TAG, "accept: ", e);
        } finally {
            // Safety: we will never leak this memory
            RustChannel.releaseBuffer(buffer);
        }
    }

    /**
     * Receives null when the buffer does not hold a list callback.
     */
    abstract fun onResourceInfoListChange(result:ResourceResult<ArrayList<ResourceInfo>>?)
}
