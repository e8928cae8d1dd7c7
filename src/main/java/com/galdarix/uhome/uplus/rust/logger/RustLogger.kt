/*
 * Forwards logging and log-file management requests to the native library named by LIB_NAME
 * through RustChannel, each request being a string map whose "action" entry picks the operation.
 * Blocking methods get a buffer from getRustBuffer, turn it into a LoggerResult with
 * FbsParseHelper, and release it in a finally block. The async variants do the same work inside
 * the getRustBufferAsync callback. State lives in four fields, which initialize fills first.
 * setLogLevel and setPrivacyAgreed change the local copy only after the native side reports
 * success. setLargeFileCallback is the only method that uses a persistent listener instead of a
 * single request.
 */
package com.galdarix.uhome.uplus.rust.logger

import android.content.Context
import android.util.JsonWriter
import com.galdarix.uhome.uplus.rust.channels.RustChannel
import java.io.File
import java.io.StringWriter
import org.json.JSONArray
import org.json.JSONObject

object RustLogger {
    /**
     * Every call in this object goes to this one library name, and every request map carries
     * ACTION as the key that picks the native operation.
     */
    private const val LIB_NAME = "lib_logger"
    private const val ACTION = "action"

    // 保存到内存中的全局配置和状态
    private var appContext: Context? = null
    /**
     * This holds the same object the caller passed to initialize, so the logDirectory default and
     * later privacyAgreed updates are visible in the caller's instance as well.
     */
    private var config: LoggerConfig? = null
    /**
     * Set from the config at initialize and after a successful setLogLevel; getLogLevel asks the
     * native side instead of reading this field.
     */
    private var currentLevel: LogLevel = LogLevel.INFO
    /**
     * Read again each time an event arrives, so replacing it sends later large-file events to the
     * new callback.
     */
    private var largeFileCallback: LargeFileCallback? = null

    /**
     * Receives only the success flag of the native initialize response, not its data.
     */
    interface InitListener { fun onInitialized(success: Boolean) }

    /**
     * Order matters here: the blank-directory default is written into cfg before cfg is
     * serialized, so the native side receives the resolved path, for example filesDir followed by
     * "/logs". With a null context a blank directory is sent unchanged. The call does not block;
     * the listener fires later from the channel callback, and the finally block releases the
     * buffer even if the listener throws.
     */
    fun initialize(context: Context?, cfg: LoggerConfig, listener: InitListener? = null) {
        this.appContext = context
        this.config = cfg

        // 如果 logDirectory 为空，使用上下文目录作为默认路径
        context?.let {
            // isBlank also catches whitespace-only values, not just the empty string.
            if (cfg.logDirectory.isBlank()) {
                val defaultDir = File(it.filesDir, "logs").absolutePath
                cfg.logDirectory = defaultDir
            }
        }

        // 初始化时记录当前级别
        this.currentLevel = cfg.logLevel

        val data = mapOf(
            ACTION to "initialize",
            "config" to cfg.toJsonString()
        )
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf ->
            try {
                val result = FbsParseHelper.parseLoggerResult(buf, defaultValue = true)
                listener?.onInitialized(result.success)
            } finally {
                RustChannel.releaseBuffer(buf)
            }
        }
    }

    /**
     * debug, info, warn and error differ only in the level they pass on; nothing on this side
     * compares it with currentLevel, so every call is sent.
     */
    fun debug(tag: String, message: String, args: List<String> = emptyList()) {
        writeLog(LogLevel.DEBUG, tag, message, args)
    }

    fun info(tag: String, message: String, args: List<String> = emptyList()) {
        writeLog(LogLevel.INFO, tag, message, args)
    }

    fun warn(tag: String, message: String, args: List<String> = emptyList()) {
        writeLog(LogLevel.WARN, tag, message, args)
    }

    fun error(tag: String, message: String, args: List<String> = emptyList()) {
        writeLog(LogLevel.ERROR, tag, message, args)
    }

    // 使用 Rust 侧统一入口，payload 为 JSON 格式的日志条目
    private fun writeLog(level: LogLevel, tag: String, message: String, args: List<String>) {
        val data = mapOf(
            ACTION to "write_log",
            "log_entry" to toLogEntryJson(level, tag, message, args)
        )
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf -> RustChannel.releaseBuffer(buf) }
    }

    /**
     * Blocks on the native call, and currentLevel changes only when the parsed result reports
     * success.
     */
    fun setLogLevel(level: LogLevel): LoggerResult<Boolean> {
        val data = mapOf(
            ACTION to "set_log_level",
            "level" to LogLevel.toStringValue(level)
        )
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = true).also {
                if (it.success) currentLevel = level // 使用本地状态
            }
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * The level comes from the native side; WARN is only the default value handed to the parser.
     */
    fun getLogLevel(): LoggerResult<LogLevel> {
        val data = mapOf(ACTION to "get_log_level")
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLogLevelResult(buf, defaultValue = LogLevel.WARN)
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * The listing is returned as one String, whose layout is produced by the native side.
     */
    fun listExceptionFiles(): LoggerResult<String> {
        val data = mapOf(ACTION to "list_exception_files")
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    fun listZipFiles(): LoggerResult<String> {
        val data = mapOf(ACTION to "list_zip_files")
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * The timestamps are forwarded as one string, so the caller does the joining.
     */
    fun searchLogForException(joinedTimestamps: String): LoggerResult<String> {
        val data = mapOf(
            ACTION to "search_log_for_exception",
            "timestamps" to joinedTimestamps
        )
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    fun searchLogForExceptionAsync(joinedTimestamps: String, callback: (LoggerResult<String>) -> Unit) {
        val data = mapOf(
            ACTION to "search_log_for_exception",
            "timestamps" to joinedTimestamps
        )
        // The buffer is released before the callback runs, so the callback only ever sees the
        // parsed result.
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf ->
            val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
            RustChannel.releaseBuffer(buf)
            callback(res)
        }
    }

    /**
     * The result is parsed with a null default and then rebuilt with null data to fit
     * LoggerResult<Unit>, keeping success, code and message.
     */
    fun clearLocalCache(): LoggerResult<Unit> {
        val data = mapOf(ACTION to "clear_local_cache")
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = null)
            return LoggerResult(res.success, res.code, res.message, null)
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    fun cleanHistoryLogCache(): LoggerResult<Unit> {
        val data = mapOf(ACTION to "clean_history_log_cache")
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = null)
            return LoggerResult(res.success, res.code, res.message, null)
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * The callback is optional; the buffer is released whether or not one is given.
     */
    fun clearLocalCacheAsync(callback: ((LoggerResult<Unit>) -> Unit)?) {
        val data = mapOf(ACTION to "clear_local_cache")
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf ->
            val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = null)
            RustChannel.releaseBuffer(buf)
            callback?.invoke(LoggerResult(res.success, res.code, res.message, null))
        }
    }

    fun cleanHistoryLogCacheAsync(callback: (LoggerResult<Unit>) -> Unit) {
        val data = mapOf(ACTION to "clean_history_log_cache")
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf ->
            val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = null)
            RustChannel.releaseBuffer(buf)
            callback(LoggerResult(res.success, res.code, res.message, null))
        }
    }

    fun listExceptionFilesAsync(callback: (LoggerResult<String>) -> Unit) {
        val data = mapOf(ACTION to "list_exception_files")
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf ->
            val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
            RustChannel.releaseBuffer(buf)
            callback(res)
        }
    }

    fun listZipFilesAsync(callback: (LoggerResult<String>) -> Unit) {
        val data = mapOf(ACTION to "list_zip_files")
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf ->
            val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
            RustChannel.releaseBuffer(buf)
            callback(res)
        }
    }

    /**
     * Numbers and booleans are sent as strings, and out_name is left out when null. For example,
     * days=3 with the defaults sends action "compress_recent_logs", days "3" and delete_sources
     * "false".
     */
    fun compressRecentLogs(days: Int, deleteSources: Boolean = false, outName: String? = null): LoggerResult<String> {
        val data = mapOf(
            ACTION to "compress_recent_logs",
            "days" to days.toString(),
            "delete_sources" to deleteSources.toString()
        ).run { if (outName != null) plus("out_name" to outName) else this }
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * Builds the same request map as compressRecentLogs, but hands the result to the callback
     * instead of blocking.
     */
    fun compressRecentLogsAsync(days: Int, deleteSources: Boolean = false, outName: String? = null, callback: (LoggerResult<String>) -> Unit) {
        val data = mapOf(
            ACTION to "compress_recent_logs",
            "days" to days.toString(),
            "delete_sources" to deleteSources.toString()
        ).run { if (outName != null) plus("out_name" to outName) else this }
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf ->
            val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
            RustChannel.releaseBuffer(buf)
            callback(res)
        }
    }

    fun compressFilesAsync(files: List<File>, deleteSources: Boolean = false, outName: String? = null, callback: (LoggerResult<String>) -> Unit) {
        // Absolute paths joined with ";": files a.log and b.log under /x become
        // "/x/a.log;/x/b.log". An empty list becomes an empty string.
        val fileList = files.joinToString(";") { it.absolutePath }
        val data = mapOf(
            ACTION to "compress_files",
            "file_list" to fileList,
            "delete_sources" to deleteSources.toString()
        ).run { if (outName != null) plus("out_name" to outName) else this }
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf ->
            val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
            RustChannel.releaseBuffer(buf)
            callback(res)
        }
    }

    /**
     * Blocking counterpart of compressFilesAsync, with an identical request map.
     */
    fun compressFiles(files: List<File>, deleteSources: Boolean = false, outName: String? = null): LoggerResult<String> {
        val fileList = files.joinToString(";") { it.absolutePath }
        val data = mapOf(
            ACTION to "compress_files",
            "file_list" to fileList,
            "delete_sources" to deleteSources.toString()
        ).run { if (outName != null) plus("out_name" to outName) else this }
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = "")
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * Builds {"level","tag","format","args":[...]} as a string. The message goes in unformatted
     * under "format", and args are passed as given. For example, info("Net", "code %s",
     * listOf("200")) gives tag "Net", format "code %s" and args ["200"].
     */
    private fun toLogEntryJson(level: LogLevel, tag: String, format: String, args: List<String>): String {
        return try {
            // 128 is only the starting capacity; StringWriter grows as needed for longer entries.
            val sw = StringWriter(128)
            JsonWriter(sw).use { writer ->
                writer.beginObject()
                writer.name("level").value(LogLevel.toStringValue(level))
                writer.name("tag").value(tag)
                writer.name("format").value(format)
                writer.name("args").beginArray()
                args.forEach { writer.value(it) }
                writer.endArray()
                writer.endObject()
            }
            sw.toString()
        } catch (e: Throwable) {
            // 后备方案，防止 JsonWriter 在极端情况下失败
            JSONObject().apply {
                put("level", LogLevel.toStringValue(level))
                put("tag", tag)
                put("format", format)
                put("args", JSONArray().apply { args.forEach { put(it) } })
            }.toString()
        }
    }

    /**
     * The requested value is passed to the parser as its default.
     */
    fun enableConsoleLog(enable: Boolean): LoggerResult<Boolean> {
        val data = mapOf(ACTION to "enable_console_log", "enable" to enable.toString())
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = enable)
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * Works like enableConsoleLog: the requested flag is both sent and used as the parser default.
     */
    fun enableFullLogs(enable: Boolean): LoggerResult<Boolean> {
        val data = mapOf(ACTION to "enable_full_logs", "enable" to enable.toString())
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = enable)
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * The getter for each flag passes false as its default.
     */
    fun isFullLogsEnabled(): LoggerResult<Boolean> {
        val data = mapOf(ACTION to "is_full_logs_enabled")
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = false)
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    fun isConsoleLogEnabled(): LoggerResult<Boolean> {
        val data = mapOf(ACTION to "is_console_log_enabled")
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = false)
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    fun isDisableSensitiveWords(): LoggerResult<Boolean> {
        val data = mapOf(ACTION to "is_disable_sensitive_words")
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = false)
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * config is updated only on success, and only if initialize has stored one; before that the
     * safe call leaves nothing recorded locally.
     */
    fun setPrivacyAgreed(agreed: Boolean): LoggerResult<Boolean> {
        val data = mapOf(ACTION to "set_privacy_agreed", "agreed" to agreed.toString())
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = agreed).also { res ->
                if (res.success) config?.privacyAgreed = agreed
            }
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    /**
     * This setter and the next two are fire-and-forget: they return nothing, and the response only
     * gets its buffer released.
     */
    fun disableSensitiveWords(disable: Boolean) {
        val data = mapOf(ACTION to "disable_sensitive_words", "disable" to disable.toString())
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf -> RustChannel.releaseBuffer(buf) }
    }

    fun setMaxLogLength(maxLength: Int) {
        val data = mapOf(ACTION to "set_max_log_length", "max_length" to maxLength.toString())
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf -> RustChannel.releaseBuffer(buf) }
    }

    fun getMaxLogLength(): LoggerResult<Int> {
        val data = mapOf(ACTION to "get_max_log_length")
        val buf = RustChannel.getRustBuffer(LIB_NAME, data)
        try {
            // The default handed to the parser is 4000 (1000 * 4).
            return FbsParseHelper.parseLoggerResult(buf, defaultValue = 1000 * 4)
        } finally {
            RustChannel.releaseBuffer(buf)
        }
    }

    fun setRateLimit(rate: Int) {
        val data = mapOf(ACTION to "set_rate_limit", "rate" to rate.toString())
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf -> RustChannel.releaseBuffer(buf) }
    }

    /**
     * The callback is optional and runs inside try, so the buffer is released in finally even if
     * the callback throws.
     */
    fun updateUserId(userId: String, callback: ((LoggerResult<Boolean>) -> Unit)? = null) {
        val data = mapOf(ACTION to "update_user_id", "user_id" to userId)
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf ->
            try {
                callback?.invoke(FbsParseHelper.parseLoggerResult(buf, defaultValue = null))
            } finally {
                RustChannel.releaseBuffer(buf)
            }
        }
    }

    /**
     * Crash and exception text are sent as single string values and get no result back.
     */
    fun writeCrashInfo(crashInfo: String) {
        val data = mapOf(ACTION to "write_crash_log", "crash_info" to crashInfo)
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf -> RustChannel.releaseBuffer(buf) }
    }

    fun writeExceptionInfo(message: String) {
        val data = mapOf(ACTION to "write_exception_info", "exception_info" to message)
        RustChannel.getRustBufferAsync(LIB_NAME, data) { buf -> RustChannel.releaseBuffer(buf) }
    }

    /**
     * The field is stored before registering, so the first event already finds it. Passing null
     * sends nothing to the native side; it only clears the field, after which arriving events are
     * dropped.
     */
    fun setLargeFileCallback(callback: LargeFileCallback?) {
        this.largeFileCallback = callback
        if (callback != null) {
            // The listener id sent is always "0".
            val data = mapOf(ACTION to "add_large_file_observer", "listener_id" to "0")
            RustChannel.manageRustDataListener(LIB_NAME, data) { buf ->
                try {
                    val res = FbsParseHelper.parseLoggerResult(buf, defaultValue = null)
                    // A path is reported only when the data is a Map holding a String under
                    // "filePath"; any other shape is ignored.
                    val path = ((res.data as? Map<*, *>)?.get("filePath") as? String)
                    if (path != null) {
                        largeFileCallback?.onLargeFileDetected(path)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
