/*
 * Turns a ByteBuffer holding a LoggerFlat FlatBuffers table into a LoggerResult. Both functions
 * follow the same path: a null buffer gives a failure with code -1, otherwise the root is read, a
 * payload is picked by its containerType tag, and success, code and message are copied from the
 * root. Any exception thrown while reading becomes a failure with code -1 and the exception text
 * in the message. parseLoggerResult accepts several payload kinds, while parseLogLevelResult reads
 * only the integer tag and maps it through LogLevel.fromInt.
 */
package com.galdarix.uhome.uplus.rust.logger

import com.galdarix.uhome.uplus.rust.resource.fbs.BoolWrapper
import com.galdarix.uhome.uplus.rust.storage.fbs.Int32Wrapper
import com.galdarix.uhome.uplus.rust.logger.fbs.LargeFileEvent
import com.galdarix.uhome.uplus.rust.logger.fbs.LoggerFlat
import com.galdarix.uhome.uplus.rust.resource.fbs.StrWrapper
import java.nio.ByteBuffer

object FbsParseHelper {
    /**
     * 解析 FlatBuffers LoggerFlat，返回通用包装
     */
    fun <T> parseLoggerResult(buffer: ByteBuffer?, defaultValue: T? = null): LoggerResult<T> {
        // A null buffer is reported as a failure with code -1 and defaultValue, without touching
        // the parser.
        if (buffer == null) return LoggerResult(
            success = false,
            code = -1,
            message = "Rust call failure: buffer is null",
            data = defaultValue
        )
        // Errors from getRootAsLoggerFlat or from any accessor are caught below, so callers get a
        // result object instead of an exception.
        return try {
            val root = LoggerFlat.getRootAsLoggerFlat(buffer)
            val containerType = root.containerType
            // Only tags 1, 2, 3 and 5 are read. Any other tag leaves value null, so defaultValue is
            // returned while success and code still come from root.
            val value = when (containerType) {
                1.toUByte() -> (root.container(BoolWrapper()) as? BoolWrapper)?.value
                2.toUByte() -> (root.container(StrWrapper()) as? StrWrapper)?.value
                3.toUByte() -> (root.container(Int32Wrapper()) as? Int32Wrapper)?.value
                // Tag 5 yields a Map with the keys eventType, filePath and fileSize rather than
                // the LargeFileEvent itself, so the caller's T must fit a map.
                5.toUByte() -> (root.container(LargeFileEvent()) as? LargeFileEvent)?.let {
                    mapOf("eventType" to it.eventType, "filePath" to it.filePath, "fileSize" to it.fileSize)
                }
                else -> null
            }
            // A null message from the root becomes an empty string, so message is never null here.
            LoggerResult(
                success = root.success,
                code = root.code,
                message = root.message ?: "",
                data = (value ?: defaultValue) as T?
            )
        } catch (e: Exception) {
            LoggerResult(
                success = false,
                code = -1,
                message = "Failed to parse result: ${e.message}",
                data = defaultValue
            )
        }
    }

    /**
     * 解析日志级别专用的结果包装
     */
    fun parseLogLevelResult(buffer: ByteBuffer?, defaultValue: LogLevel = LogLevel.WARN): LoggerResult<LogLevel> {
        if (buffer == null) return LoggerResult(
            success = false,
            code = -1,
            message = "Rust call failure: buffer is null",
            data = defaultValue
        )
        return try {
            val root = LoggerFlat.getRootAsLoggerFlat(buffer)
            // Any tag other than 3 gives defaultValue, while success, code and message are still
            // taken from the root.
            val level = when (root.containerType) {
                3.toUByte() -> {
                    // A missing Int32Wrapper becomes -1. fromInt maps that to WARN, not to
                    // defaultValue.
                    val i = (root.container(Int32Wrapper()) as? Int32Wrapper)?.value ?: -1
                    LogLevel.fromInt(i)
                }
                else -> defaultValue
            }
            LoggerResult(
                success = root.success,
                code = root.code,
                message = root.message ?: "",
                data = level
            )
        } catch (e: Exception) {
            // The positional arguments are success, code, message and data, in the same order as
            // the named ones above.
            LoggerResult(false, -1, "Failed to parse log level: ${e.message}", defaultValue)
        }
    }
}
