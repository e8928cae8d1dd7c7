/*
 * Holds the code and message of a crash file upload reply; isSuccess accepts only code 0.
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

internal data class ApiResponse(
    val code: Int = -1,
    val msg: String = ""
) : SerializeBean {
    override fun toString(): String = "Resp(code=$code, msg=$msg)"
}
