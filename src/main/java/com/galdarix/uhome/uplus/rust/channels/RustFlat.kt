/*
 * Declares the JNI functions behind RustChannel. Each is bound at runtime to a native library that
 * must be loaded before the first call, or UnsatisfiedLinkError is thrown. dropBuffer is what
 * RustChannel.releaseBuffer uses to give a buffer back to native code.
 */
package com.galdarix.uhome.uplus.rust.channels

import java.nio.ByteBuffer

@ProguardKeep
internal object RustFlat {
    external fun flatCrossPlatformConsumer(lib: String, mapParams: Map<String, String>, listener: RustChannelListener)
    external fun flatCrossPlatformConsumerData(lib: String, mapParams: Map<String, String>, listener: RustChannelListener): ByteBuffer
    external fun flatCrossPlatformFunction(lib: String, mapParams: Map<String, String>, function: RustChannelFunction)
    external fun flatCrossPlatformExchange(lib: String, mapParams: Map<String, String>, listener: RustChannelListener): RustExchanger
    external fun flatCrossPlatform(lib: String, mapParams: Map<String, String>): ByteBuffer
    external fun flatCrossPlatformAsync(lib: String, mapParams: Map<String, String>, listener: RustChannelListener)
    external fun dropBuffer(byteBuffer: ByteBuffer?)

}
