/*
 * Parses JSON into the reified type with the shared Gson, logging any failure and returning null.
 */
package repackage.com.haier.uhome.crash.monitor

/**
 * JSON 解析；无法解析时返回 null
 */
object JsonUtils {
    inline fun <reified T> fromJson(json: String): T? = runCatching {
        GsonFactory.gson.fromJson(json, T::class.java)
    }.onFailure { CrashLog.warn("JsonUtils", "fromJson: ", it) }.getOrNull()
}
