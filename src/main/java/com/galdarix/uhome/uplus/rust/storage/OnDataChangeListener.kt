package com.galdarix.uhome.uplus.rust.storage

import com.galdarix.uhome.uplus.rust.channels.RustChannel
import com.galdarix.uhome.uplus.rust.channels.RustChannelListener
import java.nio.ByteBuffer

/**
 * Listener of lib_storage's memory and node changes. Each buffer is a NodeChangeData root; it is
 * read, handed on as (action, name) and released.
 */
interface OnDataChangeListener : RustChannelListener {

    fun onDataChanged(action: String, name: String)

    override fun accept(buffer: ByteBuffer) {
        try {
            val data = parseNodeChangeData(buffer)
            onDataChanged(data.action ?: "", data.name ?: "")
        } finally {
            RustChannel.releaseBuffer(buffer)
        }
    }
}
