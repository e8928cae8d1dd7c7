/*
 * Process-wide holder of reporting parameters. init replaces the whole DelegateHolder in one
 * volatile write and then sets appVersion and isEmulator. context, processName and appBuild are
 * read from other helpers when accessed.
 */
package repackage.com.haier.uhome.crash.monitor

import android.content.Context
import com.galdarix.uhome.crash.monitor.config.InitConfig

/**
 * 上报进程的运行参数：由 TombstonePusher.initialize 写入，上传任务读取。
 */
internal object CrashRuntime {

    class DelegateHolder(
        val clientId: String = "",
        val userId: String = "",
        val userArea: String = "",
        val userAreaCode: String = "",
        val appId: String = "",
        val upmAppId: String = "",
        val downloadChannel: String = "",
        val logAreaSource: String = "",
        val releaseType: String = "",
        val runMode: Boolean = false,
        val initConfig: InitConfig = InitConfig()
    )

    val context: Context
        get() = AppContext2.application

    /**
     * Computed on first access and then fixed for the rest of the process.
     */
    val processName: String by lazy { ProcessUtils.getProcessName(context) }

    @Volatile
    var delegateHolder: DelegateHolder = DelegateHolder()
        private set

    @Volatile
    var appVersion: String = ""
        private set

    /**
     * This is a getter rather than a stored value, so each read calls CrashInfoCollector again.
     */
    val appBuild: String
        get() = CrashInfoCollector.getAppVersionCode()

    @Volatile
    var isEmulator: Boolean = false
        private set

    // 启动模式：0 普通启动
    @Volatile
    var startMode: Int = 0

    fun init(
        clientId: String, userId: String, userArea: String, userAreaCode: String,
        appId: String, upmAppId: String, downloadChannel: String, logAreaSource: String,
        releaseType: String, appVersion: String, runMode: Boolean, isEmulator: Boolean,
        config: InitConfig
    ) {
        // Readers see either the defaults or one complete set, because a new holder is swapped in
        // whole. appVersion and isEmulator are separate writes, so a reader can briefly see the
        // new holder with the old version.
        delegateHolder = DelegateHolder(
            clientId, userId, userArea, userAreaCode, appId, upmAppId,
            downloadChannel, logAreaSource, releaseType, runMode, config
        )
        this.appVersion = appVersion
        this.isEmulator = isEmulator
    }

    fun getCurrentTimeString(): String = CrashInfoCollector.getCurrentTimeString()

    fun formatDimensions(dimensions: ReportDimensions): String = CrashInfoCollector.formatDimensions(dimensions)
}
