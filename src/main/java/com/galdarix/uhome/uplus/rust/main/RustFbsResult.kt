/*
 * Holds a status code, error text and optional decoded data, plus the native buffer that data
 * lives in. Callers branch with onSuccess and onFailure; each returns this object, so the two
 * calls chain.
 */
package com.galdarix.uhome.uplus.rust.main

import java.nio.ByteBuffer

class RustFbsResult<out T>(val code: String, val error: String, val data: T?) {

    /** 记录 [buffer]，使用完后，必须重新使用 [map] 拿到新对象再操作, [buffer] 引用指向新的 */
    var buffer: ByteBuffer? = null

    /** 是否成功 **/
    val isSuccess: Boolean
        get() = code == SUCCESS_CODE && data != null

    /** 成功回调 **/
    inline fun onSuccess(action: (T) -> Unit): RustFbsResult<T> = let {
        // isSuccess has already checked that data is non-null, so this !! cannot throw.
        if (isSuccess) action(data!!)
        return it
    }

    /** 失败回调 **/
    inline fun onFailure(action: (String, String) -> Unit): RustFbsResult<T> = let {
        if (!isSuccess) action(code, error)
        return it
    }

    fun buffer(buffer: ByteBuffer?): RustFbsResult<T> {
        this.buffer = buffer
        return this
    }
}
