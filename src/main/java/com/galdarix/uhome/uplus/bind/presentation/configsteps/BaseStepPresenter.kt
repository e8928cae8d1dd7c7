/*
 * Drives the device-binding configuration step screen and reports its analytics events. The
 * presenter registers itself with its view, preloads the success image, builds the step list from
 * the cached product info and sends the user on to the next page. Product and binding info are
 * read from the shared DeviceBindDataCache, and any changes are written back so other screens see
 * them. A Bluetooth state receiver can be registered and unregistered in pairs. Many contract
 * methods are empty or return fixed values here, so subclasses can override the behaviour that
 * needs real work.
 */
package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.IntentFilter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galdarix.uhome.uplus.bind.broadcast.BluetoothBroadcastReceiver
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType
import com.galdarix.uhome.uplus.bind.domain.config.IotFindBindType
import com.galdarix.uhome.uplus.bind.domain.config.StepPoPType
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.interfaceutil.BleChangeListener
import com.galdarix.uhome.uplus.bind.interfaceutil.ForegroundSwitchListener
import com.galdarix.uhome.uplus.bind.protocol.model.GuideInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import com.galdarix.uhome.uplus.bind.util.ignore
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base presenter for a configuration step; it is open so subclasses can override confirm and the
 * contract hooks that do nothing here.
 */
open class BaseStepPresenter(open val activity: Activity, var view: StepsContract.View) :
    StepsContract.Presenter {

    /**
     * Holds a value only between registerBluetoothReceiver and unRegisterBluetoothReceiver; null
     * means no receiver is currently registered.
     */
    private var bluetoothBroadcastReceiver: BluetoothBroadcastReceiver? = null

    /**
     * Snapshots taken from the cache when the presenter is built; methods that change productInfo
     * assign it back to the cache by hand.
     */
    var productInfo: ProductInfo = DeviceBindDataCache.getInstance().productInfo
    var bindingInfo: BindingInfo = DeviceBindDataCache.getInstance().bindingInfo

    /**
     * Second guard next to the receiver field, so a repeated register call cannot register the
     * receiver twice.
     */
    private val isRegisterBluetoothReceiver = AtomicBoolean(false)

    companion object {
        // Sent as the "category" value in every analytics map built by this presenter.
        private const val category = "AddDevice"
    }

    init {
        // The view receives its presenter at construction, before any contract method is called.
        view.setPresenter(this)
    }

    private fun preLoadResource() {
        // With no success image URL there is nothing to warm, so Glide is never called.
        if (productInfo.bindSuccessImg.isNullOrBlank()) {
            return
        }

        // Preloading with DiskCacheStrategy.ALL lets a later load of the same URL be served from
        // Glide's cache.
        Glide.with(activity)
            .load(productInfo.bindSuccessImg)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .preload()
    }

    override fun start() {
        preLoadResource()
    }

    override fun createSteps() {

        // 未下发guideList 时，给用户展示 1 step
        if (productInfo.guideList == null || productInfo.guideList?.isEmpty() == true) {
            val guideInfoList = mutableListOf<GuideInfo>()
            guideInfoList.add(GuideInfo())
            productInfo.guideList = guideInfoList
            DeviceBindDataCache.getInstance().productInfo = productInfo
        }

        // The non-null assertion holds because the block above replaces a null list.
        view.createStepsView(productInfo.guideList!!.toMutableList())

        // The step count goes out as "amount": a missing guide list is reported as 1 because of
        // the default step added above.
        firebaseAnalyticsPageAppear(productInfo.guideList?.size ?: 0)
    }

    override fun executeNextStep() {
        // The click is logged before confirm, which may switch pages.
        firebaseAnalytics("Next")
        confirm()
    }

    override fun checkBleSwitch(isNeedRequestOpenBle: Boolean) {
        // The base version ignores the flag and always hides the Bluetooth prompt.
        view.hindTurnBleView()
    }

    override fun connectAp(ssid: String?, bssid: String?, password: String?, timeout: Int) {

    }

    override fun setIsRefuseHandleBLE(isRefuseHandleBLE: Boolean) {

    }

    override fun setIsRefuseHandleSoftAp(isRefuseHandleSoftAp: Boolean) {

    }

    override fun isConnectDeviceAp(): Boolean {
        return false
    }

    /**
     * Written back to the cache so later reads of the cached product info see the new bind type.
     */
    override fun saveIotFindBindType(bindType: String?) {
        productInfo.iotFindBindType = bindType
        DeviceBindDataCache.getInstance().productInfo = productInfo
    }

    override fun updateDeviceFindTiming(deviceFindTimingType: DeviceFindTimingType?) {

    }

    override fun analyticsForegroundSwitch() {
        // Re-reads the cache instead of the fields, so values saved to the cache after
        // construction are used here.
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo

        // Status "0" means no expected WiFi name or no current SSID; "1" means the current SSID
        // starts with the expected name; "2" means it does not. For example, an expected "Home"
        // and a current "Home_5G" give "1".
        var matchResult = "0"
        val wifiName = WifiHelper.getSsid(activity)
        if (productInfo.wifiName != null && !wifiName.isNullOrEmpty()) {
            matchResult = if (wifiName.startsWith(productInfo.wifiName!!)) {
                "1"
            } else {
                "2"
            }
        }

        val dataMap = hashMapOf<String, String?>(Pair("category", category))
        if (productInfo.haiGeekConfigBindType != null) {
            dataMap["bindtype"] = productInfo.haiGeekConfigBindType
        }
        if (productInfo.model != null) {
            dataMap["model"] = productInfo.model
        }
        dataMap["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType)
        dataMap["status"] = matchResult

        FireBaseTraceTool.trace("AppChangePage_View", dataMap)
    }

    override fun registerForegroundSwitchListener(name: String) {
        // The listener only reacts when the app comes back to the foreground and the pop type is
        // MANUALLY_CONNECTION.
        BindLifecycleManager.registerForegroundSwitchListener(
            name,
            object : ForegroundSwitchListener {
                override fun change(isFrontDesk: Boolean) {
                    if (!isFrontDesk) {
                        return
                    }

                    if (getStepPoPType() == StepPoPType.MANUALLY_CONNECTION) {
                        analyticsForegroundSwitch()
                    }
                }
            })
    }

    override fun getStepPoPType(): StepPoPType {
        // The base type is always BACK_GROUND because setStepPoPType does nothing here, so the
        // foreground analytics above never fire unless a subclass overrides it.
        return StepPoPType.BACK_GROUND
    }

    open fun confirm() {
        // The result of ignore(activity) picks the next page: true opens the bind progress page
        // with false, otherwise the WiFi connect page opens.
        if (ignore(activity)) {
            view.jumpBindProgressPage(false)
        } else {
            view.jumpWifiConnectPage()
        }
    }

    override fun registerBluetoothReceiver() {
        // Returns early if either guard shows a receiver is already registered.
        if (bluetoothBroadcastReceiver != null || isRegisterBluetoothReceiver.get()) {
            return
        }

        // The flag is set before the receiver is created, so a second call during setup returns
        // early.
        isRegisterBluetoothReceiver.set(true)

        val intentFilter: IntentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)

        bluetoothBroadcastReceiver = BluetoothBroadcastReceiver()
        // Each Bluetooth adapter state change calls checkBleSwitch with no argument, so in the
        // base class the Bluetooth prompt is hidden.
        bluetoothBroadcastReceiver?.bleChangeListener = object : BleChangeListener {
            override fun bleStateChange() {
                checkBleSwitch()
            }
        }

        // Listens only for BluetoothAdapter.ACTION_STATE_CHANGED.
        activity.registerReceiver(bluetoothBroadcastReceiver, intentFilter)
    }

    override fun unRegisterBluetoothReceiver() {
        // Without a receiver there is nothing to unregister, so the call does nothing.
        val broadcastReceiver = bluetoothBroadcastReceiver ?: return

        if (isRegisterBluetoothReceiver.get()) {
            // Both guards are cleared after unregistering, so registerBluetoothReceiver can
            // register again later.
            activity.unregisterReceiver(broadcastReceiver)
            isRegisterBluetoothReceiver.set(false)
            bluetoothBroadcastReceiver = null
        }
    }

    /**
     * Sends the page-view event; optional product fields are added only when they are not null.
     */
    private fun firebaseAnalyticsPageAppear(stepSize: Int) {
        val impressionMap = hashMapOf<String, String?>(
            Pair("category", category),
        )
        if (productInfo.appTypeName != null) {
            impressionMap["content_type"] = productInfo.appTypeName
        }
        if (productInfo.model != null) {
            impressionMap["model"] = productInfo.model
        }
        if (productInfo.haiGeekConfigBindType != null) {
            impressionMap["bindtype"] = productInfo.haiGeekConfigBindType
        }
        impressionMap["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType)
        impressionMap["amount"] = stepSize.toString()


        FireBaseTraceTool.trace("DeviceBind_View", impressionMap)
    }

    /**
     * Sends the button-click event with the given label and the current time formatted by
     * timestampToDate.
     */
    private fun firebaseAnalytics(label: String) {
        val dataMap = hashMapOf<String, String?>(
            Pair("category", category), Pair("label", label)
        )
        if (productInfo.appTypeName != null) {
            dataMap["content_type"] = productInfo.appTypeName
        }
        if (productInfo.model != null) {
            dataMap["model"] = productInfo.model
        }
        val timestamp = System.currentTimeMillis()
        val date = timestampToDate(timestamp)
        dataMap["operate_time"] = date

        FireBaseTraceTool.trace("DeviceBind_Click", dataMap)
    }

    override fun startScan() {

    }

    override fun saveAutoConnectDevAp(isAutoConnectDevAp: Boolean) {

    }

    override fun stopScan() {

    }

    override fun startScanBottomProgress(period: Long) {

    }

    override fun stopScanBottomProgress() {

    }

    override fun stopBind() {

    }

    override fun setStepPoPType(stepPoPType: StepPoPType) {

    }

    override fun logicPointDeviceConfigEnd(refererUrl: String?, url: String) {
        // Passes straight to LogicPoint for the jump to the bind progress page.
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, url)
    }

    /**
     * Sends the popup-view event, combining the popup texts with product fields and the permission
     * data.
     */
    override fun analyticsPopView(contentTitle: String?, contentText: String?, action: String?) {
        val dataMap = hashMapOf<String, String?>(
            Pair("category", category),
        )

        if (contentTitle != null) {
            // Both popup texts go through FireBaseTraceTool.checkLength before they are added.
            dataMap["content_title"] = FireBaseTraceTool.checkLength(contentTitle)
        }
        if (contentText != null) {
            dataMap["content_text"] = FireBaseTraceTool.checkLength(contentText)
        }

        if (productInfo.haiGeekConfigBindType != null) {
            dataMap["bindtype"] = productInfo.haiGeekConfigBindType
        }

        if (!productInfo.iotFindBindType.isNullOrBlank()) {
            // The bind type is matched without regard to case: BLE maps to the BLE net value and
            // SOFTAP to WIFI, and any other value leaves "net" out.
            if (productInfo.iotFindBindType.equals(ConfigType.BLE.type, true)) {
                dataMap["net"] = IotFindBindType.BLE.type
            } else if (productInfo.iotFindBindType.equals(ConfigType.SOFTAP.type, true)) {
                dataMap["net"] = IotFindBindType.WIFI.type
            }
        }

        if (productInfo.appTypeCode != null) {
            dataMap["appTypeCode"] = productInfo.appTypeCode
        }
        if (productInfo.appTypeName != null) {
            dataMap["content_type"] = productInfo.appTypeName
        }
        if (productInfo.model != null) {
            dataMap["model"] = productInfo.model
        }
        if (productInfo.productNo != null) {
            dataMap["devno"] = productInfo.productNo
        }
        if (action != null) {
            dataMap["action"] = action
        }
        dataMap["permission"] = FireBaseTraceTool.getPermissionData(activity)

        FireBaseTraceTool.trace("Popup_View", dataMap)
    }

    override fun analyticsPopCLick(
        contentTitle: String?,
        contentText: String?,
        label: String,
        action: String?
    ) {
        // Builds the same fields as analyticsPopView, plus the click label and an operate_time
        // stamp.
        val dataMap = hashMapOf<String, String?>(
            Pair("category", category), Pair("label", label)
        )

        if (contentTitle != null) {
            dataMap["content_title"] = FireBaseTraceTool.checkLength(contentTitle)
        }
        if (contentText != null) {
            dataMap["content_text"] = FireBaseTraceTool.checkLength(contentText)
        }

        if (productInfo.haiGeekConfigBindType != null) {
            dataMap["bindtype"] = productInfo.haiGeekConfigBindType
        }

        if (!productInfo.iotFindBindType.isNullOrBlank()) {
            if (productInfo.iotFindBindType.equals(ConfigType.BLE.type, true)) {
                dataMap["net"] = IotFindBindType.BLE.type
            } else if (productInfo.iotFindBindType.equals(ConfigType.SOFTAP.type, true)) {
                dataMap["net"] = IotFindBindType.WIFI.type
            }
        }

        if (productInfo.appTypeCode != null) {
            dataMap["appTypeCode"] = productInfo.appTypeCode
        }
        if (productInfo.appTypeName != null) {
            dataMap["content_type"] = productInfo.appTypeName
        }
        if (productInfo.model != null) {
            dataMap["model"] = productInfo.model
        }
        if (productInfo.productNo != null) {
            dataMap["devno"] = productInfo.productNo
        }
        if (action != null) {
            dataMap["action"] = action
        }

        dataMap["permission"] = FireBaseTraceTool.getPermissionData(activity)
        dataMap["operate_time"] = timestampToDate(System.currentTimeMillis())

        FireBaseTraceTool.trace("Popup_Click", dataMap)
    }

    override fun analyticsConnectApFailedPopClick(
        contentTitle: String,
        contentText: String,
        label: String
    ) {
        // The whole event is handed to the shared helper, with only this presenter's category
        // added.
        FireBaseTraceTool.fireAnalyticsPopClick(
            category = category,
            contentTitle = contentTitle,
            contentText = contentText,
            label = label,
        )
    }

    override fun firebaseAnalyticsBackClick() {
        // A back click is logged as a click with the label "close".
        firebaseAnalytics("close")
    }
}
