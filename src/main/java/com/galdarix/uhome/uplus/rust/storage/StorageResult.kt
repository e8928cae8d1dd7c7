package com.galdarix.uhome.uplus.rust.storage

/**
 * One reply of lib_storage: the value (or the caller's fallback) with the reply code and error.
 * Codes made on this side: 1 bad name, 300 exception, 301 unparsed reply.
 */
data class StorageResult<T>(
    val bdResponse: T?,
    val code: Int,
    val error: String = ""
) {
    val value: T?
        get() = bdResponse
}
