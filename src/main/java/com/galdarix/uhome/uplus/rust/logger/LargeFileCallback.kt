package com.galdarix.uhome.uplus.rust.logger

/**
 * Large file event callback
 */
interface LargeFileCallback {
    /**
     * Called when a large log file is detected
     * @param filePath File path
     */
    fun onLargeFileDetected(filePath: String)
}
