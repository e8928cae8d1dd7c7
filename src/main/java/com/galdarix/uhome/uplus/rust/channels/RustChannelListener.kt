package com.galdarix.uhome.uplus.rust.channels

import java.nio.ByteBuffer

/**
 * Receives the buffers that native code hands back: the reply of an async call, or each event of a
 * registered listener.
 */
@ProguardKeep
fun interface RustChannelListener {
    fun accept(buffer: ByteBuffer)
}
