/*
 * Union tag values: 0 means nothing is stored, and each other value names the Table subclass a
 * reader must pass to decode the member.
 */
package com.galdarix.uhome.uplus.rust.storage.fbs

class NodeContainer private constructor() {
    companion object {
        const val BoolWrapper: Byte = 6
        const val Float32Wrapper: Byte = 4
        const val Float64Wrapper: Byte = 5
        const val Int32Wrapper: Byte = 2
        const val Int64Wrapper: Byte = 3
        const val NONE: Byte = 0
        const val NodeDataList: Byte = 8
        const val NoneWrapper: Byte = 1
        const val StrWrapper: Byte = 7
    }
}
