/*
 * Drives the Wi‑Fi setup page of device binding: it picks which Wi‑Fi to show, checks it, loads a
 * saved password, and on "next" writes the network into the shared binding cache and opens the
 * next page. The state moves from permission/switch results through checkSwitchAndPermission, then
 * to verifyWifiSsid and verifyWifiPassWord, which set wifiInfoState. connect, clickCheckWifiState
 * and openPageCheckPermissionAndWifiSwitch then act on that state. onResume registers the Wi‑Fi
 * receiver and onStop unregisters it, so the two must stay paired. Receiver callbacks and returns
 * from the Wi‑Fi list can change the shown network between those calls.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifi

import android.app.Activity
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galdarix.library.common.util.NetUtil
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.data.preference.WifiPersistence
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean
import com.galdarix.uhome.uplus.bind.domain.wifi.OnConnectListener
import com.galdarix.uhome.uplus.bind.domain.wifi.OnDisconnectListener
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiConnectReceiver
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.enums.DialogType
import com.galdarix.uhome.uplus.bind.enums.WifiPageClickType
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.CheckPermissionAndSwitchUtil.PermissionAndSwitchState
import com.galdarix.uhome.uplus.bind.util.CustomPermissionTool
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import com.galdarix.uhome.uplus.bind.util.StringReplace
import com.galdarix.uhome.uplus.bind.util.find24GWifi
import com.galdarix.uhome.uplus.bind.util.getCurrentBssid
import com.galdarix.uhome.uplus.bind.util.isBleAndSoftBindType
import com.galdarix.uhome.uplus.bind.util.isConnectAP
import com.galdarix.uhome.uplus.bind.util.isDevScanBindType
import com.galdarix.uhome.uplus.bind.util.isManualOrScanEntrance
import com.galdarix.uhome.uplus.bind.util.isNoPasswordWifi
import com.galdarix.uhome.uplus.bind.util.isSoftApBindType
import com.galdarix.uhome.uplus.bind.util.isWifi5G
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import com.galdarix.uhome.uplus.bind.util.updateBindTypeWithProductInfo
import com.galdarix.uhome.uplus.bind.util.updateDeviceIdWithProductInfo
import com.galdarix.uhome.uplus.bind.util.updateQCBindNeedWifiWithBindingInfo
import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo

/**
 * Presenter for the Wi‑Fi page; it also receives connect and disconnect events from
 * WifiConnectReceiver while registered between onResume and onStop.
 */
class WifiConnectPresenter(
        private val view: WifiConnectContract.View,
        private val activity: Activity
) : WifiConnectContract.Presenter, OnConnectListener, OnDisconnectListener {

    /**
     * Set through updateFormPageType; only the exact value "wifiPageFromH5" sends startJumpPage
     * down the path that hands the Wi‑Fi to BindConfigManager and closes the page.
     */
    private var fromPage: String? = null
    /**
     * True when updateWifiView found a saved password for the shown SSID; together with
     * isEditPassWord it decides the resType that saveResType writes.
     */
    private var isAutoSetPssWord: Boolean = false
    private var isEditPassWord: Boolean = false
    /**
     * Last state handled by checkSwitchAndPermission; null until the first check, and used to drop
     * repeated reports of the same state.
     */
    private var permissionAndSwitchState: PermissionAndSwitchState? = null
    /**
     * Network shown on the page. It can differ from currentConnectSSID when the user picks another
     * network or a 5G network is swapped for its 2.4G match.
     */
    private var currentShowSsid: String = ""
    private var lastShowSsid: String = ""
    /**
     * SSID the phone is actually connected to, as last seen by onResume or the receiver; set to
     * empty on disconnect.
     */
    private var currentConnectSSID: String = ""
    private var currentShowBssid: String = ""
    /**
     * lastShowSsid and lastShowBssid are written only when verifyWifiSsid passes. onResume uses
     * them to restore that choice when the connected network has not changed.
     */
    private var lastShowBssid: String = ""
    private var password = ""
    private var isWiFiListBack: Boolean = false // 从WIFI列表返回时不刷新当前WiFi
    /**
     * Set once the page has jumped to the Wi‑Fi list by itself; nothing here sets it back, so that
     * jump happens at most once per presenter.
     */
    private var icCheckWifiState: Boolean = false
    /**
     * Analytics category sent with every page-view, click and pop-up event from this presenter.
     */
    private val category = "NetworkSetPage"
    private val infoValue = "WiFi in Advance"
    private var locationPermissionTool: CustomPermissionTool? = null
    private val locationPermissionPopTitle = "Location permission application"
    private val locationPermissionPopText = "Please enable location permissions to bind your device"
    /**
     * Result of the latest checks. connect, clickCheckWifiState and
     * openPageCheckPermissionAndWifiSwitch all branch on it, so each check that fails must set it
     * before returning.
     */
    private var wifiInfoState: WifiInfoState = WifiInfoState.NONE
    /**
     * Read once when the presenter is built; later changes to the cache's productInfo reference
     * are not seen here.
     */
    private val productInfo: ProductInfo = DeviceBindDataCache.getInstance().productInfo
    private var wifiConnectSwitchPermissionHelper: WifiConnectSwitchPermissionHelper? = null

    /**
     * setPresenter runs first so the view is wired before preLoadResource and checkSystemVersion
     * call into it. The helper is built last, and its callback sends each permission/switch state
     * to checkSwitchAndPermission.
     */
    init {
        view.setPresenter(this)
        preLoadResource()
        checkSystemVersion()
        wifiConnectSwitchPermissionHelper = WifiConnectSwitchPermissionHelper(
                activity,
                { state -> checkSwitchAndPermission(state) }
        )
    }

    fun isSamsungDevice(): Boolean {
        // Compared without regard to case, so "Samsung" and "SAMSUNG" both match.
        val manufacturer = Build.MANUFACTURER
        return manufacturer.equals("samsung", true)
    }

    private fun checkSystemVersion() {
        // The copy-password hint is shown only on Android 10 (API 29, Q) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.showCopyPassWordHintView()
        } else {
            view.hideCopyPassWordHintView()
        }
    }

    /**
     * Warms Glide's caches with every guide step image, using DiskCacheStrategy.ALL, so later
     * display of the same URLs can use the cache. When guideList is null, nothing is loaded.
     */
    private fun preLoadResource() {
        productInfo.guideList?.let {
            for (i in it) {
                Glide.with(activity)
                        .load(i.stepImg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .preload()
            }
        }
    }

    private fun checkSwitchAndPermission(state: PermissionAndSwitchState) {
        // The same state reported twice is ignored, so the view is not cleared or rebuilt again
        // and again.
        if (state == permissionAndSwitchState) {
            return
        }
        permissionAndSwitchState = state
        when (state) {
            PermissionAndSwitchState.ALL_PERMISSION_AND_SWITCH_ENABLE -> {  // 已打开
                // Only when both SSID and BSSID are non-blank does the connected network become
                // the shown one. Otherwise updateWifiView checks whatever was shown before.
                WifiHelper.getCurrentWifiInfo(activity)?.let {
                    val ssid = it.ssid
                    val bssid = it.bssid
                    if (!ssid.isNullOrBlank() && !bssid.isNullOrBlank()) {
                        setCurrentShowWifiInfo(ssid, bssid)
                    }
                }
                updateWifiView()
            }
            PermissionAndSwitchState.LOCATION_PERMISSION_DISALLOWED -> {   // 没有位置权限
                // Each blocked branch records why, clears the shown network and puts a hint in
                // place of the password input, so connect will later open the matching dialog or
                // request.
                wifiInfoState = WifiInfoState.NO_LOCATION_PERMISSION
                clearWifiInfo()
                changeWifiNameWarningHint(LanguageManager.getHintText("turn_on_location_permission", R.string.turn_on_location_permission, activity), false)
            }
            PermissionAndSwitchState.LOCATION_NOT_ENABLE -> {   // 没有开启位置信息
                wifiInfoState = WifiInfoState.NO_LOCATION_ENABLE
                clearWifiInfo()
                changeWifiNameWarningHint(LanguageManager.getHintText("turn_on_location_switch", R.string.turn_on_location_switch, activity), false)
            }
            PermissionAndSwitchState.WIFI_NOT_ENABLE -> {   // 没有开启WIFI开关
                wifiInfoState = WifiInfoState.NO_WIFI_ENABLE
                clearWifiInfo()
                changeWifiNameWarningHint(LanguageManager.getHintText("turn_on_wifi_and_2.4g", R.string.turn_on_wifi_and_24g, activity), false)
            }
            else -> {
            }
        }
    }

    /**
     * Used for every "this network can't be used" case. It hides the password input and both
     * password hints before showing the name warning, so only one warning is visible at a time.
     */
    private fun changeWifiNameWarningHint(hint: String, isHintImageView: Boolean) {
        view.hidePassWordInput()
        view.hideWifiPassWordWarningHint()
        view.hideCheckPassWordHintView()
        view.updateWifiNameWarningHint(hint, isHintImageView)
    }

    /**
     * 清空WIFI信息
     */
    private fun clearWifiInfo() {
        // Clears the shown network and pushes the empty SSID to the view; wifiInfoState and the
        // last-shown pair are left as they are.
        setCurrentShowWifiInfo("", "")
        view.showSsid(currentShowSsid)
    }

    private fun setLastShowWifiInfo(ssid: String, bssid: String) {
        lastShowSsid = ssid
        lastShowBssid = bssid
    }

    private fun setCurrentShowWifiInfo(ssid: String, bssid: String) {
        currentShowSsid = ssid
        currentShowBssid = bssid
    }

    override fun start() {
        // The button reads "create QR code" for the device-scan bind type and "next step" for all
        // others, matching the split in startJumpPage.
        if (isDevScanBindType()) {
            val buttonText =
                    activity.resources.getString(R.string.create_qr_code)
            view.showBtnText(buttonText)
        } else {
            view.showBtnText(LanguageManager.getHintText("next_step", R.string.next_step, activity))
        }
        wifiConnectSwitchPermissionHelper?.startCheckPermissionAndSwitch()
    }

    /***************************************************************************
     ***************************** 页面状态判断 ***********************************
     ***************************************************************************/
    //打开页面时按当前状态提示开关或权限，不可用的WiFi只自动跳转一次WiFi列表
    private fun openPageCheckPermissionAndWifiSwitch() {
        // 判断开关状态
        if (permissionAndSwitchState == null) {
            wifiConnectSwitchPermissionHelper?.judgeSwitchIsOpenAndCheckPermission()?.let { checkSwitchAndPermission(it) }
        }
        val state = wifiInfoState
        when (state) {
            WifiInfoState.NO_LOCATION_ENABLE -> view.showLocationEnabledDialog()    //弹窗打开位置信息
            WifiInfoState.NO_LOCATION_PERMISSION -> applyLocationPermission()   //申请权限
            WifiInfoState.NO_WIFI_ENABLE -> view.showWifiSwitchView()   //手机wifi开关弹窗
            // Example: a 5G network with no 2.4G match opens the list on the first resume. After
            // that the user must tap, because icCheckWifiState stays true.
            WifiInfoState.WIFI_IS_5G, WifiInfoState.WIFI_IS_NO_PW, WifiInfoState.WIFI_IS_HOTSPOT -> { // 跳转页面
                if (icCheckWifiState == false) {
                    icCheckWifiState = true
                    view.jumpWifiListPage(currentShowSsid, currentShowBssid, state.name)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Same dispatch as on page open, but driven by which part of the page was tapped; the
     * WIFI_NAME_HINT_VIEW tap is handled differently from the others.
     */
    override fun clickCheckWifiState(clickType: WifiPageClickType) {
        // 判断开关状态
        if (permissionAndSwitchState == null) {
            wifiConnectSwitchPermissionHelper?.judgeSwitchIsOpenAndCheckPermission()?.let { checkSwitchAndPermission(it) }
        }
        val state = wifiInfoState
        when (state) {
            WifiInfoState.NO_LOCATION_ENABLE -> {   //弹窗打开位置信息
                // A tap on the hint itself opens the location setting directly; other taps only
                // show the dialog.
                if (clickType == WifiPageClickType.WIFI_NAME_HINT_VIEW) {
                    view.openLocationEnable()
                } else {
                    view.showLocationEnabledDialog()
                }
            }
            WifiInfoState.NO_LOCATION_PERMISSION -> applyLocationPermission()   //申请权限
            WifiInfoState.NO_WIFI_ENABLE -> view.showWifiSwitchView()   //手机wifi开关弹窗
            WifiInfoState.WIFI_IS_5G, WifiInfoState.WIFI_IS_NO_PW, WifiInfoState.WIFI_IS_HOTSPOT -> { // 跳转页面
                // For an unusable network, a tap on the hint does nothing; any other tap opens the
                // Wi‑Fi list with the reason, taken from state.name.
                if (clickType != WifiPageClickType.WIFI_NAME_HINT_VIEW) {
                    view.jumpWifiListPage(currentShowSsid, currentShowBssid, state.name)
                }
            }
            else -> { // 跳转WiFi页面
                // For usable or unchecked states, only a tap on the network name opens the list.
                if (clickType == WifiPageClickType.WIFI_NAME_VIEW) {
                    view.jumpWifiListPage(currentShowSsid, currentShowBssid, state.name)
                }
            }
        }
    }

    /**
     * Called with the network picked from the list; null values become empty strings, so a null
     * SSID fails the blank check in verifyWifiSsid.
     */
    override fun updateWifiInfo(ssid: String?, bssid: String?) {
        setCurrentShowWifiInfo(ssid ?: "", bssid ?: "")
        updateWifiView()
    }

    /**************************************************
     ******************* 生命周期方法 *************************
     **************************************************/
    override fun onResume() {
        /// 注册监听
        WifiHelper.initWifiConnectState(activity)
        // Registered on each resume and removed in onStop; the listeners are set after
        // registering, so events reach this presenter.
        WifiConnectReceiver.register(activity)
        WifiConnectReceiver.setOnConnectListener(this)
        WifiConnectReceiver.setOnDisconnectListener(this)
        // 判断手机是否连接WIFI
        val currentWifiInfo = WifiHelper.getCurrentWifiInfo(activity)
        // isNullOrBlank is also true when currentWifiInfo is null, so the else branch always has a
        // non-null value and the !! below cannot throw.
        if (currentWifiInfo?.ssid.isNullOrBlank() || currentWifiInfo?.bssid.isNullOrBlank()) {
            clearWifiInfo()
        } else {
            // 从WIFI列表返回时不需要刷新
            if (!isWiFiListBack) {
                // 连接的WiFi未变化
                if (currentWifiInfo?.ssid == currentConnectSSID) {
                    // 恢复上次显示的WiFi
                    if (lastShowSsid.isNotBlank() && lastShowBssid.isNotBlank()) {
                        setCurrentShowWifiInfo(lastShowSsid, lastShowBssid)
                        updateWifiView()
                        return
                    }
                } else {
                    // A new connection replaces both the tracked and the shown network.
                    currentConnectSSID = currentWifiInfo!!.ssid
                    currentShowSsid = currentWifiInfo.ssid
                    currentShowBssid = currentWifiInfo.bssid
                    updateWifiView()
                }
            }
            openPageCheckPermissionAndWifiSwitch()
            return
        }
        // 判断开关状态
        openPageCheckPermissionAndWifiSwitch()
    }

    /**
     * 页面展示
     */
    private fun updateWifiView() {
        // WiFi校验
        if (verifyWifiSsid()) {
            view.showSsid(currentShowSsid)
            password = getPassword(currentShowSsid)
            // A new network starts as "not edited"; isAutoSetPssWord is true only when a saved
            // password was found.
            isEditPassWord = false
            isAutoSetPssWord = password.isNotEmpty()
            view.showPassword(password)
        }
    }

    override fun onPause() {
        // Clears the list-return flag on every pause, so it affects only the onResume that comes
        // right after it was set.
        isWiFiListBack = false
    }

    override fun onStop() {
        // Listeners are cleared before unregistering, so no late event calls into this presenter
        // after the page stops.
        WifiConnectReceiver.setOnConnectListener(null)
        WifiConnectReceiver.setOnDisconnectListener(null)
        WifiConnectReceiver.unregister(activity)
    }

    /**
     * WIFI监听
     */
    override fun onWifiConnect(ssid: String) {
        currentConnectSSID = ssid
        // The BSSID comes from a separate WifiHelper call, not from the broadcast, and is paired
        // with the SSID given here.
        WifiHelper.getBssid(activity).let {
            setCurrentShowWifiInfo(ssid, it)
        }
        updateWifiView()
    }

    override fun onWifiDisconnect() {
        // Clearing currentConnectSSID makes the next onResume treat any connection as new.
        currentConnectSSID = ""
        clearWifiInfo()
    }

    /**
     * 检查wifi内容
     *
     * @param ssid            Wi-Fi名字
     * @param etPasswordValue Wi-Fi密码
     */
    override fun verifyWifiInfo(ssid: String, etPasswordValue: String) {
        // WiFi校验
        if (verifyWifiSsid()) {
            // The typed password is checked only if the network itself passes. The result of the
            // password check is not used here; it works through wifiInfoState and the warning
            // hints.
            password = etPasswordValue
            verifyWifiPassWord()
        }
    }

    /**
     * 密码校验
     *
     * @return 是否校验成功
     */
    private fun verifyWifiPassWord(): Boolean {
        // Length limits are inclusive. Example: 7 characters gives WIFI_PW_ILLEGAL and the 8–64
        // hint; 8 gives WIFI_LEGAL. A legal length that contains a space still counts as legal and
        // returns true, and only the no-space warning is shown.
        if (password.length in 8..64) {
            wifiInfoState = WifiInfoState.WIFI_LEGAL
            if (password.contains(" ")) {
                view.updateWifiPassWordWarningHint(LanguageManager.getHintText("password_no_space", R.string.password_no_space, activity))
            } else {
                view.hideWifiPassWordWarningHint()
            }
            return true
        } else {
            wifiInfoState = WifiInfoState.WIFI_PW_ILLEGAL
            // For an illegal length, the space warning takes priority over the length hint.
            if (password.contains(" ")) {
                view.updateWifiPassWordWarningHint(LanguageManager.getHintText("password_no_space", R.string.password_no_space, activity))
            } else {
                view.updateWifiPassWordWarningHint(LanguageManager.getHintText("type_8_64_psd", R.string.type_8_64_psd, activity))
            }
            return false
        }
    }

    /**
     * Checks run in order: blank, hotspot, no-password, then 5G. The first one that fails sets
     * wifiInfoState, shows its warning and returns false. A blank SSID only hides the password UI
     * and leaves wifiInfoState as it was.
     */
    private fun verifyWifiSsid(): Boolean {
        if (currentShowSsid.isBlank()) {
            view.hidePassWordInput()
            view.hideWifiPassWordWarningHint()
            view.hideCheckPassWordHintView()
            return false
        }
        // Hotspot check comes first; the warning text has the SSID put into it by StringReplace.
        if (isConnectAP(currentShowSsid)) {
            wifiInfoState = WifiInfoState.WIFI_IS_HOTSPOT
            val hint = StringReplace.replace(LanguageManager.getHintText("hot_point_wifi_not_allowed", R.string.hot_point_wifi_not_allowed, activity), currentShowSsid)
            changeWifiNameWarningHint(hint, true)
            return false
        }
        // 判断选择是否无密码WiFi
        WifiHelper.getFreBaseInfo(activity, currentShowSsid, currentShowBssid)?.let {
            if (isNoPasswordWifi(it)) {
                wifiInfoState = WifiInfoState.WIFI_IS_NO_PW
                changeWifiNameWarningHint(LanguageManager.getHintText("unsafe_wifi_with_no_psd", R.string.unsafe_wifi_with_no_psd, activity), true)
                return false
            }
        }
        // A 5G network is accepted only if find24GWifi finds a 2.4G entry in the scan list. That
        // entry's SSID and BSSID then replace the shown network, and the replaced pair is what
        // gets recorded below.
        if (isWifi5G(currentShowSsid, activity)) {
            val fetchWifiBaseBeans: List<FreBssidBean> =
                    WifiHelper.getFreBssidBeans(activity)
            val matchWifi24g = find24GWifi(currentShowSsid, currentShowBssid, fetchWifiBaseBeans)

            if (matchWifi24g == null) {
                wifiInfoState = WifiInfoState.WIFI_IS_5G
                changeWifiNameWarningHint(LanguageManager.getHintText("change_to_24g", R.string.change_to_24g, activity), true)
                return false
            } else { // 切换频段后更新WIFI实体
                val wifi24gSsid = matchWifi24g.ssid
                val wifi24gBssid = matchWifi24g.bssid
                setCurrentShowWifiInfo(wifi24gSsid, wifi24gBssid)
            }
        }
        // Recorded only on success, so onResume never restores a network that failed the checks.
        setLastShowWifiInfo(currentShowSsid, currentShowBssid)
        view.hideWifiNameWarningHint()
        view.showPassWordInput()
        view.showCheckPassWordHintView()
        return true
    }

    override fun connect(tvSsidValue: String, etPasswordValue: String) {
        // 权限判断
        val state = wifiInfoState
        // Acts on the state from the latest checks. NONE counts as passing, so if no check has set
        // a state yet, the page moves on.
        when (state) {
            WifiInfoState.NO_LOCATION_ENABLE -> view.showLocationEnabledDialog()    // 位置信息弹窗
            WifiInfoState.NO_LOCATION_PERMISSION -> applyLocationPermission()   // 申请权限
            WifiInfoState.NO_WIFI_ENABLE -> view.showWifiSwitchView()   // 手机WIFI开关弹窗
            WifiInfoState.WIFI_IS_5G, WifiInfoState.WIFI_IS_NO_PW, WifiInfoState.WIFI_IS_HOTSPOT -> {    // 跳转WiFi列表页
                view.jumpWifiListPage(currentShowSsid, currentShowBssid, state.name)
            }
            WifiInfoState.WIFI_PW_ILLEGAL -> { // 密码不合法
                // Empty input and too-short input get different messages. The second message is
                // also used for input over 64 characters.
                if (etPasswordValue.isEmpty()) {
                    view.passwordToast(LanguageManager.getHintText("empty_wifi_psd_not_allowed", R.string.empty_wifi_psd_not_allowed, activity))
                } else {
                    view.passwordToast(LanguageManager.getHintText("psd_at_least_8_char", R.string.psd_at_least_8_char, activity))
                }
            }
            WifiInfoState.NONE, WifiInfoState.WIFI_LEGAL -> {
                // 全部合格
                startJumpPage(tvSsidValue, etPasswordValue)
            }
            else -> {
            }
        }
    }

    /**
     * saveResType runs before initBindingInfo, and both write into the shared bindingInfo. The H5
     * path reads that bindingInfo right after, so the order matters.
     */
    private fun startJumpPage(tvSsidValue: String, etPasswordValue: String) {
        saveResType()
        initBindingInfo(tvSsidValue, etPasswordValue)
        val inward = fromPage == "wifiPageFromH5"
        if (inward) {
            val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
            val wiFiInfo = WiFiInfo()
            wiFiInfo.name = bindingInfo.ssid
            wiFiInfo.password = bindingInfo.password
            // The BSSID goes through NetUtil.correctBSSID before it is handed over; the log line
            // masks the password.
            wiFiInfo.mac = NetUtil.correctBSSID(bindingInfo.bssid)
            getLoggerClient().info("BindingDevice WifiConnectPresenter startJumpPage" +
                    " wifiInfo.name " + wiFiInfo.name +
                    "  wifiInfo.password ******" +
                    "  wifiInfo.mac " + wiFiInfo.mac)
            BindConfigManager.getInstance().configQCBind(wiFiInfo)
            // On the H5 path the page closes after handing off the Wi‑Fi and skips all analytics
            // and navigation below.
            view.finishSelf()
            return
        }

        if (isDevScanBindType()) {
            //二维码类型，跳转展示二维码页面
            wifiClickTrace("Get QR code")
            view.jumpQrCodePage()
        } else {
            wifiClickTrace("Connect network")
            updateQCBindNeedWifiWithBindingInfo(true)
            // For manual or scan entry with BLE+SoftAP or SoftAP binding, a discovered device lets
            // the flow skip the guide. Its deviceId and configType are copied into the cache
            // before the bind process page opens; otherwise the guidance page opens.
            if (isManualOrScanEntrance() && (isBleAndSoftBindType() || isSoftApBindType())) {
                val disInfoList = DiscoveryManager.getInstance().getBleOrSoftApDisInfoList(productInfo)
                if (disInfoList != null) {
                    // Only the first discovered entry is used.
                    getLoggerClient().debug("BindingDevice WifiConnectPresenter startJumpPage step 01 " + disInfoList[0])
                    updateDeviceIdWithProductInfo(disInfoList[0].deviceId)
                    updateBindTypeWithProductInfo(disInfoList[0].configType)
                    view.jumpBindProcessPage(true)
                } else {
                    getLoggerClient().debug("BindingDevice WifiConnectPresenter startJumpPage step 02")
                    view.jumpBindGuidancePage()
                }
            } else {
                getLoggerClient().debug("BindingDevice WifiConnectPresenter startJumpPage step 03")
                // Other cases go straight to the bind process page; the flag is true only for
                // BLE+SoftAP or SoftAP bind types.
                view.jumpBindProcessPage(isBleAndSoftBindType() || isSoftApBindType())
            }
        }
    }

    override fun isWiFiListBack(isWiFiListBack: Boolean) {
        this.isWiFiListBack = isWiFiListBack
    }

    override fun updateFormPageType(fromPage: String) {
        this.fromPage = fromPage
    }

    override fun copyPassword() {
        view.showCopyPwDialog(isSamsungDevice())
    }

    private fun saveResType() {
        // Example: a saved password that the user then edits gives "0"; a saved password left as
        // it was gives "1"; no saved password gives "0".
        if (isEditPassWord) {
            DeviceBindDataCache.getInstance().bindingInfo.resType = "0"
            return
        }
        if (isAutoSetPssWord) {
            DeviceBindDataCache.getInstance().bindingInfo.resType = "1"
            return
        }
        DeviceBindDataCache.getInstance().bindingInfo.resType = "0"
    }

    private fun initBindingInfo(ssid: String, password: String) {
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        bindingInfo.ssid = ssid
        bindingInfo.password = password
        // The stored BSSID comes from getCurrentBssid for the SSID passed in, not from
        // currentShowBssid.
        val currentBssid = getCurrentBssid(activity, ssid)
        bindingInfo.bssid = currentBssid
    }

    /**
     * 申请位置权限
     *
     */
    private fun applyLocationPermission() {
        // The tool is created once and reused; it asks for both fine and coarse location.
        if (locationPermissionTool == null) {
            locationPermissionTool = CustomPermissionTool(activity, DialogType.REQUEST_LOCATION_PERMISSION,
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION")
        }

        // When the tool reports that a request is already showing, it returns here so no second
        // request is started.
        if (locationPermissionTool?.isShowRequestPermission() == true) {
            return
        }

        locationPermissionTool?.applyPermissions(
                {  // 授权后重新检查权限和开关
                    // After the permission is granted, the checks run again through the helper,
                    // which reports the new state to checkSwitchAndPermission.
                    wifiConnectSwitchPermissionHelper?.startCheckPermissionAndSwitch()
                }, {

        }, {
            true
        }, {    // 跳转设置弹窗
            view.jumpApplyPermissionsPage()
            analyticsWifiPagePopClick(locationPermissionPopTitle, locationPermissionPopText, "Enable")
        })
    }

    /**
     * 获取保存的WiFi密码
     */
    private fun getPassword(ssid: String): String {
        // Passwords are looked up by SSID alone, so networks with the same SSID share one saved
        // password.
        return WifiPersistence.getPassword(ssid)
    }

    /**************************************************
     **************** 埋点 *********************
     **************************************************/

    override fun analyticsPageAppear() {
        // Sends the page-view event. Optional product fields are added only when non-blank, so
        // blank values leave the key out rather than sending an empty string.
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        val eventMap = HashMap<String, String>()
        eventMap["category"] = category
        productInfo.appTypeName?.let {
            if (it.isNotBlank()) {
                eventMap["content_type"] = it
            }
        }
        productInfo.model?.let {
            if (it.isNotBlank()) {
                eventMap["model"] = it
            }
        }
        eventMap["entrance"] = FireBaseTraceTool.getEntrance(bindingInfo.entranceType)
        productInfo.haiGeekConfigBindType?.let {
            if (it.isNotBlank()) {
                eventMap["bindtype"] = it
            }
        }
        if (isManualOrScanEntrance() && (isBleAndSoftBindType() || isSoftApBindType())) {
            eventMap["info"] = infoValue
        }
        eventMap["permission"] = FireBaseTraceTool.getPermissionData(activity)
        val ssid = WifiHelper.getSsid(activity)!!
        // Status is set only when an SSID is present: one value for 5G, another when a saved
        // password exists, and a third otherwise. The 5G check comes first, so a 5G network with a
        // saved password gets the 5G value.
        if (ssid.isNotBlank()) {
            when {
                isWifi5G(ssid, activity) -> {
                    eventMap["status"] = "00002"
                }
                getPassword(ssid).isNotEmpty() -> {
                    eventMap["status"] = "00001"
                }
                else -> {
                    eventMap["status"] = "00000"
                }
            }
        }
        FireBaseTraceTool.trace("DeviceBind_View", eventMap)
    }

    override fun fireAnalyticsClickHelp() {
        wifiClickTrace("help")
    }

    override fun fireAnalyticsClickCopyPw() {
        wifiClickTrace("copypwd")
    }

    override fun analyticsClickNavbarPop() {
        wifiClickTrace("close")
    }

    override fun analyticsClickChangeWifi() {
        wifiClickTrace("change")
    }

    /**
     * Pop-up clicks are reported under this page's category; applyLocationPermission uses this for
     * the settings choice.
     */
    override fun analyticsWifiPagePopClick(contentTitle: String, contentText: String, label: String) {
        FireBaseTraceTool.fireAnalyticsPopClick(category, contentTitle, contentText, label)
    }

    /**
     * Builds the click event with the same optional product fields as the page-view event, plus
     * the label and the time of the click.
     */
    private fun wifiClickTrace(label: String) {
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        val eventMap = HashMap<String, String>()
        eventMap["category"] = category
        eventMap["label"] = label
        productInfo.appTypeName?.let {
            if (it.isNotBlank()) {
                eventMap["content_type"] = it
            }
        }
        productInfo.model?.let {
            if (it.isNotBlank()) {
                eventMap["model"] = it
            }
        }
        if (isManualOrScanEntrance() && (isBleAndSoftBindType() || isSoftApBindType())) {
            eventMap["info"] = infoValue
        }
        eventMap["operate_time"] = timestampToDate(System.currentTimeMillis())
        FireBaseTraceTool.trace("DeviceBind_Click", eventMap)
    }

    override fun logicPointSetWifiEnd(refererUrl: String?, url: String, chooseSsid: String?) {
        LogicPoint.analyticsPointSetWifiFinish(activity, refererUrl, url, chooseSsid)
    }

    override fun logicPointDeviceConfigEnd(refererUrl: String?, url: String) {
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, url)
    }

    /**
     * Set by the view; updateWifiView sets it back to false whenever a network passes the checks.
     */
    override fun setEditPassWord(editPassWord: Boolean) {
        this.isEditPassWord = editPassWord
    }
}
