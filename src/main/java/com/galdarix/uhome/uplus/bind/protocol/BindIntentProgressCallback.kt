package com.galdarix.uhome.uplus.bind.protocol

/**
 * 目标页面展示进度的回调接口
 *
 * @see [callback] 待绑定设备页面配网成功，并立即展示该页面时，传入 100，表示配网操作已完成
 *
 * 待绑定设备页面配网失败，并立即展示该页面时，传入 0，表示配网操作失败
 */
interface BindIntentProgressCallback {

    fun callback(progress: Int)

    /**
     * Only 0 for failure and 100 for success are named. Other values are unconstrained.
     */
    companion object {

        const val PROGRESS_FAILURE = 0
        const val PROGRESS_SUCCESS = 100
    }
}
