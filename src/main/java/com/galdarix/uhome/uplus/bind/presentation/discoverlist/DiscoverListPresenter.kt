/*
 * Keeps the discovered-device screen in step with DiscoveryManager, and starts the binding flow
 * when a device is picked. start() registers this object as a discovery listener and redraws at
 * once; later each discovery change rebuilds the list, filtered by appTypeCode when one is set.
 * stop() must be called to remove the listener. bindDevice() stores a fresh BindingInfo in
 * DeviceBindDataCache, logs a click event, and then picks the near-bind guide, the Wi-Fi page or
 * the bind progress page from the device's control state and Wi-Fi status. The remaining methods
 * only build analytics events or forward to LogicPoint.
 */
package com.galdarix.uhome.uplus.bind.presentation.discoverlist

import android.app.Activity

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.discovery.OnDiscoverListener
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import com.galdarix.uhome.uplus.bind.util.checkIgnoreWifiPage
import com.galdarix.uhome.uplus.bind.util.getDeviceNameForFirebase
import com.galdarix.uhome.uplus.bind.util.initProductInfo
import com.galdarix.uhome.uplus.bind.util.isBleAndSoftBindType
import com.galdarix.uhome.uplus.bind.util.isWiFiOpened
import com.galdarix.uhome.uplus.bind.util.openBLE
import com.galdarix.uhome.uplus.bind.util.saveBindInfoEntranceType
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import com.galdarix.uhome.uplus.bind.util.updateQCBindNeedWifiWithBindingInfo
import com.galdarix.uhome.uplus.bind.util.updateQCBindTypeWithBindingInfo
import com.galdarix.uhome.usdk.base.api.DeviceControlState

/**
 * 设备列表展示（发现设备）MVP_Presenter
 */
class DiscoverListPresenter(
    private val appTypeCode: String?, //设备发现点击的设备品类ID
    private val view: DiscoverListContract.View,
    private val activity: Activity
) :
    DiscoverListContract.Presenter, OnDiscoverListener {

    /**
     * Sent as the "category" value in both the view event and the click event.
     */
    private val category = "NearbyAppliances"

    /**
     * Binds this presenter to its view as soon as it is built.
     */
    init {
        view.setPresenter(this)
    }

    /**
     * The listener is added before the first refresh, so changes made after that refresh still
     * reach the screen.
     */
    override fun start() {
        //添加设备发现变化监听
        DiscoveryManager.addOnDiscoverListener(this)
        //刷新界面
        refreshView()
    }

    override fun stop() {
        DiscoveryManager.removeOnDiscoverListener(this)
    }

    /**
     * Neither addType nor deviceId is used. Every change rebuilds the whole list.
     */
    override fun onDiscoverChanged(addType: Int, deviceId: String?) {
        refreshView()
    }

    override fun help() {
        //跳转到帮助界面
        view.jumpHelpPage()
    }

    /**
     * The empty view appears in two cases: when the manager has no devices, or when the filter
     * leaves none. For example, with appTypeCode "A" and devices of codes A, B, A, the list shows
     * two devices, but with code "C" it shows the empty view.
     */
    private fun refreshView() {
        if (DiscoveryManager.getInstance().isDeviceListEmpty) {
            view.showEmptyView()
            view.hideListView()
        } else {
            //界面呈现设备列表
            val resultList = mutableListOf<DiscoveryInfo>()
            // A null or blank code means no filtering, so all devices are shown.
            if (this.appTypeCode.isNullOrBlank()) {
                DiscoveryManager.getInstance().discoveryDeviceList.let {
                    resultList.addAll(it)
                }
            } else {
                DiscoveryManager.getInstance().discoveryDeviceList.let {
                    for (discoveryInfo in it) {
                        if (discoveryInfo.appTypeCode == this.appTypeCode) {
                            resultList.add(discoveryInfo)
                        }
                    }
                }
            }
            // The screen can reach this point even though the manager has devices, if none of them
            // match appTypeCode.
            if (resultList.isEmpty()) {
                view.showEmptyView()
                view.hideListView()
            } else {
                view.showListView(resultList)
                view.hideEmptyView()
            }
        }
    }

    /**
     * A new BindingInfo replaces any cached one before the entrance type and QC flags are saved
     * through the helpers below. The click event is logged before any navigation.
     */
    override fun bindDevice(discoveryInfo: DiscoveryInfo) {
        val productInfo = initProductInfo(discoveryInfo)
        val bindingInfo = BindingInfo().let {
            //修改发现设备时机
            it.deviceFindTiming = DeviceFindTimingType.DISCOVER
            it
        }
        //新增设备绑定流程缓存数据
        DeviceBindDataCache.getInstance().bindingInfo = bindingInfo
        // Falls back to the "smart_devices" hint text when the device has no appTypeName.
        val firebaseName =
            if (discoveryInfo.appTypeName.isNullOrEmpty()) LanguageManager.getHintText(
                "smart_devices",
                R.string.smart_devices,
                activity
            ) else discoveryInfo.appTypeName
        //设备点击埋点
        firebaseAnalyticsDeviceClick(
            discoveryInfo.deviceId,
            firebaseName,
            productInfo.haiGeekConfigBindType
        )
        //兼容即发现即绑定类型
        if (discoveryInfo.controlStatus == DeviceControlState.NEAR_CONTROLLABLE) {
            //记录绑定入口类型
            saveBindInfoEntranceType(BindingInfo.EntranceType.QC_BIND_RADAR)
            // Near-controllable devices exit here. They skip the QC bind type and Wi-Fi flag
            // updates made in the when block.
            view.jumpNearBindGuidePage(discoveryInfo)
            return
        }
        //根据设备控制状态，跳转对应绑定流程
        when (discoveryInfo.controlStatus) {
            // These three controllable states share the QC path. Every other state, including
            // null, goes to the RADAR branch.
            DeviceControlState.CONTROLLABLE, DeviceControlState.CONTROLLABLE_AND_AUTHORIZED, DeviceControlState.CONTROLLABLE_NEW_FLOW -> {
                //微小库新旧流程兼容
                saveBindInfoEntranceType(BindingInfo.EntranceType.QC_BIND_RADAR)
                updateQCBindTypeWithBindingInfo(true)
                // With Wi-Fi on, the device is marked as needing Wi-Fi and the Wi-Fi input check
                // runs. With Wi-Fi off, it is marked as not needing Wi-Fi and goes straight to
                // bind progress.
                if (isWiFiOpened(activity)) {
                    //更新微小库当前设备是否需要连接wifi状态
                    updateQCBindNeedWifiWithBindingInfo(true);
                    //兼容蓝牙和软AP方式输入密码逻辑
                    checkIgnoreWifiInput()
                } else {
                    //更新微小库当前设备是否需要连接wifi状态
                    updateQCBindNeedWifiWithBindingInfo(false);
                    //直接跳转到绑定进度界面
                    view.jumpBindProgressPage()
                }
            }

            else -> {
                // Non-controllable devices always pass through the Wi-Fi input check, whatever the
                // Wi-Fi state.
                saveBindInfoEntranceType(BindingInfo.EntranceType.RADAR)
                //微小库新旧流程兼容
                updateQCBindTypeWithBindingInfo(false)
                //兼容蓝牙和软AP方式输入密码逻辑
                checkIgnoreWifiInput()
            }
        }
    }

    /**
     * Bluetooth is opened only when isBleAndSoftBindType() is true. After that,
     * checkIgnoreWifiPage runs the first lambda to skip to bind progress, or the second to open
     * the Wi-Fi page.
     */
    private fun checkIgnoreWifiInput() {
        if (isBleAndSoftBindType()) {
            //尝试打开蓝牙
            openBLE(activity)
        }

        //判断是否需要跳过SSID和Password输入页
        checkIgnoreWifiPage(activity, {
            view.jumpBindProgressPage()
        }, {
            //进入设置Wi-Fi界面
            view.jumpWifiConnectPage()
        })
    }

    /**
     * 页面显示埋点
     */
    override fun firebaseAnalyticsPageAppear(referPageId: String?) {
        //获取绑定流程缓存数据
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        // The entrance comes from whatever BindingInfo is cached at the moment, which may be left
        // over from an earlier flow if no device has been bound yet.
        val eventMap: MutableMap<String, Any?> = HashMap()
        //埋点channel
        eventMap["category"] = category
        //埋点流程入口
        eventMap["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType)
        //发送DeviceBind_View
        FireBaseTraceTool.trace(
            "DeviceBind_View",
            eventMap
        )
    }

    /**
     * 点击返回按钮埋点
     */
    override fun fireAnalyticsClickBack() {
        // Logs label and action as "close". It leaves out content_type and bindtype.
        firebaseAnalytics(
            "close",
            null,
            "close",
            null
        )
    }

    /**
     * 设备点击埋点
     */
    private fun firebaseAnalyticsDeviceClick(
        deviceId: String?,
        name: String?,
        bindType: String?
    ) {
        // The label is the Firebase device name built from name and deviceId, while the raw name
        // goes into content_type.
        firebaseAnalytics(
            getDeviceNameForFirebase(name, deviceId, activity),
            name,
            "device",
            bindType
        )
    }

    /**
     * Any null argument is left out of the map, but category and operate_time are always set. For
     * example, the close event sends category, label, action and operate_time.
     */
    private fun firebaseAnalytics(
        label: String?,
        name: String?,
        action: String?,
        bindType: String?
    ) {
        //事件埋点参数Bean类
        val eventMap: MutableMap<String, Any> = HashMap()
        //埋点channel
        eventMap["category"] = category
        //事件内容
        if (label != null) {
            eventMap["label"] = label
        }
        //内容类型
        if (name != null) {
            eventMap["content_type"] = name
        }
        //事件类型
        if (action != null) {
            eventMap["action"] = action
        }
        if (bindType != null) {
            eventMap["bindtype"] = bindType
        }
        //操作时间
        eventMap["operate_time"] =
            timestampToDate(System.currentTimeMillis())
        //发送DeviceBind_Click
        FireBaseTraceTool.trace(
            "DeviceBind_Click",
            eventMap
        )
    }

    /**
     * Only forwards to LogicPoint.
     */
    override fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointSelectModelEnd(refererUrl, gotoUrl)
    }

    /**
     * Adds the current SSID from WifiHelper at the moment of the call.
     */
    override fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointSetWifiFinish(
            activity,
            refererUrl,
            gotoUrl,
            WifiHelper.getSsid(activity)
        )
    }

    /**
     * Only forwards to LogicPoint.
     */
    override fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, gotoUrl)
    }
}
