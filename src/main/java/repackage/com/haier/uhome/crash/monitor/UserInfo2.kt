/*
 * Carries client, user and area identifiers as mutable strings that default to empty; toString
 * prints them under the name UserInfo.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

data class UserInfo2(
    var clientId: String = "",
    var userId: String = "",
    var userArea: String = "",
    var userAreaCode: String = ""
) : SerializeBean {
    override fun toString(): String =
        "UserInfo(clientId=$clientId, userId=$userId, userArea=$userArea, userAreaCode=$userAreaCode)"
}
