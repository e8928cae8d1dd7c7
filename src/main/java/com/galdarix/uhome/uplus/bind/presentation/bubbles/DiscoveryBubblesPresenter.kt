/*
 * Drives the discovery screen. startDiscover registers the presenter with DiscoveryManager and
 * renders the current devices at once; each change notification rebuilds the whole list until
 * stopDiscover unregisters it. When appTypeName is set, the list keeps only devices whose
 * appTypeCode matches. bindDevice stores a fresh BindingInfo in DeviceBindDataCache, logs a
 * Firebase click, then routes by the device's control state to the nearby guide, the bind progress
 * page or the Wi-Fi flow.
 */
package com.galdarix.uhome.uplus.bind.presentation.bubbles

import android.app.Activity
import android.content.Context

import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.discovery.OnDiscoverListener
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.util.initProductInfo
import com.galdarix.uhome.uplus.bind.util.saveBindInfoEntranceType
import com.galdarix.uhome.uplus.bind.util.updateQCBindNeedWifiWithBindingInfo
import com.galdarix.uhome.uplus.bind.util.updateQCBindTypeWithBindingInfo
import com.galdarix.uhome.uplus.bind.util.isBleAndSoftBindType
import com.galdarix.uhome.uplus.bind.util.isWiFiOpened
import com.galdarix.uhome.uplus.bind.util.openBLE
import com.galdarix.uhome.uplus.bind.util.checkIgnoreWifiPage
import com.galdarix.uhome.uplus.bind.util.getDeviceName
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import com.galdarix.uhome.usdk.base.api.DeviceControlState

/**
 * Acts both as the screen's presenter and as the discovery listener that DiscoveryManager calls
 * back.
 */
class DiscoveryBubblesPresenter(val context: Context, val view: DiscoveryBubblesContract.View) :
    DiscoveryBubblesContract.Presenter, OnDiscoverListener {

    /**
     * Written by startDiscover and compared against each device's appTypeCode when filtering.
     */
    var appTypeCode: String? = null
    private var appTypeName: String? = null
    /**
     * Sent as the category of every Firebase click event from this screen.
     */
    private val category = "SelectDevicePage"

    init {
        // The view gets its presenter at construction, before any discovery call.
        view.setPresenter(this)
    }

    override fun start() {}

    /**
     * The filter values must be set before initDeviceCache, which reads them for the first render.
     */
    override fun startDiscover(appTypeCode: String?, appTypeName: String?) {
        this.appTypeCode = appTypeCode
        this.appTypeName = appTypeName
        DiscoveryManager.addOnDiscoverListener(this)
        initDeviceCache()
    }

    override fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointSelectModelEnd(refererUrl, gotoUrl)
    }

    override fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointSetWifiFinish(context, refererUrl, gotoUrl, WifiHelper.getSsid(context))
    }

    override fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, gotoUrl)
    }

    /**
     * Only unregisters; the view keeps whatever list it last showed.
     */
    override fun stopDiscover() {
        DiscoveryManager.removeOnDiscoverListener(this)
    }

    /**
     * The change type and device id are ignored; any change triggers a full rebuild from
     * DiscoveryManager's list.
     */
    override fun onDiscoverChanged(addType: Int, deviceId: String?) {
        initDeviceCache()
    }

    private fun initDeviceCache() {
        val discoveryDeviceList = DiscoveryManager.getInstance().discoveryDeviceList
        if (discoveryDeviceList.isEmpty()) {
            view.showNoDeviceView()
            return
        }
        val list = ArrayList<DiscoveryInfo>()
        val appTypeName = this.appTypeName
        // True only when appTypeName is non-null and not blank. Filtering still compares
        // appTypeCode, so appTypeName "Washer" with appTypeCode "X1" keeps only devices whose code
        // is "X1", and a null code keeps only devices with a null code.
        if (appTypeName?.isBlank() == false) {
            discoveryDeviceList.forEach {
                if (it.appTypeCode == appTypeCode) {
                    list.add(it)
                }
            }
            // Filtering can empty a non-empty discovery list, which shows the empty state instead
            // of an empty list.
            if (list.isEmpty()) {
                view.showNoDeviceView()
                return
            }

            view.showListView(list)
        } else {
            list.addAll(discoveryDeviceList)
            view.showListView(list)
        }
    }


    override fun bindDevice(discoveryInfo: DiscoveryInfo) {
        val productInfo = initProductInfo(discoveryInfo)
        val bindingInfo = BindingInfo()
        bindingInfo.deviceFindTiming = DeviceFindTimingType.DISCOVER
        // Replaces the cached BindingInfo before the entrance-type and QC helpers below run, so
        // nothing from an earlier bind carries over.
        DeviceBindDataCache.getInstance().bindingInfo = bindingInfo

        //-------- firebase --------
        firebaseAnalyticsDeviceClick(
            getDeviceName(
                discoveryInfo.appTypeName,
                discoveryInfo.deviceId,
                context
            ),
            discoveryInfo.appTypeName,
            discoveryInfo.model,
            productInfo.haiGeekConfigBindType
        )

        //雷达中可控的设备
        if (discoveryInfo.controlStatus == DeviceControlState.NEAR_CONTROLLABLE) {
            // Radar-controllable devices go straight to the nearby guide; the QC bind type is not
            // updated on this path.
            saveBindInfoEntranceType(BindingInfo.EntranceType.QC_BIND_RADAR)
            view.jumpNearBindGuidePage(discoveryInfo)
            return
        }

        //可控设备
        if (discoveryInfo.controlStatus == DeviceControlState.CONTROLLABLE
            || discoveryInfo.controlStatus == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED
            || discoveryInfo.controlStatus == DeviceControlState.CONTROLLABLE_NEW_FLOW
        ) {
            // Controllable devices take the QC path. With Wi-Fi on, Wi-Fi is marked as needed and
            // the Wi-Fi check follows; with Wi-Fi off, it is marked as not needed and the progress
            // page opens directly.
            saveBindInfoEntranceType(BindingInfo.EntranceType.QC_BIND_RADAR)
            updateQCBindTypeWithBindingInfo(true)

            if (isWiFiOpened(context)) {
                updateQCBindNeedWifiWithBindingInfo(true)
                checkIgnoreWifiInput()
            } else {
                updateQCBindNeedWifiWithBindingInfo(false)
                view.jumpBindProgressPage()
            }

            return
        }


        //正常设备
        saveBindInfoEntranceType(BindingInfo.EntranceType.RADAR)
        // Any other control state takes the ordinary radar path, with the QC bind type set to
        // false.
        updateQCBindTypeWithBindingInfo(false)
        checkIgnoreWifiInput()
    }

    private fun checkIgnoreWifiInput() {
        //BLE 软 AP 设备，需要打开蓝牙
        if (isBleAndSoftBindType()) {
            // Bluetooth is only turned on here when the context is an Activity; otherwise this
            // step is skipped and the Wi-Fi check still runs.
            if (context is Activity) {
                openBLE(context)
            }
        }


        // checkIgnoreWifiPage chooses the callback. The first marks Wi-Fi as needed and opens the
        // progress page, and it does so on the ordinary radar path too; the second opens the Wi-Fi
        // page.
        checkIgnoreWifiPage(context, {
            DeviceBindDataCache.getInstance().bindingInfo.isQCBindNeedWifi = true
            view.jumpBindProgressPage()
        }, {
            //跳到连接 wifi 的页面
            view.jumpWifiConnectPage()
        })
    }

    /**
     * firebase more 按钮点击事件
     */
    override fun firebaseRadarDeviceMoreClick() {
        // The cached BindingInfo is replaced with one whose entrance type is RADAR before the
        // click is logged.
        val bindingInfo = BindingInfo()
        bindingInfo.entranceType = BindingInfo.EntranceType.RADAR
        DeviceBindDataCache.getInstance().bindingInfo = bindingInfo

        firebaseAnalyticsClick("more", null, null, null)
    }

    private fun firebaseAnalyticsDeviceClick(
        label: String?,
        contentType: String?,
        model: String?,
        bindType: String?
    ) {
        // Device clicks and the more click produce the same event name and field layout.
        firebaseAnalyticsClick(label, contentType, model, bindType)
    }

    private fun firebaseAnalyticsClick(
        label: String?,
        contentType: String?,
        model: String?,
        bindType: String?
    ) {
        // category, action and operate_time are always sent; label, content_type, model and
        // bindtype only when non-null. For example, the more click sends category
        // SelectDevicePage, label more, action nearby and the formatted current time.
        val params = HashMap<String, String>()
        params["category"] = category
        label?.apply {
            params["label"] = label
        }
        contentType?.apply {
            params["content_type"] = contentType
        }
        params["action"] = "nearby"
        model?.apply {
            params["model"] = model
        }
        bindType?.apply {
            params["bindtype"] = bindType
        }
        params["operate_time"] =
            timestampToDate(
                System.currentTimeMillis()
            )
        FireBaseTraceTool.trace("DeviceBind_Click", params)
    }
}
