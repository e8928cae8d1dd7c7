/*
 * Runs the scan-to-bind flow in one container that holds two fragments: a QR code page shown first
 * and a bind page that replaces it. The presenter drives the screen through the
 * DevScanContract.View methods, most of which forward straight to QrCodeFragment. The public
 * helper methods give callers access to the presenter and its analytics calls. The isQrCodePage
 * flag records which fragment is visible. It turns false in showBindFragmentPage, and from then on
 * it changes how bind success and the back key are handled.
 */
package com.galdarix.uhome.uplus.bind.presentation.qrcode

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.presentation.configsteps.StepsActivity
import com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.widget.dialog.MAlertDialog

class DevScanActivity : LanguageActivity(), DevScanContract.View {
    private var presenter: DevScanContract.Presenter? = null
    /**
     * Both fragments are created in the init block at the end of the class, which runs during
     * construction, so they exist before onCreate uses them.
     */
    private val devScanBindFragment: DevScanBindFragment
    private var qrCodeFragment: QrCodeFragment
    private var isQrCodePage = true
    private var referPageId = ""
    fun showNoVoicePage() {}
    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, which restores fragments and state from
        // savedInstanceState.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_BIND_DEV_SCAN.pageId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev_scan_bind)
        initFragments()
        DevScanPresenter(this, this)
        // Runs only if the DevScanPresenter constructor registered itself through setPresenter;
        // otherwise presenter is null and the call is skipped.
        presenter?.start()
    }

    private fun initFragments() {
        val beginTransaction = supportFragmentManager.beginTransaction()
        // After recreation, the fragment manager restores earlier instances of both fragments.
        // Removing them first leaves only the fresh pair in layout_fragment.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is QrCodeFragment || fragment is DevScanBindFragment) {
                beginTransaction.remove(fragment)
            }
        }
        beginTransaction.add(R.id.layout_fragment, qrCodeFragment)
        beginTransaction.add(R.id.layout_fragment, devScanBindFragment)
        beginTransaction.show(qrCodeFragment)
        beginTransaction.hide(devScanBindFragment)
        beginTransaction.commitAllowingStateLoss()
    }

    override fun setPresenter(presenter: DevScanContract.Presenter) {
        this.presenter = presenter
    }

    override fun isQrCodePage(): Boolean {
        return isQrCodePage
    }

    override fun jumpFailPage(map: Map<String, String?>) {
        intentClient.goToPage(BindPageId.PAGE_FINISH_BINDFAILED, this, map, null, 0)
        finish()
    }

    override fun showLoading() {
        showLoadingView(LanguageManager.getHintText("dev_scan_generating_qr_code", R.string.dev_scan_generating_qr_code, this))
    }

    override fun hideLoading() {
        dismissLoadingView()
    }

    override fun showQrCode(qrCodeBitmap: Bitmap) {
        qrCodeFragment.showQrCodeImage(qrCodeBitmap)
    }

    override fun showBindSuccess() {
        if (isQrCodePage) {
            showBindFragmentPage()
            // On the QR page, the bind fragment is shown first and the finish page opens from a
            // named background thread after a 2000 ms sleep, so the bind page stays visible for
            // about two seconds. If the sleep is interrupted, the jump happens at once.
            Thread(Runnable {
                try {
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                val jumpDataMap = HashMap<String, String?>()
                intentClient.goToPage(BindPageId.PAGE_FINISH_BINDFINISH, this@DevScanActivity, jumpDataMap, null, 0)
            }, Companion.THREAD_NAME).start()
        } else {
            // When the bind page is already showing, the finish page opens straight away with an
            // empty map.
            val jumpDataMap = HashMap<String, String?>()
            intentClient.goToPage(BindPageId.PAGE_FINISH_BINDFINISH, this, jumpDataMap, null, 0)
        }
    }

    override fun setBtnDisable() {
        qrCodeFragment.setBtnIsEnabled(false)
    }

    override fun showRegenerateQrCodeBtn() {
        qrCodeFragment.showRegenerateQrCodeBtn()
    }

    override fun showOperationText(operationText: String) {
        qrCodeFragment.showOperationText(operationText)
    }

    override fun showDefaultStyle() {
        qrCodeFragment.showDefaultStyle()
    }

    override fun showConfigImage(imageUrl: String) {
        qrCodeFragment.showConfigImage(imageUrl)
    }

    override fun showDefaultImage() {
        qrCodeFragment.showDefaultImage()
    }

    override fun showSvgaImage(image: String) {
        qrCodeFragment.showSvgaImage(image)
    }

    fun clickRegenerateQrCodeBtn() {
        // Reruns presenter.start(), the same call onCreate makes, and then records the retry
        // click.
        presenter?.start()
        presenter?.analyticsClickRetry()
    }

    fun getDeviceImageUrl(): String? {
        return presenter?.getImageUrl()
    }

    fun isDoorBellBind(): Boolean {
        return if (presenter != null) {
            presenter!!.isDoorBellBindType()
        } else false
    }

    fun showExitDialog() {
        val alertDialog = MAlertDialog(this, 1)
        alertDialog.show()
        // With setCancelable(false), back presses and outside touches do not dismiss the dialog.
        alertDialog.setCancelable(false)
        alertDialog.getTitle().setText(getString(R.string.hint))
        alertDialog.getMsg().setText(R.string.dev_config_tip3)
        alertDialog.getRightTextView().setText(R.string.know)
    }

    fun handleSuccessStatus() {
        presenter?.handleSuccessStatus()
    }

    fun setGuideTextAndImage() {
        presenter?.setOperationTextAndImage()
    }

    override fun showBindFragmentPage() {
        isQrCodePage = false
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.hide(qrCodeFragment)
        beginTransaction.show(devScanBindFragment)
        beginTransaction.commitAllowingStateLoss()
        // Switching to the bind page also closes StepsActivity and WifiConnectActivity through
        // BindLifecycleManager, by class name.
        BindLifecycleManager.finishActivity(StepsActivity::class.java.name)
        BindLifecycleManager.finishActivity(WifiConnectActivity::class.java.name)
    }

    override fun isForeground(): Boolean {
        return qrCodeFragment.isForeground
    }

    fun analyticsPageAppear() {
        presenter?.analyticsPageAppear(referPageId)
    }

    fun analyticsPageDisappear() {
        presenter?.analyticsPageDisappear()
    }

    fun analyticsClickOk() {
        presenter?.analyticsClickOk()
    }

    fun analyticsClickHelp() {
        presenter?.analyticsClickHelp()
    }

    fun analyticsClickNavbarPop() {
        presenter?.analyticsClickNavbarPop()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Once the bind page is showing, back opens the exit dialog and the key never reaches
        // super.onKeyDown, so the default back handling there is skipped. On the QR page, back
        // behaves as usual.
        if (!isQrCodePage && keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Name of the background thread that delays the jump in showBindSuccess.
         */
        private const val THREAD_NAME = "binding_DevScanActivity"
    }

    init {
        qrCodeFragment = QrCodeFragment()
        devScanBindFragment = DevScanBindFragment()
    }
}
