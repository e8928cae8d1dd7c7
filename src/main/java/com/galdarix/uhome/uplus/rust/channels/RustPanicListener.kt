/*
 * Receives parsed panic data from RustChannel.hookPanic after a successful parse.
 */
package com.galdarix.uhome.uplus.rust.channels

@ProguardKeep
interface RustPanicListener {
    fun onPanic(panic: RustPanicData)
}
