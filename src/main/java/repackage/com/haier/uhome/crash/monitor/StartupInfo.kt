package repackage.com.haier.uhome.crash.monitor

import android.os.Build
import com.galdarix.uhome.crash.monitor.config.SerializeBean

/**
 * 启动信息
 */
data class StartupInfo(
    val startTime: Long = System.currentTimeMillis(),   // 开启时间
    /** 手机系统，默认是2 */
    val osType:String = if(HuaweiRomChecker.isHarmonyOs()) "3" else "2",
    // 3: OHOS
    /** 手机系统版本号 */
    val osVersion:String = if (CrashInfoCollector.instance.getFallbackProvider().isGrayMode()) CrashInfoCollector.instance.getOsVersion() else "",
    /** 手机厂商 */
    val phoneBrand:String = if (CrashInfoCollector.instance.getFallbackProvider().isGrayMode()) Build.BRAND else "",
    /** 产品名称 */
    val phoneModel:String = if (CrashInfoCollector.instance.getFallbackProvider().isGrayMode()) Build.PRODUCT else "",
    var appVersion:String = CrashInfoCollector.instance.getAppVersionName(),
    var buildVersion:String = CrashInfoCollector.instance.getAppVersionCode(),
    var downloadChannel:String = CrashInfoCollector.instance.getFallbackProvider().getAppChannel(),
    var appId:String = CrashInfoCollector.instance.getFallbackProvider().getAppId(),
    var clientId:String = CrashInfoCollector.instance.getFallbackProvider().getClientId() ?: "",
    var userId:String = CrashInfoCollector.instance.getFallbackProvider().getUserId(),
    var userArea:String = CrashInfoCollector.instance.getFallbackProvider().getUserArea() ?: "",
    var userAreaCode:String = CrashInfoCollector.instance.getFallbackProvider().getUserAreaCode(),
    var upmAppId:String = CrashInfoCollector.instance.getFallbackProvider().getUpmAppId(),
    val runMode:String = if (CrashInfoCollector.instance.getFallbackProvider().isGrayMode()) "1" else "0",
    var startMode:Int = 0               // 启动模式
) : SerializeBean
