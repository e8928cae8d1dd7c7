/*
 * Guides the user to join the device's own Wi-Fi hotspot during binding, and closes once the phone
 * is on it. Intent extras supply a category name and a hotspot code. updateData trims the code and
 * passes it to the presenter, which answers through updateViews to fill the page texts. Each
 * onResume compares the current SSID with the stored code. On a match it turns auto-connect off in
 * DeviceBindDataCache, may open the binding progress page, and finishes. Two confirm dialogs cover
 * a not-found retry and leaving the flow; each is kept in a nullable field so only one of each is
 * shown at a time.
 */
package com.galdarix.uhome.uplus.bind.presentation.connectap

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.databinding.ActivityConnectApBinding
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener
import com.galdarix.uhome.uplus.bind.presentation.bind.BindActivity
import com.galdarix.uhome.uplus.bind.presentation.configsteps.StepsActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.StringReplace
import com.galdarix.uhome.uplus.bind.util.configStandardScreen
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.isBleAndSoftBindType
import com.galdarix.uhome.uplus.bind.util.isSoftApBindType
import com.galdarix.uhome.uplus.bind.util.jumpToSystemWifiPage
import com.galdarix.uhome.uplus.bind.widget.dialog.MAlertDialog

class ConnectApActivity : LanguageActivity(), ConnectApContract.View {
    companion object {
        /**
         * Intent extra keys read by updateData: one for the category name and one for the hotspot
         * code prefix.
         */
        const val APP_TYPE_KEY = "app_type"
        const val APP_TYPE_HOT_CODE_KEY = "app_type_hot"
    }

    private lateinit var binding: ActivityConnectApBinding

    /**
     * Only assigned in setPresenter, so it stays null, and every mPresenter call is skipped, until
     * the presenter passes itself back through that method.
     */
    private var mPresenter: ConnectApContract.Presenter? = null

    /**
     * Held so showDialog can tell whether the not-found dialog is already showing; hideDialog
     * clears it.
     */
    private var connectApHintDialog: MAlertDialog? = null

    private var exitHintDialog: MAlertDialog? = null

    /* 品类名 */
    private var mAppType: String = ""

    /* 品类热点code */
    private var mAppTypeHotCode: String = ""

    /**
     * Longest hotspot code kept from the intent; updateData cuts anything longer and only then
     * strips a trailing dash.
     */
    var maxSize = 5

    /**
     * 连接设备wifi页面
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate, so it handles savedInstanceState, under this page's id,
        // before the base activity receives it.
        fixBundleClassLoader(
            this,
            savedInstanceState,
            BindPageId.PAGE_CONNECT_AP.pageId
        )
        super.onCreate(savedInstanceState)
        configStandardScreen(this)
        StandardUtil.setStatusBarHide(this)
        binding = ActivityConnectApBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The new instance is not stored here; it reaches mPresenter only through setPresenter,
        // which the start() call below depends on.
        ConnectApPresenter(this, this)
        mPresenter?.start()
        initViews()
        // updateData runs again in onStart, so on a first launch the presenter receives the same
        // app info twice; updateViews accepts a repeat of the same code.
        updateData()
    }

    /**
     * 初始化布局View
     */
    fun initViews() {
        loggerClient.debug("BindingDevice ConnectApActivity initViews")

        binding.tvConnectApTip02.text = LanguageManager.getHintText(
            "linking_u_2",
            R.string.linking_u_2,
            this
        )

        // The back arrow reports the back click at once and then asks for confirmation; choosing
        // "Yes" reports it a second time.
        binding.ivConnectApBack.setOnClickListener {
            mPresenter?.firebaseAnalyticsBackClick()
            showOnBackDialog()
        }

        binding.tvConnectApNoFind.setOnClickListener {
            showDialog()
        }

        // Opens the system Wi-Fi settings. When the user comes back, onRestart shows the not-found
        // link and onResume checks the SSID.
        binding.tvConnectAp.setOnClickListener {
            mPresenter?.firebaseAnalyticsConnectClick()
            jumpToSystemWifiPage(this)
        }

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Side padding is 18% of the screen width. For example, a 1080 px wide screen gives 194 px
        // on each side (194.4 truncated), leaving 692 px for the hotspot name.
        val padding = (metrics.widthPixels * 0.18f).toInt()
        binding.tvConnectApHotName.setPadding(padding, 0, padding, 0)
    }


    /**
     * activity start
     */
    override fun onStart() {
        super.onStart()
        // Reads the intent again each time the page becomes visible.
        updateData()
        mPresenter?.firebaseAnalyticsPageAppear()
        // Registered under localClassName; onDestroy removes it with the same key.
        mPresenter?.registerForegroundSwitchListener(localClassName)
        BindLifecycleManager.finishActivity(StepsActivity::class.java.name)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the following updateData read the new extras instead of the ones the
        // page was created with.
        setIntent(intent)
        updateData()
    }

    override fun onResume() {
        super.onResume()
        val ssid = WifiHelper.getSsid(applicationContext)
        loggerClient.info("BindingDevice ConnectApActivity onResume ssid = $ssid")
        // This is a prefix match: code "ABCD" matches SSID "ABCD_1F2E" but not "XABCD".
        if (ssid.isNotEmpty() && ssid.startsWith(mAppTypeHotCode)) {
            val productInfo = DeviceBindDataCache.getInstance().productInfo
            // Only soft-AP and BLE-plus-soft-AP bind types go on to the binding progress page;
            // other types just close this page.
            if (isSoftApBindType() || isBleAndSoftBindType()) {
                switchToBindProgressPage()
            }
            // The binding info is fetched, changed and assigned back to the cache, so later
            // readers see isAutoConnectDevAp as false.
            val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
            bindingInfo.isAutoConnectDevAp = false
            DeviceBindDataCache.getInstance().bindingInfo = bindingInfo
            loggerClient.debug(
                "BindingDevice ConnectApActivity onResume finish bindType= ${productInfo.haiGeekConfigBindType}"
            )
            // Finishes in every match case, including after starting the progress page.
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        loggerClient.debug("BindingDevice ConnectApActivity onRestart")
        // Each return from the stopped state, such as coming back from the system Wi-Fi settings,
        // shows the not-found link that opens showDialog.
        setViewVisibility(binding.tvConnectApNoFind, View.VISIBLE)
    }

    private fun updateData() {
        if (intent != null) {
            // A missing extra falls back to the localized generic device name, which then appears
            // in the dialog texts.
            mAppType = intent.getStringExtra(APP_TYPE_KEY)
                ?: LanguageManager.getHintText(
                    "smart_devices",
                    R.string.smart_devices,
                    this
                )
            var appHotCode = intent.getStringExtra(APP_TYPE_HOT_CODE_KEY) ?: ""
            // For example, "ABCDEF-1" is cut to "ABCDE", while "ABCD-X" becomes "ABCD-" and then
            // "ABCD". Only one trailing dash is removed.
            if (appHotCode.count() > maxSize) {
                appHotCode = appHotCode.substring(0, maxSize)
            }
            if (appHotCode.endsWith("-")) {
                appHotCode = appHotCode.substring(0, appHotCode.count() - 1)
            }
            mPresenter?.updateAppInfos(mAppType, appHotCode)
        }
    }

    private fun setViewVisibility(view: View, visibility: Int) {
        // Writes only on a change, so repeated restarts do not reassign the same value.
        if (view.visibility != visibility) {
            view.visibility = visibility
        }
    }


    private fun showDialog() {
        // Repeated taps return here instead of stacking a second dialog.
        if (connectApHintDialog?.isShowing == true) {
            return
        }

        val content = StringReplace.replace(
            LanguageManager.getHintText(
                "guide_set_device_wifi",
                R.string.guide_set_device_wifi,
                this
            ),
            mAppType
        )
        // The dialog is shown before its texts and listener are set; the apply block fills them in
        // on the live dialog.
        connectApHintDialog = MAlertDialog(this, 2).apply {
            show()
            setCancelable(false)
            title.text = LanguageManager.getHintText(
                "tips",
                R.string.tips,
                this@ConnectApActivity
            )
            msg.text = content
            leftTextView.text = LanguageManager.getHintText(
                "cancel",
                R.string.cancel,
                this@ConnectApActivity
            )
            rightTextView.text = LanguageManager.getHintText(
                "reset",
                R.string.reset,
                this@ConnectApActivity
            )
            // Fixed English text used only as the analytics label, separate from the localized
            // dialog message.
            val pointContent =
                "Can't found %1\$s Wi-Fi?Try to follow the binding instructions and reconnect %2\$s Wi-Fi".format(
                    mAppType,
                    mAppType
                )
            setOnDoubleBtnClickListener(object : OnDoubleBtnClickListener {
                override fun onLeftBtnClick() {
                    mPresenter?.fireAnalyticsPopClick("Tips", pointContent, "Cancel")
                    hideDialog()
                }

                // Retry closes the dialog, restarts binding through the presenter, and finishes
                // both BindActivity and this page.
                override fun onRightBtnClick() {
                    hideDialog()
                    mPresenter?.fireAnalyticsPopClick("Tips", pointContent, "Try by following instructions")
                    mPresenter?.afreshBind()
                    BindLifecycleManager.finishActivity(BindActivity::class.java.name)
                    finish()
                }
            })
        }
    }

    private fun hideDialog() {
        // run executes only when a dialog exists; nulling the field lets the next showDialog build
        // a fresh one.
        connectApHintDialog?.run {
            dismiss()
            connectApHintDialog = null
        }
    }

    /**
     * Shared by the back arrow and the system back key, and guarded the same way as showDialog.
     */
    private fun showOnBackDialog() {
        if (exitHintDialog?.isShowing == true) {
            return
        }
        exitHintDialog = MAlertDialog(this, 2).apply {
            show()
            setCancelable(false)
            title.text = LanguageManager.getHintText(
                "tip",
                R.string.tip,
                this@ConnectApActivity
            )
            msg.text = LanguageManager.getHintText(
                "interrupt_config_is_next",
                R.string.interrupt_config_is_next,
                this@ConnectApActivity
            )
            leftTextView.text = LanguageManager.getHintText(
                "no",
                R.string.no,
                this@ConnectApActivity
            )
            rightTextView.text = LanguageManager.getHintText(
                "yes",
                R.string.yes,
                this@ConnectApActivity
            )
            setOnDoubleBtnClickListener(object : OnDoubleBtnClickListener {
                override fun onLeftBtnClick() {
                    mPresenter?.fireAnalyticsPopClick("Tips", "Do you want to terminate the operation?", "No")
                    hideOnBackDialog()
                }

                // Confirming leaves the flow: the home page opens, then BindActivity and this page
                // are finished.
                override fun onRightBtnClick() {
                    mPresenter?.fireAnalyticsPopClick("Tips", "Do you want to terminate the operation?", "Yes")
                    mPresenter?.firebaseAnalyticsBackClick()
                    hideOnBackDialog()
                    switchToHomePage()
                    BindLifecycleManager.finishActivity(BindActivity::class.java.name)
                    finish()
                }
            })
        }
    }

    private fun hideOnBackDialog() {
        exitHintDialog?.run {
            dismiss()
            exitHintDialog = null
        }
    }

    /**
     * Passes an empty parameter map, so the step page opens without extras; this page stays open.
     */
    override fun switchToStepPage() {
        val map = HashMap<String, String>()
        intentClient.goToPage(BindPageId.PAGE_STEP_STEPS, this, map, null, 0)
    }

    override fun switchToHomePage() {
        val map = HashMap<String, String>()
        intentClient.goToPage(BindPageId.PAGE_HOME_BINDHOME, this, map, null, 0)
    }

    /**
     * Unlike the other switch methods, this one also finishes this page.
     */
    override fun switchToWifiPage() {
        intentClient.goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, this, null, null, 0)
        finish()
    }

    /**
     * Does not finish this page; the match branch in onResume finishes it right after.
     */
    override fun switchToBindProgressPage() {
        intentClient.goToPage(BindPageId.PAGE_BIND_BINDING, this, null, null, 0)
    }

    override fun setPresenter(presenter: ConnectApContract.Presenter) {
        mPresenter = presenter
    }

    override fun onBackPressed() {
        showOnBackDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener registered in onStart under the same localClassName key.
        mPresenter?.removeForegroundSwitchListener(localClassName)
    }

    override fun updateViews(info: ConnectApInfo) {
        // Once a non-empty code is stored, only an info carrying that same code is accepted; a
        // different code, for example one from onNewIntent, leaves the page unchanged. An empty
        // incoming code while none is stored refreshes no text.
        if (mAppTypeHotCode.isEmpty() || (mAppTypeHotCode == info.appHotCode && info.appHotCode.isNotEmpty() == true)) {
            mAppTypeHotCode = info.appHotCode
            if (mAppTypeHotCode.isNotEmpty()) {
                updateMainView()
                updateDescView()
            }
        }
    }

    /**
     * 标题、连接按钮和未找到热点提示
     */
    private fun updateMainView() {
        // Each text below substitutes the hotspot code into a localized template through
        // StringReplace.
        val tipText = StringReplace.replace(
            LanguageManager.getHintText(
                "linking_u_1",
                R.string.linking_u_1,
                this
            ), mAppTypeHotCode
        )
        binding.tvConnectApTip01.text = tipText

        val linkText = StringReplace.replace(
            LanguageManager.getHintText(
                "to_link",
                R.string.to_link,
                this
            ), mAppTypeHotCode
        )
        binding.tvConnectAp.text = linkText

        val noFindText = StringReplace.replace(
            LanguageManager.getHintText(
                "no_device_wifi",
                R.string.no_device_wifi,
                this
            ), mAppTypeHotCode
        )
        binding.tvConnectApNoFind.text = noFindText
    }

    /**
     * 页面描述和热点名称
     */
    private fun updateDescView() {
        val subTitleText = StringReplace.replace(
            LanguageManager.getHintText(
                "linking_u_0",
                R.string.linking_u_0,
                this
            ),
            mAppTypeHotCode
        )
        binding.tvConnectApSubTitle.text = subTitleText
        binding.tvConnectApHotName.text = wifiName
    }

    /**
     * Derived on each read as the code plus four literal x characters; for example, "ABCD" gives
     * "ABCDxxxx".
     */
    val wifiName: String
        get() = "${mAppTypeHotCode}xxxx"

}
