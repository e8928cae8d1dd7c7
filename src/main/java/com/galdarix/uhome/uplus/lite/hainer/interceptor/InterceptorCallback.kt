package com.galdarix.uhome.uplus.lite.hainer.interceptor

import com.galdarix.uhome.uplus.lite.hainer.message.Message

interface InterceptorCallback {

    /** The message goes on to the next interceptor, then to the plugins. */
    fun onContinue(message: Message)

    /** The message is answered here with its data; exception is set when it failed. */
    fun onInterrupt(message: Message, exception: Throwable?)
}
