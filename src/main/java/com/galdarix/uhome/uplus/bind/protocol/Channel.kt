package com.galdarix.uhome.uplus.bind.protocol

/**
 * 页面切换事件的分类
 */
enum class Channel(val channel: String) {

    /**
     * 扫码绑定结果事件
     */
    CHANNEL_SCAN_BIND("scanBind"),
    /**
     * 型号补充结果事件
     */
    CHANNEL_SAVE_MODEL("saveModel")
}
