/*
 * Turns stack frames into indented text lines, each ending in a newline; an empty array gives an
 * empty string.
 */
package com.galdarix.uhome.uplus.lite.hainer.utils

object TextUtils {

    /** One "at ..." line a stack frame. */
    fun formatStackTrace(stackTrace: Array<StackTraceElement>): String {
        val sb = StringBuilder()
        for (element in stackTrace) {
            sb.append("    at ").append(element.toString()).append('\n')
        }
        return sb.toString()
    }
}
