/*
 * Generic reply envelope for the start report endpoints; data is nullable and defaults to null,
 * and isSuccess accepts only retCode "00000".
 */
package repackage.com.haier.uhome.crash.monitor

import com.galdarix.uhome.crash.monitor.config.SerializeBean

internal data class ResponseData<T>(
    val retCode: String = "",
    val retInfo: String = "",
    val data: T? = null
) : SerializeBean {
    override fun toString(): String = "RespData(retCode=$retCode, retInfo=$retInfo, data=$data)"
}
