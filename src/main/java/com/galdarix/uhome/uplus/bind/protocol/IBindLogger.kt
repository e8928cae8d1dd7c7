/*
 * Leveled logging hooks take a nullable format string plus varargs, and each level does nothing
 * until it is overridden.
 */
package com.galdarix.uhome.uplus.bind.protocol

open interface IBindLogger {

    fun debug(format: String?, vararg arguments: Any?) = Unit

    fun error(format: String?, vararg arguments: Any?) = Unit

    fun info(format: String?, vararg arguments: Any?) = Unit

    fun trace(format: String?, vararg arguments: Any?) = Unit

    fun warn(format: String?, vararg arguments: Any?) = Unit
}
