package repackage.com.haier.uhome.crash.monitor

import android.os.Build
import com.galdarix.uhome.crash.monitor.config.SerializeBean
import java.util.Arrays

/**
 * 设备信息
 */
data class PhoneInfo(
    /** 手机系统，默认是2 */
    val os: String = if (HuaweiRomChecker.isHarmonyOs()) "3" else "2",
    // 3: OHOS
    /** 手机系统版本号 */
    val osVersion: String = CrashInfoCollector.instance.getOsVersion(),
    /** 手机厂商 */
    val brand: String = Build.BRAND ?: "",
    /** 产品名称 */
    val product: String = Build.PRODUCT ?: "",
    /** rom */
    val rom: String = RomHelper.getRom().toString(),
    /** CPU架构 */
    val abi: String = if (Build.SUPPORTED_ABIS != null) Arrays.toString(Build.SUPPORTED_ABIS) else "",
    /** 是否在模拟器上运行 */
    val emulator: Boolean = CrashInfoCollector.instance.isEmulator()
) : SerializeBean
