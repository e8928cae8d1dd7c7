/*
 * Hands crash-report data gathering to Util (process name, memory, network, file descriptors,
 * logcat, log header) and reads the foreground state from the ActivityMonitor singleton, each as a
 * stateless call. Its only logic of its own creates a new log file after making the parent
 * directory.
 */
package xcrash

import java.io.File
import java.util.Date

import repackage.com.haier.uhome.crash.monitor.CrashLog

object CrashProxy {

    fun getProcessName2(pid: Int): String{
        return Util.getProcessName(null, pid)
    }

    fun getMemoryInfo2(): String {
        return Util.getMemoryInfo()
    }

    fun getNetworkInfo2(): String {
        return Util.getNetworkInfo()
    }

    fun isAppForeground(): Boolean {
        return ActivityMonitor.getInstance().isApplicationForeground
    }

    fun createLogFile(logPath: String): File? {
        // Without a "/" the whole path is taken as the directory
        val dir: String =
                logPath.substringBeforeLast("/")
        // If the directory cannot be made, no file is attempted and the caller gets null.
        if (!Util.checkAndCreateDir(dir)) {
            return null
        }
        val file = File(logPath)
        var ret: Boolean
        try {
            // createNewFile returns false when the file already exists, so an existing log also
            // yields null; a thrown error is logged and treated the same way.
            ret = file.createNewFile()
        } catch (e: Exception) {
            ret = false
            CrashLog.error("UpCrash", "createLogFile error.", e)
        }
        return if (ret) file else null
    }

    fun getLogHeader2(
            startTime: Date,
            crashTime: Date,
            crashType: String,
            appId: String,
            appVersion: String
    ): String {
        return Util.getLogHeader(startTime, crashTime, crashType, appId, appVersion)
    }

    fun getLogcat2(mainLogLines: Int, systemLogLines: Int, eventsLogLines: Int): String {
        return Util.getLogcat(mainLogLines, eventsLogLines, systemLogLines)
    }

    fun getFds2(): String {
        return Util.getFds()
    }
}
