/*
 * Union tag values for scalar and string wrappers; numbering differs from NodeContainer, so
 * StrWrapper is 6 here but 7 there.
 */
package com.galdarix.uhome.uplus.rust.storage.fbs

class NodeTypedValue private constructor() {
    companion object {
        const val BoolWrapper: Byte = 5
        const val Float32Wrapper: Byte = 3
        const val Float64Wrapper: Byte = 4
        const val Int32Wrapper: Byte = 1
        const val Int64Wrapper: Byte = 2
        const val NONE: Byte = 0
        const val StrWrapper: Byte = 6
    }
}
