/*
 * Declares both sides of the bind-failure screen. The view offers page-level navigation: closing
 * the bind pages, the new home page, the steps page and the Wi-Fi page. The presenter offers retry
 * and two analytics events.
 */
package com.galdarix.uhome.uplus.bind.presentation.failure

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView

interface BindFailedContract {
    /**
     * 视图接口
     */
    interface View : BaseView<Presenter> {

        /**
         * 结束绑定模块所有页面
         */
        fun finishAllPage()

        /**
         * 跳转到全新的首页
         */
        fun jumpHomePage()

        /**
         * 跳转到配置准备页，重新配网
         */
        fun jumpStepsPage()

        /**
         * Opens the Wi-Fi page. The map carries page parameters as string pairs and may be empty.
         */
        fun jumpWifiPage(h5Data: HashMap<String, String>)
    }

    /**
     * P层接口
     */
    interface Presenter : BasePresenter {

        /**
         * 重试连接
         */
        fun retry()

        /**
         * 页面显示的事件
         */
        fun firebaseAnalyticsPageAppear(errorCode: String?)

        /**
         * 按用户点击的事件
         */
        fun firebaseAnalyticsClick(label: String?)
    }
}
