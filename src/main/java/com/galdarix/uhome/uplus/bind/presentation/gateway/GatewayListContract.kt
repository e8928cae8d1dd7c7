/*
 * Groups the interfaces of the gateway selection screen. View is what the presenter renders into,
 * and Presenter receives the chosen gateway. OnGateWayItemClickListener carries row taps from the
 * adapter to its owner.
 */
package com.galdarix.uhome.uplus.bind.presentation.gateway

import android.text.SpannableStringBuilder

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceRealInfo

class GatewayListContract {

    interface View : BaseView<Presenter>{
        fun initView()
        fun showDeviceListView(onLineDevices: List<MainDeviceRealInfo>, offLineDevices: List<MainDeviceRealInfo>)
        fun showNoDeviceView(supportGwTip: SpannableStringBuilder, supportModelList: List<String>)
    }

    interface Presenter : BasePresenter {
        fun onSelectModel(gatewayInfo: MainDeviceRealInfo)
    }

    interface OnGateWayItemClickListener {
        fun onItemClick(gatewayInfo: MainDeviceRealInfo)
    }

}
