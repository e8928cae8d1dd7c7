/*
 * Drops clicks that come within 500 ms of the last accepted one and passes the rest to the
 * subclass's debouncedOnClick.
 */
package com.galdarix.uhome.uplus.bind.util

import android.view.View

/**
 * 防止暴力点击
 */
abstract class DebouncedOnClickListener : View.OnClickListener {

    /**
     * 两次点击按钮之间的点击间隔不能少于500毫秒
     */
    companion object {
        const val DEBOUNCED_TIME_INTERVAL = 500
    }

    /**
     * 上次点击的时间
     */
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        if (isFastClick()) {
            return
        }
        debouncedOnClick(v)
    }

    /**
     * 判断是否是快速点击
     */
    private fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // A rejected click does not move lastClickTime, so taps at 0, 400 and 600 ms let through
        // only the first and third.
        if (currentTime - lastClickTime < DEBOUNCED_TIME_INTERVAL) {
            return true
        }
        lastClickTime = currentTime
        return false
    }

    abstract fun debouncedOnClick(v: View?)
}
