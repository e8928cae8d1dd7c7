/*
 * Exposes one read-only string, alpha, for implementers to supply.
 */
package com.galdarix.uhome.uplus.bind.protocol

interface BindAlphaWrapper {

    val alpha: String
}
