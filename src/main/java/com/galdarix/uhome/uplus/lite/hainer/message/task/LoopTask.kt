/*
 * Base for a task whose run callback may repeat: the no-argument constructor leaves looping off,
 * while the interval constructor turns looping on and stores the interval.
 */
package com.galdarix.uhome.uplus.lite.hainer.message.task

import kotlin.math.abs

abstract class LoopTask {

    var isLoop = false
        private set

    var loopInterval = 0L
        private set

    constructor() : super()

    constructor(loopInterval: Long) : super() {
        isLoop = true
        // Negative intervals are stored as their magnitude, so -500 becomes 500.
        this.loopInterval = abs(loopInterval)
    }

    /**
     * callback
     */
    abstract fun run()

    companion object {

        /**
         * default loop interval.
         */
        const val defaultLoopInterval: Long = 0L
    }

}
