/*
 * Defines both sides of the hotspot-connect page: the activity implements View and the presenter
 * implements Presenter. The view reports user actions and the category info to the presenter. The
 * presenter answers with updateViews or with one of the page-switch calls.
 */
package com.galdarix.uhome.uplus.bind.presentation.connectap

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView

class ConnectApContract {

    /**
     * The navigation calls let the presenter decide where the flow goes next; updateViews refills
     * the page texts from a ConnectApInfo.
     */
    interface View : BaseView<Presenter> {
        /**
         * 切换至向导页面
         */
        fun switchToStepPage()

        /**
         * 切换至首页
         */
        fun switchToHomePage()

        /**
         * 切换至Wi-Fi连接页面
         */
        fun switchToWifiPage()

        /**
         * 切换到配网进度页面
         */
        fun switchToBindProgressPage()

        /**
         * 更新界面View
         */
        fun updateViews(info: ConnectApInfo)
    }


    /**
     * Foreground listeners are registered and removed by a string key, which the activity takes
     * from its class name.
     */
    interface Presenter : BasePresenter {
        /**
         * 点击返回数据埋点
         */
        fun firebaseAnalyticsBackClick()

        /**
         * 点击"立即连接"校数据埋点
         */
        fun firebaseAnalyticsConnectClick()

        /**
         * 页面加载完成后调用，页面Appear数据埋点
         */
        fun firebaseAnalyticsPageAppear()

        /**
         * 重新配网
         */
        fun afreshBind()


        /**
         * 更新品类信息
         */
        fun updateAppInfos(appType: String, hotCode: String)

        /**
         * 注册前后台监听
         */
        fun registerForegroundSwitchListener(key: String)

        /**
         * 移除前后台监听
         */
        fun removeForegroundSwitchListener(key: String?)

        /**
         * 弹窗埋点
         */
        fun fireAnalyticsPopClick(contentTitle: String, contentText: String?, label: String)

    }
}
