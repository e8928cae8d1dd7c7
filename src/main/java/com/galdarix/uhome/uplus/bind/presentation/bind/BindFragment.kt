/*
 * Shows the progress screen of a device-binding flow as the View half of BindContract, and is
 * driven by a presenter that is injected through setPresenter and started once the host activity
 * exists. The presenter then calls back into this fragment to refresh step animations, open
 * dialogs or navigate to result pages through intentClient. Step progress is drawn by starting and
 * clearing looping JSON animations and by swapping success or point icons across three steps.
 * Failures either open ConnectApActivity as a guide or show a single-button MAlertDialog kept in
 * mAlertDialog. A bottom sheet asking the user to stay near the device appears at most once and
 * closes from its button or from a countdown.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.databinding.FragmentBindBinding
import com.galdarix.uhome.uplus.bind.interfaceutil.OnSingleBtnClickListener
import com.galdarix.uhome.uplus.bind.presentation.connectap.ConnectApActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.StringReplace
import com.galdarix.uhome.uplus.bind.util.jumpToSystemWifiPage
import com.galdarix.uhome.uplus.bind.widget.FiTextView
import com.galdarix.uhome.uplus.bind.widget.dialog.MAlertDialog
import com.galdarix.uhome.uplus.svgaplayer.SVGADrawable
import com.galdarix.uhome.uplus.svgaplayer.SVGAImageView
import com.galdarix.uhome.uplus.svgaplayer.SVGAParser
import com.galdarix.uhome.uplus.svgaplayer.SVGAVideoEntity

/**
 * Most callbacks that touch views or dialogs wrap their work in activity?.runOnUiThread, so they
 * do nothing once the fragment is detached. showStepView, showExitBlockDialog and the jump methods
 * are not wrapped, so they must be called on the main thread.
 */
@SuppressLint("InflateParams")
class BindFragment : Fragment(), BindContract.View {
    /**
     * Every use goes through ?., so calls made before setPresenter are silently skipped.
     */
    private var presenter: BindContract.Presenter? = null
    /**
     * Each dialog method replaces this reference without dismissing the old dialog first, so
     * dismissDialog, onRestart and onDestroy only see the most recently created dialog.
     */
    private var mAlertDialog: MAlertDialog? = null
    /**
     * Stays null until onActivityCreated reads the "referUrl" extra, and stays null if that extra
     * is absent. It is passed to page-appear analytics and to success logging.
     */
    private var referPageId: String? = null
    /**
     * Read once when the fragment is constructed. If the cache later replaces its productInfo
     * object, this field keeps the old one, whereas showConnectFailedActivity reads the cache
     * again.
     */
    private val productInfo: ProductInfo = DeviceBindDataCache.getInstance().productInfo

    /**
     * Assigned in onCreateView. showStepView, refreshStepView and stopAllAnimation throw if they
     * run before the view exists.
     */
    private lateinit var binding: FragmentBindBinding
    /**
     * Holds the near-device bottom sheet while it is open. hideNearDeviceView sets it back to
     * null.
     */
    private var nearDeviceDialog: AlertDialog? = null
    private var nearDeviceDialogShowTimer: CountDownTimer? = null
    /**
     * Seconds left on the near-device countdown. It starts at 20, and each timer tick lowers it by
     * one. Nothing resets it, and the timer length is taken from its value at the moment the sheet
     * is shown.
     */
    var totalTime = 20

    //展示了就不再展示
    private var isCanShowNearDeviceDialog = true
    override fun setPresenter(presenter: BindContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * The layout is inflated from the fragment's own layoutInflater, without the container
     * argument. The back arrow records analytics and opens the exit-block dialog instead of
     * leaving the page.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBindBinding.inflate(layoutInflater)
        binding.ivBindProgressPageBack.setOnClickListener {
            presenter?.analyticsClickNavbarPop()
            showExitBlockDialog()
        }
        return binding.root
    }

    /**
     * presenter.start() runs before referPageId is read. Any success logging that start triggers
     * synchronously would therefore pass a null referrer on first creation.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter?.start()
        val intent = activity?.intent
        referPageId = intent?.getStringExtra("referUrl")
    }

    /**
     * Sets the title from the presenter and loads the product's image2 into the header. The same
     * default device icon is used both while loading and on error. The subtitle is built from a
     * localized hint combined with the product's appTypeNameFl.
     */
    override fun showStepView(rateList: List<BindRateInfo>) {
        binding.apply {
            tvBindProgressPageTitle.text = presenter?.getBindTitle()
            // RESOURCE makes Glide keep only the decoded, transformed image on disk, not the
            // original download.
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            Glide.with(this@BindFragment)
                .load(productInfo.image2)
                .placeholder(R.drawable.icon_default_binding_progress_device)
                .error(R.drawable.icon_default_binding_progress_device)
                .apply(options)
                .into(ivBindProgressProduct)
            // activity!! throws if the fragment is detached when this runs. The same holds for
            // every later activity!! in this class.
            val text = LanguageManager.getHintText(
                "bind_progress_tip",
                R.string.bind_progress_tip,
                activity!!
            )
            val subTitle = StringReplace.replace(
                text,
                productInfo.appTypeNameFl,
            )
            tvBindProgressSubTitle.text = subTitle
        }
    }

    /**
     * Records success with the referrer and the target page id, then saves the Wi-Fi info, before
     * navigating. If the activity is gone, the logging and saving still happen but no page opens.
     * onActivityForced also calls this method on every onStart while the status stays SUCCESS.
     */
    override fun jumpBindSuccessPage() {
        presenter?.apply {
            logicPointBindSuccess(referPageId, BindPageId.PAGE_FINISH_BINDFINISH.pageId)
            saveBindSuccessWifiInfo()
        }
        activity?.let {
            // An empty map means the finish page receives no extra parameters.
            val map: MutableMap<String, String> = HashMap()
            intentClient.goToPage(BindPageId.PAGE_FINISH_BINDFINISH, it, map, null, 0)
        }
    }

    /**
     * Same as jumpBindSuccessPage, but for a network-only configuration result, and it does not
     * call saveBindSuccessWifiInfo.
     */
    override fun jumpQcConfigSuccessPage() {
        presenter?.let {
            it.logicPointBindSuccess(referPageId, BindPageId.PAGE_ONLY_CONFIG_NETWORK_SUCCESS.pageId)
        }
        activity?.let {
            val map: MutableMap<String, String> = HashMap()
            intentClient.goToPage(BindPageId.PAGE_ONLY_CONFIG_NETWORK_SUCCESS, it, map, null, 0)
        }
    }

    /**
     * The presenter-supplied map is forwarded unchanged to the failure page.
     */
    override fun jumpBindingFailedPage(map: HashMap<String, String>) {
        activity?.let {
            intentClient.goToPage(BindPageId.PAGE_FINISH_BINDFAILED, it, map, null, 0)
        }
    }

    override fun jumpStepsPage() {
        activity?.let {
            val map: MutableMap<String, String> = HashMap()
            intentClient.goToPage(BindPageId.PAGE_STEP_STEPS, it, map, null, 0)
        }
    }

    /**
     * Navigates to PAGE_HOME_BINDHOME with no parameters.
     */
    override fun jumpRadarPage() {
        activity?.let {
            val map: MutableMap<String, String> = HashMap()
            intentClient.goToPage(BindPageId.PAGE_HOME_BINDHOME, it, map, null, 0)
        }
    }

    /**
     * The three hotspot-failure callbacks differ only in the analytics alert they record. Each one
     * closes any open mAlertDialog and then, on the UI thread, opens the guide activity instead of
     * showing a dialog.
     */
    override fun showConnectApFailureDialog(apName: String) {
        presenter?.analyticsAlertConnectAp()
        dismissDialog()
        activity?.runOnUiThread {
            showConnectFailedActivity()
        }
    }

    /**
     * Uses the scan-hotspot analytics event and otherwise behaves like showConnectApFailureDialog.
     */
    override fun showConnectApNothingDialog(apName: String) {
        presenter?.analyticsAlertScanAp()
        dismissDialog()
        activity?.runOnUiThread {
            showConnectFailedActivity()
        }
    }

    /**
     * Uses the connect-other-hotspot analytics event and otherwise behaves like
     * showConnectApFailureDialog.
     */
    override fun showConnectApErrorDialog() {
        presenter?.analyticsAlertConnectOtherAp()
        dismissDialog()
        activity?.runOnUiThread {
            showConnectFailedActivity()
        }
    }

    /**
     * 配网失败跳入配网指导页
     */
    private fun showConnectFailedActivity() {
        //arg 1 activity
        val intent = Intent(activity, ConnectApActivity::class.java)

        //arg 2 appName
        val smartDevicesText = LanguageManager.getHintText(
            "smart_devices",
            R.string.smart_devices,
            activity!!
        )
        // This local shadows the field and reads the cache again, so the guide shows the current
        // product data.
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        loggerClient.info(
            "BindingDevice.showConnectFailedActivity appTypeName ={}",
            productInfo.appTypeNameFl
        )
        // A null or blank appTypeNameFl falls back to the localized smart_devices text. For
        // example, a product named "   " shows the generic text.
        val appName =
            if (!productInfo.appTypeNameFl.isNullOrBlank()) productInfo.appTypeNameFl else smartDevicesText
        intent.putExtra("app_type", appName)

        //arg 3 apName
        val apName = productInfo.wifiName
        // wifiName is passed as is under "app_type_hot", even when it is null.
        intent.putExtra("app_type_hot", apName)
        startActivity(intent)
        // switchAp is requested only after the guide activity has been started.
        presenter?.switchAp()
    }

    /**
     * Opens a non-cancelable dialog. Its callback calls switchRouter, opens the system Wi-Fi page
     * and records the OK click. The texts are set after show(), and the message combines the
     * connect_home_error hint with the given ssid.
     */
    override fun showConnectRouterFailureDialog(ssid: String) {
        presenter?.analyticsAlertConnectRouter()
        dismissDialog()
        activity?.runOnUiThread {
            mAlertDialog = MAlertDialog(activity, 1, {
                presenter?.switchRouter()
                jumpToSystemWifiPage(activity!!)
                presenter?.analyticsClickConnectRouterOK()
            })
            mAlertDialog?.show()
            mAlertDialog?.setCancelable(false)
            mAlertDialog?.title?.setText(
                LanguageManager.getHintText(
                    "tip",
                    R.string.tip,
                    activity!!
                )
            )
            val dialogHint = StringReplace.replace(
                LanguageManager.getHintText(
                    "connect_home_error",
                    R.string.connect_home_error,
                    activity!!
                ),
                ssid
            )
            mAlertDialog?.msg?.text = dialogHint
            mAlertDialog?.rightTextView?.setText(
                LanguageManager.getHintText(
                    "ok",
                    R.string.ok,
                    activity!!
                )
            )
        }
    }

    /**
     * The button action matches showConnectRouterFailureDialog, but the texts come from plain
     * string resources through getString rather than LanguageManager.
     */
    override fun showInterruptRouterFailureDialog(ssid: String) {
        presenter?.analyticsAlertConnectRouter()
        dismissDialog()
        activity?.runOnUiThread {
            mAlertDialog = MAlertDialog(activity, 1, {
                presenter?.switchRouter()
                jumpToSystemWifiPage(activity!!)
                presenter?.analyticsClickConnectRouterOK()
            })
            mAlertDialog?.show()
            mAlertDialog?.setCancelable(false)
            mAlertDialog?.title?.text = getString(R.string.hint)
            // ssid is supplied twice, for a format with two placeholders. With ssid "HomeNet",
            // both become HomeNet. A format with a third placeholder would make String.format
            // throw MissingFormatArgumentException.
            val dialogMsg = String.format(
                getString(R.string.connect_router_failure1),
                ssid,
                ssid
            )
            mAlertDialog?.msg?.text = dialogMsg
            mAlertDialog?.rightTextView?.text = getString(R.string.to_setting)
        }
    }

    /**
     * Confirming stops binding. The analytics strings are fixed English text, whatever language
     * the dialog shows.
     */
    override fun showDeviceNoFoundDialog() {
        dismissDialog()
        activity?.runOnUiThread {
            mAlertDialog = MAlertDialog(activity, 1, {
                presenter?.stopBind()
                presenter?.fireAnalyticsPopClick(
                    "Tips",
                    "Failed to find the device. Please check whether the device is connected to home LAN.",
                    "Ok"
                )
            })
            mAlertDialog?.show()
            mAlertDialog?.setCancelable(false)
            mAlertDialog?.title?.setText(LanguageManager.getHintText("tip", R.string.tip, activity!!))
            mAlertDialog?.msg?.setText(
                LanguageManager.getHintText(
                    "check_device_connect_wifi",
                    R.string.check_device_connect_wifi,
                    activity!!
                )
            )
            mAlertDialog?.rightTextView?.setText(LanguageManager.getHintText("I_know", R.string.I_know, activity!!))
        }
    }

    /**
     * Opened from the back arrow. It only tells the user that binding cannot be quit, and its
     * button listener only records analytics, so nothing here stops binding or leaves the page.
     */
    fun showExitBlockDialog() {
        activity?.let { context ->
            mAlertDialog = MAlertDialog(context, 1)
            mAlertDialog?.show()
            mAlertDialog?.setCancelable(false)
            mAlertDialog?.title?.setText(
                LanguageManager.getHintText(
                    "tip",
                    R.string.tip,
                    context
                )
            )
            mAlertDialog?.msg?.setText(
                LanguageManager.getHintText(
                    "bindding_no_quit",
                    R.string.bindding_no_quit,
                    context
                )
            )
            mAlertDialog?.rightTextView?.setText(
                LanguageManager.getHintText(
                    "I_know",
                    R.string.I_know,
                    context
                )
            )
            // This replaces the click behavior through a listener, because this dialog was built
            // without the constructor callback that the other dialogs use.
            mAlertDialog?.setOnSingleBtnClickListener(object : OnSingleBtnClickListener {
                override fun onSingleBtnClick() {
                    presenter?.fireAnalyticsPopClick(
                        "Tips",
                        "Configuring is in progress, please wait…",
                        "Ok"
                    )
                }
            })
        }
    }

    override fun dismissDialog() {
        // The dialog is dismissed only when it is showing. The reference is kept, so later
        // isShowing checks simply return false.
        if (mAlertDialog != null && mAlertDialog!!.isShowing) mAlertDialog?.dismiss()
    }

    /**
     * The hint text is updated for every type. CONNECT_DEVICE and SEND_INFO animate step one and
     * mark step two with a point icon. CONNECT_NETWORK marks step one done and animates step two.
     * Any other type changes only the hint.
     */
    override fun refreshStepView(bindRateInfo: BindRateInfo) {
        activity?.runOnUiThread {
            binding.apply {
                tvBindProgressStepHint.text = bindRateInfo.text
                when (bindRateInfo.bindRateType) {
                    // UI显示 连接设备
                    BindRateInfo.BindRateType.CONNECT_DEVICE, BindRateInfo.BindRateType.SEND_INFO -> {
                        lottieBindProgress01.visibility = View.VISIBLE
                        lottieBindProgress01.setAnimation("lottie_bind_progress_loading.json")
                        lottieBindProgress01.loop(true)
                        lottieBindProgress01.playAnimation()
                        lottieBindProgressPoint01.setAnimation("lottie_bind_progress_point.json")
                        lottieBindProgressPoint01.loop(true)
                        lottieBindProgressPoint01.playAnimation()
                        ivBindProgressSuccess01.visibility = View.GONE
                        ivBindProgressSuccess02.visibility = View.VISIBLE
                        ivBindProgressSuccess02.setBackgroundResource(R.drawable.icon_bind_progress_point)
                    }
                    // 网络配置
                    BindRateInfo.BindRateType.CONNECT_NETWORK -> {
                        // 让第一步 成功的打钩
                        lottieBindProgress01.clearAnimation()
                        // Step one's loading and point animations are hidden so that the success
                        // tick can take their place.
                        lottieBindProgress01.visibility = View.GONE
                        lottieBindProgressPoint01.clearAnimation()
                        lottieBindProgressPoint01.visibility = View.GONE
                        ivBindProgressSuccess01.visibility = View.VISIBLE
                        ivBindProgressSuccess01.setBackgroundResource(R.drawable.icon_bind_progress_step_success)
                        // Step two's static icon is hidden while its own animations play.
                        ivBindProgressSuccess02.visibility = View.GONE

                        // 第二步 显示加载动画
                        lottieBindProgress02.setAnimation("lottie_bind_progress_loading.json")
                        lottieBindProgress02.loop(true)
                        lottieBindProgress02.playAnimation()
                        lottieBindProgressPoint02.setAnimation("lottie_bind_progress_point.json")
                        lottieBindProgressPoint02.loop(true)
                        lottieBindProgressPoint02.playAnimation()
                    }
                    else -> {}
                }
            }

        }
    }

    /**
     * Clears the animations of steps one and two and marks step one done. When isConfigWifiSuccess
     * is true, step two gets a tick and step three starts loading. When it is false, step two
     * shows the point icon and step three stays idle.
     */
    override fun refreshBindSuccessView(isConfigWifiSuccess: Boolean) {
        activity?.runOnUiThread {
            //直接移除第二步 设备端配网
            binding.apply {
                lottieBindProgress01.clearAnimation()
                lottieBindProgress01.visibility = View.GONE
                lottieBindProgressPoint01.clearAnimation()
                lottieBindProgressPoint01.visibility = View.GONE

                ivBindProgressSuccess01.visibility = View.VISIBLE
                ivBindProgressSuccess01.visibility = View.VISIBLE
                ivBindProgressSuccess01.setBackgroundResource(R.drawable.icon_bind_progress_step_success)

                lottieBindProgress02.clearAnimation()
                lottieBindProgress02.visibility = View.GONE
                lottieBindProgressPoint02.clearAnimation()
                lottieBindProgressPoint02.visibility = View.GONE

                if (isConfigWifiSuccess) {
                    //第三步 配置网络图标
                    ivBindProgressSuccess02.visibility = View.VISIBLE
                    ivBindProgressSuccess02.setBackgroundResource(R.drawable.icon_bind_progress_step_success)
                    //第四步 云端配网
                    lottieBindProgress03.setAnimation("lottie_bind_progress_loading.json")
                    lottieBindProgress03.loop(true)
                    lottieBindProgress03.playAnimation()
                } else {
                    ivBindProgressSuccess02.visibility = View.VISIBLE
                    ivBindProgressSuccess02.setBackgroundResource(R.drawable.icon_bind_progress_point)
                }
            }
        }
    }

    /**
     * Called from onDestroy, and clears the animation on each of the five animated views.
     */
    private fun stopAllAnimation() {
        binding.apply {
            lottieBindProgress01.clearAnimation()
            lottieBindProgress02.clearAnimation()
            lottieBindProgress03.clearAnimation()

            lottieBindProgressPoint01.clearAnimation()
            lottieBindProgressPoint02.clearAnimation()
        }
    }

    //此弹框可能会出现两次，但是只能显示一次.默认走展示，
    override fun showNearDeviceView() {
        // Returns with no effect when detached. The flag is cleared before the sheet is built, so
        // after the sheet closes, later calls on this fragment instance never show it again.
        val act = activity ?: return
        act.runOnUiThread {
            //直接返回
            if (!isCanShowNearDeviceDialog) {
                return@runOnUiThread
            }
            //已经展示
            if (nearDeviceDialog != null && nearDeviceDialog!!.isShowing) {
                return@runOnUiThread
            }
            //可以展示->但是位置意味着不可以再展示了
            isCanShowNearDeviceDialog = false

            val context: Context = act
            // The dialog is created empty and given the inflated custom layout before show().
            nearDeviceDialog = AlertDialog.Builder(context).create()
            val inflater = LayoutInflater.from(context)
            @SuppressLint("InflateParams") val view =
                inflater.inflate(R.layout.layout_bind_near_device_dialog, null)
            val window = nearDeviceDialog?.window
            nearDeviceDialog?.setView(view)

            // The window attributes are applied after show(), once the dialog window is in use.
            nearDeviceDialog?.show()
            // 底部弹出，宽度铺满屏幕
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawableResource(R.drawable.bg_wifi_dialog_shape)
                val attributes = window.attributes
                // The sheet spans the full screen width and is 546dp high.
                attributes.width = StandardUtil.getScreenWidth(act)
                attributes.height = StandardUtil.dip2px(context, 546f)
                window.attributes.windowAnimations = R.style.bottomDialogAnimation
                window.attributes = attributes
            }
            nearDeviceDialog?.setCanceledOnTouchOutside(false)

            //初始化svga
            val nearDeviceSvga: SVGAImageView? = view?.findViewById(R.id.svga_bind_near_device)
            // The animation width is the screen width minus 40dp, and its height is two thirds of
            // that width. For example, a 1080px screen where 40dp is 120px gives 960 by 640.
            nearDeviceSvga?.layoutParams?.width =
                StandardUtil.getScreenWidth(act) - StandardUtil.dip2px(context, 40f)
            nearDeviceSvga?.layoutParams?.height =
                (StandardUtil.getScreenWidth(act) - StandardUtil.dip2px(context, 40f)) * 2 / 3
            // Decoding runs asynchronously from the assets. On success the drawable is set and
            // started. onError is empty, so the view stays blank on failure.
            val svgaParser = SVGAParser(context)
            svgaParser.decodeFromAssets("svga_bind_near_device.svga",
                object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        val drawable = SVGADrawable(videoItem)
                        nearDeviceSvga?.setImageDrawable(drawable)
                        nearDeviceSvga?.startAnimation()
                    }

                    override fun onError() {}
                }
            )

            //初始化文案
            val nearDeviceMainTitle: FiTextView? = view?.findViewById(R.id.tv_bind_near_device_main_title)
            nearDeviceMainTitle?.text = LanguageManager.getHintText(
                "some_distance",
                R.string.some_distance,
                context
            )
            val nearDeviceSubTitle: FiTextView? = view?.findViewById(R.id.tv_bind_near_device_sub_title)
            val nearDeviceSubTitleHint = LanguageManager.getHintText(
                "x_scanning_keeping_near",
                R.string.x_scanning_keeping_near,
                context
            )
            val nearDeviceSubTitleText = StringReplace.replace(
                nearDeviceSubTitleHint,
                productInfo.appTypeNameFl
            )
            nearDeviceSubTitle?.text = nearDeviceSubTitleText

            val nearDeviceOk: FiTextView? = view?.findViewById(R.id.tv_bind_near_device_ok)
            val nearDeviceOkHint = LanguageManager.getHintText(
                "x_sec_i_know",
                R.string.x_sec_i_know,
                context
            )
            // The first label uses totalTime at show time, which is 20 on first display.
            val nearDeviceOkText = StringReplace.replace(nearDeviceOkHint, totalTime.toString())
            nearDeviceOk?.text = nearDeviceOkText
            nearDeviceOk?.setOnClickListener {
                hideNearDeviceView()
            }
            // The duration is 1000 ms times totalTime, with one tick per second. Each tick lowers
            // totalTime, so the label reads 19, 18 and so on. The sheet closes when the count hits
            // 0 or when onFinish fires, whichever comes first.
            nearDeviceDialogShowTimer =
                object : CountDownTimer(1000L * totalTime, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        totalTime--
                        act.runOnUiThread {
                            // The dialog is closed from onTick when the count reaches 0, and
                            // again from onFinish in case the last tick is skipped.
                            if (totalTime == 0) {
                                hideNearDeviceView()
                            } else {
                                //刷新数据
                                val nearDeviceOkHint = LanguageManager.getHintText(
                                    "x_sec_i_know",
                                    R.string.x_sec_i_know,
                                    act
                                )
                                val nearDeviceOkText =
                                    StringReplace.replace(nearDeviceOkHint, totalTime.toString())
                                nearDeviceOk?.text = nearDeviceOkText
                            }
                        }
                    }

                    override fun onFinish() {
                        hideNearDeviceView()
                    }
                }
            nearDeviceDialogShowTimer?.start()
        }
    }

    /**
     * Cancels the timer before closing, so no pending tick or finish runs afterwards. Both
     * references are nulled, which makes a second call harmless. isCanShowNearDeviceDialog is not
     * restored.
     */
    override fun hideNearDeviceView() {
        //移除计时器
        nearDeviceDialogShowTimer?.cancel()
        nearDeviceDialogShowTimer = null
        //移除dialog
        if (nearDeviceDialog != null && nearDeviceDialog!!.isShowing) {
            val activity = activity
            // The dialog is dismissed only while the fragment has an activity. The reference is
            // dropped either way.
            if (activity != null) {
                nearDeviceDialog!!.dismiss()
            }
        }
        nearDeviceDialog = null
    }

    /**
     * 重新开始绑定，弹窗展示时不处理
     */
    fun onRestart() {
        //弹窗已经展示，遮挡界面消息丢失
        if (mAlertDialog != null && mAlertDialog!!.isShowing) {
            // While a dialog is showing, the restart is dropped, not deferred.
            return
        }
        presenter?.restartBind()
    }

    /**
     * Clears the animations and closes the near-device sheet and its timer. A showing alert dialog
     * is cancelled rather than dismissed. The presenter is not stopped here.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAllAnimation()
        hideNearDeviceView()
        if (mAlertDialog != null && mAlertDialog!!.isShowing) {
            val activity = activity
            // mAlertDialog is cancelled only while the fragment has an activity.
            if (activity != null) {
                mAlertDialog!!.cancel()
            }
        }
    }

    /**
     * This call pairs with analyticsPageDisappear in onPause, and it passes whatever referrer has
     * been read by now.
     */
    override fun onResume() {
        super.onResume()
        presenter?.analyticsPageAppear(referPageId)
    }

    override fun onPause() {
        super.onPause()
        presenter?.analyticsPageDisappear()
    }

    /**
     * Runs every time the fragment becomes visible again, for example after returning from the
     * guide activity or from system Wi-Fi settings.
     */
    override fun onStart() {
        super.onStart()
        onActivityForced()
    }

    /**
     * Acts only when the presenter is the concrete BindPresenter. SUCCESS opens the success page,
     * FAILURE stops binding, and any other status does nothing.
     */
    private fun onActivityForced() {
        if (presenter != null && activity != null) {
            if (presenter is BindPresenter) {
                val bindStatus = (presenter as BindPresenter).bindStatus
                if (bindStatus == BindStatus.SUCCESS) {
                    jumpBindSuccessPage()
                } else if (bindStatus == BindStatus.FAILURE) {
                    presenter?.stopBind()
                }
            }
        }
    }
}
