/*
 * Generic outcome of a logger call, with a status, code, message and optional payload.
 */
package com.galdarix.uhome.uplus.rust.logger

data class LoggerResult<T>(
    val success: Boolean,
    val code: Int,
    val message: String,
    val data: T?
)
