package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

/**
 * 进程信息
 */
data class CustomInfo(
    /** versionName */
    var versionName: String = "",
    /** versionCode */
    var versionCode: String = "",
    /** 是否是主进程 */
    var mainProcess: Boolean = true,
    /** 是否是灰度模式 */
    var grayMode: Boolean = false,
    /** 是否在模拟器上运行 */
    val emulator: Boolean = CrashInfoCollector.instance.isEmulator()
) : SerializeBean
