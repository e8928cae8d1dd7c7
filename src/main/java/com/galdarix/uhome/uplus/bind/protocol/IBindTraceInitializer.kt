/*
 * A tracing switch; isOpen returns false unless an implementer overrides it.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface IBindTraceInitializer {
    fun isOpen() = false
}
