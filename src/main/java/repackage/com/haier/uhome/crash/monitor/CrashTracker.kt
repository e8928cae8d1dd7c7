/*
 * Sets up xcrash capture and handles its callbacks: initXCrash builds the parameters from
 * UpCrashManager's init config and registers a Java, a native and an ANR callback. After xcrash
 * writes a crash log, the Java and native handlers append extra sections to that same file through
 * pushCrashInfo. Java crashes are then passed to CrashUploader if privacy consent is recorded.
 * TombstoneParser output decides whether an OOM adds thread and logcat data. AppContext2.init must
 * run before initXCrash, which reads application and logDir.
 */
package repackage.com.haier.uhome.crash.monitor

import android.os.Build
import com.galdarix.uhome.crash.monitor.config.UpCrashManager
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlin.text.Charsets
import xcrash.ICrashCallback
import xcrash.TombstoneParser
import xcrash.XCrash

/**
 * Description: 借助 xcrash 实现常规崩溃和 ANR(暂不实现) 的捕捉.
 */
object CrashTracker {

    private const val TAG = "XCrashTracker"

    // java 崩溃回调
    private val javaCallback = ICrashCallback { logPath: String?, emergency: String? ->
        onJavaCrash(logPath, emergency)
    }

    // native 崩溃回调
    private val nativeCallback = ICrashCallback { logPath: String?, emergency: String? ->
        onNativeCrash(logPath, emergency)
    }

    // ANR 回调
    private val anrCallback = ICrashCallback { logPath: String?, emergency: String? -> onAnr(logPath, emergency) }

    /**
     * Returns early when reporting is disabled and does nothing more for a null logPath; the
     * custom info is appended before the upload call, so the uploaded report already contains it.
     */
    fun onJavaCrash(logPath: String?, emergency: String?) {
        if (!UpCrashManager.builder.initConfig.reportCrash) {
            CrashLog.debug(TAG, "onJavaCrash reportCrash is false, return")
            return
        }
        val processName = ProcessUtils.getProcessName(AppContext2.application)
        CrashLog.debug(TAG, "crash process: $processName, onJavaCrash: $logPath, $emergency")
        if (logPath != null) {
            try {
                // This flag selects the consent source and is also written into the custom info.
                val isMainProcess = ProcessUtils.isMainProcessName(processName)
                pushCrashInfo("java", logPath, isJavaOOMError(logPath), isMainProcess)
                // Only the main process reads the live builder flag; every other process reads the
                // stored privacyAgree preference.
                val agreePrivacy = if (isMainProcess) UpCrashManager.builder.isPrivacyAgree else CrashPrefs.getCommonBoolean("privacyAgree")
                if (agreePrivacy) {
                    CrashLog.warn(TAG, "onJavaCrash: 同意了隐私协议，可上传闪退报告。")
                    CrashUploader(3, 3, 3).uploadCrashReport(logPath, isMainProcess)
                } else {
                    CrashLog.warn(TAG, "onJavaCrash: 未同意隐私协议前发生了闪退，不上传闪退报告。")
                }
            } catch (e: Throwable) {
                CrashLog.error(TAG, "javaCrashCallback happen error.", e)
            }
        }
    }

    /**
     * Same gating and log append as onJavaCrash, but no upload is attempted for native crashes.
     */
    fun onNativeCrash(logPath: String?, emergency: String?) {
        if (!UpCrashManager.builder.initConfig.reportCrash) {
            CrashLog.debug(TAG, "onNativeCrash reportCrash is false, return")
            return
        }
        val processName = ProcessUtils.getProcessName(AppContext2.application)
        CrashLog.debug(TAG, "crash process: $processName, onNativeCrash: $logPath, $emergency")
        if (logPath != null) {
            try {
                pushCrashInfo("native", logPath, isNativeOOMError(logPath), ProcessUtils.isMainProcessName(processName))
            } catch (e: Throwable) {
                CrashLog.error(TAG, "nativeCrashCallback happen error.", e)
            }
        }
    }

    fun initXCrash() {
        // Only xlogFile is handed to xcrash as its log directory; elogFile is just created here.
        val xlogFile = File(AppContext2.logDir, "upcrashreport")
        val elogFile = File(AppContext2.logDir, "exceptionreport")
        // On API 30 and above, both report directories are created before xcrash is initialised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            CrashLog.debug(TAG, "XCrashTracker create save report directory first.")
            createSaveDir(xlogFile)
            createSaveDir(elogFile)
        }
        val parameters = XCrash.InitParameters()
                .setAppVersion(CrashInfoCollector.getAppVersion())
                .setJavaRethrow(true) // java调用后续所有的崩溃异常处理者。
                .setJavaLogCountMax(20) // 最多保留20个
                .setJavaDumpAllThreads(false) // 不dump所有的java线程
                .setJavaCallback(javaCallback)
                .setNativeRethrow(true)
                .setNativeLogCountMax(20) // 最多保留20个
                .setNativeCallback(nativeCallback)
                .setAnrRethrow(true)
                .setAnrLogCountMax(5) // 最多保留5个
                .setAnrCallback(anrCallback)
                .setLogDir(xlogFile.absolutePath)
        // Network, thread and map dumping follow the init config rather than fixed values.
        parameters.setJavaDumpNetworkInfo(UpCrashManager.builder.initConfig.javaDumpNetworkInfo)
                .setNativeDumpNetwork(UpCrashManager.builder.initConfig.nativeDumpNetwork)
                .setNativeDumpAllThreads(UpCrashManager.builder.initConfig.nativeDumpAllThreads)
                .setNativeDumpMap(UpCrashManager.builder.initConfig.nativeDumpMap)
        // Setting all three logcat line counts to zero turns off logcat capture for that crash
        // type.
        if (!UpCrashManager.builder.initConfig.javaLogcat) {
            parameters.setJavaLogcatEventsLines(0).setJavaLogcatMainLines(0).setJavaLogcatSystemLines(0) //不需要抓取logcat信息
        }
        if (!UpCrashManager.builder.initConfig.nativeLogcat) {
            parameters.setNativeLogcatEventsLines(0).setNativeLogcatMainLines(0).setNativeLogcatSystemLines(0)
        }
        XCrash.init(AppContext2.application, parameters)
    }

    /**
     * An existing directory is left as is; a mkdirs failure or thrown exception is only logged,
     * never rethrown.
     */
    fun createSaveDir(path: File) {
        try {
            if (!path.exists()) {
                CrashLog.info(TAG, "create save dir " + if (path.mkdirs()) "success" else "failure")
            }
        } catch (e: Exception) {
            CrashLog.error(TAG, "create save dir error", e)
        }
    }

    /**
     * ANRs are only logged, with no append and no upload.
     */
    private fun onAnr(logPath: String?, emergency: String?) {
        CrashLog.debug(TAG, "onAnr: $logPath, $emergency")
    }

    // write the crash information to log files
    private fun pushCrashInfo(header: String, logPath: String, isOOM: Boolean, isMainProcess: Boolean) {
        try {
            // The stream opens in append mode, so the log xcrash wrote is kept and the new
            // sections follow it; use closes the writer even if a write throws.
            val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(File(logPath), true), Charsets.UTF_8), 8192)
            writer.use { `in` ->
                if (isOOM) {
                    // Only an OOM adds thread listings, and the full stacks of every thread are
                    // added only when oomAllThreadStack is set.
                    `in`.write(CrashInfoCollector.getPsThread())
                    if (UpCrashManager.builder.initConfig.oomAllThreadStack) {
                        `in`.write(CrashInfoCollector.getAllThreadStack())
                    }
                    if (UpCrashManager.builder.initConfig.oomLogcat) {
                        val collector = AppContext2.collector
                        // The provider client is connected first so it can serve as a fallback;
                        // off the main thread the code also waits for the service binding with a
                        // 3000 timeout before asking it.
                        collector.providerClient.connect()
                        if (!ProcessUtils.isMainThread()) {
                            collector.serviceClient.bind().awaitConnected(3000)
                        }
                        val service = collector.serviceClient.bind().binder() as ToolsInterface?
                        val serviceCode = service?.lookupCode(android.os.Process.myPid(), logPath)
                        CrashLog.debug(TAG, "onCrash: service collect logcat $serviceCode")
                        // A missing service, or any result other than 0, makes the provider
                        // perform the same lookup with the same pid and path.
                        if (serviceCode == null || serviceCode != 0) {
                            val providerCode = collector.providerClient.service?.lookupCode(android.os.Process.myPid(), logPath)
                            CrashLog.debug(TAG, "onCrash: provider collect logcat $providerCode")
                        }
                    }
                }
                // Sections are written in a fixed order: client id, optional device info, optional
                // top-task info, page info, then the custom info built from the crash type and
                // process flag.
                val header1 = StringBuilder("\nContoso custom crash info: \n")
                header1.append(CrashInfoCollector.getClientIdInfo())
                if (UpCrashManager.builder.initConfig.customDeviceInfo) {
                    header1.append(CrashInfoCollector.collectDeviceInfo())
                }
                if (UpCrashManager.builder.initConfig.customTopTaskInfo) {
                    header1.append(CrashInfoCollector.getTopTaskInfo())
                }
                header1.append(CrashInfoCollector.getPageInfo())
                `in`.write(header1.toString())
                `in`.write(CrashInfoCollector.buildCustomInfo(header, isMainProcess))
            }
        } catch (e: Throwable) {
            // Errors are logged and swallowed, so onJavaCrash still goes on to the upload step.
            CrashLog.errorFormat(TAG, "pushCrashInfo: ", e)
        }
    }

    /**
     * Returns true if either the "Abort message" or the "memory near" section mentions
     * OutOfMemoryError or OOM; for example, an abort message "... OOM ..." returns true. A parse
     * failure returns false.
     */
    private fun isNativeOOMError(logPath: String): Boolean {
        return try {
            val info = TombstoneParser.parse(logPath)
            val abortMessage = info?.get("Abort message")
            var isOOMMessage = abortMessage != null && abortMessage.contains("java.lang.OutOfMemoryError")
            if (!isOOMMessage && abortMessage != null) {
                isOOMMessage = abortMessage.contains("OOM")
            }
            // Newlines are stripped first, so a marker split across lines, such as "OO\nM", still
            // matches.
            val memoryNear = TombstoneParser.parse(logPath)?.get("memory near")?.replace("\n", "")
            var isNearOOMMemory = memoryNear != null && memoryNear.contains("java.lang.OutOfMemoryError")
            if (!isNearOOMMemory && memoryNear != null) {
                isNearOOMMemory = memoryNear.contains("OOM")
            }
            isOOMMessage || isNearOOMMemory
        } catch (e: Throwable) {
            CrashLog.errorFormat(TAG, "isNativeOOMError: ", e)
            false
        }
    }

    /**
     * Looks only at the "java stacktrace" section; a missing section or a parse error returns
     * false.
     */
    private fun isJavaOOMError(logPath: String): Boolean {
        return try {
            val stacktraceLines = TombstoneParser.parse(logPath)?.get("java stacktrace")
            stacktraceLines != null && stacktraceLines.contains("java.lang.OutOfMemoryError")
        } catch (e: Throwable) {
            CrashLog.errorFormat(TAG, "isJavaOOMError: ", e)
            false
        }
    }
}
