/*
 * Writes a Java exception report as a tombstone file in the exceptionreport folder under
 * AppContext2.logDir, using CrashProxy to create the file and to supply most system sections.
 * writeTombstone first trims old tombstones and builds a file name from the time, app version and
 * process name. It then writes a header, followed by the memory map, logcat, fds, network, memory,
 * foreground state and custom uHome details. Package name, version, process name and folder are
 * computed lazily once per instance, while startTime is read at construction. Failures are caught
 * and logged or appended to the file, not thrown.
 */
package repackage.com.haier.uhome.crash.monitor

import android.app.Application
import android.os.Process
import android.util.Log
import com.galdarix.uhome.crash.monitor.config.UpCrashManager
import java.io.File
import java.io.RandomAccessFile
import java.util.Date
import java.util.Locale
import xcrash.CrashProxy

class TombstoneWriter(application: Application) {

    private val appIdLazy by lazy { application.packageName }
    private fun getAppId(): String {
        return appIdLazy
    }

    private val extraInfoLazy by lazy { CrashInfoCollector.getAppVersionName() }
    private fun getExtraInfo(): String {
        return extraInfoLazy
    }

    private val processNameLazy by lazy { ProcessUtils.getProcessName(application) }
    private fun getProcessName(): String {
        return processNameLazy
    }

    private val reportDirLazy by lazy { File(AppContext2.logDir, "exceptionreport") }

    private fun getReportDir(): File {
        return reportDirLazy
    }

    /**
     * This is read once, when the writer is constructed.
     */
    private val startTime = UpCrashManager.startTime

    fun writeTombstone(name: String?, info: String?, stacktrace: String?) {
        // A report without a name or info is skipped entirely. A missing stacktrace is allowed and
        // is printed as null.
        if (name.isNullOrEmpty() || info.isNullOrEmpty()) {
            return
        }
        runCatching {
            // This runs before the new file exists, so the cap counts only earlier tombstones.
            cleanupOldFiles()
            val date = Date()
            // The millisecond time is multiplied by 1000 and zero-padded to 20 digits, so names
            // sort by time as plain strings. For example, 1700000000000 ms becomes
            // 00001700000000000000. cleanupOldFiles relies on this ordering.
            val tombstoneFileName = String.format(
                    Locale.US, "%s/%s_%020d_%s__%s%s",
                    getReportDir().absolutePath,
                    "tombstone",
                    date.time * 1000, getExtraInfo(), getProcessName(),
                    ".java.xcrash"
            )
            val logFile = CrashProxy.createLogFile(tombstoneFileName)
            if (logFile != null) {
                // Mode rws pushes both content and metadata to storage on every write.
                val crash = RandomAccessFile(logFile, "rws")
                // use closes the file even if header building or writing throws.
                crash.use {
                    val header = buildHeader(date, name, info, stacktrace)
                    writeBody(header, crash)
                }
            }
        }.onFailure {
            CrashLog.error(TAG, "writeException ERROR.", it)
        }
    }

    private fun writeBody(header: String, crash: RandomAccessFile) {
        // Sections are written in this fixed order. The first one that throws stops the rest, and
        // its stack trace is appended in their place.
        runCatching {
            crash.write(header.toByteArray())
            crash.write(buildMemoryMap().toByteArray())
            crash.write(CrashProxy.getLogcat2(200, 50, 50).toByteArray())
            crash.write(CrashProxy.getFds2().toByteArray())
            crash.write(CrashProxy.getNetworkInfo2().toByteArray())
            crash.write(CrashProxy.getMemoryInfo2().toByteArray())
            crash.write("foreground:\n${if (CrashProxy.isAppForeground()) "yes" else "no"}\n\n".toByteArray())
            crash.write(
                    ("\nUhome custom crash info: \n" +
                            CrashInfoCollector.getClientIdInfo() +
                            CrashInfoCollector.collectDeviceInfo() +
                            CrashInfoCollector.getTopTaskInfo())
                                    .toByteArray()
            )
            crash.write(CrashInfoCollector.buildCustomInfo("user").toByteArray())
        }.onFailure {
            writeErrorToFile(crash, it)
        }
    }

    private fun buildMemoryMap(): String {
        val sb = StringBuilder()
        sb.appendLine("memory map:")
        runCatching {
            // Any read error is swallowed, which leaves only the "memory map:" line and a blank
            // line.
            File("/proc/self/maps").forEachLine {
                sb.appendLine("\t$it")
            }
        }
        sb.appendLine()
        return sb.toString()
    }

    private fun writeErrorToFile(crash: RandomAccessFile, e: Throwable) {
        runCatching {
            // This closes the file after writing the error; the enclosing use in writeTombstone
            // closes it again afterwards.
            crash.use {
                it.write("\n\n".toByteArray())
                it.write(e.stackTraceToString().toByteArray())
            }
        }.onFailure {
            Log.e(TAG, "writeErrorToFile: ", it)
        }
    }

    private fun buildHeader(timestamp: Date, name: String, info: String, javaStacktrace: String?): String {
        val crash = StringBuilder()
        crash.append(
                CrashProxy.getLogHeader2(startTime, timestamp, "user", getAppId(), getExtraInfo())
        )
        crash.appendLine("App versionCode: ${CrashInfoCollector.getAppVersionCode()}")
        crash.appendLine(
                "pid: " + Process.myPid() + ", tid: " + Process.myTid() +
                        ", name: " + Thread.currentThread().name + "  >>> ${getProcessName()} <<<"
        )
        crash.appendLine()
        crash.appendLine("exception name: $name")
        // Info longer than 4000 characters is cut to its first 4000. For example, 5000 characters
        // keep indices 0 to 3999.
        if (info.length > 4000) {
            crash.appendLine("exception info: ")
            crash.appendLine(info.substring(0, 4000))
        } else {
            crash.appendLine("exception info: ")
            crash.appendLine(info)
        }
        crash.appendLine()
        crash.appendLine("java stacktrace:")
        crash.appendLine(if (javaStacktrace.isNullOrEmpty()) "null" else javaStacktrace)
        crash.appendLine()
        return crash.toString()
    }

    /**
     * This keeps at most threshold - 1 tombstones, so with the file about to be written the total
     * stays at threshold. Ascending name order is oldest first because of the padded timestamp.
     * With 100 files and a threshold of 100, index 0 alone is deleted; with 105 files, indices 0
     * to 5 are deleted.
     */
    fun cleanupOldFiles(threshold: Int = 100) {
        val files = getReportDir().list()
        // This returns early when the folder is empty or missing, since list() gives null for a
        // missing folder.
        if (files.isNullOrEmpty()) return
        val tombStoneFiles = getReportDir()
                .walkTopDown()
                .maxDepth(1)
                .filter { it.name.startsWith("tombstone_") && it.name.endsWith(".java.xcrash") }
                .toList()
        val sortedFiles = tombStoneFiles.sortedWith { f1, f2 -> f1.name.compareTo(f2.name) }
        if (sortedFiles.size >= threshold) {
            for (i in 0 until sortedFiles.size - threshold + 1) {
                val file = sortedFiles[i]
                // A failed deletion is only logged, so the folder can stay above the limit.
                val result = file.delete()
                CrashLog.warn(TAG, "清理过多的异常文件:${file.name} ${if (result) "成功" else "失败"}")
            }
        }
    }

    companion object {
        private val TAG = TombstoneWriter::class.simpleName
    }
}
