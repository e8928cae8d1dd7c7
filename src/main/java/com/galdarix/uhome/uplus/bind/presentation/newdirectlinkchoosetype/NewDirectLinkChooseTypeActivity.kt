/*
 * Runs the screen where the user picks a Wi-Fi or wired connection for binding a device. onCreate
 * inflates the view binding, creates the presenter, fills the labels with localized text and sends
 * each tap to the presenter. The presenter answers through the View methods: one of four page
 * jumps, or the bottom "no device found" dialog. Every jump hands the router a map whose only
 * entry is referUrl, set to this page's id.
 */
package com.galdarix.uhome.uplus.bind.presentation.newdirectlinkchoosetype

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivityNewDirectLinkChooseTypeBinding
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.widget.FiTextView

class NewDirectLinkChooseTypeActivity : LanguageActivity(),
        NewDirectLinkChooseTypeContract.View {
    /**
     * Assigned in onCreate before any view is touched; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityNewDirectLinkChooseTypeBinding
    /**
     * Stays null until the presenter's constructor calls setPresenter. The click handlers use safe
     * calls, so a tap before then does nothing.
     */
    private var presenter: NewDirectLinkChooseTypeContract.Presenter? = null
    /**
     * Kept so a second request can see whether a dialog is already open, and so onDestroy can
     * close it.
     */
    private var noDeviceHintDialog: AlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StandardUtil.setStatusBarHide(this)
        binding = ActivityNewDirectLinkChooseTypeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The presenter registers itself through setPresenter
        NewDirectLinkChooseTypePresenter(this, this)

        // Each label is looked up through LanguageManager by a text key together with a local
        // string resource id.
        binding.tvNdlChooseTypeSubHint01.text = getLocalText("choose_connection", R.string.choose_connection)
        binding.tvNdlChooseTypeSubHint02.text = getLocalText("choose_one_type", R.string.choose_one_type)
        binding.tvNdlChooseWifiHint.text = getLocalText("wifi_connection", R.string.wifi_connection)
        binding.tvNdlChooseNetworkCable.text = getLocalText("wired_connection", R.string.wired_connection)

        // Back only closes this activity and sends nothing to the presenter.
        binding.ivNdlChooseTypeBack.setOnClickListener {
            finish()
        }
        binding.rltNdlChooseWifi.setOnClickListener {
            presenter?.chooseWifiBind()
        }
        binding.rltNdlChooseNetworkCable.setOnClickListener {
            presenter?.chooseNetWorkCableBind()
        }
    }


    /**
     * All four jump methods differ only in the target page id given to intentClient.goToPage. Each
     * builds a new map whose only entry is referUrl.
     */
    override fun jumpWifiConnectPage() {
        val map =
            HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_NEW_DIRECT_LINK_CHOOSE_TYPE.pageId
        intentClient.goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, this@NewDirectLinkChooseTypeActivity, map)
    }

    override fun jumpBindGuidancePage() {
        val map =
                HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_NEW_DIRECT_LINK_CHOOSE_TYPE.pageId
        intentClient.goToPage(BindPageId.PAGE_STEP_STEPS, this@NewDirectLinkChooseTypeActivity, map)
    }

    override fun jumpBindProgressPage() {
        val map =
                HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_NEW_DIRECT_LINK_CHOOSE_TYPE.pageId
        intentClient.goToPage(BindPageId.PAGE_BIND_BINDING, this@NewDirectLinkChooseTypeActivity, map)
    }

    override fun jumpNewDirectLinkKeyPage() {
        val map =
            HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_NEW_DIRECT_LINK_CHOOSE_TYPE.pageId
        intentClient.goToPage(BindPageId.PAGE_NEW_DIRECT_LINK_KEY, this@NewDirectLinkChooseTypeActivity, map)
    }

    override fun showNoDeviceHintDialog() {
        // Posting to the UI thread lets the presenter call this from any thread. The
        // check-then-create sequence below then always runs on that one thread.
        runOnUiThread {
            // Returns early when a dialog is already visible, so repeated taps never stack a
            // second dialog.
            if (noDeviceHintDialog != null && noDeviceHintDialog!!.isShowing) {
                return@runOnUiThread
            }
            // A dismissed dialog is not reused; a new one replaces the stored reference.
            noDeviceHintDialog = AlertDialog.Builder(this).create()
            val noDeviceView = LayoutInflater.from(this).inflate(R.layout.layout_no_ndl_device_hint_dialog, null)
            val dialogWindow = noDeviceHintDialog?.window
            noDeviceHintDialog?.setView(noDeviceView)
            noDeviceHintDialog?.show()
            // The window is adjusted after show(): bottom gravity, a custom background, full
            // screen width and a bottom-sheet style animation.
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.BOTTOM)
                dialogWindow.setBackgroundDrawableResource(R.drawable.bg_wifi_dialog_shape)
                val localLayoutParams = dialogWindow.attributes
                localLayoutParams.width = StandardUtil.getScreenWidth(this)
                val window = dialogWindow
                window.attributes.windowAnimations = R.style.bottomDialogAnimation
                dialogWindow.attributes = localLayoutParams
            }
            // Tapping outside does not close the dialog; the OK button below dismisses it.
            noDeviceHintDialog?.setCanceledOnTouchOutside(false)
            noDeviceView.findViewById<FiTextView>(R.id.tv_no_ndl_device_hint_title)?.text = getLocalText("no_found_device", R.string.no_found_device)
            noDeviceView.findViewById<FiTextView>(R.id.tv_no_ndl_device_hint_01)?.text = getLocalText("sure_same_network", R.string.sure_same_network)
            noDeviceView.findViewById<FiTextView>(R.id.tv_no_ndl_device_hint_02)?.text = getLocalText("long_press_reset", R.string.long_press_reset)
            val okBtn = noDeviceView.findViewById<FiTextView>(R.id.tv_no_ndl_device_ok)
            okBtn?.text = getLocalText("I_know", R.string.I_know)
            okBtn?.setOnClickListener {
                // Dismisses only while the dialog is visible and the activity is not finishing.
                if (noDeviceHintDialog != null && noDeviceHintDialog!!.isShowing && !isFinishing) {
                    noDeviceHintDialog?.dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        // Closes any open dialog and drops the reference so it does not outlive the activity's
        // window.
        noDeviceHintDialog?.dismiss()
        noDeviceHintDialog = null
        super.onDestroy()
    }

    override fun setPresenter(presenter: NewDirectLinkChooseTypeContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Thin wrapper so every label uses this activity as the context for the lookup.
     */
    private fun getLocalText(key: String, localValueId: Int): String {
        return LanguageManager.getHintText(key, localValueId, this)
    }
}
