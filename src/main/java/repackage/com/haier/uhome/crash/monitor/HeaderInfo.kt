/*
 * Serializable app and log-source identifiers for report headers; every field defaults to an empty
 * string.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

data class HeaderInfo(
    var appId: String = "",
    var logAreaSource: String = "",     // 记录该日志来源地
    var upmAppId: String = ""
) : SerializeBean
