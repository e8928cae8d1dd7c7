package com.galdarix.uhome.uplus.upbindconfigplugin.protocol

/**
 * A bind that can be started with its callback, retried and stopped.
 */
interface IBindK<T> {
    fun startBind(callback: T)

    fun retryBind()

    fun stopBind()
}
