/*
 * Declares the presenter and view sides of the home page, plus a click interface for its list
 * adapters. Presenter methods cover refreshing type data, checking permissions and switches,
 * binding discovered devices and sending analytics events. View methods let the presenter refresh
 * lists, show or dismiss dialogs and hints, update the permission and switch views, and move to
 * other pages.
 */
package com.galdarix.uhome.uplus.bind.presentation.asiahome

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeGroupInfo
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeInfo

interface AsiaHomeContract {

    interface Presenter : BasePresenter {

        fun refreshAppTypeData()
        fun firebaseAnalyticsPageAppear()
        fun analysisScanResult(result: String): Boolean
        fun pageBack()

        /**
         * 检查权限、设置、协议三块的内容和按钮显示情况
         */
        fun updatePermissionAndSwitchBtnHint()
        fun fireAnalyticsClickBack()
        fun fireAnalyticsClickSearch()
        fun fireAnalyticsClickQrscan()



        /**
         * 检查发现列表设备的状态
         */
        fun checkDiscoveryDeviceState(): Boolean

        /**
         * Per-device counterpart of checkDiscoveryDeviceState that checks only the given
         * DiscoveryInfo.
         */
        fun checkDiscoveryDeviceStateByDeviceId(discoveryInfo: DiscoveryInfo): Boolean

        /**
         * 确认绑定局域网设备
         */
        fun bindDevice(discoverInfo: DiscoveryInfo)

        /**
         * onStart内执行的操作
         */
        fun onStart()

        /**
         * onStop内执行的操作
         */
        fun onStop()


        fun onDestroy()
        fun requestOpenWifiSwitch()
        /**
         * isShowHint defaults to true. Under Kotlin rules an override cannot declare its own
         * default, so every implementation gets true when callers leave it out.
         */
        fun requestOpenBleSwitch(isShowHint: Boolean = true)
        fun requestOpenLocationSwitch()
        /**
         * Each of these three takes the referring URL and the destination URL of one step, and
         * each step has its own method.
         */
        fun logicPointSetWifiEnd(refererUrl: String, gotoUrl: String)
        fun logicPointSelectModelEnd(refererUrl: String, gotoUrl: String)
        fun logicPointDeviceConfigEnd(refererUrl: String, gotoUrl: String)

        fun fireAnalyticsPopClick(contentTitle: String, contentText: String?, label: String)
        fun dialogApplyLocationPermission()
        fun permissionHintClick()
        fun checkDialogNeedDismiss()
        /**
         * All arguments are nullable, so implementations must handle a missing label, content
         * type, model or bind type.
         */
        fun firebaseDiscoveryDeviceAnalyticsClick(
            label: String?,
            contentType: String?,
            model: String?,
            bindType: String?
        )
        fun firebaseAnalyticsSmallCategoryClick(
            clickItemName: String?,
            largeCategoryName: String?
        )

        fun firebaseAnalyticsLargeCategoryClick(
            clickItemName: String?,
            largeCategoryName: String?
        )

        fun checkIgnoreWifiInput()

        /**
         * 申请附近设备权限
         */
        fun applyNearByDevicePermission()
    }

    interface View : BaseView<Presenter> {
        fun refreshCategroyAdapter(data: List<AppTypeGroupInfo>)
        fun jumpWifiConnectPage()
        fun initAdapterManager()
        fun showNetworkErrorView()
        fun dismissDialog()
        fun dismissPermissionDialog()
        fun jumpNearBindGuidePage(discoveryInfo: DiscoveryInfo)
        fun showToastHint(hintString: String)
        fun jumpDiscoveryListPage()
        fun refreshDiscoveryListAdapter(data: List<DiscoveryInfo>)
        /**
         * The search state selects the progress stage the animation shows, from no progress up to
         * the 15 s and 5 s timeouts.
         */
        fun updateSearchAnimation(searchState: AsiaHomeSearchState)
        fun showGoBindDialog(discoveryInfo: DiscoveryInfo, deviceNum: Int)
        fun updateLocationPermissionView(isOpenLocationPermission: Boolean)
        fun updateOpenWifiSwitchView(isOpenWifiSwitch: Boolean)
        fun updateOpenLocationView(isOpenLocationSwitch: Boolean)
        fun showPermissionAndSwitchDialog()
        fun showLocationEnabledDialog()
        fun updateOpenBleSwitchView(isOpenBleSwitch: Boolean)
        fun pageFinish()
        fun showRequestDataSuccessView()
        fun jumpApplyPermissionsPage()
        /**
         * Besides the granted flag, isVisibility and hintStr control whether the view is shown and
         * what text it carries.
         */
        fun updateNearByDevicePermissionView(isOpenNearByDevicePermission: Boolean, isVisibility: Boolean, hintStr: String)
        fun jumpNewDirectLinkKeyPage()
        fun jumpBindProgressPage()
        fun showDialog()
        /**
         * visible defaults to true, so passing only a hint shows it.
         */
        fun updateBindHomeDiscoverySearchHint(hint: String?, visible: Boolean = true)
        /**
         * By default the hint is shown and the permission button is hidden unless the caller asks
         * for it.
         */
        fun updateBindHomePermissionHint(hint: String?, visible: Boolean = true, isShowPermissionBtn: Boolean = false)
    }

    /**
     * Passed to list adapters such as DiscoveryDeviceModelAdapter, which calls the two discovery
     * methods when a device tile or its More tile is tapped.
     */
    interface AdapterClickListener {
        fun onTypeItemClick(deviceTypeItem: AppTypeInfo, currentCategoryGroup: String?, currentCategoryGroupFl: String?)
        fun onDiscoveryDeviceItemClick(deviceTypeItem: DiscoveryInfo)
        fun onDiscoveryMoreDeviceItemClick()
    }

}
