/*
 * Callback passed to flatCrossPlatformFunction, turning a buffer into another buffer.
 */
package com.galdarix.uhome.uplus.rust.channels

import java.nio.ByteBuffer

@ProguardKeep
interface RustChannelFunction {
    fun apply(byteBuffer: ByteBuffer): ByteBuffer
}
