/*
 * Declares the presenter and view pair for the nearby-device discovery screen. The presenter
 * starts and stops discovery, binds a chosen DiscoveryInfo and records analytics points. The view
 * answers by showing a device list or an empty state, or by moving to the Wi-Fi, bind progress,
 * nearby guide or direct-link key page.
 */
package com.galdarix.uhome.uplus.bind.presentation.bubbles

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo

/**
 * 气泡视图的接口：
 */
interface DiscoveryBubblesContract {

    interface Presenter : BasePresenter {

        /**
         * 开始搜索全局设备
         */
        fun startDiscover(appTypeCode: String?, appTypeName: String?)

        /**
         * Each logicPoint method records one analytics point with the page the user came from and
         * the page being opened.
         */
        fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String)

        fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String)

        fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String)

        /**
         * 停止搜索
         */
        fun stopDiscover()

        /**
         * 绑定设备
         */
        fun bindDevice(discoverInfo: DiscoveryInfo)

        fun firebaseRadarDeviceMoreClick()

    }

    interface View : BaseView<Presenter> {

        /**
         * 跳转 连接 WiFi 页面
         */
        fun jumpWifiConnectPage()

        /**
         * 跳转 绑定进度 页面
         */
        fun jumpBindProgressPage()

        /**
         * 跳转 附近绑定引导 页面
         */
        fun jumpNearBindGuidePage(discoveryInfo: DiscoveryInfo)


        // 新设备直连绑定模式 选择按键 页面
        fun jumpNewDirectLinkKeyPage()

        /**
         * The empty state and the list are alternatives; the presenter calls exactly one of them
         * each time it rebuilds.
         */
        fun showNoDeviceView()
        fun showListView(discoverList: List<DiscoveryInfo>)

    }
}
