/*
 * Writes files as flat entries, named by file name only, into one zip archive. Entries that are
 * not regular files are skipped. On any exception the partial archive is deleted and false is
 * returned.
 */
package repackage.com.haier.uhome.crash.monitor

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 压缩崩溃文件；失败时删除不完整的压缩包并返回 false
 */
object ZipUtils {

    /**
     * Same as zipFile: a directory passed here is filtered out, giving an empty archive and true.
     */
    fun zip(src: File, zipFile: File): Boolean = zipFiles(listOf(src), zipFile)

    fun zipFile(src: File, zipFile: File): Boolean = zipFiles(listOf(src), zipFile)

    fun zipFiles(files: List<File>, zipFile: File): Boolean {
        return runCatching {
            ZipOutputStream(FileOutputStream(zipFile)).use { out ->
                files.filter { it.isFile }.forEach { file ->
                    out.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            true
        }.onFailure {
            CrashLog.warn("ZipUtils", "zip error: ", it)
            zipFile.delete()
        }.getOrDefault(false)
    }
}
