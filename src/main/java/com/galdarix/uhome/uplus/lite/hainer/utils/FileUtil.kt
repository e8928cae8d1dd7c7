package com.galdarix.uhome.uplus.lite.hainer.utils

import android.content.Context
import java.io.File

object FileUtil {

    /** The file's text (UTF-8), or null when it cannot be read. */
    @JvmStatic
    fun readStrByFilePath(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        return try {
            File(path).readText()
        } catch (e: Exception) {
            HainerLog.logger().error("readStrByFilePath error, path={}", path, e)
            null
        }
    }

    /** The asset's text (UTF-8), or null when there is none. */
    @JvmStatic
    fun assetFile2Str(context: Context, fileName: String): String? {
        return try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            HainerLog.logger().error("assetFile2Str error, fileName={}", fileName, e)
            null
        }
    }

    /** A plain path or a file:// URL. */
    @JvmStatic
    fun isFileExists(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return File(path.removePrefix("file://")).exists()
    }
}
