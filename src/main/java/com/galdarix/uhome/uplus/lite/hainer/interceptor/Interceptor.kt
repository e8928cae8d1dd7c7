package com.galdarix.uhome.uplus.lite.hainer.interceptor

import android.content.Context
import com.galdarix.uhome.uplus.lite.hainer.message.Message

/**
 * Looks at a message before the plugins do: answers it (onInterrupt) or passes it on (onContinue).
 */
interface Interceptor {

    fun init(context: Context)

    fun process(message: Message, callback: InterceptorCallback)
}
