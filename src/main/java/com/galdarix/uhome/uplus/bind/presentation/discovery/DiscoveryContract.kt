/*
 * Pairs the discovery prompt's presenter and view. The view forwards user actions and analytics to
 * the presenter, and the presenter answers by calling a jump, exit or the no-device hint.
 */
package com.galdarix.uhome.uplus.bind.presentation.discovery

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo

class DiscoveryContract {

    /**
     * The logic point methods take the referrer page id and then the target page id.
     */
    interface Presenter : BasePresenter {
        /**
         * 忽略设备
         */
        fun ignoreDevice(deviceId: String?)
        /**
         * 不再提示
         */
        fun selectNotPrompt(isSelect : Boolean)
        /**
         * 页面退出
         */
        fun finish(discoveryId: String?)
        /**
         * 建立连接
         */
        fun connect(discoveryInfo: DiscoveryInfo)
        /**
         * 上报分析
         */
        fun analyticPageAppear(discoveryInfo: DiscoveryInfo)
        /**
         * Sent from onPause.
         */
        fun analyticPageDisappear()
        /**
         * Sent on every ignore click, whether or not the device is ignored.
         */
        fun analyticClickIgnore(discoveryInfo: DiscoveryInfo)
        /**
         * Sent after any dismissal.
         */
        fun analyticClickCancel()
        fun analyticClickOk(discoveryInfo: DiscoveryInfo)

        /**
         * Marks the end of the select-model step.
         */
        fun logicPointSelectModelEnd(refererUrl : String,gotoUrl: String)
        //设置wifi环节结束逻辑点
        fun logicPointSetWifiEnd(refererUrl : String,gotoUrl: String)
        //设备配网环节结束逻辑点
        fun logicPointDeviceConfigEnd(refererUrl : String,gotoUrl: String)
    }

    /**
     * Implementations navigate or close when the presenter calls these.
     */
    interface View : BaseView<Presenter> {
        /**
         * 退出页面
         */
        fun exit()
        /**
         * 去其它页面
         */
        fun jumpWifiConnectPage()
        /**
         * The Activity's version records three logic points first.
         */
        fun jumpBindProgressPage()
        /**
         * Opens the direct-link key page.
         */
        fun jumpNewDirectLinkKeyPage()
        /**
         * Receives the discovery used to build the guide page.
         */
        fun jumpNearBindGuidePage(discoveryInfo: DiscoveryInfo)
        /**
         * 设备已经不在配网状态
         */
        fun showNoDeviceHint()
    }
}
