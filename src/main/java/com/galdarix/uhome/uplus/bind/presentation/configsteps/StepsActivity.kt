/*
 * Drives the device configuration steps screen used while binding a device. A
 * StepsContract.Presenter, picked from the product's config bind type, does the scanning and
 * binding work and calls back into the view methods here, which draw a step list and a bottom
 * dialog. The search dialog is one AlertDialog with four sections that changeView switches
 * between. Each show method also records the current pop type and the pop title and text, which
 * every analytics call reuses. Four timers drive countdowns: the Next button, the found-AP
 * connect, the poll after the user returns from the system Wi-Fi page, and the gateway bind wait.
 * A success or failure that arrives while the page is not resumed is stored in bindStatus and
 * replayed from onResume.
 */
package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.databinding.ActivityConfigStepsBinding
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType
import com.galdarix.uhome.uplus.bind.domain.config.StepPoPType.CONFIG_PAGE_SEARCH
import com.galdarix.uhome.uplus.bind.domain.config.StepPoPType.FOUND
import com.galdarix.uhome.uplus.bind.domain.config.StepPoPType.MANUALLY_CONNECTION
import com.galdarix.uhome.uplus.bind.domain.config.StepPoPType.SELF_CHECKED_DEFAULT
import com.galdarix.uhome.uplus.bind.domain.config.StepPoPType.SELF_CHECKED_HAIGEEK
import com.galdarix.uhome.uplus.bind.domain.html.HtmlLoader
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener
import com.galdarix.uhome.uplus.bind.presentation.scan.ScanBindActivity
import com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.getIntentClient
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.GuideInfo
import com.galdarix.uhome.uplus.bind.util.BindConfig
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.StringReplace
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.getAppCurrentLan
import com.galdarix.uhome.uplus.bind.util.isNetworkConnected
import com.galdarix.uhome.uplus.bind.util.jumpToSystemWifiPage
import com.galdarix.uhome.uplus.bind.util.openBLE
import com.galdarix.uhome.uplus.bind.widget.FiTextView
import com.galdarix.uhome.uplus.bind.widget.LoadingDeviceProgressBar
import com.galdarix.uhome.uplus.bind.widget.dialog.MAlertDialog
import com.galdarix.uhome.uplus.svgaplayer.SVGADrawable
import com.galdarix.uhome.uplus.svgaplayer.SVGAImageView
import com.galdarix.uhome.uplus.svgaplayer.SVGAParser
import com.galdarix.uhome.uplus.svgaplayer.SVGAVideoEntity

import java.util.Timer
import java.util.TimerTask

import unnamed.ConfigStepAdapter

class StepsActivity : LanguageActivity(), StepsContract.View {

    /**
     * Stays null until setPresenter is called. Every use goes through a safe call, so calls made
     * before then do nothing.
     */
    private var presenter: StepsContract.Presenter? = null
    /**
     * Holds the product info object the shared cache returned when the activity was built. It
     * drives the presenter choice, the check-status image and hint, and the device Wi-Fi name in
     * the guide texts.
     */
    private val productInfo = DeviceBindDataCache.getInstance().productInfo
    /**
     * Title and text of the pop section now showing. analyticsPopCLick sends them with every
     * click, so each show method sets them before its clicks can arrive. Either may be null.
     */
    private var popContentTitle: String? = null
    private var popContentText: String? = null
    /**
     * Holds the layout last inflated by either dialog builder. After
     * showGateWayLinkBindProgressView it points at the gateway layout, not the search layout.
     */
    private var dialogView: View? = null
    private var tvFindDeviceConnectAp: FiTextView? = null
    private var rltFirstSearchDevice: RelativeLayout? = null
    private var rltCheckDeviceStatus: RelativeLayout? = null
    private var rltFindDevice: RelativeLayout? = null
    private var tvFindDeviceApShow: FiTextView? = null
    private var rltManuallyConnectDevAp: RelativeLayout? = null
    private var tvManuallyConnectHint03: FiTextView? = null
    private var rltPopHead: RelativeLayout? = null
    private var imvPopBack: ImageView? = null
    private var imvPopClose: ImageView? = null
    private var tvFindDeviceApName: FiTextView? = null
    /**
     * One dialog is reused across the search sections. Its dismiss listener sets this back to
     * null, so the next show builds a new dialog.
     */
    private var searchDeviceApDialog: AlertDialog? = null
    private var gateWayLinkBindProgressDialog: AlertDialog? = null
    private var firstScanBottomProgressBar: LoadingDeviceProgressBar? = null
    /**
     * Counts down the seconds shown on the found-AP button and is stopped through
     * connectTimerCancel.
     */
    private var connectTimer: CountDownTimer? = null
    /**
     * Non-null while a manual-connect poll is scheduled. showLoading starts no second poll until
     * onPause clears this field.
     */
    private var pollingTimer: Timer? = null
    /**
     * Set when the user leaves the manual guide for the system Wi-Fi page. onRestart reads it to
     * start polling. connectApResult, a failed poll and the dialog's dismiss listener clear it.
     */
    var isManuallyConnectAP = false
    private var pollingTimerTask: TimerTask? = null
    private var gateWayLinkBindTimer: Timer? = null
    private var gateWayLinkBindTimerTask: TimerTask? = null
    /**
     * True between onResume and onPause. The success and failure jump methods only navigate while
     * it is true.
     */
    private var isResume = false
    /**
     * The refer URL this page was opened with. It is passed in the logic point when the flow moves
     * on to the binding page.
     */
    private var referUrl: String? = null
    /**
     * Seconds left before Next can be tapped. nextButtonLoading counts it down from 5.
     */
    var nextButtonCountDownNum = 5
    private var nextButtonTimer: Timer? = null
    private var nextButtonTimerTask: TimerTask? = null
    /**
     * Captured at the end of onCreate and used only to pick the RTL or LTR guide animation.
     */
    private var layoutDirection = View.LAYOUT_DIRECTION_LTR

    @JvmField
    var totalTime = 0

    @JvmField
    var pollingNum = 0

    /**
     * A bind result that arrived while the page was not resumed: one of the two companion
     * constants, or null. checkBindStatus replays it, and the jump method clears it once it
     * navigates.
     */
    private var bindStatus: String? = null
    /**
     * The failure page arguments kept with a pending failure, so the replay forwards the same map.
     */
    private var failureMap: HashMap<String, String>? = null

    lateinit var binding: ActivityConfigStepsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so it works on the saved-state bundle before the base
        // classes read it.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_STEP_STEPS.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivityConfigStepsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The presenter type comes from the product's config bind type, with null read as an empty
        // string. create is passed this activity twice, plus the product info.
        ConfigStepPresenterType.getPresenterType(
            ConfigType.getConfigType(productInfo.haiGeekConfigBindType.orEmpty())
                .type
        ).create(this, this, productInfo)
        // start runs before createSteps, and both run before the click listeners below are
        // attached.
        presenter?.start()
        presenter?.createSteps()
        referUrl = intent.getStringExtra("referUrl")
        binding.ivDeviceConfigBack.setOnClickListener {
            presenter?.firebaseAnalyticsBackClick()
            finish()
        }
        // Next only forwards to the presenter. Whether it can be tapped is set by the countdown in
        // nextButtonLoading.
        binding.btnConfigStepNext.setOnClickListener {
            presenter?.executeNextStep()
        }
        binding.tvConfigStepBluetoothTurnOn.setOnClickListener {
            openBLE(this)
        }

        binding.tvDeviceConfigTitle.text =
            LanguageManager.getHintText("device_configurable", R.string.device_configurable, this)
        binding.tvConfigStepBluetoothTurnOn.text =
            LanguageManager.getHintText("goto_enable", R.string.goto_enable, this)
        binding.tvConfigStepBluetoothHint.text =
            LanguageManager.getHintText("turn_on_blue_to_search", R.string.turn_on_blue_to_search, this)
        binding.tvConfigStepsSubtitle.text =
            LanguageManager.getHintText("do_next_to_device_configurable", R.string.do_next_to_device_configurable, this)
        layoutDirection = resources.configuration.layoutDirection
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent on a live instance rebuilds the step list. The Next countdown does not
        // restart while its timer still runs, because nextButtonLoading returns early.
        presenter?.createSteps()
    }

    /**
     * Replaces the list adapter on every call, then starts the Next button countdown.
     */
    override fun createStepsView(guideList: MutableList<GuideInfo>) {
        val adapter = ConfigStepAdapter(guideList, this)
        val layoutManager = LinearLayoutManager(this)
        binding.rcyConfigStepList.layoutManager = layoutManager
        binding.rcyConfigStepList.adapter = adapter
        nextButtonLoading()
    }

    override fun jumpWifiConnectPage() {
        startActivity(Intent(this, WifiConnectActivity::class.java).apply {
            // 显式声明包名
            `package` = packageName
        })
    }

    override fun jumpBindScannerPage() {
        startActivity(Intent(this, ScanBindActivity::class.java).apply {
            // 显式声明包名
            `package` = packageName
        })
    }

    override fun jumpSuccessPage() {
        // The status is recorded first so that, if the page is paused, onResume can replay this
        // call through checkBindStatus. It is cleared only when navigation happens. Posting to the
        // UI thread lets timer threads call this.
        runOnUiThread {
            bindStatus = BIND_STATUS_SUCCESS
            if (!isResume) return@runOnUiThread
            bindStatus = null
            val map: MutableMap<String, String> = HashMap()
            map["referUrl"] = BindPageId.PAGE_STEP_STEPS.pageId
            getIntentClient().goToPage(BindPageId.PAGE_FINISH_BINDFINISH, this, map, null, 0)
        }
    }

    override fun jumpFailurePage(map: HashMap<String, String>?) {
        // Works like jumpSuccessPage, but also stores the map so that a replay forwards the same
        // failure details.
        runOnUiThread {
            bindStatus = BIND_STATUS_FAILURE
            failureMap = map
            if (!isResume) {
                return@runOnUiThread
            }
            bindStatus = null
            // The referUrl entry is added to the caller's map. A null map reaches the failure page
            // as null, with no referUrl.
            map?.put("referUrl", BindPageId.PAGE_STEP_STEPS.pageId)
            getIntentClient().goToPage(BindPageId.PAGE_FINISH_BINDFAILED, this, map, null, 0)
            // Only the gateway link presenter closes this page after a failure. Other flows leave
            // it under the failure page.
            if (presenter is GatewayLinkStepPresenter) {
                finish()
            }
        }
    }

    override fun jumpBindProgressPage(isNeedLogicPoint: Boolean) {
        // The logic point carries the refer URL this page was opened with. The binding page
        // instead gets this page's own id as its referUrl.
        if (isNeedLogicPoint) {
            presenter?.logicPointDeviceConfigEnd(referUrl, BindPageId.PAGE_BIND_BINDING.pageId)
        }
        val map: MutableMap<String, String> = HashMap()
        map["referUrl"] = BindPageId.PAGE_STEP_STEPS.pageId
        getIntentClient().goToPage(BindPageId.PAGE_BIND_BINDING, this, map, null, 0)
    }

    override fun jumpQrCodePage() {
        getIntentClient().goToPage(BindPageId.PAGE_BIND_DEV_SCAN, this, HashMap(), null, 0)
    }

    override fun jumpScanCodePage() {
        // Opens the scan auth web page only when a network is connected. Otherwise it shows the
        // network error text as a toast.
        if (isNetworkConnected(this)) {
            getIntentClient().goToPage("https://app.vendor.example/app/scan/scanauthpage.html")
        } else {
            showToastView(LanguageManager.getHintText("network_error", R.string.network_error, this))
        }
    }

    override fun finishPage() {
        finish()
    }

    private fun initSearchDeviceApDialog() {
        // Returns early while a search dialog is showing, so the show methods reuse it and only
        // switch sections. A finishing activity gets no dialog, and a dialog that exists but is
        // hidden is replaced.
        if (searchDeviceApDialog != null && searchDeviceApDialog != null && searchDeviceApDialog!!.isShowing || isFinishing) return
        searchDeviceApDialog = AlertDialog.Builder(this).create()
        dialogView = LayoutInflater.from(this).inflate(R.layout.loading_device_ap, null)
        val window = searchDeviceApDialog?.window
        searchDeviceApDialog?.setView(dialogView)
        searchDeviceApDialog?.show()
        // The window is adjusted after show: bottom gravity, full screen width, 512 dp height and
        // the bottom dialog animation.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawableResource(R.drawable.bg_wifi_dialog_shape)
            val attributes = window.attributes
            attributes.width = StandardUtil.getScreenWidth(this)
            attributes.height = StandardUtil.dip2px(this, 512f)
            window.attributes.windowAnimations = R.style.bottomDialogAnimation
            window.attributes = attributes
        }
        searchDeviceApDialog?.setCanceledOnTouchOutside(false)
        // Every dismissal clears the manual-connect flag and both refuse-handle flags, stops the
        // scan progress and the connect countdown, and drops the dialog. This covers buttons, the
        // back key and connectApResult. The next show then builds the dialog again.
        searchDeviceApDialog?.setOnDismissListener {
            isManuallyConnectAP = false
            presenter?.setIsRefuseHandleBLE(false)
            presenter?.setIsRefuseHandleSoftAp(false)
            presenter?.stopScanBottomProgress()
            connectTimerCancel()
            searchDeviceApDialog = null
        }
        // Only back key-up events are consumed here; any other key returns false. The FOUND type,
        // and any type not listed, swallow back and keep the dialog open. The four listed types
        // record a back click, dismiss the dialog and stop the progress.
        searchDeviceApDialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                when {
                    presenter?.getStepPoPType() == FOUND -> {
                        return@setOnKeyListener true
                    }

                    presenter?.getStepPoPType() == MANUALLY_CONNECTION -> {
                        analyticsPopCLick("back")
                        dismissSearchDeviceApDialog()
                        presenter?.stopScanBottomProgress()
                        return@setOnKeyListener true
                    }

                    presenter?.getStepPoPType() == SELF_CHECKED_HAIGEEK -> {
                        analyticsPopCLick("back")
                        dismissSearchDeviceApDialog()
                        presenter?.stopScanBottomProgress()
                        return@setOnKeyListener true
                    }

                    presenter?.getStepPoPType() == SELF_CHECKED_DEFAULT -> {
                        analyticsPopCLick("back")
                        dismissSearchDeviceApDialog()
                        presenter?.stopScanBottomProgress()
                        return@setOnKeyListener true
                    }

                    presenter?.getStepPoPType() == CONFIG_PAGE_SEARCH -> {
                        analyticsPopCLick("back")
                        dismissSearchDeviceApDialog()
                        presenter?.stopScanBottomProgress()
                        return@setOnKeyListener true
                    }

                    else -> return@setOnKeyListener true
                }
            }
            false
        }

        // The section views are looked up once per dialog build and kept in fields, so changeView
        // and the show methods can toggle them later.
        rltFirstSearchDevice = dialogView?.findViewById(R.id.rlt_first_search_device)
        rltCheckDeviceStatus = dialogView?.findViewById(R.id.rlt_check_device_status)
        rltFindDevice = dialogView?.findViewById(R.id.rlt_find_device_ap)
        rltManuallyConnectDevAp = dialogView?.findViewById(R.id.rlt_manually_connect_device_ap)
        rltPopHead = dialogView?.findViewById(R.id.rlt_pop_head)
        imvPopBack = dialogView?.findViewById(R.id.imv_pop_back)
        imvPopClose = dialogView?.findViewById(R.id.imv_pop_close)
    }

    /**
     * Sets all four search-dialog sections in one call. The arguments map, in order, to the
     * check-status, found-AP, manual-connect and first-search sections. For example, (VISIBLE,
     * GONE, GONE, GONE) shows only the check-status section.
     */
    private fun changeView(
        noFindDeviceVb: Int,
        findDeviceVb: Int,
        manuallyConnectDevApVb: Int,
        firstSearchDeviceVb: Int
    ) {
        rltCheckDeviceStatus?.visibility = noFindDeviceVb
        rltFindDevice?.visibility = findDeviceVb
        rltManuallyConnectDevAp?.visibility = manuallyConnectDevApVb
        rltFirstSearchDevice?.visibility = firstSearchDeviceVb
    }

    override fun dismissSearchDeviceApDialog() {
        runOnUiThread {
            // Does nothing when no dialog is showing or the activity is finishing. Dismissing also
            // triggers the dialog's dismiss listener.
            if (searchDeviceApDialog != null && searchDeviceApDialog!!.isShowing && !isFinishing) {
                getLoggerClient().info("BindingDevice StepsActivity   dismissSearchDeviceApDialog")
                searchDeviceApDialog!!.dismiss()
            }
        }
    }

    override fun hindTurnBleView() {
        binding.rltBluetoothHint.visibility = View.GONE
    }

    override fun showTurnBleView() {
        binding.rltBluetoothHint.visibility = View.VISIBLE
    }

    override fun setPresenter(presenter: StepsContract.Presenter) {
        this.presenter = presenter
    }

    override fun showFirstSearchDeviceApView() {
        runOnUiThread {
            getLoggerClient().info("BindingDevice StepsActivity   showSearchDeviceApDialog")
            initSearchDeviceApDialog()

            changeView(View.GONE, View.GONE, View.GONE, View.VISIBLE)
            val tvFirstSearchDevicePopTitle =
                dialogView?.findViewById<FiTextView>(R.id.tv_first_search_device_pop_title)
            tvFirstSearchDevicePopTitle?.text =
                LanguageManager.getHintText("scanning_wait", R.string.scanning_wait, this)
            val tvFirstSearchDevicePopHint01 =
                dialogView?.findViewById<FiTextView>(R.id.tv_first_search_device_pop_hint_01)
            tvFirstSearchDevicePopHint01?.text =
                LanguageManager.getHintText("scanning_keeping_near", R.string.scanning_keeping_near, this)
            firstScanBottomProgressBar =
                dialogView?.findViewById(R.id.scan_first_bottom_progress_bar)
            // The progress bar direction follows the decor view's layout direction at the moment
            // this section opens.
            firstScanBottomProgressBar?.setRtl(window.decorView.layoutDirection == View.LAYOUT_DIRECTION_RTL)
            val ivFirstSearchDeviceAnim =
                dialogView?.findViewById<ImageView>(R.id.iv_first_search_device_anim)
            // The first-search section has no title or text of its own, so analytics for this pop
            // get null for both.
            popContentTitle = null
            popContentText = null
            presenter?.setStepPoPType(CONFIG_PAGE_SEARCH)
            rltPopHead?.visibility = View.VISIBLE
            imvPopBack?.visibility = View.INVISIBLE
            imvPopClose?.visibility = View.VISIBLE
            // Closing here does not dismiss the dialog. It stops the scan progress and moves to
            // the check-status section, whose show method then replaces this listener.
            imvPopClose?.setOnClickListener {
                presenter?.stopScanBottomProgress()
                showCheckDeviceStatusView()
            }
            if (ivFirstSearchDeviceAnim != null) {
                Glide.with(this).asGif()
                    .load(R.drawable.gif_config_step_search_device)
                    .into(ivFirstSearchDeviceAnim)
            }
            // Passes 300 to the presenter's scan progress. onRestart and onPause restart and stop
            // it only while this section's pop type is current.
            presenter?.startScanBottomProgress(300L)
            presenter?.analyticsPopView(
                popContentTitle, popContentText, presenter?.getStepPoPType()?.type
            )
        }
    }

    override fun showSearchDeviceApSuccessView(
        showTime: Int, ssid: String?, bssid: String?, isConnecting: Boolean
    ) {
        getLoggerClient().info(
            "BindingDevice StepsActivity showSearchDeviceApSuccessView view show ={},{},{},{} ",
            showTime,
            ssid,
            bssid,
            isConnecting
        )
        // The countdown length comes from the caller. The refuse-handle flags are set to false for
        // BLE and true for soft AP while this section shows.
        totalTime = showTime
        presenter?.setIsRefuseHandleBLE(false)
        presenter?.setIsRefuseHandleSoftAp(true)

        runOnUiThread {
            initSearchDeviceApDialog()
            dialogView?.let {
                changeView(View.GONE, View.VISIBLE, View.GONE, View.GONE)
                rltPopHead?.visibility = View.INVISIBLE
                imvPopBack?.visibility = View.GONE
                imvPopClose?.visibility = View.GONE
                tvFindDeviceApShow = it.findViewById(R.id.tv_find_device_ap_show)
                tvFindDeviceConnectAp = it.findViewById(R.id.tv_find_device_connect_ap)
                tvFindDeviceApName = it.findViewById(R.id.tv_find_device_ap_name)
                tvFindDeviceApName?.text = ssid
                var showText: String? = null
                // A connecting pop shows a disabled secondary button with the seconds left. A
                // found pop is reported to analytics and gets an enabled primary button that
                // connects on tap.
                if (isConnecting) {
                    showText = StringReplace.replace(
                        LanguageManager.getHintText("x_second_connecting", R.string.x_second_connecting, this),
                        totalTime.toString()
                    )
                    tvFindDeviceConnectAp?.text = showText
                    tvFindDeviceConnectAp?.isClickable = false
                    tvFindDeviceConnectAp?.setBackgroundResource(R.drawable.bg_fill_brand_secondary_12)
                    tvFindDeviceConnectAp?.setTextColor(resources.getColor(R.color.item_default_white))
                } else {
                    // The title embeds the SSID in brackets. A null SSID is formatted as the text
                    // null.
                    popContentTitle = String.format("Find a device to use with HomeLink【%1\$s】", ssid)
                    popContentText = null
                    presenter?.setStepPoPType(FOUND)
                    presenter?.analyticsPopView(
                        popContentTitle, popContentText, presenter?.getStepPoPType()?.type
                    )
                    showText = StringReplace.replace(
                        LanguageManager.getHintText("goto_connect", R.string.goto_connect, this),
                        totalTime.toString()
                    )
                    tvFindDeviceConnectAp?.text = showText
                    tvFindDeviceConnectAp?.isClickable = true
                    tvFindDeviceConnectAp?.setBackgroundResource(R.drawable.bg_fill_brand_primary_12)
                    tvFindDeviceConnectAp?.setTextColor(resources.getColor(R.color.item_default_white))
                }

                showText = StringReplace.replace(
                    LanguageManager.getHintText("x_device_discovered", R.string.x_device_discovered, this), ssid
                )
                tvFindDeviceApShow?.text = showText
                // The zero case is handled in onTick, and from onFinish when the last tick is
                // skipped. At zero, a connecting pop moves on to the manual guide, and a found pop
                // connects to the device AP by itself.
                connectTimer =
                    object : CountDownTimer(totalTime.toLong() * 1000L, 1000L) {
                        // Three ticks take showTime 3 down to 0. If the timer finishes after only
                        // two ticks, onFinish sets 1 and its forced tick still reaches 0, so the
                        // zero path runs once either way.
                        override fun onTick(millisUntilFinished: Long) {
                            totalTime--
                            runOnUiThread {
                                var showTextInTimer: String? = null
                                if (totalTime == 0) {
                                    // Cancelled before acting, so no later tick or onFinish
                                    // repeats the zero action.
                                    connectTimerCancel()
                                    if (isConnecting) {
                                        showConnectApGuideView()
                                    } else {
                                        // Joins the device AP with an empty third argument and the
                                        // default timeout from BindConfig, the same call the
                                        // button makes.
                                        presenter?.connectAp(ssid, bssid, "", BindConfig.CONNECT_AP_DEFAULT_TIMEOUT)
                                    }
                                } else {
                                    if (isConnecting) {
                                        showTextInTimer = StringReplace.replace(
                                            LanguageManager.getHintText(
                                                "x_second_connecting",
                                                R.string.x_second_connecting,
                                                this@StepsActivity
                                            ), totalTime.toString()
                                        )
                                    } else {
                                        showTextInTimer = StringReplace.replace(
                                            LanguageManager.getHintText(
                                                "goto_connect",
                                                R.string.goto_connect,
                                                this@StepsActivity
                                            ),
                                            totalTime.toString()
                                        )
                                    }
                                    tvFindDeviceConnectAp?.text = showTextInTimer
                                }
                            }
                        }

                        override fun onFinish() {
                            totalTime = 1
                            onTick(0)
                        }
                    }
                connectTimer?.start()

                // Taps are ignored while connecting. On a found pop the countdown is cancelled
                // first, so the automatic connect at zero cannot also fire.
                tvFindDeviceConnectAp?.setOnClickListener { view: View? ->
                    getLoggerClient().info(
                        "BindingDevice StepsActivity showSearchDeviceApSuccessView button click ={} ",
                        isConnecting
                    )
                    if (!isConnecting) {
                        analyticsPopCLick("Connect")
                        connectTimerCancel()
                        presenter?.connectAp(ssid, bssid, "", BindConfig.CONNECT_AP_DEFAULT_TIMEOUT)
                    }
                }
            }
        }
    }


    override fun showCheckDeviceStatusView() {
        runOnUiThread {
            getLoggerClient().info("BindingDevice StepsActivity showCheckDeviceStatusView view show")
            // Both refuse-handle flags are set to false while the user checks the device.
            presenter?.setIsRefuseHandleBLE(false)
            presenter?.setIsRefuseHandleSoftAp(false)
            initSearchDeviceApDialog()
            changeView(View.VISIBLE, View.GONE, View.GONE, View.GONE)
            val tvCheckDeviceStatusReset =
                dialogView?.findViewById<FiTextView>(R.id.tv_check_device_status_reset)
            val tvCheckDeviceStatusNext =
                dialogView?.findViewById<FiTextView>(R.id.tv_check_device_status_next)
            val gifvCheckDeviceStatus =
                dialogView?.findViewById<ImageView>(R.id.giv_check_device_status)
            val tvCheckDeviceStatusSubtitle =
                dialogView?.findViewById<FiTextView>(R.id.tv_check_device_status_subtitle)

            dialogView?.findViewById<FiTextView>(R.id.tv_check_device_status_main_head)
                ?.setText(LanguageManager.getHintText("not_scanned_do_next", R.string.not_scanned_do_next, this))
            dialogView?.findViewById<FiTextView>(R.id.tv_check_device_status_reset)
                ?.setText(LanguageManager.getHintText("no_to_operate", R.string.no_to_operate, this))
            dialogView?.findViewById<FiTextView>(R.id.tv_check_device_status_next)
                ?.setText(LanguageManager.getHintText("yes_next", R.string.yes_next, this))

            val tvCheckDeviceStatusHint: FiTextView? =
                dialogView?.findViewById(R.id.tv_check_device_status_hint)
            popContentTitle = "The device was not scanned, please follow the steps below to check"
            // The extra hint appears only when the product supplies non-blank bindSuccess text. It
            // is rendered from HTML at size 14 in the tertiary colour.
            if (productInfo.bindSuccess.isNullOrBlank()) {
                tvCheckDeviceStatusHint?.visibility = View.GONE
            } else {
                tvCheckDeviceStatusHint?.visibility = View.VISIBLE
                tvCheckDeviceStatusHint?.text = HtmlLoader.htmlFrom(
                    productInfo.bindSuccess!!, this, 14f, R.color.item_default_tertiary
                )
            }
            // Whether a status image exists decides the pop type reported to analytics. Below, it
            // also decides which subtitle and picture are shown.
            if (productInfo.bindSuccessImg.isNullOrBlank()) {
                popContentText =
                    "First, please confirm that the device status is set to waiting for network configuration"
                presenter?.setStepPoPType(SELF_CHECKED_DEFAULT)
            } else {
                popContentText = "First, confirm whether the device status is consistent with the picture below"
                presenter?.setStepPoPType(SELF_CHECKED_HAIGEEK)
            }
            presenter?.analyticsPopView(
                popContentTitle, popContentText, presenter?.getStepPoPType()?.type
            )
            rltPopHead?.visibility = View.VISIBLE
            imvPopBack?.visibility = View.INVISIBLE
            imvPopClose?.visibility = View.VISIBLE

            if (productInfo.bindSuccessImg.isNullOrBlank()) {
                tvCheckDeviceStatusSubtitle?.text = LanguageManager.getHintText(
                    "sure_device_according_intro", R.string.sure_device_according_intro, this
                )
                gifvCheckDeviceStatus?.setImageResource(R.drawable.icon_check_device_default)
            } else {
                tvCheckDeviceStatusSubtitle?.text = LanguageManager.getHintText(
                    "sure_device_same_with_pic", R.string.sure_device_same_with_pic, this
                )
                if (gifvCheckDeviceStatus != null) {
                    // The remote image is cached on disk. It shows a placeholder while loading and
                    // falls back to the default icon on error.
                    Glide.with(this)
                        .load(productInfo.bindSuccessImg)
                        .placeholder(R.drawable.bind_icon_defalut)
                        .error(R.drawable.icon_check_device_default)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(gifvCheckDeviceStatus)
                }
            }

            // Reset only dismisses the dialog. Next moves to the manual connection guide inside
            // the same dialog.
            tvCheckDeviceStatusReset?.setOnClickListener {
                analyticsPopCLick("No,reset")
                dismissSearchDeviceApDialog()
            }
            tvCheckDeviceStatusNext?.setOnClickListener {
                analyticsPopCLick("Yes,next")
                showConnectApGuideView()
            }
            // Set again here because the same close view carries a different listener in each
            // section.
            imvPopClose?.setOnClickListener {
                analyticsPopCLick("close")
                dismissSearchDeviceApDialog()
            }
        }
    }

    override fun showConnectApGuideView() {
        runOnUiThread {
            // The pop type is set before anything else, so back-key handling and analytics already
            // see MANUALLY_CONNECTION.
            presenter?.setIsRefuseHandleBLE(false)
            presenter?.setIsRefuseHandleSoftAp(true)
            presenter?.setStepPoPType(MANUALLY_CONNECTION)
            getLoggerClient().info("BindingDevice StepsActivity showConnectApGuideView view show")
            initSearchDeviceApDialog()
            changeView(View.GONE, View.GONE, View.VISIBLE, View.GONE)

            val tvManuallyConnectDeviceAp =
                dialogView?.findViewById<FiTextView>(R.id.tv_manually_connect_device_ap)
            val tvManuallyConnectHint01 =
                dialogView?.findViewById<FiTextView>(R.id.tv_manually_connect_hint01)
            val tvManuallyConnectHint02 =
                dialogView?.findViewById<FiTextView>(R.id.tv_manually_connect_hint02)
            val svgaManuallyConnectDevice =
                dialogView?.findViewById<SVGAImageView>(R.id.svga_manually_connect_device)

            // The animation height is two thirds of the screen width minus a 40 dp margin. For
            // example, 960 px left after the margin gives 960 * 2 / 3 = 640 px. The params object
            // is changed in place.
            val width = StandardUtil.getScreenWidth(this) - StandardUtil.dip2px(this, 40f)
            val layoutParams = svgaManuallyConnectDevice?.layoutParams
            layoutParams?.height = width * 2 / 3

            val svgaFile = getSvgaFile()
            val parser = SVGAParser(this)
            // The animation starts from the completion callback. onError does nothing, so a failed
            // decode leaves the view without an animation.
            parser.decodeFromAssets(svgaFile, object : SVGAParser.ParseCompletion {
                override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                    val drawable = SVGADrawable(svgaVideoEntity)
                    svgaManuallyConnectDevice?.setImageDrawable(drawable)
                    svgaManuallyConnectDevice?.startAnimation()
                }

                override fun onError() {}
            })

            tvManuallyConnectHint03 = dialogView?.findViewById(R.id.tv_manually_connect_hint03)
            var showText: String = productInfo.wifiName.orEmpty()
            showText = StringReplace.replace(
                LanguageManager.getHintText("no_device_wifi", R.string.no_device_wifi, this), showText
            )
            tvManuallyConnectHint03?.text = showText
            // This hint stays hidden until onRestart shows it, after the user comes back from the
            // system Wi-Fi page.
            tvManuallyConnectHint03?.visibility = View.GONE

            rltPopHead?.visibility = View.VISIBLE
            imvPopBack?.visibility = View.GONE
            imvPopClose?.visibility = View.VISIBLE

            imvPopBack?.setOnClickListener { view: View? ->
                analyticsPopCLick("back")
                searchDeviceApDialog?.dismiss()
            }
            imvPopClose?.setOnClickListener {
                analyticsPopCLick("close")
                tvManuallyConnectHint03?.visibility = View.GONE
                dismissSearchDeviceApDialog()
            }
            // Sets the flag that onRestart checks on return, then opens the system Wi-Fi settings.
            tvManuallyConnectDeviceAp?.setOnClickListener {
                analyticsPopCLick("Connect DEVICE Wi-Fi")
                isManuallyConnectAP = true
                jumpToSystemWifiPage(this)
            }
            tvManuallyConnectHint03?.setOnClickListener {
                analyticsPopCLick("Can't Find WiFi start with DEVICE WiFi")
                showConnectApFailDialog()
            }

            // The product's device Wi-Fi name is substituted into the button text and the first
            // hint.
            showText = StringReplace.replace(
                LanguageManager.getHintText("to_link", R.string.to_link, this), productInfo.wifiName
            )
            tvManuallyConnectDeviceAp?.text = showText
            showText = StringReplace.replace(
                LanguageManager.getHintText("linking_u_1", R.string.linking_u_1, this), productInfo.wifiName
            )
            tvManuallyConnectHint01?.text = showText

            tvManuallyConnectHint02?.text =
                LanguageManager.getHintText("linking_u_2", R.string.linking_u_2, this)

            popContentTitle = "Follow the guide below to connect in your smartphone settings"
            popContentText = null
            presenter?.analyticsPopView(
                popContentTitle, popContentText, presenter?.getStepPoPType()?.type
            )
        }
    }

    /**
     * Japanese always gets its own file, whatever the layout direction. Other languages get the
     * RTL or LTR file based on the direction captured in onCreate. For example, any non-Japanese
     * language in an RTL layout gets the rtl file.
     */
    private fun getSvgaFile(): String {
        val svgaFile: String
        val language = getAppCurrentLan()
        svgaFile = if (language != null && language == "ja") {
            "svga_manually_connect_hint_japan.svga"
        } else {
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                "svga_manually_connect_hint_rtl.svga"
            } else {
                "svga_manually_connect_hint_ltr.svga"
            }
        }
        return svgaFile
    }

    /**
     * Posted to the UI thread so that callers on other threads can use it. It does nothing until
     * the first-search section has been shown.
     */
    override fun updateScanBottomProgressBar(progress: Int) {
        runOnUiThread {
            firstScanBottomProgressBar?.setProgress(progress)
        }
    }

    /**
     * Sends the label with the current pop title, text and type. It must therefore run before a
     * section change overwrites them, as the click handlers here do.
     */
    private fun analyticsPopCLick(label: String) {
        presenter?.analyticsPopCLick(
            popContentTitle, popContentText, label, presenter?.getStepPoPType()?.type
        )
    }

    /**
     * Cancels and drops the countdown. A second call does nothing.
     */
    internal fun connectTimerCancel() {
        if (connectTimer != null) {
            connectTimer!!.cancel()
            connectTimer = null
        }
    }

    /**
     * Back on the page itself is recorded and always closes the page, unlike back inside the
     * dialogs.
     */
    override fun onBackPressed() {
        presenter?.firebaseAnalyticsBackClick()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Marks the page resumed before checkBindStatus, so a stored result can navigate right
        // away.
        isResume = true
        presenter?.startScan()
        checkBindStatus()
    }

    /**
     * Replays a result stored while the page was paused. Each jump method clears bindStatus once
     * it navigates, or stores it again if the page is still not resumed.
     */
    fun checkBindStatus() {
        if (bindStatus == BIND_STATUS_SUCCESS) {
            jumpSuccessPage()
        } else if (bindStatus == BIND_STATUS_FAILURE) {
            jumpFailurePage(failureMap)
        }
    }

    /**
     * This runs on return from another screen, such as the system Wi-Fi page. If the user went
     * there from the guide, polling starts and reports the result. Otherwise, if the presenter
     * already reports the device AP as connected, the flow goes straight to the result; if not
     * connected, scanning restarts.
     */
    override fun onRestart() {
        super.onRestart()
        val isManual = isManuallyConnectAP
        // The can't-find hint and polling start only when the user left from the manual guide.
        if (isManual) {
            tvManuallyConnectHint03?.visibility = View.VISIBLE
            showLoading()
        }
        // Restarts the scan progress only if the first-search section is still the current pop.
        if (searchDeviceApDialog != null && searchDeviceApDialog!!.isShowing && presenter?.getStepPoPType() == CONFIG_PAGE_SEARCH) {
            presenter?.startScanBottomProgress(300L)
        }

        // After a manual return with the AP connected, nothing happens here because the poll
        // started above reports the result. When the AP is not connected, scanning restarts in
        // both cases.
        if (presenter != null && presenter!!.isConnectDeviceAp()) {
            if (!isManual) {
                presenter?.updateDeviceFindTiming(DeviceFindTimingType.AP)
                connectApResult()
            }
        } else {
            presenter?.startScan()
        }
        presenter?.checkBleSwitch()
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        // The poll is cancelled and cleared, so a later showLoading can schedule a new one.
        // Scanning and the first-search progress stop while the page is not in front.
        if (pollingTimer != null) {
            pollingTimer!!.cancel()
        }
        pollingTimer = null
        dismissLoadingView()
        if (searchDeviceApDialog != null && searchDeviceApDialog!!.isShowing && presenter?.getStepPoPType() == CONFIG_PAGE_SEARCH) {
            presenter?.stopScanBottomProgress()
        }
        presenter?.stopScan()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the receiver registration in onStart.
        presenter?.unRegisterBluetoothReceiver()
    }

    override fun onStart() {
        super.onStart()
        presenter?.registerBluetoothReceiver()
        presenter?.registerForegroundSwitchListener(localClassName)
    }

    /**
     * 页面loading界面
     */
    private fun showLoading() {
        runOnUiThread {
            // The timing and both refuse-handle flags are set on every call, even when a poll
            // already runs and the rest is skipped.
            presenter?.updateDeviceFindTiming(DeviceFindTimingType.MANUALLY_RETURN)
            presenter?.setIsRefuseHandleBLE(true)
            presenter?.setIsRefuseHandleSoftAp(true)
            if (pollingTimer != null) {
                return@runOnUiThread
            }
            this.showLoadingView(LanguageManager.getHintText("loading", R.string.loading, this))
            // The poll runs on the Timer thread, starting now and then once a second. Runs 1 to 5
            // check whether the presenter reports the device AP connected. Run 6, about five
            // seconds in, gives up.
            pollingNum = 0
            pollingTimer = Timer()
            pollingTimerTask = object : TimerTask() {
                override fun run() {
                    pollingNum++
                    if (pollingNum <= 5) {
                        // The SSID is read only for this log line.
                        val ssid: String? = WifiHelper.getSsid(this@StepsActivity)
                        getLoggerClient().info("BindingDevice ConnectApActivity onResume ssid = $ssid")
                        if (presenter != null && presenter!!.isConnectDeviceAp()) {
                            // connectApResult runs on the Timer thread from here.
                            connectApResult()
                        }
                    } else {
                        // On giving up, the refuse-handle flags become false for BLE and true for
                        // soft AP, and the user gets the connect-failed dialog.
                        presenter?.updateDeviceFindTiming(DeviceFindTimingType.MANUALLY)
                        presenter?.setIsRefuseHandleBLE(false)
                        presenter?.setIsRefuseHandleSoftAp(true)
                        // Cancels this task, not the Timer held in pollingTimer.
                        this.cancel()
                        isManuallyConnectAP = false
                        showConnectApFailDialog()
                        dismissLoadingView()
                    }
                }
            }
            pollingTimer?.schedule(pollingTimerTask!!, 0, 1000L)
        }
    }

    internal fun connectApResult() {
        isManuallyConnectAP = false
        // Records soft AP as the find and bind type and turns off auto-connect before the flow
        // leaves for the binding page.
        presenter?.saveIotFindBindType(ConfigType.SOFTAP.type)
        presenter?.saveAutoConnectDevAp(false)
        dismissLoadingView()
        // Dismissing the dialog also runs its dismiss listener, which clears the flags and the
        // connect countdown.
        dismissSearchDeviceApDialog()
        if (pollingTimer != null) {
            pollingTimer!!.cancel()
        }
        jumpBindProgressPage(true)
        // The page finishes after starting the binding page, so the user does not come back to
        // these steps.
        finish()
    }

    internal fun showConnectApFailDialog() {
        runOnUiThread {
            val dialog = MAlertDialog(this, 2)
            dialog.show()
            // Set after show. The dialog cannot be closed by back, only through its buttons.
            dialog.setCancelable(false)
            val appTypeNameFl = productInfo.appTypeNameFl.orEmpty()
            dialog.title.text = LanguageManager.getHintText("tips", R.string.tips, this)
            // This English template only labels the analytics event. The text shown comes from
            // guide_set_device_wifi with the product type name substituted.
            val showTextFormat = "Can't found %1\$s Wi-Fi?Try to follow the binding instructions and reconnect %2\$s Wi-Fi"
            val showText = LanguageManager.getHintText("guide_set_device_wifi", R.string.guide_set_device_wifi, this)
            val formatShowText = StringReplace.replace(showText, appTypeNameFl)
            dialog.msg.text = formatShowText
            dialog.leftTextView.text = LanguageManager.getHintText("cancel", R.string.cancel, this)
            dialog.rightTextView.text = LanguageManager.getHintText("reset", R.string.reset, this)
            dialog.setOnDoubleBtnClickListener(object : OnDoubleBtnClickListener {
                override fun onLeftBtnClick() {
                    // Cancel only records the click.
                    presenter?.analyticsConnectApFailedPopClick(showTextFormat, formatShowText, "Cancel")
                }

                override fun onRightBtnClick() {
                    // Reset records the click and closes the search dialog.
                    presenter?.analyticsConnectApFailedPopClick(showTextFormat, formatShowText, "Reset")
                    dismissSearchDeviceApDialog()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdowns and timers are stopped, and binding is stopped, when the page is destroyed.
        nextButtonTimerCancel()
        connectTimerCancel()
        gateWayLinkBindTimer?.cancel()
        presenter?.stopBind()
    }

    override fun showGateWayLinkBindProgressView() {
        runOnUiThread {
            // Returns when a gateway dialog is already showing or the activity is finishing, so
            // repeated calls do not stack dialogs or timers.
            if ((gateWayLinkBindProgressDialog != null && gateWayLinkBindProgressDialog!!.isShowing) || isFinishing) {
                return@runOnUiThread
            }
            gateWayLinkBindProgressDialog = AlertDialog.Builder(this).create()
            // Reuses the dialogView field and replaces any search layout it held.
            dialogView = LayoutInflater.from(this).inflate(R.layout.layout_gateway_device_bind_dialog, null)
            val window = gateWayLinkBindProgressDialog?.window
            gateWayLinkBindProgressDialog?.setView(dialogView)
            gateWayLinkBindProgressDialog?.show()
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawableResource(R.drawable.bg_wifi_dialog_shape)
                val attributes = window.attributes
                attributes.width = StandardUtil.getScreenWidth(this)
                window.attributes.windowAnimations = R.style.bottomDialogAnimation
                window.attributes = attributes
            }
            gateWayLinkBindProgressDialog?.setCanceledOnTouchOutside(false)
            // Back is swallowed on key-up for the whole gateway wait. The dialog closes only
            // through hidGateWayLinkBindProgressView.
            gateWayLinkBindProgressDialog?.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    return@setOnKeyListener true
                } else {
                    return@setOnKeyListener false
                }
            }
            val gateWayLinkBindHint01 =
                dialogView?.findViewById<FiTextView>(R.id.tv_gateway_link_bind_hint_01)
            gateWayLinkBindHint01?.text = LanguageManager.getHintText("pairing", R.string.pairing, this)
            val gateWayLinkBindHint02 =
                dialogView?.findViewById<FiTextView>(R.id.tv_gateway_link_bind_hint_02)
            gateWayLinkBindHint02?.text =
                LanguageManager.getHintText("binding_gw_exit_tip", R.string.binding_gw_exit_tip, this)
            val gateWayLinkBindProgress =
                dialogView?.findViewById<LottieAnimationView>(R.id.lottie_gateway_link_bind_progress)
            gateWayLinkBindProgress?.setAnimation("lottie_gateway_link_bind_progress.json")
            gateWayLinkBindProgress?.loop(true)
            gateWayLinkBindProgress?.playAnimation()
            val gateWayLinkBindTime =
                dialogView?.findViewById<FiTextView>(R.id.tv_gateway_link_bind_time)
            // Counts up from zero each second, and run n shows 90 - n. The first run shows 89 and
            // run 90 shows 0. Run 91, about 90 seconds after the start, hides the dialog and
            // replays any stored result.
            pollingNum = 0
            gateWayLinkBindTimer = Timer()
            gateWayLinkBindTimerTask = object : TimerTask() {
                override fun run() {
                    pollingNum++
                    if (pollingNum <= GATEWAY_LINK_BIND_TOTAL_TIMER) {
                        runOnUiThread {
                            gateWayLinkBindTime?.text = String.format(
                                "%d", (GATEWAY_LINK_BIND_TOTAL_TIMER - pollingNum)
                            )
                        }
                    } else {
                        // Hiding is posted to the UI thread. checkBindStatus then navigates only
                        // if a result was stored and the page is resumed.
                        hidGateWayLinkBindProgressView()
                        checkBindStatus()
                    }
                }
            }
            gateWayLinkBindTimer?.schedule(gateWayLinkBindTimerTask!!, 0, 1000L)
        }
    }

    override fun hidGateWayLinkBindProgressView() {
        runOnUiThread {
            // Stops the countdown and resets the shared counter. It dismisses only when the dialog
            // is showing and the activity is not finishing; otherwise the dialog field is kept.
            gateWayLinkBindTimer?.cancel()
            gateWayLinkBindTimer = null
            gateWayLinkBindTimerTask = null
            pollingNum = 0
            if (gateWayLinkBindProgressDialog != null && gateWayLinkBindProgressDialog!!.isShowing && !isFinishing) {
                gateWayLinkBindProgressDialog?.dismiss()
                gateWayLinkBindProgressDialog = null
            }
        }
    }

    private fun nextButtonLoading() {
        // A running countdown is left alone, so repeated createStepsView calls do not restart it.
        if (nextButtonTimer != null) {
            return
        }
        nextButtonCountDownNum = 5
        nextButtonTimer = Timer()
        nextButtonTimerTask = object : TimerTask() {
            override fun run() {
                // Runs at once and then every second on the Timer thread. The label shows 5, 4, 3,
                // 2 and 1 on runs 1 to 5. Run 6, about five seconds in, enables the button and
                // stops the timer.
                if (nextButtonCountDownNum == 0) {
                    nextButtonTimerCancel()
                    runOnUiThread {
                        binding.btnConfigStepNext.text =
                            LanguageManager.getHintText("next_step_ok", R.string.next_step_ok, this@StepsActivity)
                        binding.btnConfigStepNext.setBackgroundResource(R.drawable.bg_fill_brand_primary_12)
                        binding.btnConfigStepNext.isClickable = true
                    }
                } else {
                    // The value is copied before the decrement below, because the posted UI block
                    // may run after the field has changed.
                    val countDownNum = nextButtonCountDownNum
                    runOnUiThread {
                        val showText = StringReplace.replace(
                            LanguageManager.getHintText("next_step_x", R.string.next_step_x, this@StepsActivity),
                            countDownNum.toString()
                        )
                        binding.btnConfigStepNext.text = showText
                        binding.btnConfigStepNext.setBackgroundResource(R.drawable.bg_fill_brand_secondary_12)
                        binding.btnConfigStepNext.isClickable = false
                    }
                }
                nextButtonCountDownNum = nextButtonCountDownNum - 1
            }
        }
        nextButtonTimer?.schedule(nextButtonTimerTask!!, 0L, 1000L)
    }

    /**
     * Called from the timer's own task when the count reaches zero, and from onDestroy.
     */
    private fun nextButtonTimerCancel() {
        if (nextButtonTimer != null) {
            nextButtonTimer?.cancel()
            nextButtonTimer = null
            nextButtonTimerTask = null
        }
    }

    /**
     * 90 is the number of one-second runs in the gateway countdown. The two status strings are
     * only compared against bindStatus.
     */
    companion object {
        const val GATEWAY_LINK_BIND_TOTAL_TIMER = 90
        const val BIND_STATUS_SUCCESS = "success"
        const val BIND_STATUS_FAILURE = "failure"
    }
}
