/*
 * Implements the tools interface on the binder side. Each incoming call becomes a TombstonePusher
 * task or a delegate update, except lookupCode, which writes logcat output straight to a file.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.InitConfig
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class ToolsBinder : ToolsInterface.ToolsInterfaceStub() {

    /**
     * Returns 1 when path is null; otherwise it returns what writeLogcatToFile reports, which is 0
     * on success and 1 on any failure.
     */
    override fun lookupCode(code: Int, path: String?): Int {
        return path?.let { writeLogcatToFile(code, it) } ?: 1
    }

    override fun clear() {
        TombstonePusher.postUploadTask()
    }

    override fun flush() {
        TombstonePusher.postFlushTask()
    }

    override fun configure(
        crashEnable: Boolean,
        anrEnable: Boolean,
        logUrl: String?,
        topic: String?,
        topicSec: String?,
        mqttUrl: String?,
        versionName: String?,
        commitId: String?,
        env: String?,
        userId: String?,
        accountId: String?,
        appId: String?,
        enable: Boolean,
        logLogger: Boolean,
        initConfig: InitConfig?,
    ) {
        TombstonePusher.postInitConfig(
            crashEnable,
            anrEnable,
            logUrl,
            topic,
            topicSec,
            mqttUrl,
            versionName,
            commitId,
            env,
            userId,
            accountId,
            appId,
            enable,
            logLogger,
            initConfig
        )
    }

    override fun setDelegate(delegate: CrashAppInfoDelegate?) {
        // A null delegate is ignored and is not passed on to CrashInfoCollector.
        delegate?.also { CrashInfoCollector.instance.setDelegate(it) }
    }

    override fun start() {
        TombstonePusher.postRetryTask()
    }

    companion object {
        private fun writeLogcatToFile(code: Int, path: String): Int {
            return try {
                val logcat = LogcatCollector.collectLogcat(code, 500, 500, 500)
                // Opens the file in append mode, so earlier content is kept and each dump is
                // framed by line breaks. use closes the writer even when writing fails.
                BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(File(path), true),
                        Charsets.UTF_8
                    ),
                    8192
                ).use { fileWriter ->
                    fileWriter.newLine()
                    fileWriter.write(logcat)
                    fileWriter.newLine()
                }
                0
            } catch (t: Throwable) {
                CrashLog.warn("ToolsBinder", "saveLogcat2File: ", t)
                1
            }
        }
    }
}
