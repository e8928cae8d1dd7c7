/*
 * The page inflates its layout, creates the presenter, which hands itself back through
 * setPresenter, and sends Next clicks to the presenter. The presenter then drives this page
 * through the view methods. It shows the bottom dialog, changes its title to the key-press hint,
 * dismisses it, and opens the success or failure page, each of which finishes this one. onDestroy
 * stops the bind before the dialog is dropped.
 */
package com.galdarix.uhome.uplus.bind.presentation.newdirectlinkkey

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivityNewDirectLinkKeyBinding
import com.galdarix.uhome.uplus.bind.databinding.LayoutNdlDeviceBindingDialogBinding
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader

/**
 * 新直连按键确认配网界面: guides the user to get the wired device ready, binds it on Next and shows
 * the binding dialog, which asks for the key press on the device when the bind waits for it.
 */
class NewDirectLinkKeyActivity : LanguageActivity(), NewDirectLinkKeyContract.View {

    private lateinit var binding: ActivityNewDirectLinkKeyBinding
    private var presenter: NewDirectLinkKeyContract.Presenter? = null
    private var bindingDialog: AlertDialog? = null
    private var dialogBinding: LayoutNdlDeviceBindingDialogBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so it acts on savedInstanceState before the base class reads
        // it.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_NEW_DIRECT_LINK_KEY.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivityNewDirectLinkKeyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The presenter registers itself through setPresenter
        NewDirectLinkKeyPresenter(this, this)

        // Each label comes from getLocalText, which passes both a text key and a bundled string id
        // to LanguageManager.
        binding.tvNdlKeyDeviceConfigTitle.text = getLocalText("add_device", R.string.add_device)
        binding.tvNdlDeviceConfigDescription.text = getLocalText("ndl_key_description", R.string.ndl_key_description)
        binding.tvNdlConfigStepNext.text = getLocalText("next_step", R.string.next_step)
        binding.ivNdlDeviceConfigBack.setOnClickListener {
            finish()
        }
        binding.tvNdlConfigStepNext.setOnClickListener {
            // Each click calls startBind again; the presenter disposes any earlier subscription
            // before it subscribes anew.
            presenter?.startBind()
        }
    }

    override fun onDestroy() {
        // Disposing first keeps the bind from calling back into this page while it is torn down.
        presenter?.stopBind()
        dismissBindingDialog()
        super.onDestroy()
    }

    override fun showBindingDialog() {
        // Guards against a repeat show while the dialog is up, so a second Next keeps the current
        // dialog and its binding.
        if (bindingDialog?.isShowing == true) {
            return
        }
        val dialogView = LayoutNdlDeviceBindingDialogBinding.inflate(LayoutInflater.from(this))
        dialogBinding = dialogView
        dialogView.tvNdlDeviceBindingTitle.text = getLocalText("pairing", R.string.pairing)
        bindingDialog = AlertDialog.Builder(this, R.style.alertDialogStyle).setView(dialogView.root).create()
        // Not cancelable by back press or outside touch; only dismissBindingDialog closes it.
        bindingDialog?.setCancelable(false)
        bindingDialog?.show()
        bindingDialog?.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawableResource(R.drawable.bg_wifi_dialog_shape)
            val params = window.attributes
            // The window is changed after show and spans the screen width, so on a 1080 px wide
            // screen the dialog is 1080 px wide.
            params.width = StandardUtil.getScreenWidth(this)
            params.windowAnimations = R.style.bottomDialogAnimation
            window.attributes = params
        }
    }

    override fun showConfirmOnDeviceHint() {
        // Does nothing when no dialog was built, as dialogBinding is then null.
        dialogBinding?.tvNdlDeviceBindingTitle?.text = getLocalText("ndl_key_press_now", R.string.ndl_key_press_now)
    }

    override fun dismissBindingDialog() {
        // Dismiss is skipped while the activity is finishing, yet both references are cleared in
        // every case, so a later show builds a new dialog.
        if (bindingDialog?.isShowing == true && !isFinishing) {
            bindingDialog?.dismiss()
        }
        bindingDialog = null
        dialogBinding = null
    }

    override fun jumpBindSuccessPage() {
        val map = HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_NEW_DIRECT_LINK_KEY.pageId
        intentClient.goToPage(BindPageId.PAGE_FINISH_BINDFINISH, this, map)
        finish()
    }

    override fun jumpBindFailedPage(map: HashMap<String, String>) {
        map["referUrl"] = BindPageId.PAGE_NEW_DIRECT_LINK_KEY.pageId
        intentClient.goToPage(BindPageId.PAGE_FINISH_BINDFAILED, this, map)
        finish()
    }

    override fun setPresenter(presenter: NewDirectLinkKeyContract.Presenter) {
        this.presenter = presenter
    }

    private fun getLocalText(key: String, localValueId: Int): String {
        return LanguageManager.getHintText(key, localValueId, this)
    }
}
