/*
 * Turns ByteBuffers handed back by RustChannel into typed RustFbsResult values, and makes sure
 * each buffer is passed to RustChannel.releaseBuffer when it is done with. intoFlat reads the
 * status envelope and attaches the buffer to the result it returns. map transforms the data and
 * then releases the buffer that was attached. useRust releases a buffer once its block finishes.
 */
package com.galdarix.uhome.uplus.rust.main

import android.util.Log
import com.google.flatbuffers.Table
import com.galdarix.uhome.uplus.rust.channels.RustChannel
import java.nio.ByteBuffer

const val TAG = "RustMainFbs"

const val SUCCESS_CODE = "000000"

/**
 * The receiver's buffer is released after the new result is built, so the new result carries no
 * buffer and the receiver's data must not be read again. A failing release is only logged.
 */
fun <T, R> RustFbsResult<T>.map(transform: (T) -> R): RustFbsResult<R> = let {
    return RustFbsResult<R>(code, error, data?.let { d -> transform(d as T) }).apply {
        try {
            RustChannel.releaseBuffer(it.buffer)
        } catch (t: Throwable) {
            Log.w(TAG, "releaseBuffer inline.map: ", t)
        }

    }
}


/**
 * The return statements inside runCatching leave intoFlat itself, because the function is inline.
 * Any exception becomes an error result that carries the stack trace. A success code whose
 * container comes back null still gives isSuccess false.
 */
inline fun <reified T : Table, reified U : UplusFlat> ByteBuffer?.intoFlat(): RustFbsResult<out T> =
    runCatching {
        if (this != null) {
            if (capacity() == 0) {
                return RustFbsResult("888001", "buffer capacity is 0", null)
            }

            val flat = U::class.java.getConstructor(ByteBuffer::class.java).newInstance(this)

            val code = flat.code ?: "888002"
            val error = flat.error ?: "not parse error info"

            Log.d(TAG, "ByteBuffer::into: code=${code}, error=${error}, ${capacity()}")


            return if (SUCCESS_CODE == code) {
                RustFbsResult(
                    code,
                    error,
                    flat.container(T::class.java.getConstructor().newInstance())
                ).buffer(this@intoFlat)
            } else {
                RustFbsResult<T>(
                    code,
                    error,
                    null,
                ).buffer(this@intoFlat)
            }
        } else {
            return RustFbsResult("888004", "ByteBuffer::into: buffer is null", null)
        }
    }.getOrElse {
        RustFbsResult("888003", it.stackTraceToString(), null).buffer(this)
    }

inline fun <R> ByteBuffer.useRust(block: (ByteBuffer) -> R): R {
    try {
        return block(this)
    } finally {
        // This release runs even when block throws. A failing release is only logged, so it cannot
        // replace the block's exception.
        try {
            RustChannel.releaseBuffer(this)
        } catch (t: Throwable) {
            Log.w(TAG, "use: ", t)
        }
    }
}
