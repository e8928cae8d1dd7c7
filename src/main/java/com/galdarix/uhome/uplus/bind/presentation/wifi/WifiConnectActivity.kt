/*
 * Runs the Wi-Fi credentials page of device binding: the user sees the current SSID, types a
 * password and starts the connection. WifiConnectActivity is the passive view of
 * WifiConnectContract. It forwards clicks, text edits and lifecycle events to the presenter, and
 * the presenter calls back into the show/hide/jump methods to change the screen or navigate. When
 * the page is opened from H5, onCreate first seeds DeviceBindDataCache with product and binding
 * info built from intent extras. The presenter field stays null until setPresenter is called, and
 * every call on it goes through ?. so calls made before then do nothing.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.databinding.ActivityWifiConnectAsiaBinding
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.enums.WifiPageClickType
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener
import com.galdarix.uhome.uplus.bind.presentation.wifilist.WiFiListActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.BindConfig
import com.galdarix.uhome.uplus.bind.util.HintDialogUtil
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.intentPermissionsPage
import com.galdarix.uhome.uplus.bind.util.jumpToSystemWifiPage
import com.galdarix.uhome.uplus.bind.util.openLocationSwitch
import com.galdarix.uhome.uplus.bind.util.openWIFI
import com.galdarix.uhome.uplus.bind.widget.FiTextView
import com.galdarix.uhome.uplus.svgaplayer.SVGADrawable
import com.galdarix.uhome.uplus.svgaplayer.SVGAImageView
import com.galdarix.uhome.uplus.svgaplayer.SVGAParser
import com.galdarix.uhome.uplus.svgaplayer.SVGAVideoEntity

/**
 * Several overrides here only toggle visibility or forward a call. The order rules live in
 * onCreate, in the password watcher flag, in showPassWordInput and in isFastClick.
 */
class WifiConnectActivity : LanguageActivity(), WifiConnectContract.View {

    /**
     * Inflated in onCreate before any listener or presenter callback touches views, so every other
     * method assumes it is initialized.
     */
    private lateinit var binding: ActivityWifiConnectAsiaBinding
    /**
     * Set by showPassword just before it writes the field programmatically. The password
     * TextWatcher uses it to tell that write apart from user typing.
     */
    private var isAutoSetPassWord = false
    //前一个页面的pageId
    private var referUrl: String? = null

    /**
     * Only setPresenter writes this; the WifiConnectPresenter built in onCreate is not stored here
     * directly.
     */
    private var presenter: WifiConnectContract.Presenter? = null
    //开启定位/wifi的提示弹窗
    private var hintDialogUtil: HintDialogUtil? = null
    //复制密码提示弹窗
    private var copyPwDialog: androidx.appcompat.app.AlertDialog? = null

    //连续点击保护
    private var lastClickTime: Long = 0

    //定位开关弹窗打点信息
    private val locationEnabledPopTitle = "Tips"
    /**
     * Both strings are sent unchanged with each button click on the location dialog so the
     * analytics event names the popup it came from.
     */
    private val locationEnabledPopText = "Current phone location switch is off. Do you want to turn it on to bind your home appliances?"

    /**
     * Allows showPassWordInput to raise the keyboard again once the page has come back to the
     * foreground. onResume and onRestart reset it to true, and showPassWordInput clears it after
     * showing the keyboard.
     */
    private var isCanShowSoftInput: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        /** data 类型的bundle需要加类加载器 */
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_WIFI_WIFICONNECT.pageId)
        // fixBundleClassLoader runs before super.onCreate so the restored bundle can be
        // unparcelled by the framework with the right class loader.
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivityWifiConnectAsiaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Created before the intent is read so that, once it has called setPresenter,
        // updateFormPageType and start reach it.
        WifiConnectPresenter(this, this)
        referUrl = intent.getStringExtra("referUrl")
        // A missing extra defaults to the native entry, so only an explicit "wifiPageFromH5" takes
        // the cache-seeding branch below.
        val fromPage = intent.getStringExtra("wifiPageFromType") ?: "wifiPageFromNative"
        presenter?.updateFormPageType(fromPage)
        loggerClient.info("BindingDevice.WifiConnectActivity KEY_WIFI_PAGE_FROM_H5  fromPage={}",fromPage)
        if (fromPage == "wifiPageFromH5") {
            val productInfo = ProductInfo()
            productInfo.deviceId = intent.getStringExtra("deviceId")
            productInfo.productNo = intent.getStringExtra("prodNo")
            // Replaces whatever product is in the shared singleton cache; later binding pages read
            // it from there instead of from this intent.
            DeviceBindDataCache.getInstance().productInfo = productInfo

            val bindingInfo = BindingInfo()
            bindingInfo.deviceId = productInfo.deviceId
            bindingInfo.deviceName = intent.getStringExtra("deviceName")
            bindingInfo.entranceType = BindingInfo.EntranceType.QC_ONLY_CONFIG_NETWORK

            // Counts a previous network-only configuration attempt: coming back from the
            // bind-failed page gives 1, any other referrer (including null) gives 0.
            if (referUrl == BindPageId.PAGE_FINISH_BINDFAILED.pageId) {
                bindingInfo.onlyConfigNetworkNums = 1
            } else {
                bindingInfo.onlyConfigNetworkNums = 0
            }

            // Stored after all fields are filled so readers of the cache never see a half-built
            // BindingInfo.
            DeviceBindDataCache.getInstance().bindingInfo = bindingInfo

            loggerClient.info("BindingDevice.WifiConnectActivity KEY_WIFI_PAGE_FROM_H5 parameter={},{},{},{}",productInfo.deviceId,productInfo.productNo,bindingInfo.deviceName,bindingInfo.deviceId)
        }
        binding.apply {
            // Limits the warning text to the screen width minus 40dp; for example 1080px at
            // density 3 gives 1080 - 120 = 960px.
            tvWifiNameWarningHint.setMaxWidth(StandardUtil.getScreenWidth(this@WifiConnectActivity) -
                    StandardUtil.dip2px(this@WifiConnectActivity, 40.0f))
            // Each getHintText call gets a key plus a bundled string resource; the resource serves
            // as that key's fallback text.
            tvWifiInfoInputPageTitle.setText(LanguageManager.getHintText("type_wifi_psd", R.string.type_wifi_psd, this@WifiConnectActivity))
            tvWifiConnectName.setHint(LanguageManager.getHintText("wifi_ssid", R.string.wifi_ssid, this@WifiConnectActivity))
            edtWifiConnectPassword.setHint(LanguageManager.getHintText("wifi_psd", R.string.wifi_psd, this@WifiConnectActivity))
            tvChangeWifiInfo.setText(LanguageManager.getHintText("change_wifi", R.string.change_wifi, this@WifiConnectActivity))
            tvWifiInfoInputPageSubTitle.setText(LanguageManager.getHintText("only_24g_supportted", R.string.only_24g_supportted, this@WifiConnectActivity))
            tvWifiInfoCheckPwHint.setText(LanguageManager.getHintText("collect_wifi_info_des", R.string.collect_wifi_info_des, this@WifiConnectActivity))
            tvWifiConnectCopyPw.setText(LanguageManager.getHintText("copy_password", R.string.copy_password, this@WifiConnectActivity))
        }
        // Listeners are attached before presenter.start so SSID or password text the presenter
        // writes during start already triggers verification.
        initListener()
        presenter?.start()
    }

    private fun initListener() {
        binding.apply {
            ivWifiConnectPageBack.setOnClickListener { exit() }
            ivWifiConnectHelp.setOnClickListener {
                intentClient.goToPage("mpaas://seaTips?underneathStatusBar=1#/connectNetworkHelp")
                presenter?.fireAnalyticsClickHelp()
            }
            // Tapping the SSID row and tapping the warning hint both go to clickCheckWifiState;
            // the enum tells the presenter which one was tapped. Only the row tap also logs a
            // change-Wi-Fi analytics event.
            rltWifiConnectNameView.setOnClickListener {
                presenter?.clickCheckWifiState(WifiPageClickType.WIFI_NAME_VIEW)
                presenter?.analyticsClickChangeWifi()
            }
            rltWifiNameWarningHint.setOnClickListener {
                presenter?.clickCheckWifiState(WifiPageClickType.WIFI_NAME_HINT_VIEW)
            }
            tvWifiConnectName.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Reads both fields in full rather than using s, so each check sees the
                    // current SSID together with the current password.
                    presenter?.verifyWifiInfo(binding.tvWifiConnectName.text.toString(),
                            binding.edtWifiConnectPassword.text.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable) {}
            })
            edtWifiConnectPassword.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // A programmatic fill from showPassword sets the flag, and the change it
                    // causes only clears it. Example: showPassword("abc") sets the flag, setText
                    // fires this callback, the flag is cleared and setEditPassWord is skipped. The
                    // user's next keystroke then calls setEditPassWord(true).
                    if (isAutoSetPassWord) {
                        isAutoSetPassWord = false
                    } else {
                        presenter?.setEditPassWord(true)
                    }
                    presenter?.verifyWifiInfo(binding.tvWifiConnectName.text.toString(),
                            binding.edtWifiConnectPassword.text.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable) {}
            })
            // Clicks less than MIN_DELAY_TIME after the previous click are dropped, so connect is
            // not started twice by a double tap.
            btnWifiConnect.setOnClickListener { v: View? ->
                if (isFastClick()) {
                    return@setOnClickListener
                }
                val ssid = tvWifiConnectName.text.toString()
                val password = edtWifiConnectPassword.text.toString()
                // Sends the raw field contents without trimming; validating them is left to the
                // presenter.
                presenter?.connect(ssid, password)
            }
            cbWifiConnectPasswordShow.setOnCheckedChangeListener { buttonVIew, isChecked ->
                val index: Int = edtWifiConnectPassword.getSelectionStart()
                edtWifiConnectPassword.setTransformationMethod(if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance())
                edtWifiConnectPassword.setSelection(index)
            }
            tvWifiConnectCopyPw.setOnClickListener {
                presenter?.copyPassword()
                presenter?.fireAnalyticsClickCopyPw()
            }
        }
    }

    /**
     * Resetting isCanShowSoftInput here lets the password keyboard appear again after returning
     * from another page or from system settings.
     */
    override fun onResume() {
        super.onResume()
        isCanShowSoftInput = true
        presenter?.onResume()
        presenter?.analyticsPageAppear()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter?.onStop()
    }
    override fun showSsid(ssid: String) {
        binding.tvWifiConnectName.setText(ssid)
    }

    override fun showPassword(password: String) {
        // Only a non-empty value sets the flag. An empty password leaves it false, so any text
        // change that follows is reported as a user edit.
        isAutoSetPassWord = password.isNotEmpty()
        binding.edtWifiConnectPassword.setText(password)
    }

    override fun showLocationEnabledDialog() {
        // Shares hintDialogUtil with showWifiSwitchView, so while either hint dialog is showing a
        // request for the other one is ignored instead of stacking.
        if (hintDialogUtil != null && hintDialogUtil!!.isShowing()) {
            return
        }
        hintDialogUtil = HintDialogUtil()
        hintDialogUtil!!.requestLocationSwitch(this, object : OnDoubleBtnClickListener {
            override fun onRightBtnClick() {
                // The analytics event is fired before opening settings so it is recorded even if
                // the settings screen takes the app to the background.
                presenter?.analyticsWifiPagePopClick(locationEnabledPopTitle, locationEnabledPopText, "Enable")
                openLocationSwitch(this@WifiConnectActivity)
            }

            override fun onLeftBtnClick() {
                presenter?.analyticsWifiPagePopClick(locationEnabledPopTitle, locationEnabledPopText, "Cancel")
            }
        })
    }

    override fun jumpApplyPermissionsPage() {
        intentPermissionsPage(this)
    }

    override fun exit() {
        // Fires the navbar-back analytics event and then finishes. The in-page back icon uses this
        // path, while the system back key goes through onBackPressed.
        presenter?.analyticsClickNavbarPop()
        finish()
    }

    override fun showBtnText(text: String) {
        binding.btnWifiConnect.setText(text)
    }

    override fun showWifiSwitchView() {
        if (hintDialogUtil != null && hintDialogUtil!!.isShowing()) {
            return
        }
        hintDialogUtil = HintDialogUtil()
        hintDialogUtil!!.requestWifiSwitch(this, object : OnDoubleBtnClickListener {
            override fun onRightBtnClick() {
                openWIFI(this@WifiConnectActivity)
            }

            // Cancel only closes the dialog; no analytics event is sent, unlike the location
            // dialog.
            override fun onLeftBtnClick() {}
        })
    }

    override fun passwordToast(hint: String) {
        showToastView(hint)
    }

    override fun updateWifiNameWarningHint(hint: String, isHintImageView: Boolean) {
        binding.apply {
            rltWifiNameWarningHint.setVisibility(View.VISIBLE)
            tvWifiNameWarningHint.setText(hint)
            // true makes the icon INVISIBLE rather than GONE, so it keeps its space and the text
            // does not shift.
            ivWifiNameWarningHint.visibility = if (isHintImageView) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun hideWifiNameWarningHint() {
        binding.rltWifiNameWarningHint.visibility = View.GONE
    }

    override fun onRestart() {
        super.onRestart()
        isCanShowSoftInput = true
    }

    override fun showPassWordInput() {
        // Returns early only if the panel is already visible and the keyboard was shown since the
        // last resume. A hidden panel is always shown, and the keyboard is always requested for
        // it.
        if (binding.rltWifiConnectPasswordView.visibility == View.VISIBLE && !isCanShowSoftInput) {
            return
        }
        isCanShowSoftInput = false
        binding.rltWifiConnectPasswordView.visibility = View.VISIBLE
        binding.edtWifiConnectPassword.requestFocus()
        // The keyboard request is delayed by BindConfig.INPUT_POST_DELAY_TIME so it runs after the
        // focus change and layout pass; an immediate showSoftInput can be ignored.
        binding.edtWifiConnectPassword.postDelayed({
            val systemService = this.getSystemService(Context.INPUT_METHOD_SERVICE)
            val imm = systemService as InputMethodManager
            imm.showSoftInput(binding.edtWifiConnectPassword, InputMethodManager.SHOW_IMPLICIT)
        }, BindConfig.INPUT_POST_DELAY_TIME)
    }

    override fun hidePassWordInput() {
        binding.rltWifiConnectPasswordView.visibility = View.GONE
    }

    override fun updateWifiPassWordWarningHint(hint: String) {
        binding.tvWifiPasswordWarningHint.visibility = View.VISIBLE
        // The warning state also swaps the input frame background; hideWifiPassWordWarningHint
        // restores the normal drawable, so calls should come in pairs.
        binding.rltWifiConnectPasswordView.setBackgroundResource(R.drawable.bg_wifi_input_warning)
        binding.tvWifiPasswordWarningHint.setText(hint)
    }

    override fun hideWifiPassWordWarningHint() {
        binding.tvWifiPasswordWarningHint.visibility = View.GONE
        binding.rltWifiConnectPasswordView.setBackgroundResource(R.drawable.bg_wifi_input_normal)
    }

    override fun showCheckPassWordHintView() {
        binding.tvWifiInfoCheckPwHint.visibility = View.VISIBLE
    }

    override fun hideCheckPassWordHintView() {
        binding.tvWifiInfoCheckPwHint.visibility = View.GONE
    }

    override fun showCopyPassWordHintView() {
        binding.tvWifiConnectCopyPw.visibility = View.VISIBLE
    }

    override fun hideCopyPassWordHintView() {
        binding.tvWifiConnectCopyPw.visibility = View.GONE
    }

    override fun showCopyPwDialog(isSamsung: Boolean) {
        // Skips a second dialog while one is open and avoids showing a window on a finishing
        // activity.
        if (copyPwDialog?.isShowing == true || isFinishing) {
            return
        }
        val dialogBuilder = AlertDialog.Builder(this)
        copyPwDialog = dialogBuilder.create()
        val inflater = LayoutInflater.from(this)
        val dialogView: View? = inflater.inflate(R.layout.dialog_copy_wifi_pw, null)
        copyPwDialog?.setView(dialogView)
        // The window is styled after show(), when getWindow has been set up. It is anchored to the
        // bottom at full screen width with a slide-in animation.
        copyPwDialog?.show()
        val llt_samsung_device = dialogView?.findViewById<LinearLayout>(R.id.llt_samsung_device)
        val llt_other_device = dialogView?.findViewById<LinearLayout>(R.id.llt_other_device)

        val window: Window? = copyPwDialog?.getWindow()
        if (null != window) {
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawableResource(R.drawable.bg_wifi_dialog_shape)
            val lp = window.getAttributes()
            lp.width = StandardUtil.getScreenWidth(this)
            window.getAttributes().windowAnimations = R.style.bottomDialogAnimation//设置窗口弹出动画
            window.setAttributes(lp)
        }
        copyPwDialog?.setCanceledOnTouchOutside(true)

        dialogView?.findViewById<FiTextView>(R.id.tv_copy_pw_hint_01)?.setText(LanguageManager.getHintText("copy_password_hint_01", R.string.copy_password_hint_01, this))
        dialogView?.findViewById<FiTextView>(R.id.tv_copy_pw_hint_02)?.setText(LanguageManager.getHintText("copy_password_hint_02", R.string.copy_password_hint_02, this))
        dialogView?.findViewById<FiTextView>(R.id.tv_copy_pw_hint_03)?.setText(LanguageManager.getHintText("copy_password_hint_03", R.string.copy_password_hint_03, this))
        dialogView?.findViewById<FiTextView>(R.id.tv_copy_pw_hint_04)?.setText(LanguageManager.getHintText("copy_password_hint_04", R.string.copy_password_hint_04, this))
        dialogView?.findViewById<FiTextView>(R.id.tv_copy_pw_hint_05)?.setText(LanguageManager.getHintText("copy_password_hint_05", R.string.copy_password_hint_05, this))
        dialogView?.findViewById<FiTextView>(R.id.tv_copy_pw_hint_06)?.setText(LanguageManager.getHintText("copy_password_hint_06", R.string.copy_password_hint_06, this))
        dialogView?.findViewById<FiTextView>(R.id.tv_copy_pw)?.apply {
            setText(LanguageManager.getHintText("copy_password", R.string.copy_password, this@WifiConnectActivity))
            // Opens the system Wi-Fi settings, where the user can copy the password, and closes
            // the dialog.
            setOnClickListener {
                jumpToSystemWifiPage(this@WifiConnectActivity)
                copyPwDialog?.dismiss()
            }
        }

        val cd_copy_wifi_pw = dialogView?.findViewById<CardView>(R.id.cd_copy_wifi_pw)
        // The card is 40dp narrower than the screen and has a 4:3 aspect. For 1080px at density 3:
        // 1080 - 120 = 960 wide and 960 × 0.75 = 720 high.
        val borderWidth: Int = StandardUtil.getScreenWidth(this) - StandardUtil.dip2px(this, 40.0f)
        val borderHeight: Double = borderWidth * 0.75
        val cd_copy_wifi_pw_params = cd_copy_wifi_pw?.layoutParams
        cd_copy_wifi_pw_params?.width = borderWidth
        cd_copy_wifi_pw_params?.height = borderHeight.toInt()
        cd_copy_wifi_pw?.setLayoutParams(cd_copy_wifi_pw_params)

        val svga_copy_wifi_pw = dialogView?.findViewById<SVGAImageView>(R.id.svga_copy_wifi_pw)
        val parser = SVGAParser(this)
        // Decoding is asynchronous; the animation starts only on success. onError leaves the card
        // without animation and the rest of the dialog stays usable.
        parser.decodeFromAssets("svga_copy_wifi_pw.svga",object : SVGAParser.ParseCompletion{
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                svga_copy_wifi_pw?.setImageDrawable(drawable)
                svga_copy_wifi_pw?.startAnimation()
            }
            override fun onError() {

            }
        })

        val iv_close_copy_wifi_pw_dialog = dialogView?.findViewById<ImageView>(R.id.iv_close_copy_wifi_pw_dialog)
        iv_close_copy_wifi_pw_dialog?.setOnClickListener {
            copyPwDialog?.dismiss()
        }
        // Exactly one of the two instruction blocks stays visible, chosen by isSamsung from the
        // presenter.
        if (isSamsung) {
            llt_samsung_device?.setVisibility(View.VISIBLE)
            llt_other_device?.setVisibility(View.GONE)
        } else {
            llt_other_device?.setVisibility(View.VISIBLE)
            llt_samsung_device?.setVisibility(View.GONE)
        }
    }

    override fun finishSelf() {
        finish()
    }

    override fun openLocationEnable() {
        openLocationSwitch(this)
    }

    override fun showProgressDialog() {
        showLoadingView(LanguageManager.getHintText("loading", R.string.loading, this))
    }

    override fun dismissProgressDialog() {
        dismissLoadingView()
    }

    override fun jumpWifiListPage(ssid: String, bssid: String, wifiInfoState: String) {
        val intent = Intent(this, WiFiListActivity::class.java)
        intent.putExtra("wifi_ssid", ssid)
        intent.putExtra("wifi_bssid", bssid)
        intent.putExtra("wifi_notice_type", wifiInfoState)
        // The list page reports its choice through onActivityResult, matched by
        // BindConfig.REQUEST_CODE_WIFI_LIST.
        startActivityForResult(intent, BindConfig.REQUEST_CODE_WIFI_LIST)
    }

    override fun jumpQrCodePage() {
        val map: MutableMap<String, String> = HashMap()
        intentClient.goToPage(BindPageId.PAGE_BIND_DEV_SCAN, this, map, null, 0)
    }

    override fun jumpBindGuidancePage() {
        //打点
        presenter?.let {
            // Logs the end of Wi-Fi setup with the SSID shown in the field. If the field text is
            // null it falls back to asking WifiHelper for the current SSID.
            it.logicPointSetWifiEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId, if (binding.tvWifiConnectName.text == null) {
                WifiHelper.getSsid(this)
            } else {
                binding.tvWifiConnectName.text.toString()
            })
        }
        val params: MutableMap<String, String> = HashMap()
        // The next page gets this page's id as its referrer, whatever referUrl holds here.
        params["referUrl"] = BindPageId.PAGE_WIFI_WIFICONNECT.pageId
        intentClient.goToPage(BindPageId.PAGE_STEP_STEPS, this, params, null, 0)
    }

    override fun jumpBindProcessPage(isNeedLogicPoint: Boolean) {
        // The two logic points are fired only when the presenter asks for them, so callers can
        // navigate to the bind page without logging twice.
        if (isNeedLogicPoint) {
            presenter?.let {
                it.logicPointSetWifiEnd(referUrl, BindPageId.PAGE_BIND_BINDING.pageId, if (binding.tvWifiConnectName.text == null) {
                    WifiHelper.getSsid(this)
                } else {
                    binding.tvWifiConnectName.text.toString()
                })
            }
            presenter?.logicPointDeviceConfigEnd(referUrl, BindPageId.PAGE_BIND_BINDING.pageId)
        }
        val params: MutableMap<String, String> = HashMap()
        params["referUrl"] = BindPageId.PAGE_WIFI_WIFICONNECT.pageId
        intentClient.goToPage(BindPageId.PAGE_BIND_BINDING, this, params, null, 0)
    }

    override fun setPresenter(presenter: WifiConnectContract.Presenter) {
        this.presenter = presenter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 4000 with the list request code counts as a Wi-Fi chosen from the list;
        // any other result leaves the current SSID as it is.
        if (requestCode == BindConfig.REQUEST_CODE_WIFI_LIST && resultCode == 4000) {
            // From now on, later logic points report the Wi-Fi change list as the referrer instead
            // of the page that opened this activity.
            referUrl = BindPageId.PAGE_WIFI_CHANGE_LIST.pageId
            val currentSSID = data?.getStringExtra("wifi_ssid")
            val bssid = data?.getStringExtra("wifi_bssid")
            // The SSID and BSSID may be null if the result intent lacks them; handling that is up
            // to the presenter.
            presenter?.updateWifiInfo(currentSSID, bssid)
            presenter?.isWiFiListBack(true)
        }
    }


    override fun onBackPressed() {
        // Unlike exit(), analytics fires after super.onBackPressed, which may already have started
        // finishing the activity.
        super.onBackPressed();
        presenter?.analyticsClickNavbarPop();
    }

    //禁止连续点击
    private fun isFastClick(): Boolean {
        //两次点击按钮之间的点击间隔不能少于1000毫秒
        var flag = true
        val currentTime = System.currentTimeMillis()
        // Every call updates lastClickTime, including rejected ones, so the window counts from the
        // last tap, not the last accepted one. Example: taps at t, t+600ms and t+1400ms: the first
        // is accepted, the second is rejected (600 < 1000) and the third is also rejected (800 <
        // 1000).
        if (currentTime - lastClickTime >= MIN_DELAY_TIME) {
            flag = false
        }
        lastClickTime = currentTime
        return flag
    }

    companion object {
        private const val MIN_DELAY_TIME = 1000 // 两次点击间隔不能少于1000ms
    }
}
