package com.galdarix.uhome.uplus.lite.hainer.message.task

/**
 * Starts a task now or after a millisecond delay, and stops it.
 */
interface TaskHandler {

    /**
     * start immediately.
     */
    fun start()

    /**
     * start delay.
     *
     * @param ms milliseconds.
     */
    fun startDelay(ms: Long)

    /**
     * stop task.
     */
    fun stop()
}
