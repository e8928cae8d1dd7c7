/*
 * Shows a bottom-sheet dialog that offers to add a nearby device, found by the "device_id" intent
 * extra through DiscoveryManager. If the extra is empty or the lookup returns null, the page
 * finishes at once. Clicks in the dialog go to the presenter, which answers through the jump, exit
 * and hint callbacks here. Reminder flow is switched off while the dialog is up and switched back
 * on by ignore, back and the no-device hint. Every dismissal schedules finish, which tells the
 * presenter the device id.
 */
package com.galdarix.uhome.uplus.bind.presentation.discovery

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.reminderFlowDomain
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.createJumpNearBindGuidePageParameter
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.getDeviceName
import com.galdarix.uhome.uplus.bind.widget.FiTextView
import java.util.concurrent.atomic.AtomicBoolean

class DiscoveryActivity : LanguageActivity(), DiscoveryContract.View {

    /**
     * Assigned in onCreate only after the device id resolves to a DiscoveryInfo.
     */
    private lateinit var discoveryInfo: DiscoveryInfo
    /**
     * Set only through setPresenter, because the DiscoveryPresenter built in onCreate is not kept
     * here. Every call uses ?., so clicks that come before it is set are dropped.
     */
    private var presenter: DiscoveryContract.Presenter? = null
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Gets the saved state and this page's id before super.onCreate reads the bundle.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_DISCOVERY.pageId)
        super.onCreate(savedInstanceState)

        StandardUtil.setStatusBarHide(this)
        // Turns off the enter animation. The dismiss handler does the same after finish.
        overridePendingTransition(0, 0)
        val deviceId = intent?.getStringExtra("device_id")
        // A missing intent or an empty id ends the page before any dialog is built.
        if (intent == null || TextUtils.isEmpty(deviceId)) {
            finish()
            return
        }
        val info = DiscoveryManager.getInstance().getDiscoveryByDeviceId(deviceId)
        if (info == null) {
            finish()
            return
        }
        discoveryInfo = info
        showDialog()
        // Reminder flow stays off while this prompt is open.
        reminderFlowDomain.updateIsOpenRemindFlow(false)
        DiscoveryPresenter(this, this)
    }

    private fun showDialog() {
        dialog = AlertDialog.Builder(this, R.style.alertDialogStyle).create()
        val layout = LayoutInflater.from(this).inflate(R.layout.binding_dialog_discover_tips, null)
        val window = dialog?.window
        dialog?.setView(layout)
        dialog?.show()
        // The window is laid out as a full-width sheet at the bottom with rounded top corners and
        // its own animation.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawableResource(R.drawable.bg_fill_default_white_top_radius12)
            val params = window.attributes
            params.width = StandardUtil.getScreenWidth(this)
            params.windowAnimations = R.style.bottomDialogAnimation
            window.attributes = params
        }
        // Touches outside the dialog do not close it.
        dialog?.setCanceledOnTouchOutside(false)

        val title = layout.findViewById<FiTextView>(R.id.tv_discovery_device_title)
        title.text = LanguageManager.getHintText("discover_one_device", R.string.discover_one_device, this)
        val cancel = layout.findViewById<FiTextView>(R.id.tv_discovery_ignore_device)
        cancel.text = LanguageManager.getHintText("ignore", R.string.ignore, this)
        val connect = layout.findViewById<FiTextView>(R.id.tv_discovery_connect_now)
        connect.text = LanguageManager.getHintText("add_now", R.string.add_now, this)
        val ivIcon: ImageView = layout.findViewById(R.id.icon_device)
        val tvDeviceName = layout.findViewById<FiTextView>(R.id.tv_discovery_device_name)
        val layoutSelectIgnore = layout.findViewById<View>(R.id.layout_select_ignore)
        val ivSelectIgnore = layout.findViewById<ImageView>(R.id.iv_select_ignore)
        val tvSelectIgnore = layout.findViewById<FiTextView>(R.id.tv_discovery_select_ignore)
        tvSelectIgnore.text = LanguageManager.getHintText("no_longer_notify", R.string.no_longer_notify, this)
        tvDeviceName.text = getDeviceName(discoveryInfo.appTypeNameFl, discoveryInfo.deviceId, this)


        // Glide is bound to the application context, so the request is not tied to this activity.
        // The default icon shows while loading and on failure.
        applicationContext?.apply {
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            Glide.with(this).load(discoveryInfo.imageUrl).placeholder(R.drawable.icon_default_device).error(R.drawable.icon_default_device).apply(options).into(ivIcon)
        }


        // A mutable flag shared by the toggle and the ignore button. It starts false, so Ignore
        // alone does not block the device. Each tap flips it and reports the new value, so two
        // taps send true and then false.
        val isIgnore = AtomicBoolean(false)
        layoutSelectIgnore.setOnClickListener {
            isIgnore.set(isIgnore.get().not())
            presenter?.selectNotPrompt(isIgnore.get())
            if (isIgnore.get()) {
                ivSelectIgnore.setImageResource(R.drawable.icon_ignore_selected)
            } else {
                ivSelectIgnore.setImageResource(R.drawable.icon_ignore_no_selected)
            }
        }

        // ignoreDevice runs only when "no longer notify" is checked, but the ignore analytic is
        // always sent. The dismiss that follows starts the delayed finish.
        cancel.setOnClickListener {
            if (isIgnore.get()) {
                presenter?.ignoreDevice(discoveryInfo.deviceId)
            }
            presenter?.analyticClickIgnore(discoveryInfo)
            dialog?.dismiss()
            reminderFlowDomain.updateIsOpenRemindFlow(true)
        }

        // Only hands off to the presenter, which picks the jump callback.
        connect.setOnClickListener {
            presenter?.connect(discoveryInfo)
        }

        // Runs on every dismissal, including the one inside finish(). The cancel analytic and the
        // close come 200 ms later, so an ignore click also reports a cancel.
        dialog?.setOnDismissListener {
            Handler(Looper.getMainLooper()).postDelayed({
                presenter?.analyticClickCancel()
                finish()
                overridePendingTransition(0, 0)
            }, 200)
        }

    }

    /**
     * Turns reminders back on after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        reminderFlowDomain.updateIsOpenRemindFlow(true)
    }

    /**
     * Clears the dialog reference and passes the device id to the presenter before the activity
     * closes. Exit, the dismiss handler, and the near-guide and Wi-Fi jumps all come here.
     */
    override fun finish() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        dialog = null
        presenter?.finish(discoveryInfo.deviceId)
        super.finish()
    }

    /**
     * A close asked for by the presenter goes through the same cleanup as finish.
     */
    override fun exit() {
        finish()
    }

    /**
     * Turns reminders back on and shows a localized toast. The page stays open.
     */
    override fun showNoDeviceHint() {
        reminderFlowDomain.updateIsOpenRemindFlow(true)
        showToastView(LanguageManager.getHintText("device_quit_config", R.string.device_quit_config,this))
    }

    /**
     * The target page's parameters are built from this discovery, then this page closes.
     */
    override fun jumpNearBindGuidePage(discoveryInfo: DiscoveryInfo) {
        val map = createJumpNearBindGuidePageParameter(discoveryInfo)
        intentClient.goToPage(BindPageId.PAGE_NEAR_BIND_GUIDE, this, map, null, 0)
        finish()
    }

    /**
     * Records the select-model end point from home to Wi-Fi connect. referUrl marks this page as
     * the origin.
     */
    override fun jumpWifiConnectPage() {
        presenter?.logicPointSelectModelEnd(BindPageId.PAGE_HOME_APP.pageId, BindPageId.PAGE_WIFI_WIFICONNECT.pageId)
        val map = HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_DISCOVERY_DISCOVERY.pageId
        intentClient.goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, this, map, null, 0)
        finish()
    }

    /**
     * Records three end points from home to binding. Unlike the near-guide and Wi-Fi jumps, it
     * does not call finish.
     */
    override fun jumpBindProgressPage() {
        presenter?.logicPointSelectModelEnd(BindPageId.PAGE_HOME_APP.pageId, BindPageId.PAGE_BIND_BINDING.pageId)
        presenter?.logicPointSetWifiEnd(BindPageId.PAGE_HOME_APP.pageId, BindPageId.PAGE_BIND_BINDING.pageId)
        presenter?.logicPointDeviceConfigEnd(BindPageId.PAGE_HOME_APP.pageId, BindPageId.PAGE_BIND_BINDING.pageId)
        val map = HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_DISCOVERY_DISCOVERY.pageId
        intentClient.goToPage(BindPageId.PAGE_BIND_BINDING, this, map, null, 0)

    }

    /**
     * Sends no logic points and does not finish.
     */
    override fun jumpNewDirectLinkKeyPage() {
        val map = HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_DISCOVERY_DISCOVERY.pageId
        intentClient.goToPage(BindPageId.PAGE_NEW_DIRECT_LINK_KEY, this, map, null, 0)
    }

    override fun setPresenter(presenter: DiscoveryContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * The appear analytic pairs with the disappear analytic in onPause.
     */
    override fun onResume() {
        super.onResume()
        presenter?.analyticPageAppear(discoveryInfo)
    }

    override fun onPause() {
        super.onPause()
        presenter?.analyticPageDisappear()
    }
}
