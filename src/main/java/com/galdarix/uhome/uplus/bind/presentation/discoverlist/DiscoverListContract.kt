/*
 * Defines the MVP pair for the discovered-device list screen. The View side takes show and hide
 * calls for the list, the empty state and the loading dialog, plus navigation to each bind step.
 * The Presenter side takes the user's actions (bind, stop, help) and the analytics calls the
 * screen makes.
 */
package com.galdarix.uhome.uplus.bind.presentation.discoverlist

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo

/**
 * 设备列表展示（发现设备）MVP_契约类
 */
class DiscoverListContract {
    /**
     * Each show method has a matching hide method, and the presenter calls them in pairs so that
     * only one of the list and the empty view is visible.
     */
    interface View : BaseView<Presenter> {
        /**
         * 展示列表空视图
         */
        fun showEmptyView()

        /**
         * 隐藏列表空视图
         */
        fun hideEmptyView()

        /**
         * 展示设备列表
         */
        fun showListView(data: List<DiscoveryInfo>)

        /**
         * 隐藏设备列表
         */
        fun hideListView()

        /**
         * 加载动画
         */
        fun showLoadingDialog()

        /**
         * 关闭动画
         */
        fun dismissLoadingDialog()

        //跳转到帮助界面
        fun jumpHelpPage()

        //跳转到新增中转连接输入密码页面
        fun jumpNewDirectLinkKeyPage()

        //跳转到wifi连接输入密码页面
        fun jumpWifiConnectPage()

        //跳转到绑定进度界面
        fun jumpBindProgressPage()

        //跳转到附近绑定引导页
        fun jumpNearBindGuidePage(discoveryInfo: DiscoveryInfo)
    }

    /**
     * Its own stop() stands beside the start() that BasePresenter provides. A caller pairs the two
     * so that listeners added on start are removed.
     */
    interface Presenter: BasePresenter {
        //绑定设备
        fun bindDevice(discoverInfo: DiscoveryInfo)

        //停止
        fun stop()

        //跳转到帮助界面
        fun help()

        /**
         * 页面显示埋点
         */
        fun firebaseAnalyticsPageAppear(referPageId: String?)

        /**
         * 点击返回按钮埋点
         */
        fun fireAnalyticsClickBack()

        /**
         * Each logicPoint method takes the page the flow came from and the page it is going to.
         */
        fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String)

        fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String)

        fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String)
    }
}
