/*
 * Groups the time, device, user, app, crash and header sections of one report into a single
 * serializable bean.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

/**
 * Default sections are created anew for each instance, so reports never share section objects.
 */
data class ReportDimensions(
    var time: TimeInfo = TimeInfo(), // 时间
    var phoneInfo: PhoneInfo = PhoneInfo(),
    var userInfo: UserInfo2 = UserInfo2(),
    var appInfo: AppInfo2 = AppInfo2(),
    var crashInfo: CrashInfo = CrashInfo(),
    var headerInfo: HeaderInfo = HeaderInfo() // 数据上报时的header
) : SerializeBean
