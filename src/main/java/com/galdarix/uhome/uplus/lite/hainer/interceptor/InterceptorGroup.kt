/*
 * Builds and runs an ordered chain of interceptors. A subclass fills the class list in loadInto,
 * and init creates and starts each class, keeping those that succeed. process walks the chain:
 * onContinue moves on to the next interceptor, and onInterrupt goes straight to the caller. Past
 * the last interceptor, the caller's onContinue runs. Call init first, or every message continues
 * at once.
 */
package com.galdarix.uhome.uplus.lite.hainer.interceptor

import android.content.Context
import com.galdarix.uhome.uplus.lite.hainer.message.Message
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog

/**
 * A chain of interceptors: a subclass names their classes in loadInto; init creates them, and
 * process hands a message to each in turn until one answers it.
 */
abstract class InterceptorGroup {

    private val interceptors = ArrayList<Interceptor>()

    abstract fun loadInto(interceptor: UniqueClassList)

    fun init(context: Context) {
        val classes = UniqueClassList()
        loadInto(classes)
        for (clazz in classes) {
            try {
                // A class without a no-argument constructor throws here and is logged and skipped.
                val interceptor = clazz.getDeclaredConstructor().newInstance()
                interceptor.init(context)
                interceptors.add(interceptor)
            } catch (e: Exception) {
                HainerLog.logger().error("InterceptorGroup init {} error", clazz.name, e)
            }
        }
    }

    fun process(message: Message, callback: InterceptorCallback) {
        process(0, message, callback)
    }

    /**
     * The wrapper captures the index, so an interceptor may answer later or on another thread.
     * With two interceptors, index 2 reaches the caller's onContinue.
     */
    private fun process(index: Int, message: Message, callback: InterceptorCallback) {
        if (index >= interceptors.size) {
            callback.onContinue(message)
            return
        }
        interceptors[index].process(message, object : InterceptorCallback {
            override fun onContinue(message: Message) {
                process(index + 1, message, callback)
            }

            override fun onInterrupt(message: Message, exception: Throwable?) {
                callback.onInterrupt(message, exception)
            }
        })
    }
}
