/*
 * Declares the two sides of the binding flow's MVP pair. View holds what the presenter drives on
 * screen: step progress, success state, failure and reconnection dialogs, and page jumps.
 * Presenter holds what the view calls back: starting, stopping, restarting and destroying a bind,
 * retries, switching AP or router, and analytics. View is typed to this Presenter through
 * BaseView, tying each view to this presenter interface.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import java.util.HashMap

/**
 * 配网对应的MVP
 */
interface BindContract {

    /**
     * Every View method declared here returns Unit, so the presenter only pushes updates and gets
     * no result back from the screen.
     */
    interface View : BaseView<Presenter> {

        /**
         * 隐藏弹窗
         */
        fun dismissDialog()

        /**
         * 切换步骤页面
         */
        fun showStepView(rateList: List<BindRateInfo>)

        /**
         * 刷新步骤页面进度
         */
        fun refreshStepView(bindRateInfo: BindRateInfo)

        /**
         * 刷新配网成功的页面显示
         */
        fun refreshBindSuccessView(isConfigWifiSuccess: Boolean)

        /**
         * 提示用户主动连接AP
         */
        fun showConnectApErrorDialog()

        /**
         * 跳转二维码绑定页面
         */
        fun jumpQcConfigSuccessPage()

        /**
         * 跳转雷达页面
         */
        fun jumpRadarPage()

        /**
         * 跳转步骤页面
         */
        fun jumpStepsPage()

        /**
         * 显示靠近设备提示
         */
        fun showNearDeviceView()

        /**
         * 隐藏靠近设备提示
         */
        fun hideNearDeviceView()

        /***
         * 配网中断或失败，显示连接用户选择弹窗
         */
        fun showConnectApNothingDialog(apName: String)

        /***
         * 配网中断或失败，显示连接用户选择弹窗
         */
        fun showConnectApFailureDialog(apName: String)

        /**
         * Takes the router SSID, unlike the AP dialogs above, which take an AP name.
         */
        fun showConnectRouterFailureDialog(ssid: String)

        fun showInterruptRouterFailureDialog(ssid: String)

        /**
         * Takes no argument, unlike the other failure dialogs here, which each carry a network
         * name.
         */
        fun showDeviceNoFoundDialog()

        /**
         * 页面跳转：配网失败页面
         * @param map 失败信息
         */
        fun jumpBindingFailedPage(map: HashMap<String, String>)

        /**
         * 跳转配网成功页面
         */
        fun jumpBindSuccessPage()
    }

    /**
     * Apart from getBindTitle, every Presenter method declared here returns Unit; the view drives
     * the bind through these calls and receives updates only through View.
     */
    interface Presenter : BasePresenter {

        /**
         * 获取窗口title，用于banner显示
         * @return 窗口title
         */
        fun getBindTitle(): String

        /**
         * 开始配网
         */
        fun startBind()

        /**
         * 暂停配网
         */
        fun stopBind()

        /**
         * 重新配网
         */
        fun restartBind()

        /**
         * 销毁配网
         */
        fun destroyBind()

        /**
         * 重试
         */
        fun retryBind()

        /**
         * 切换AP
         */
        fun switchAp()

        /**
         * 更换路由器
         */
        fun switchRouter()

        /**
         * 保存配网成功的wifi信息
         */
        fun saveBindSuccessWifiInfo()

        /**
         * 配网成功交互埋点
         * @param refererUrl String
         * @param gotoUrl String
         */
        fun logicPointBindSuccess(refererUrl: String?, gotoUrl: String)

        /**
         * 重新绑定
         */
        fun afreshBind()

        /**
         * These analytics methods take no arguments, so any data they report has to come from
         * state the presenter already holds.
         */
        fun analyticsAlertConnectAp()

        fun analyticsAlertConnectRouter()

        fun analyticsAlertConnectOtherAp()

        fun analyticsAlertScanAp()

        fun analyticsClickConnectRouterOK()

        fun analyticsClickNavbarPop()

        /*****************************************************************************
         * 页面埋点
         *****************************************************************************/
        fun analyticsPageAppear(referPageid: String?)

        /**
         * Pairs with analyticsPageAppear but takes no referrer, so only the appear event carries
         * the referring page id.
         */
        fun analyticsPageDisappear()

        /**
         * 弹窗点击事件埋点
         */
        fun fireAnalyticsPopClick(contentTitle: String?, contentText: String?, label: String?)

    }
}
