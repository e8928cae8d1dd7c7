/*
 * Connects the crash monitor's tools to app configuration and lifecycle events. initUpCrash runs
 * through AppContext2.runSerially: it sets up the context and network client, registers this
 * object as an app status listener in the main process only, then starts XCrash. Foreground and
 * background events go to every tool from AppContext2.collector as start and flush.
 * dispatchMainProcessStarted gives each tool the live configProvider. updateUpCrashConfig pushes
 * the current UpCrashManager builder values to each tool and, when allowed, gathers past crash
 * times from three sources and asks UpLoggerInjection to upload logs for them.
 */
package repackage.com.haier.uhome.crash.monitor

import android.app.Application
import com.galdarix.uhome.crash.monitor.config.InitConfig
import com.galdarix.uhome.crash.monitor.config.UpCrashManager
import com.galdarix.uhome.crash.monitor.model.AppStatusService
import com.galdarix.uhome.uplog.UpLoggerInjection
import com.galdarix.uhome.uplog.core.callback.UpLoadCallback
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import xcrash.TombstoneManager
import xcrash.TombstoneParser
import xcrash.XCrash

object UpCrashConfigHelper : AppStatusService.AppStatusListener {

    private fun runRegisterAppStatus(instance: UpCrashConfigHelper) {
        instance.registerAppStatusListener()
    }

    private fun registerAppStatusListener() {
        // onCreate receives the application before this object is added as a listener; inside
        // with, plain this would be the service, hence the labelled this@UpCrashConfigHelper.
        with(AppStatusService.getInstance()) {
            onCreate(AppContext2.application)
            addListener(this@UpCrashConfigHelper)
        }
    }

    fun dispatchMainProcessStarted() {
        AppContext2.collector
            .getTools()
            .forEach(this::onMainProcessStarted)
    }

    /**
     * The delegate is set before flush, so any use of the delegate during flush finds
     * configProvider already in place.
     */
    private fun onMainProcessStarted(it: ToolsInterface) {
        CrashLog.debug(TAG, "onMainProcessStarted: ")
        it.setDelegate(configProvider)
        it.flush()
    }

    private fun dispatchEnterForeground(it: ToolsInterface) {
        CrashLog.debug(TAG, "onEnterForeground: ")
        it.start()
    }

    private fun dispatchEnterBackground(it: ToolsInterface) {
        CrashLog.debug(TAG, "onEnterBackground: ")
        it.flush()
    }

    fun initUpCrash(application: Application) {
        val appContext = AppContext2
        appContext.runSerially {
            // Any exception below is logged and swallowed, and a failing step skips the steps
            // after it, so an error in init or initClient also leaves XCrash uninitialized.
            runCatching {
                CrashLog.debug(TAG, "start UpCrash init，current process is [" + ProcessUtils.getProcessName(application) + "], application: " + application)
                appContext.init(application)
                RetrofitManager.initClient()
                // Only the main process registers for foreground and background events; other
                // processes still initialize XCrash.
                if (ProcessUtils.isMainProcess(application)) {
                    // 注册应用状态监听
                    runRegisterAppStatus(this)
                }
                CrashTracker.initXCrash()
            }.onFailure {
                CrashLog.warn(TAG, "init error: ", it)
            }

        }
    }

    /**
     * Writes the user identifiers through a new TombstoneWriter inside runSerially; uId may be
     * null and is passed on as is.
     */
    internal fun forwardUserInfo(clientId: String, userId: String, uId: String?) {
        AppContext2.runSerially {
            TombstoneWriter(AppContext2.application)
                .writeTombstone(clientId, userId, uId)
        }
    }

    fun updateUpCrashConfig(isUserFeedBack: Boolean, isUpLoadRealTime: Boolean) {
        val appContext = AppContext2
        appContext.runSerially {
            // Non-main processes return without uploading or touching any tool.
            if (!ProcessUtils.isMainProcess(appContext.application)) return@runSerially
            // Boolean `and` does not short-circuit, so all three operands are evaluated. The
            // upload runs only when privacy is agreed, real-time upload is requested and
            // initConfig.uploadRelatedLog is true. The tools are configured afterwards in every
            // case.
            if (UpCrashManager.getBuilder().isPrivacyAgree and isUpLoadRealTime and UpCrashManager.getBuilder().initConfig.uploadRelatedLog) {
                callbackCrashTime2UpLog()
            }
            appContext.collector
                .getTools()
                .forEach { notifyConfigChanged(isUserFeedBack, isUpLoadRealTime, it) }
        }
    }

    private fun parseFileTime(instance: UpCrashConfigHelper, fileName: String, simpleDateFormat: SimpleDateFormat): String {
        return instance.toFormattedCrashTime(fileName, simpleDateFormat)
    }

    private fun runCallbackCrashTime(instance: UpCrashConfigHelper) {
        instance.callbackCrashTime2UpLog()
    }

    /**
     * 解析上次异常上报时间
     */
    private fun callbackCrashTime2UpLog() {
        // Any failure while walking, parsing or uploading goes to onFailure, which only logs it.
        // One bad timestamp therefore stops the whole run, and nothing is uploaded or cleared.
        runCatching {
            val sdfIso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
            // Output format for every collected time. S is milliseconds, so six S letters zero-pad
            // them: 45 ms prints as 000045.
            val sdfUhomeBefore2_2_2 = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSSSSSZ", Locale.US)
            // LinkedHashSet drops duplicate time strings but keeps first-seen order: the XCrash
            // times and the stored time come first, then the exceptionreport times.
            val arrays: MutableSet<String> = LinkedHashSet()
            val dirs = File(XCrash.getLogDir())
            // maxDepth(1) visits the log directory and its direct children only, and the lazy
            // sequence runs at toMutableList. Entries with no Crash time or an empty one are
            // dropped. Each remaining value is read with the ISO pattern and rewritten in the
            // output format.
            val list: MutableList<String> = dirs.walkTopDown().maxDepth(1).filter {
                TombstoneManager.isNativeCrash(it) || TombstoneManager.isJavaCrash(it)
            }.map { file ->
                val crashTime = TombstoneParser.parse(file)["Crash time"] ?: ""
                CrashLog.debug(TAG, "callbackCrashTime2UpLog: $crashTime")
                crashTime
            }.filter {
                it.isNotEmpty()
            }.map {
                sdfIso.parse(it)
            }.filter {
                (it != null)
            }.map {
                sdfUhomeBefore2_2_2.format(it!!)
            }.toMutableList()

            // The stored value is also read with the ISO pattern and, when present, added to the
            // same list.
            val crashTimeMillis = CrashPrefs.getCrashTime();
            val crashTimeTemp = crashTimeMillis?.let { sdfIso.parse(it) }?.let { sdfUhomeBefore2_2_2.format(it) }
            if (crashTimeTemp != null) {
                list.add(crashTimeTemp)
            }

            // Java crash files in this directory give their time through the file name, not
            // through the file content.
            val javaExceptionReportDir = File(AppContext2.logDir, "exceptionreport")
            val javaCrashTimes = javaExceptionReportDir.walkTopDown().maxDepth(1).filter {
                TombstoneManager.isJavaCrash(it)
            }.map {
                val intentFileTime = parseFileTime(this, it.name, sdfUhomeBefore2_2_2)
                CrashLog.info(TAG, "解析到异常时间为:$intentFileTime")
                intentFileTime
            }.filter {
                it.isNotEmpty()
            }.toList()

            arrays.addAll(list)
            arrays.addAll(javaCrashTimes)
            // The callback only logs the result; progress and completion are ignored.
            UpLoggerInjection.uploadRelatedLogWhenCrash(arrays.toList(), object : UpLoadCallback {
                override fun onSuccess() {
                    CrashLog.info(TAG, "上传用户日志成功.")
                }

                override fun onFailed(throwable: Throwable) {
                    CrashLog.warn(TAG, "上传用户日志失败. reason: ", throwable)
                }

                override fun progress(progress: Int) {
                }

                override fun onComplete() {
                }

            })
            // The stored time is cleared right after the upload call returns, whatever the
            // callback later reports, and only if a stored time was read above.
            if (crashTimeTemp != null) {
                CrashPrefs.clearCrashTime()
            }
        }.onFailure {
            CrashLog.warn(TAG, "callbackCrashTime2UpLog: ", it)
        }
    }

    /**
     * Every value is read from UpCrashManager.getBuilder() at call time, so each tool receives the
     * builder's state as of this update.
     */
    private fun notifyConfigChanged(isUserFeedBack: Boolean, isUpLoadRealTime: Boolean, tools: ToolsInterface) {
        CrashLog.debug(TAG, "onUpCrashConfigChanged: ")
        tools.configure(isUserFeedBack,
            isUpLoadRealTime,
            UpCrashManager.getBuilder().clientId,
            UpCrashManager.getBuilder().userId,
            UpCrashManager.getBuilder().appChannel,
            UpCrashManager.getBuilder().appId,
            UpCrashManager.getBuilder().appKey,
            UpCrashManager.getBuilder().logRegion,
            UpCrashManager.getBuilder().productFlavors,
            UpCrashManager.getBuilder().userAreaCode,
            UpCrashManager.getBuilder().userArea,
            UpCrashManager.getBuilder().upmAppID,
            UpCrashManager.getBuilder().grayMode,
            UpCrashManager.getBuilder().isPrivacyAgree,
            UpCrashManager.getBuilder().initConfig
        )
    }

    /**
     * Each tool from the collector is started when the app comes to the foreground;
     * onEnterBackground flushes the tools instead.
     */
    override fun onEnterForeground() {
        AppContext2.collector
            .getTools()
            .forEach(this::dispatchEnterForeground)
    }

    override fun onEnterBackground() {
        AppContext2.collector
            .getTools()
            .forEach(this::dispatchEnterBackground)
    }

    /**
     * Takes the text between the first and second underscore and divides it by 1000 before
     * building a Date, treating it as microseconds: "java_1700000000123456_x" gives 1700000000123
     * ms. If that text is not a number, toLong throws and the caller's runCatching ends the run.
     */
    private fun toFormattedCrashTime(fileName: String, simpleDateFormat: SimpleDateFormat): String {
        // the timestamp sits between the first and second underscore of the file name
        val parts = fileName.substringAfter("_").substringBefore("_").toLong()
        val crashTime = parts / 1000
        val date = Date(crashTime)
        return simpleDateFormat.format(date)
    }

    private const val TAG = "ConfigHelper"

    /**
     * Each getter calls UpCrashManager.getBuilder() again, unlike the one-time values in
     * notifyConfigChanged, so tools holding this delegate read the builder's current fields on
     * every call.
     */
    private val configProvider: CrashAppInfoDelegate.ConfigProvider = object : CrashAppInfoDelegate.ConfigProvider {
        override fun getClientId(): String? {
            return UpCrashManager.getBuilder().clientId
        }

        override fun getUserId(): String? {
            return UpCrashManager.getBuilder().userId
        }

        override fun getAppChannel(): String? {
            return UpCrashManager.getBuilder().appChannel
        }

        override fun getAppId(): String? {
            return UpCrashManager.getBuilder().appId
        }

        override fun getAppKey(): String? {
            return UpCrashManager.getBuilder().appKey
        }

        override fun getLogRegion(): String? {
            return UpCrashManager.getBuilder().logRegion
        }

        override fun getProductFlavors(): String? {
            return UpCrashManager.getBuilder().productFlavors
        }

        override fun getUserAreaCode(): String? {
            return UpCrashManager.getBuilder().userAreaCode
        }

        override fun getUserArea(): String? {
            return UpCrashManager.getBuilder().userArea
        }

        override fun getUpmAppId(): String? {
            return UpCrashManager.getBuilder().upmAppID
        }

        override fun isGrayMode(): Boolean {
            return UpCrashManager.getBuilder().grayMode
        }

        override fun isPrivacyAgree(): Boolean {
            return UpCrashManager.getBuilder().isPrivacyAgree
        }

        override fun getInitConfig(): InitConfig {
            return UpCrashManager.getBuilder().initConfig
        }
    }
}
