/*
 * Serializable value object for the app's version, build, channel, foreground, gray-mode and
 * start-mode state. Every field is a mutable var with a default, so an instance can be created
 * empty and filled in later.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

/**
 * Equality is by value over all seven fields, so two instances with the same settings compare equal.
 */
class AppInfo2(
    var versionName: String = "",
    var versionCode: String = "",
    var buildInfo: String = "",
    var channel: String = "",
    var foreground: Boolean = true,
    var grayMode: Boolean = false,
    var startMode: Int = 0,
) : SerializeBean {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInfo2) return false

        if (versionName != other.versionName) return false
        if (versionCode != other.versionCode) return false
        if (buildInfo != other.buildInfo) return false
        if (channel != other.channel) return false
        if (foreground != other.foreground) return false
        if (grayMode != other.grayMode) return false
        if (startMode != other.startMode) return false

        return true
    }

    /**
     * Combines the same seven fields that equals compares, using the 31-multiplier scheme, so
     * equal instances hash alike; startMode is added as its raw Int value.
     */
    override fun hashCode(): Int {
        // Because every field is a var, changing one after the instance is stored in a hash set or
        // used as a map key changes its hash.
        var result = versionName.hashCode()
        result = 31 * result + versionCode.hashCode()
        result = 31 * result + buildInfo.hashCode()
        result = 31 * result + channel.hashCode()
        result = 31 * result + foreground.hashCode()
        result = 31 * result + grayMode.hashCode()
        result = 31 * result + startMode
        return result
    }

    override fun toString(): String {
        return "AppInfo(versionName=$versionName, versionCode=$versionCode, buildInfo=$buildInfo, channel=$channel, foreground=$foreground, grayMode=$grayMode)"
    }
}
