/*
 * Serializable record of a crash's type and whether it occurred in the main process, with equality
 * and hashing over both fields.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

/**
 * crashType defaults to "unknown"; mainProcess is fixed at construction and is only exposed
 * through equals, hashCode and toString.
 */
class CrashInfo(
    var crashType: String = "unknown",
    private val mainProcess: Boolean = true
) : SerializeBean {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CrashInfo) return false

        if (crashType != other.crashType) return false
        if (mainProcess != other.mainProcess) return false

        return true
    }

    override fun hashCode(): Int {
        var result = crashType.hashCode()
        result = 31 * result + mainProcess.hashCode()
        return result
    }

    override fun toString(): String {
        return "CrashInfo(crashType=$crashType, mainProcess=$mainProcess)"
    }
}
