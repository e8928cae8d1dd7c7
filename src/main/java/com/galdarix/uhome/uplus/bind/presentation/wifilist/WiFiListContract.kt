/*
 * Defines the MVP pair for the Wi-Fi list screen. The presenter supplies scanned networks to the
 * view through showWifiList or refreshWifiList, handles user refreshes, and records analytics
 * events for page appearance, network choice, manual add, refresh, help and close.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifilist

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean

class WiFiListContract {

    interface View : BaseView<Presenter> {

        fun showWifiList(wifiInfoList: List<FreBssidBean>)

        fun refreshWifiList(wifiInfoList: List<FreBssidBean>)

    }

    interface Presenter : BasePresenter {

        /**
         * Asks for a new scan whose results come back through View.refreshWifiList.
         */
        fun refresh()

        /*
         * 埋点方法
         */
        /**
         * 页面显示时点击记录
         */
        fun fireAnalyticsPageAppear()

        /**
         * 选择WiFi时点击记录
         * @param ssid 点击的WiFi名称
         */
        fun fireAnalyticsChooseWifi(ssid: String)

        /**
         * 手动添加WiFi时点击记录
         */
        fun fireAnalyticsAddManuallyClick()

        /**
         * 刷新列表时点击记录
         */
        fun fireAnalyticsRefreshClick()

        /**
         * 点击帮助时记录
         */
        fun fireAnalyticsHelpClick()

        /**
         * 点击关闭时记录
         */
        fun fireAnalyticsClose()
    }
}
