/*
 * Holds mutable logger settings with defaults and serializes them to a flat JSON object. Each key
 * matches its property name, and logLevel is written through LogLevel.toStringValue, for example
 * WARN becomes "WARN". toJsonString builds the object inside a try, and on any Throwable it builds
 * the same object again through toJsonStringFallback. No field is checked or clamped, so whatever
 * values are set are written as they are.
 */
package com.galdarix.uhome.uplus.rust.logger

import org.json.JSONObject

/**
 * Logger configuration
 */
class LoggerConfig {
    // Basic config
    var logLevel: LogLevel = LogLevel.WARN
    var enableConsoleOutput: Boolean = false
    var enableFullLog: Boolean = false
    var testMode: Boolean = false
    var logEnv: String = "SC"

    // Privacy and security
    var disableSensitiveWords: Boolean = false
    var userId: String = "0"
    var deviceId: String = ""
    var sessionId: String = ""
    var appVersion: String = ""
    var privacyAgreed: Boolean = false
    var isDebugMode: Boolean = false

    // File management
    var maxFileSize: Long = 20 * 1024 * 1024
    /**
     * The product is computed in Int and then widened: 600 * 1024 * 1024 = 629,145,600, which
     * still fits in an Int. The file limit above gives 20,971,520 bytes.
     */
    var maxDirectorySize: Long = 600 * 1024 * 1024
    var logFilePrefix: String = "uplog"
    var logDirectory: String = ""
    var maxLogLength: Int = 4000
    var maxLogsPerSecond: Int = 0
    var versionName: String = ""

    fun toJsonString(): String {
        return try {
            val obj = JSONObject()
            // 基本配置
            obj.put("logLevel", LogLevel.toStringValue(logLevel))
            obj.put("enableConsoleOutput", enableConsoleOutput)
            obj.put("enableFullLog", enableFullLog)
            obj.put("testMode", testMode)
            obj.put("logEnv", logEnv)
            // 隐私和安全
            obj.put("disableSensitiveWords", disableSensitiveWords)
            obj.put("userId", userId)
            obj.put("deviceId", deviceId)
            obj.put("sessionId", sessionId)
            obj.put("appVersion", appVersion)
            obj.put("privacyAgreed", privacyAgreed)
            obj.put("isDebugMode", isDebugMode)
            // 文件管理
            obj.put("maxFileSize", maxFileSize)
            // Long fields are written as JSON numbers, not as strings.
            obj.put("maxDirectorySize", maxDirectorySize)
            obj.put("logFilePrefix", logFilePrefix)
            obj.put("logDirectory", logDirectory)
            obj.put("maxLogLength", maxLogLength)
            obj.put("maxLogsPerSecond", maxLogsPerSecond)
            obj.put("versionName", versionName)
            // toString without an indent argument yields compact single-line JSON.
            obj.toString()
        } catch (throwable: Throwable) {
            // 出现异常时降级为兜底实现
            toJsonStringFallback()
        }
    }

    // 兜底实现：重新构建同样的 JSON
    private fun toJsonStringFallback(): String {
        // This rebuild has no catch of its own, so an exception thrown here leaves toJsonString.
        val obj = JSONObject()
        obj.put("logLevel", LogLevel.toStringValue(logLevel))
        obj.put("enableConsoleOutput", enableConsoleOutput)
        obj.put("enableFullLog", enableFullLog)
        obj.put("testMode", testMode)
        obj.put("logEnv", logEnv)
        obj.put("disableSensitiveWords", disableSensitiveWords)
        obj.put("userId", userId)
        obj.put("deviceId", deviceId)
        obj.put("sessionId", sessionId)
        obj.put("appVersion", appVersion)
        obj.put("privacyAgreed", privacyAgreed)
        obj.put("isDebugMode", isDebugMode)
        obj.put("maxFileSize", maxFileSize)
        obj.put("maxDirectorySize", maxDirectorySize)
        obj.put("logFilePrefix", logFilePrefix)
        obj.put("logDirectory", logDirectory)
        obj.put("maxLogLength", maxLogLength)
        obj.put("maxLogsPerSecond", maxLogsPerSecond)
        obj.put("versionName", versionName)
        return obj.toString()
    }
}
