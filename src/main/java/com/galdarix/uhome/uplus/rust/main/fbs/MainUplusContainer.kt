/*
 * Union tag values stored in MainUplusFlat.containerType; 0 means no payload.
 */
package com.galdarix.uhome.uplus.rust.main.fbs

class MainUplusContainer private constructor() {
    companion object {
        const val NONE: UByte = 0u
        const val NoneWrapper: UByte = 1u
        const val FbsRustPanic: UByte = 2u
    }
}
