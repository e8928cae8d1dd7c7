package com.galdarix.uhome.uplus.bind.presentation.configsteps

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType
import com.galdarix.uhome.uplus.bind.domain.config.StepPoPType
import com.galdarix.uhome.uplus.bind.protocol.model.GuideInfo

/**
 * Defines the interface between Presenter and View.
 */
interface StepsContract {
    /**
     * Presenters drive these calls. DirectLink, GatewayLink, QrOauth and ScanCode presenters all
     * call hindTurnBleView after the base start.
     */
    interface View : BaseView<Presenter> {

        // First time icon view operation
        fun showFirstSearchDeviceApView()

        // Open bluetooth
        fun showTurnBleView()

        // Hide bluetooth prompt
        fun hindTurnBleView()

        // Device state
        fun showCheckDeviceStatusView()

        // Connect to Ap
        fun showConnectApGuideView()

        // Dismiss AP
        fun dismissSearchDeviceApDialog()

        // Successfully searched the AP
        fun showSearchDeviceApSuccessView(
            showTime: Int,
            ssid: String?,
            bssid: String?,
            isConnecting: Boolean
        )

        // Wi-Fi password
        fun jumpWifiConnectPage()

        // Jump scanning page
        fun jumpScanCodePage()

        // Jump to the dynamic two-dimensional code page
        fun jumpQrCodePage()

        // gateWayLink bind loading page
        fun showGateWayLinkBindProgressView()

        // gateWayLink bind loading page
        fun hidGateWayLinkBindProgressView()

        // Binding failed view
        fun jumpFailurePage(map: HashMap<String, String>?)

        // Binding success view
        fun jumpSuccessPage()

        // Follow-up steps of different types of bindings
        fun jumpBindScannerPage()

        /**
         * DirectLinkStepPresenter passes false here, so no logic point is requested on that path.
         */
        fun jumpBindProgressPage(isNeedLogicPoint: Boolean)

        /**
         * Builds the step views from the product's guide list. GatewayLinkStepPresenter binds only
         * when that list is non-empty.
         */
        fun createStepsView(guideList: MutableList<GuideInfo>)

        // End page
        fun finishPage()

        // Update progress bar when discovering devices
        fun updateScanBottomProgressBar(progress: Int)
    }

    /**
     * Instances come from ConfigStepPresenterType.create, chosen by the bind type string. An
     * unmatched string falls back to the NONE presenter.
     */
    interface Presenter : BasePresenter {

        /**
         * Prompt to dialog in SearchDeviceFinish
         */
        fun getStepPoPType(): StepPoPType

        fun setStepPoPType(stepPoPType: StepPoPType)

        // Whether you rejected the callback of bluetooth switch
        fun setIsRefuseHandleBLE(isRefuseHandleBLE: Boolean)

        // Whether to reject the callback of SoftAp switch
        fun setIsRefuseHandleSoftAp(isRefuseHandleSoftAp: Boolean)

        /**
         * Pair each startScan with stopScan so the search does not keep running after the page
         * stops.
         */
        fun startScan()

        /**
         * Pair each register with unRegisterBluetoothReceiver. Android reports an error when a
         * receiver is unregistered twice or never registered.
         */
        fun registerBluetoothReceiver()

        fun unRegisterBluetoothReceiver()

        // Save whether to automatically connect to the device's hotspot
        fun saveAutoConnectDevAp(isAutoConnectDevAp: Boolean)

        fun saveIotFindBindType(bindType: String?)

        // Detect bluetooth status
        fun checkBleSwitch(isNeedRequestOpenBle: Boolean = false)

        /**
         * Connect hotspot
         */
        fun connectAp(ssid: String?, bssid: String?, password: String?, timeout: Int)

        // Stop searching for devices
        fun stopScan()

        /**
         * Set up different steps for different types of bindings
         */
        fun createSteps()

        /**
         * EXECUTE next step
         */
        fun executeNextStep()

        /**
         * Binding failed, close binding
         */
        fun stopBind()

        /**
         * Whether connected to the device hotspot
         */
        fun isConnectDeviceAp(): Boolean

        /**
         * 发现设备时，底部进度条进度
         */
        fun startScanBottomProgress(period: Long)

        /**
         * 停止扫描设备时的底部进度条
         */
        fun stopScanBottomProgress()

        /**
         * 添加前台切换的监听
         */
        fun registerForegroundSwitchListener(name: String)

        fun firebaseAnalyticsBackClick()

        fun analyticsForegroundSwitch()

        /**
         * 点击popup视图上的流程节点
         */
        fun updateDeviceFindTiming(deviceFindTimingType: DeviceFindTimingType?)

        /**
         * add uapm define logic point
         */
        fun logicPointDeviceConfigEnd(refererUrl: String?, url: String)

        /**
         * 记录 应用本身 popup 事件
         */
        fun analyticsPopView(contentTitle: String?, contentText: String?, action: String?)

        /**
         * 点击事件
         */
        fun analyticsPopCLick(contentTitle: String?, contentText: String?, label: String, action: String?)

        /**
         * 配无线账号与密码后，点击失败弹窗的点击行为
         */
        fun analyticsConnectApFailedPopClick(
            contentTitle: String,
            contentText: String,
            label: String
        )
    }
}
