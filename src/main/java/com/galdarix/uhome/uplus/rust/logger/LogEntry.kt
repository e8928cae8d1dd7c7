/*
 * Holds one log call: its level, tag, format string and its string arguments.
 */
package com.galdarix.uhome.uplus.rust.logger

data class LogEntry(val level: LogLevel, val tag: String, val format: String, val args: List<String>)
