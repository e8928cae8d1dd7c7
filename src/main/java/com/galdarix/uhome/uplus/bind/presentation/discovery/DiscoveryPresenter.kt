/*
 * Backs the page that offers to connect a newly discovered device, and reports page views and "Add
 * now"/"Ignore" clicks to FireBaseTraceTool. On connect it looks the device up again in
 * DiscoveryManager and puts a fresh BindingInfo into the shared DeviceBindDataCache. It then picks
 * the next page from the device's control state and whether Wi-Fi is on. The "don't prompt again"
 * choice is kept in isSelectNotPrompt and only read when an Ignore click is reported, so
 * selectNotPrompt has to run before analyticClickIgnore for the info field to appear. Ignoring and
 * closing are handed to DiscoveryReminder.
 */
package com.galdarix.uhome.uplus.bind.presentation.discovery

import android.app.Activity
import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryReminder
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import com.galdarix.uhome.uplus.bind.util.checkIgnoreWifiPage
import com.galdarix.uhome.uplus.bind.util.initProductInfo
import com.galdarix.uhome.uplus.bind.util.isWiFiOpened
import com.galdarix.uhome.uplus.bind.util.saveBindInfoEntranceType
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import com.galdarix.uhome.uplus.bind.util.updateQCBindNeedWifiWithBindingInfo
import com.galdarix.uhome.uplus.bind.util.updateQCBindTypeWithBindingInfo
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType
import com.galdarix.uhome.usdk.base.api.DeviceControlState
import java.util.HashMap

/**
 * 发现新设备P（可召唤/待绑定） 默认连接，忽略
 */
class DiscoveryPresenter(private val view: DiscoveryContract.View, var context: Activity) :
    DiscoveryContract.Presenter {
    /**
     * Set only through selectNotPrompt; it changes analytics output and nothing else.
     */
    private var isSelectNotPrompt = false
    /**
     * Sent as "category" in both view and click events, so both kinds group under the same page
     * name.
     */
    private val category = "DirectDevicePage1"

    init {
        // Registers this presenter with the view as soon as it is built, so the view can call back
        // before start().
        view.setPresenter(this)
    }

    override fun start() {}
    override fun analyticPageAppear(discoveryInfo: DiscoveryInfo) {
        val customEventModel = HashMap<String, String>()
        customEventModel["category"] = category
        val appTypeName = discoveryInfo.appTypeName
        if (appTypeName != null) {
            customEventModel["content_type"] = appTypeName
        }
        // Maps the discovery config type to a bind type name, for example BLE gives
        // ConfigType.BLE.type. Any other config type leaves "bindtype" out of the event.
        if (discoveryInfo.configType == DiscoverDeviceConfigType.BLE) {
            customEventModel["bindtype"] = ConfigType.BLE.type
        } else if (discoveryInfo.configType == DiscoverDeviceConfigType.SOFT_AP) {
            customEventModel["bindtype"] = ConfigType.SOFTAP.type
        }
        FireBaseTraceTool.trace("DeviceBind_View", customEventModel)
    }

    override fun analyticClickOk(discoveryInfo: DiscoveryInfo) {
        fireClick(discoveryInfo, "Add now")
    }

    override fun analyticClickCancel() {}
    override fun analyticClickIgnore(discoveryInfo: DiscoveryInfo) {
        fireClick(discoveryInfo, "Ignore")
    }

    override fun analyticPageDisappear() {}
    override fun connect(discoveryInfo: DiscoveryInfo) {
        // Looks the device up again by id because the discovery may have gone since the page
        // opened. If it is gone, the user gets a hint and the page closes without any analytics or
        // cache change.
        val target = DiscoveryManager.getInstance().getDiscoveryByDeviceId(discoveryInfo.deviceId)
        if (target == null) {
            view.showNoDeviceHint()
            view.exit()
            return
        }
        // The "Add now" click is only reported once the device is known to still exist.
        analyticClickOk(discoveryInfo)
        initProductInfo(discoveryInfo)

        // A new BindingInfo replaces any earlier one in the shared cache, so the flow starts clean
        // with its find timing set to DISCOVER.
        val bindingInfo = BindingInfo()
        bindingInfo.deviceFindTiming = DeviceFindTimingType.DISCOVER
        DeviceBindDataCache.getInstance().bindingInfo = bindingInfo
        // A near-controllable device goes straight to the near-bind guide and skips the Wi-Fi
        // checks.
        if (discoveryInfo.controlStatus == DeviceControlState.NEAR_CONTROLLABLE) {
            saveBindInfoEntranceType(BindingInfo.EntranceType.QC_BIND_ALERT)
            view.jumpNearBindGuidePage(discoveryInfo)
        } else if (discoveryInfo.controlStatus == DeviceControlState.CONTROLLABLE
            || discoveryInfo.controlStatus == DeviceControlState.CONTROLLABLE_AND_AUTHORIZED
            || discoveryInfo.controlStatus == DeviceControlState.CONTROLLABLE_NEW_FLOW) {
            saveBindInfoEntranceType(BindingInfo.EntranceType.QC_BIND_ALERT)
            updateQCBindTypeWithBindingInfo(true)
            // With Wi-Fi on, the record notes Wi-Fi is needed and may still route through the
            // Wi-Fi page. With Wi-Fi off, it goes straight to bind progress.
            if (isWiFiOpened(context)) {
                updateQCBindNeedWifiWithBindingInfo(true)
                checkIgnoreWifiInput()
            } else {
                updateQCBindNeedWifiWithBindingInfo(false)
                view.jumpBindProgressPage()
            }
        } else {
            // Any other control state, including null, takes the plain alert entry and is not
            // marked as a QC bind.
            saveBindInfoEntranceType(BindingInfo.EntranceType.ALERT)
            updateQCBindTypeWithBindingInfo(false)
            checkIgnoreWifiInput()
        }
    }

    private fun checkIgnoreWifiInput() {
        // The first callback opens the bind progress page and the second opens the Wi-Fi connect
        // page; checkIgnoreWifiPage decides which one runs.
        checkIgnoreWifiPage(context, { view.jumpBindProgressPage() }) { view.jumpWifiConnectPage() }
    }

    override fun ignoreDevice(deviceId: String?) {
        // A null id does nothing.
        deviceId?.apply {
            DiscoveryReminder.ignore(this)
        }
    }

    override fun finish(discoveryId: String?) {
        DiscoveryReminder.hide(discoveryId)
    }

    private fun fireClick(discoveryInfo: DiscoveryInfo, label: String) {
        val customEventModel = HashMap<String, String>()
        customEventModel["category"] = category
        customEventModel["label"] = label
        val appTypeName = discoveryInfo.appTypeName
        if (appTypeName != null) {
            customEventModel["content_type"] = appTypeName
        }
        // Unlike the view event, click events carry an operate time and the device model.
        customEventModel["operate_time"] = timestampToDate(System.currentTimeMillis())
        if (discoveryInfo.configType == DiscoverDeviceConfigType.BLE) {
            customEventModel["bindtype"] = ConfigType.BLE.type
        } else if (discoveryInfo.configType == DiscoverDeviceConfigType.SOFT_AP) {
            customEventModel["bindtype"] = ConfigType.SOFTAP.type
        }
        val model = discoveryInfo.model
        if (model != null) {
            customEventModel["model"] = model
        }
        // The info field is added only when both hold: the box is ticked and the click is Ignore.
        // A ticked box with "Add now" adds nothing.
        if (isSelectNotPrompt && label == "Ignore") {
            customEventModel["info"] = "Don't prompt this device again"
        }
        FireBaseTraceTool.trace("DeviceBind_Click", customEventModel)
    }

    override fun logicPointSelectModelEnd(refererUrl: String, gotoUrl: String) {
        LogicPoint.analyticsPointSelectModelEnd(refererUrl, gotoUrl)
    }

    override fun logicPointSetWifiEnd(refererUrl: String, gotoUrl: String) {
        LogicPoint.analyticsPointSetWifiFinish(context, refererUrl, gotoUrl, WifiHelper.getSsid(context))
    }

    override fun logicPointDeviceConfigEnd(refererUrl: String, gotoUrl: String) {
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, gotoUrl)
    }

    override fun selectNotPrompt(isSelect: Boolean) {
        isSelectNotPrompt = isSelect
    }
}
