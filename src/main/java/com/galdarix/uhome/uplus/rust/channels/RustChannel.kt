/*
 * Kotlin entry point to the native channel. Each manage and buffer method forwards its library
 * name, string parameters and callback to the matching RustFlat external function. releaseBuffer
 * hands a buffer back to native code. hookPanic registers a panic callback that parses each panic
 * buffer into a RustFbsResult with a result code. It converts that into RustPanicData, releases
 * the buffer and notifies the listener only on success.
 */
package com.galdarix.uhome.uplus.rust.channels

import android.util.Log
import com.galdarix.uhome.uplus.rust.main.RustFbsResult
import com.galdarix.uhome.uplus.rust.main.UplusFlat
import com.galdarix.uhome.uplus.rust.main.fbs.FbsRustPanic
import java.nio.ByteBuffer

object RustChannel {
    private const val TAG = "RustChannel"

    @Throws(Exception::class)
    fun manageRustListener(lib: String, params: Map<String, String>, rustChannelListener: RustChannelListener) {
        RustFlat.flatCrossPlatformConsumer(lib, params, rustChannelListener)
    }

    @Throws(Exception::class)
    fun manageRustDataListener(lib: String, params: Map<String, String>, rustChannelListener: RustChannelListener): ByteBuffer  {
        return RustFlat.flatCrossPlatformConsumerData(lib, params, rustChannelListener)
    }

    @Throws(Exception::class)
    fun manageRustFunction(lib: String, params: Map<String, String>, rustChannelFunction: RustChannelFunction) {
        RustFlat.flatCrossPlatformFunction(lib, params, rustChannelFunction)
    }

    @Throws(Exception::class)
    fun manageRustExchanger(lib: String, params: Map<String, String>, rustChannelListener: RustChannelListener): RustExchanger {
        return RustFlat.flatCrossPlatformExchange(lib, params, rustChannelListener)
    }

    @Throws(Exception::class)
    fun getRustBuffer(lib: String, params: Map<String, String>): ByteBuffer {
        return RustFlat.flatCrossPlatform(lib, params)
    }

    @Throws(Exception::class)
    fun getRustBufferAsync(lib: String, params: Map<String, String>, rustChannelListener: RustChannelListener) {
        return RustFlat.flatCrossPlatformAsync(lib, params, rustChannelListener)
    }

    @Throws(Exception::class)
    fun releaseBuffer(buffer: ByteBuffer?) {
        return RustFlat.dropBuffer(buffer)
    }

    /**
     * Every failure, including one from the native registration itself, is logged and not thrown.
     * The lambda receives the native panic buffer.
     */
    fun hookPanic(rustPanicListener: RustPanicListener) {
        kotlin.runCatching {
            RustPanic.hookPanic {
                val result: RustFbsResult<FbsRustPanic> = kotlin.runCatching {
                    // An empty buffer yields code "888001" with no data and is never parsed.
                    if(it.capacity() == 0) {
                        RustFbsResult<FbsRustPanic>("888001", "buffer capacity is 0", null)
                    } else {
                        // A missing code becomes "888002". Only "000000" reads the FbsRustPanic
                        // container; other codes keep the buffer with null data.
                        val uplusFlat = MainUplusFlatImpl::class.java
                            .getConstructor(ByteBuffer::class.java)
                            .newInstance(it) as UplusFlat
                        val code = uplusFlat.code ?: "888002"
                        val error = uplusFlat.error ?: "not parse error info"
                        Log.d("RustMainFbs", "ByteBuffer::into: code=$code, error=$error, ${it.capacity()}")
                        if ("000000" == code) {
                            RustFbsResult(code, error, uplusFlat.container(FbsRustPanic::class.java.getConstructor().newInstance())).buffer(it)
                        } else {
                            RustFbsResult<FbsRustPanic>(code, error, null).buffer(it)
                        }
                    }
                }.getOrElse { e ->
                    RustFbsResult<FbsRustPanic>("888003", e.stackTraceToString(), null).buffer(it)
                } ?: RustFbsResult("888004", "ByteBuffer::into: buffer is null", null)
                // Strings are copied out of the FlatBuffers table here, before the buffer is
                // released below, so the data stays valid afterward.
                val data = RustPanicData.fromFbs(result.data)
                // A failed release is only logged, so the listener is still reached.
                kotlin.runCatching {
                    result.buffer.apply {
                        releaseBuffer(this)
                    }
                }.onFailure { e ->
                    Log.w("RustMainFbs", "releaseBuffer inline.map: ", e)
                }
                val outer = RustFbsResult(result.code, result.error, data)
                // The listener is called only on success. Every other outcome is logged with its
                // code and error.
                if (outer.isSuccess) {
                    rustPanicListener.onPanic(outer.data!!)
                }
                if (!outer.isSuccess) {
                    Log.w(TAG, "hookPanic: ${outer.code}, ${outer.error}")
                }
            }
        }.onFailure { e ->
            Log.w(TAG, "hookPanic: ", e)
        }
    }

    fun makePanicTest() {
        RustPanic.makePanicTest()
    }
}
