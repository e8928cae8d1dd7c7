/*
 * Byte codes for FBSResourceInfo.downloadPriority; the private constructor blocks instances.
 */
package com.galdarix.uhome.uplus.rust.resource.fbs

class FBSResourceDownloadPriority private constructor() {
    companion object {
        const val Normal: Byte = 0
        const val High: Byte = 1
    }
}
