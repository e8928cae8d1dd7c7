package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

/**
 * 启动记录（不含用户信息），reportUserInfo 关闭时上报
 */
data class AppStartRecord(
    val startTime: Long = System.currentTimeMillis(),
    val osType: String = if (HuaweiRomChecker.isHarmonyOs()) "3" else "2",
    var appVersion: String = CrashInfoCollector.getAppVersionName(),
    var buildVersion: String = CrashInfoCollector.getAppVersionCode(),
    var appId: String = CrashInfoCollector.getFallbackProvider().getAppId(),
    var upmAppId: String = CrashInfoCollector.getFallbackProvider().getUpmAppId(),
    var startMode: Int = 0
) : SerializeBean
