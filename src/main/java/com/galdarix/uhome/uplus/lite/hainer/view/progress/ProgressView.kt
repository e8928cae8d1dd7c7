/*
 * Operations a load indicator must provide so that ProgressDispatcher can show, update and hide
 * it.
 */
package com.galdarix.uhome.uplus.lite.hainer.view.progress

import android.view.View

/**
 * 加载提示器View，Progress
 * 需要实现的加载状态
 */
interface ProgressView {
    fun progressStart()
    fun isIndeterminate(): Boolean
    fun progress(progress: Int)
    fun progressEnd()
    fun getView(): View
    fun getVisibility(): Int
}
