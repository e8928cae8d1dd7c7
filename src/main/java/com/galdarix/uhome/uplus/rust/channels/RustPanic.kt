/*
 * Native functions to register a panic listener and run a panic test.
 */
package com.galdarix.uhome.uplus.rust.channels

@ProguardKeep
internal object RustPanic {
    external fun hookPanic(listener: RustChannelListener)
    external fun makePanicTest()
}
