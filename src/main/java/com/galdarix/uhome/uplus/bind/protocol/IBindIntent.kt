package com.galdarix.uhome.uplus.bind.protocol

import android.app.Activity
import com.galdarix.uhome.vdn.PageResultListener

/**
 * Each method defaults every parameter after the first, so callers may pass just a page id or a
 * url. Overriding methods inherit these defaults and cannot declare their own. requestCode falls
 * back to 0 and the callbacks to null.
 */
interface IBindIntent {

    /**
     * 通过 bindPageId 跳转具体页面
     *
     * @param bindPageId 具体页面枚举
     * @param activity 当前 activity
     * @param parameters 携带参数
     * @param callback 进度回调
     * @param requestCode startActivityForResult 所需的 requestCode，通过 callback 获取对应的 Intent
     */
    fun goToPage(
        bindPageId: BindPageId,
        activity: Activity? = null,
        parameters: Map<String, String?>? = null,
        callback: BindIntentProgressCallback? = null,
        requestCode: Int = 0
    )

    /**
     * 目标页面的 url 跳转
     *
     * @param url 页面 url
     * @param activity 当前 activity
     * @param parameters 携带参数
     * @param callback 进度回调
     * @param requestCode startActivityForResult 所需的 requestCode，通过 callback 获取对应的 Intent
     */
    fun goToPage(
        url: String,
        activity: Activity? = null,
        parameters: Map<String, String?>? = null,
        callback: BindIntentProgressCallback? = null,
        requestCode: Int = 0
    )

    /**
     *
     * 处理 VDN 需要跳转的外部 Url, 只做跳转操作， 跳转的结果通过callback返回
     *
     * 实现逻辑如下：
     * 1.跳转到输入的URL页面
     *
     * 跳转的页面需要根据回传的信息来进行结果上报，
     * 处理后的最终回传PageResult，包含错误码，以及当前的自动化流程Id(没有可为空)
     *
     * @param url 页面 uri，跳转页面必填
     * @param callback 页面跳转结果回调监听， 页面跳转成功会返回当前的自动化流程Id (如果已存在)
     */
    fun gotoPageForResult(url: String, callback: PageResultListener? = null)
}
