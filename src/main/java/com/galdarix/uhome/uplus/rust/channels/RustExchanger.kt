/*
 * Pairs the buffer returned by flatCrossPlatformExchange with its listener.
 */
package com.galdarix.uhome.uplus.rust.channels

import java.nio.ByteBuffer

@ProguardKeep
data class RustExchanger(val buffer: ByteBuffer, val comsumer: RustChannelListener)
