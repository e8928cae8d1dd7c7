/*
 * Tells whether analytics upload is on; it returns false unless overridden.
 */
package com.galdarix.uhome.uplus.bind.protocol

/**
 * 页面切换数据埋点上传接口
 */
open interface IBindAnalyticData {

    fun isAnalyticDataUpload(): Boolean = false
}
