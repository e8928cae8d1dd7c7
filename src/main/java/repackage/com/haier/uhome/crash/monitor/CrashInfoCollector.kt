/*
 * Builds the text blocks and JSON dimensions that go into a crash report: app version and build,
 * reflected android.os.Build fields, Java and /proc thread lists, the current page, running tasks
 * and user or app metadata. Most getters wrap their work in runCatching, log a warning and return
 * a fixed fallback string, so one failing probe does not abort the rest of the report. Report
 * values come either from the live UpCrashManager.builder or from persisted CrashPrefs keys,
 * chosen by a fromBuilder flag. FallbackInfoProvider asks a delegate attached through setDelegate
 * before it falls back to builder fields.
 */
package repackage.com.haier.uhome.crash.monitor

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import android.content.pm.PackageInfo
import com.galdarix.uhome.crash.monitor.config.InitConfig
import com.galdarix.uhome.crash.monitor.config.UpCrashManager
import com.galdarix.uhome.crash.monitor.model.AppStatusService
import xcrash.CrashProxy
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CrashInfoCollector {

    private const val TAG_CUSTOM_CRASH = "CustomCrashInfo"

    /**
     * Returns the object itself, so callers that expect an instance accessor get the singleton.
     */
    val instance: CrashInfoCollector
        get() = this

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    /**
     * Loaded once, on first access, with flags 0. Kotlin's default lazy is synchronized, and if
     * getPackageInfo throws, the value stays uninitialized and the next access tries again.
     */
    private val packageInfoLazy = lazy {
        val ctx = AppContext2.instance
        ctx.application.packageManager.getPackageInfo(ctx.application.packageName, 0)
    }

    /**
     * Holds the delegate attached by setDelegate. FallbackInfoProvider reads its service property,
     * which is null until a delegate is attached.
     */
    private val delegateHolder = ServiceDeathWatcher<CrashAppInfoDelegate>()

    @JvmStatic
    fun getDelegateHolder(): ServiceDeathWatcher<CrashAppInfoDelegate> = delegateHolder

    /**
     * One shared provider, returned by getFallbackProvider and used by getAppBuild outside the
     * main process.
     */
    private val fallbackProvider = FallbackInfoProvider()

    /**
     * The main process uses productFlavors. Other processes go through
     * fallbackProvider.getProductFlavors(), which ends at productFlavors when no delegate answers.
     * Example: "release-" + that value; on failure the result is "".
     */
    fun getAppBuild(): String = runCatching {
        val info = if(ProcessUtils.isMainProcess(AppContext2.instance.application)){
            UpCrashManager.builder.productFlavors
        } else {
            fallbackProvider.getProductFlavors()
        }
        // The prefix depends on FLAG_DEBUGGABLE, not on the flavor. For example, flavor
        // "shengchan" in a debuggable build gives "debug-shengchan".
        if (isDebug()) {
            "debug-$info"
        } else {
            "release-$info"
        }
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "appBuild: ", it) }.getOrDefault("")

    /**
     * Joins the name and the code with an underscore, e.g. "1.2.0" and "120" give "1.2.0_120". If
     * only the code lookup fails, that call returns "" and the result ends with "_".
     */
    fun getAppVersion(): String = runCatching {
        getPackageInfo().versionName + "_" + getAppVersionCode()
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "appVersion: ", it) }.getOrDefault("")

    fun getAppVersionCode(): String = runCatching {
        // From API 28, longVersionCode is used, which also carries versionCodeMajor in its upper
        // 32 bits. Older releases only have the int versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getPackageInfo().longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo().versionCode.toString()
        }
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "appVersionCode: ", it) }.getOrDefault("")

    fun getAppVersionName(): String = runCatching {
        getPackageInfo().versionName ?: ""
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "appVersionName: ", it) }.getOrDefault("")

    /**
     * Both the value and the fallback end in a newline, so the result can be appended directly to
     * other report lines.
     */
    fun getClientIdInfo(): String = runCatching {
        "ClientId=${UpCrashManager.builder.clientId}\n"
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "clientId: ", it) }
        .getOrDefault("get client id error\n")

    /**
     * Any exception, including one from the ROM lookup or the reflection, discards everything
     * built so far and returns the single error line.
     */
    fun collectDeviceInfo(): String = runCatching {
        val builder = StringBuilder()
        val rom = RomHelper.getRom().toString()
        builder.append("RomInfo=$rom").append("\n")
        // Reads every declared field of android.os.Build by reflection. Those read here are
        // static, so field[null] works, and setting isAccessible also exposes private ones. Each
        // one becomes a "NAME=value" line, with null values written as "null".
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            field.isAccessible = true
            builder.append(field.name).append("=").append(field[null]?.toString())
                .append("\n")
        }
        builder.append("UserAgent=${getUserAgent()}").append("\n")
        builder.toString()
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "collectDeviceInfo: ", it) }.getOrDefault("collect device " +
            "info error\n")

    /**
     * Covers only threads known to the JVM. Native threads appear in getPsThread instead.
     */
    fun getAllThreadStack(): String = runCatching {
        val builder = StringBuilder()
        builder.append("****************************\n")
            .append("****************************\n")
        val allStackTraces = Thread.getAllStackTraces()
        builder.append("current java thread count = ${allStackTraces.size}\n")
        for (entry in allStackTraces.entries) {
            // append returns the same builder, so the frames added inside also land between the
            // "name, id:" header and the "----" separator of each thread.
            builder.append("${entry.key.name}, ${entry.key.id}: ")
                .append("\n")
                .also { entry.value.forEach { element -> builder.append("$element\n") } }
                .append("----\n")
        }
        builder.append("****************************\n")
            .append("****************************\n").toString()
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "getAllThreadStack: ", it) }.getOrDefault("\nget all thread " +
            "stack error\n")

    fun getPackageInfo(): PackageInfo = this.packageInfoLazy.value

    /**
     * If there is no current activity, or its intent has no bundle under that key, both URLs print
     * as "null". Unlike the other getters, the failure text has no trailing newline.
     */
    fun getPageInfo(): String = runCatching {
        val activity = AppStatusService.getInstance().currentActivity
        CrashLog.debug(TAG_CUSTOM_CRASH, "current Activity: $activity")
        var hybridUrl: String? = null
        var originUrl: String? = null
        if (activity != null) {
            // The two URL keys are read only from this bundle extra on the activity's launching
            // intent.
            activity.intent?.getBundleExtra("com.galdarix.uhome.vdn.KEY_VDN_BUNDLE")?.let { vdnBundle ->
                hybridUrl = vdnBundle.getString("KEY_PAGE_URL")
                originUrl = vdnBundle.getString("KEY_PAGE_ORIGIN_URL")
            }
        }
        StringBuilder("PageInfo:\n").append("container: ${activity?.javaClass?.name ?: "null"}\n")
            .append("realURL: ${hybridUrl ?: "null"}\n").append("originURL: ${originUrl ?: "null"}\n").append("\n").toString()
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "get page url error.", it) }.getOrDefault("get page url error.")

    fun getFallbackProvider(): FallbackInfoProvider = fallbackProvider

    fun getUserAgent(): String = runCatching {
        // Combines the JVM http.agent property with the WebView default user agent. Any exception,
        // for example when WebView cannot load, yields "" without a log entry.
        System.getProperty("http.agent") + "-" + WebSettings.getDefaultUserAgent(AppContext2.instance.application)
    }.getOrDefault("")

    fun isDebug(): Boolean = runCatching {
        // True when the manifest marks the app debuggable. If the application context cannot be
        // reached, the result is false.
        0 != (AppContext2.instance.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "isDebug: ", it) }.getOrDefault(false)

    fun isEmulator(): Boolean = runCatching {
        // The checks short-circuit left to right. The CPU check last in the chain starts a child
        // process, so it runs only when every cheaper Build and telephony heuristic is false. Any
        // exception, such as a failed TelephonyManager cast, logs an error and returns false.
        Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.lowercase(Locale.US).contains("vbox") ||
                Build.FINGERPRINT.lowercase(Locale.US).contains("test-keys") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk" == Build.PRODUCT
                || AppContext2.instance.application.getSystemService(Context.TELEPHONY_SERVICE)
            .let {
                it as TelephonyManager
                // Treats a network operator name of "android", in any case, as a sign of an
                // emulator.
                it.networkOperatorName.lowercase(Locale.US) == "android"
            }
                || isIntelOrAmdCpu()
    }.onFailure { CrashLog.error(TAG_CUSTOM_CRASH, "isEmulator error: ", it) }.getOrDefault(false)

    /**
     * readCpuInfo2 already lowercases its text, so lowercase needles match any case. On failure it
     * returns "", which makes this false.
     */
    fun isIntelOrAmdCpu(): Boolean {
        val cpuInfo = readCpuInfo2()
        return cpuInfo.contains("intel") || cpuInfo.contains("amd")
    }

    fun getOsVersion(): String = runCatching {
        "Android " + Build.VERSION.RELEASE
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "osVersion: ", it) }.getOrDefault("Android x")

    /**
     * Each child of /proc/self/task is one thread of this process, and its comm file holds the
     * thread name with a trailing newline.
     */
    fun getProcTaskNames(): List<String> {
        val subTaskDirectory = File("/proc/self/task")
        val children = subTaskDirectory.runCatching { listFiles() }
            .onFailure { CrashLog.info(TAG_CUSTOM_CRASH, "/proc/self/task child files is empty") }
            .getOrDefault(emptyArray()) ?: return emptyList()
        return children.map {
            // A thread whose comm cannot be read still gets one entry, so the list keeps one item
            // per task directory.
            it.runCatching { File(it, "comm").readText() }.getOrElse { _ -> "failed to read $it/comm" }
        }.map { it.removeSuffix("\n") }
    }

    fun getPsThread(): String = runCatching {
        val sb = StringBuilder()
        sb.append("****************************\n").append("****************************\n")
        val names = getProcTaskNames()
        val systemInfoHolder = SystemInfoHolder.instance
        // refresh is called before getSystemInfo().describe(), so the described system info is
        // taken at the time of this report.
        systemInfoHolder.refresh()

        sb.apply {
            append("/proc/self/task -- data size: ${names.size}\n")
            append("/proc/self/task -- system info: ${systemInfoHolder.getSystemInfo().describe()}\n")
            append(names.joinToString("\n"))
            append("\n\n")
        }.toString()
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "psThread: ", it) }.getOrDefault("ps thread error\n")

    /**
     * Runs cat on /proc/cpuinfo as a child process and returns its output lowercased, or "" on any
     * failure.
     */
    fun readCpuInfo2(): String = runCatching {
        val pb = ProcessBuilder(listOf("/system/bin/cat", "/proc/cpuinfo"))
        val process = pb.start()
        try {
            val sb = StringBuilder()
            val br = BufferedReader(InputStreamReader(process.inputStream, StandardCharsets.UTF_8))
            // forEachLine drops the line terminators, so all lines are joined with no separator.
            // This is enough for the substring checks in isIntelOrAmdCpu.
            br.use { reader -> reader.forEachLine { sb.append(it) } }
            // Stdout is fully drained before waitFor, so the child cannot block on a full output
            // pipe.
            process.waitFor()
            sb.toString().lowercase(Locale.US)
        } finally {
            process.errorStream.close()
            process.outputStream.close()
            process.destroy()
        }
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "readCpuInfo() happen error.", it) }.getOrDefault("")

    @Synchronized
    fun getCurrentTimeString(): String = dateFormat.format(Date())

    fun getTopTaskInfo(): String = runCatching {
        val activityManager =
            AppContext2.instance.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for at most 128 tasks. Since Android 5.0, getRunningTasks returns only the caller's
        // own tasks, and a null result just leaves the header with no entries.
        val tasks = activityManager.getRunningTasks(128)
        val builder = StringBuilder()
        builder.append('\n')
            .append("TopTaskInfo:").append('\n')
        tasks?.forEachIndexed { index, runningTaskInfo ->
            builder.append("Task $index: ")
                .append(runningTaskInfo.toString() + '\n')
        }
        builder.append('\n').toString()
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "topTaskInfo: ", it) }.getOrDefault("top task info error\n")

    /**
     * Used when customUserInfo is off. It reports only the version name, the version code, the
     * source flag and grayMode, with grayMode taken from the builder or from the "grayMode" pref.
     */
    fun buildDefaultInfo(fromBuilder: Boolean): String {
        val customInfo = CustomInfo(
            getAppVersionName(),
            getAppVersionCode(),
            fromBuilder,
            if (fromBuilder) UpCrashManager.builder.grayMode else CrashPrefs.getCommonBoolean("grayMode")
        )
        return formatCustomInfo(customInfo)
    }

    /**
     * fromBuilder true reads the live UpCrashManager.builder. False reads the persisted CrashPrefs
     * common keys instead, for contexts where the builder may not hold the app's values.
     */
    fun buildCustomInfo(crashType: String, fromBuilder: Boolean = true): String {
        if (!UpCrashManager.builder.initConfig.customUserInfo) {
            return buildDefaultInfo(fromBuilder)
        }
        val timeInfo = TimeInfo(getCurrentTimeString())
        // In each argument, the trailing ?: "" binds only to the CrashPrefs branch, so a missing
        // pref becomes "" while builder values pass through unchanged.
        val userInfo = UserInfo2(
            if (fromBuilder) UpCrashManager.builder.clientId else CrashPrefs.getCommonString("clientId") ?: "",
            if (fromBuilder) UpCrashManager.builder.userId else CrashPrefs.getCommonString("userId") ?: "",
            if (fromBuilder) UpCrashManager.builder.userArea else CrashPrefs.getCommonString("userArea") ?: "",
            if (fromBuilder) UpCrashManager.builder.userAreaCode else CrashPrefs.getCommonString("userAreaCode")
                ?: ""
        )

        // The build string comes from getAppBuild, so it follows the main-process or delegate path
        // no matter what fromBuilder is. The foreground flag comes from CrashProxy at call time.
        val appInfo = AppInfo2(
            getAppVersionName(),
            getAppVersionCode(),
            getAppBuild(),
            if (fromBuilder) UpCrashManager.builder.appChannel else CrashPrefs.getCommonString("appChannel") ?: ""
            ,
            CrashProxy.isAppForeground(),
            if (fromBuilder) UpCrashManager.builder.grayMode else CrashPrefs.getCommonBoolean("grayMode")
        )
        val crashInfo = CrashInfo(crashType, fromBuilder)
        val headerInfo = HeaderInfo(
            if (fromBuilder) UpCrashManager.builder.appId else CrashPrefs.getCommonString("appId") ?: "",
            if (fromBuilder) UpCrashManager.builder.logRegion else CrashPrefs.getCommonString("logRegion") ?: "",
            if (fromBuilder) UpCrashManager.builder.upmAppID else CrashPrefs.getCommonString("upmAppID") ?: ""
        )
        // The second constructor parameter keeps its default value
        return formatDimensions(
            ReportDimensions(
                time = timeInfo,
                userInfo = userInfo,
                appInfo = appInfo,
                crashInfo = crashInfo,
                headerInfo = headerInfo
            )
        )
    }

    /**
     * Both formatters write under the same CustomCrashInfoReportDimensions key, so a reader finds
     * either the full or the default shape in one place. A serialization failure writes an empty
     * JSON object.
     */
    fun formatDimensions(reportDimensions: ReportDimensions): String = runCatching {
        "CustomCrashInfoReportDimensions=${GsonFactory.toJson(reportDimensions)}\n"
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "reportDimensions: ", it) }
        .getOrDefault("CustomCrashInfoReportDimensions={}\n")

    fun formatCustomInfo(customInfo: CustomInfo): String = runCatching {
        "CustomCrashInfoReportDimensions=${GsonFactory.toJson(customInfo)}\n"
    }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "reportDimensions: ", it) }
        .getOrDefault("CustomCrashInfoReportDimensions={}\n")


    /**
     * The attach is run through AppContext2.instance.runSerially. After it, FallbackInfoProvider
     * getters see the delegate through getDelegateHolder().service.
     */
    fun setDelegate(delegate: CrashAppInfoDelegate) {
        AppContext2.instance.runSerially {
            getDelegateHolder().attach(delegate)
        }
    }

    /**
     * Replaces the shared builder with a new copy instead of changing it in place. Null arguments
     * become defaults: "" for most strings, "China" for logRegion, "shengchan" for productFlavors
     * and a new InitConfig() for initConfig.
     */
    fun updateBuilder(
        clientId: String?, userId: String?, userArea: String?, userAreaCode: String?,
        appChannel: String?, logRegion: String?, productFlavors: String?,
        appId: String?, upmAppID: String?, token: String?, grayMode: Boolean,
        isPrivacyAgree: Boolean, initConfig: InitConfig?
    ) {
        // The arguments are positional, so their order must match the parameter order of the
        // builder's copy function.
        UpCrashManager.builder = UpCrashManager.builder.copy(
            clientId ?: "",
            userId ?: "",
            userArea ?: "",
            userAreaCode ?: "",
            appChannel ?: "",
            logRegion ?: "China",
            productFlavors ?: "shengchan",
            appId ?: "",
            upmAppID ?: "",
            token ?: "",
            grayMode,
            isPrivacyAgree,
            initConfig ?: InitConfig()
        )
    }

    /**
     * Each override asks the attached delegate first. It falls back to a builder field when no
     * delegate is attached, when the delegate returns null, or when the call throws. Each getter
     * falls back to the builder field it names, e.g. getUpmAppId->upmAppID, isGrayMode->grayMode.
     */
    class FallbackInfoProvider : CrashAppInfoDelegate {
        override fun getAppId(): String {
            return runCatching {
                // The builder value is used both when the delegate returns null and, through
                // getOrDefault, when the delegate call throws. The other overrides follow the same
                // pattern.
                getDelegateHolder().service?.getAppId() ?: UpCrashManager.builder.appId
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "appId: ", it) }.getOrDefault(UpCrashManager.builder.appId)
        }

        override fun getClientId(): String? {
            return runCatching {
                getDelegateHolder().service?.getClientId() ?: UpCrashManager.builder.clientId
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "clientId: ", it) }.getOrDefault(UpCrashManager.builder.clientId)
        }

        override fun getAppChannel(): String {
            return runCatching {
                getDelegateHolder().service?.getAppChannel() ?: UpCrashManager.builder.appChannel
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "appChannel: ", it) }
                .getOrDefault(UpCrashManager.builder.appChannel)
        }

        override fun getUpmAppId(): String {
            return runCatching {
                getDelegateHolder().service?.getUpmAppId() ?: UpCrashManager.builder.upmAppID
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "upmAppID: ", it) }
                .getOrDefault(UpCrashManager.builder.upmAppID)
        }

        override fun getUserArea(): String? {
            return runCatching {
                getDelegateHolder().service?.getUserArea() ?: UpCrashManager.builder.userArea
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "userArea: ", it) }
                .getOrDefault(UpCrashManager.builder.userArea)
        }

        override fun getUserAreaCode(): String {
            return runCatching {
                getDelegateHolder().service?.getUserAreaCode() ?: UpCrashManager.builder.userAreaCode
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "userAreaCode: ", it) }
                .getOrDefault(UpCrashManager.builder.userAreaCode)
        }

        override fun isPrivacyAgree(): Boolean {
            return runCatching {
                getDelegateHolder().service?.isPrivacyAgree() ?: UpCrashManager.builder.isPrivacyAgree
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "isAgreePrivacy: ", it) }
                .getOrDefault(UpCrashManager.builder.isPrivacyAgree)
        }

        override fun getAppKey(): String? {
            return runCatching {
                getDelegateHolder().service?.getAppKey() ?: UpCrashManager.builder.appKey
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "appKey: ", it) }.getOrDefault(UpCrashManager.builder.appKey)
        }

        override fun getUserId(): String {
            return runCatching {
                getDelegateHolder().service?.getUserId() ?: UpCrashManager.builder.userId
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "userId: ", it) }.getOrDefault(UpCrashManager.builder.userId)
        }

        override fun getProductFlavors(): String {
            return runCatching {
                getDelegateHolder().service?.getProductFlavors() ?: UpCrashManager.builder.productFlavors
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "productFlavors: ", it) }
                .getOrDefault(UpCrashManager.builder.productFlavors)
        }

        override fun getLogRegion(): String {
            return runCatching {
                getDelegateHolder().service?.getLogRegion() ?: UpCrashManager.builder.logRegion
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "logRegion: ", it) }.getOrDefault(UpCrashManager.builder.logRegion)
        }

        override fun isGrayMode(): Boolean {
            return runCatching {
                getDelegateHolder().service?.isGrayMode() ?: UpCrashManager.builder.grayMode
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "isGrayMode: ", it) }.getOrDefault(UpCrashManager.builder.grayMode)
        }

        /**
         * buildCustomInfo reads initConfig straight from the builder, not through this override.
         */
        override fun getInitConfig(): InitConfig {
            return runCatching {
                getDelegateHolder().service?.getInitConfig() ?: UpCrashManager.builder.initConfig
            }.onFailure { CrashLog.warn(TAG_CUSTOM_CRASH, "initConfig: ", it) }
                .getOrDefault(UpCrashManager.builder.initConfig)
        }

        /**
         * Always throws, so this provider works only as a plain in-process object and must never
         * be handed to code that calls asBinder.
         */
        override fun asBinder(): Nothing = throw IllegalStateException("Not support")

    }
}
