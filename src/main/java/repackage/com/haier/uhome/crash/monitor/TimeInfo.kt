/*
 * Holds crash and upload times as mutable strings that default to empty; toString labels the pair
 * Time.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

data class TimeInfo(
    var crashTime : String = "",
    var uploadTime : String = ""
) : SerializeBean {
    override fun toString(): String = "Time(crashTime=$crashTime, uploadTime=$uploadTime)"
}
