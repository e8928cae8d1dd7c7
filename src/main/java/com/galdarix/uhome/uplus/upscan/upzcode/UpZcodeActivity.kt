/*
 * Runs a camera code-scanning screen. It reads a scan type and an optional regex rule from the
 * launching intent, builds the views, and creates a presenter that drives the camera across the
 * lifecycle. onStart prepares the scan model on the SurfaceView holder, onResume checks camera
 * permission and starts scanning, and onPause stops it. The presenter calls back into the view
 * methods to report results, errors, torch state and the photo picker. A result that passes the
 * rule is returned through VirtualDomain and the activity finishes. The permissionDialogShowing
 * flag is set by the permission dialogs and read by onResume.
 */
package com.galdarix.uhome.uplus.upscan.upzcode

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil
import com.galdarix.uhome.uplus.ui.widget.MProgressDialog
import com.galdarix.uhome.uplus.ui.widget.MToast
import com.galdarix.uhome.uplus.upscan.R
import com.galdarix.uhome.uplus.upscan.tool.CustomPermissionTool
import com.galdarix.uhome.uplus.upscan.tool.OnPermissionListener
import com.galdarix.uhome.uplus.upscan.tool.TextBean
import com.galdarix.uhome.uplus.upscan.tool.widget.ApertureView
import com.galdarix.uhome.uplus.upscan.util.CommonUtil
import com.galdarix.uhome.vdn.VirtualDomain

/**
 * Implements the view side of UpZcodeContract, plus a touch listener that gives the action buttons
 * press feedback.
 */
class UpZcodeActivity : Activity(), UpZcodeContract.View, View.OnTouchListener {
    internal val TAG = "UpZcodeActivity"

    private var surfaceView: SurfaceView? = null
    private var apertureView: ApertureView? = null
    private var txtInfo: TextView? = null
    private var imgTorch: ImageView? = null
    private var imgPhoto: ImageView? = null
    private var imgBack: ImageView? = null
    private var layoutPermissionCameraTips: View? = null
    private var txtPermissionCamera: TextView? = null
    private var loadingDialog: MProgressDialog? = null
    private var presenter: UpZcodeContract.Presenter? = null
    /**
     * Regex read from the "scanRules" extra; a null or empty value accepts any scan result.
     */
    internal var scanRule: String? = null

    /**
     * Defaults to "0" when the extra is missing; "0" turns on the clickable tips text, the click
     * tracking and the help page.
     */
    private var scanType = "0"
    /**
     * True once a permission dialog has been requested. It is cleared by the dialog callbacks or
     * on return from the settings page, and onResume uses it to keep the no-permission overlay
     * hidden while a dialog is up.
     */
    private var permissionDialogShowing = false

    companion object {

        /**
         * Request codes that let onActivityResult tell a returning photo picker from a returning
         * settings page.
         */
        private val REQUEST_PHOTO = 1000

        private val REQUEST_CODE_PERMISSION_CAMERA = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.upscan_activity_zcode)

        // Must run before initView, because initView and showTipsInfo branch on scanType.
        initIntentParam()

        initView()

        // the presenter registers itself through setPresenter
        UpZcodePresenter(this, this, scanType).start()

        ImmersionBar.with(this)
            .statusBarView(R.id.view_immersionBar)
            .navigationBarColor(android.R.color.white)
            .navigationBarDarkIcon(true)
            .init()

        // Runs after ImmersionBar is initialised, so the system bar padding is applied on top of
        // the immersive setup.
        CommonUtil.setSystemBarPadding(this)
    }

    private fun initIntentParam() {
        val intent = intent
        if (intent != null) {
            // A missing extra keeps the default "0", but scanRule below is overwritten even when
            // its extra is absent.
            val scanType = intent.getStringExtra("scanType")
            if (scanType != null) {
                this.scanType = scanType
            }
            this.scanRule = intent.getStringExtra("scanRules")
            Log.d(TAG, "initIntentParam scanType=${this.scanType}, scanRule=${this.scanRule}")
        }
    }

    private fun initView() {
        surfaceView = findViewById(R.id.surfaceView)
        apertureView = findViewById(R.id.apertureView)
        txtInfo = findViewById(R.id.txt_info)
        // Only scan type "0" makes the info text tappable; other types leave it as a plain label.
        if ("0" == scanType) {
            txtInfo?.setOnClickListener { jumpTipsDialog() }
            txtInfo?.setOnTouchListener(this)
        }
        imgTorch = findViewById(R.id.img_torch)
        imgTorch?.setOnClickListener { toggleTorch() }
        imgTorch?.setOnTouchListener(this)
        imgPhoto = findViewById(R.id.img_photo)
        imgPhoto?.setOnClickListener { selectPhoto() }
        imgPhoto?.setOnTouchListener(this)
        imgBack = findViewById(R.id.img_back)
        imgBack?.setOnClickListener { finish() }
        imgBack?.setOnTouchListener(this)

        layoutPermissionCameraTips = findViewById(R.id.layout_permission_camera_tips)
        txtPermissionCamera = findViewById(R.id.txt_permission_camera)
        // Tapping the "go enable" text opens the permission dialog, which can lead to the app
        // settings page.
        txtPermissionCamera?.setOnClickListener { jumpCameraPermissionDialog() }

        showTipsInfo()

        localization()
    }

    private fun showTipsInfo() {
        if ("0" == scanType) {
            // Each label is looked up by key, with the bundled string resource passed as the
            // second argument; type "0" also shows a trailing arrow drawable.
            txtInfo?.text = CommonUtil.localization("scan_device_qrcode", getString(R.string.UpScan_tips_auth))
            txtInfo?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upscan_info_next, 0)
        } else {
            txtInfo?.text = CommonUtil.localization("scan_qrcode", getString(R.string.UpScan_tips))
            txtInfo?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    private fun localization() {
        val txtTitle = findViewById<TextView>(R.id.txt_title)
        txtTitle.text = CommonUtil.localization("scan_code", getString(R.string.UpScan_title))

        val txtPermissionCameraTips = findViewById<TextView>(R.id.txt_permission_camera_tips)
        txtPermissionCameraTips.text = CommonUtil.localization(
            "turn_on_camera_permission_to_scan", getString(R.string.UpScan_permission_camera_tips)
        )

        val txtPermissionCamera = findViewById<TextView>(R.id.txt_permission_camera)
        txtPermissionCamera.text = CommonUtil.localization(
            "goto_enable", getString(R.string.UpScan_settings)
        )
    }

    override fun onStart() {
        super.onStart()
        if (presenter != null) {
            // onStart runs before onResume, so the scan model is set up with the screen height
            // before startScan is called. The surfaceView!! throws if the layout lacks that id.
            presenter!!.initScanModel(surfaceView!!.holder, CommonUtil.getScreenHeight(this), 0)
        }
    }

    override fun onResume() {
        super.onResume()

        // With permission, the camera views are shown. Without it, they are hidden and either the
        // overlay or the pending dialog is shown instead.
        if (CustomPermissionTool.isPermissionGranted(this, Manifest.permission.CAMERA)) {
            hideNoPermissionsView()
            showApertureView()
            showSurfaceView()
        } else {
            // While a permission dialog is open, the overlay is hidden so it does not compete with
            // the dialog.
            if (permissionDialogShowing) {
                hideNoPermissionsView()
            } else {
                showNoPermissionsView()
            }
            hideApertureView()
            hideSurfaceView()
        }

        // Scanning is started whether or not permission is granted; the presenter receives the
        // holder either way.
        scanServiceStart()
    }

    override fun onPause() {
        super.onPause()
        // Every onResume start is paired with a stop here, so the camera is released while the
        // screen is not in front.
        scanServiceStop()
    }

    override fun showNoPermissionsView() {
        if (layoutPermissionCameraTips != null) {
            layoutPermissionCameraTips!!.visibility = View.VISIBLE
        }
    }

    override fun hideNoPermissionsView() {
        if (layoutPermissionCameraTips != null) {
            layoutPermissionCameraTips!!.visibility = View.GONE
        }
    }

    override fun showApertureView() {
        apertureView?.visibility = View.VISIBLE
    }

    override fun hideApertureView() {
        // INVISIBLE rather than GONE, so the view keeps its layout space and the surrounding
        // layout does not shift.
        apertureView?.visibility = View.INVISIBLE
    }

    override fun showSurfaceView() {
        surfaceView?.visibility = View.VISIBLE
    }

    override fun hideSurfaceView() {
        surfaceView?.visibility = View.INVISIBLE
    }

    /**
     * Opens this app's details page in system settings. If starting it throws, it retries with the
     * general settings action, keeping the same package data. Both routes use
     * REQUEST_CODE_PERMISSION_CAMERA, so onActivityResult clears the dialog flag on return.
     */
    override fun jumpApplyPermissionsPage() {
        val intent = Intent()
        try {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivityForResult(intent, REQUEST_CODE_PERMISSION_CAMERA)
        } catch (e: Exception) {
            // fall back to the general settings page
            intent.action = "android.settings.SETTINGS"
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivityForResult(intent, REQUEST_CODE_PERMISSION_CAMERA)
        }

    }

    override fun setPresenter(presenter: UpZcodeContract.Presenter) {
        this.presenter = presenter
    }

    private fun scanServiceStart() {
        // Posted to the UI thread so the presenter can trigger it from a worker thread; when
        // called on the main thread it runs at once.
        runOnUiThread {
            if (presenter != null) {
                presenter!!.startScan(surfaceView!!.holder)
            }
            if (apertureView != null) {
                apertureView!!.draw()
            }
        }
    }

    private fun scanServiceStop() {
        runOnUiThread {
            if (presenter != null) {
                presenter!!.stopScan(surfaceView!!.holder)
            }
        }
    }

    override fun applyCameraPermission() {
        val permissionList = arrayOf(Manifest.permission.CAMERA)

        val title = CommonUtil.localization(
            "permission_camera_title", this.getString(R.string.UpScan_permission_camera_title)
        )
        val content = CommonUtil.localization(
            "permission_camera_reason", this.getString(R.string.UpScan_permission_camera_content)
        )
        val cancel = CommonUtil.localization(
            "cancel", this.getString(R.string.UpScan_cancel)
        )
        val settings = CommonUtil.localization(
            "goto_enable", this.getString(R.string.UpScan_settings)
        )
        val text = TextBean(title, content, cancel, settings)

        // onGranted hides the overlay and shows the aperture but not the SurfaceView; the
        // SurfaceView is shown on the next onResume. onProcess sends the user to the settings
        // page.
        CustomPermissionTool.applyPermissions(this, permissionList, text, object : OnPermissionListener {
            override fun onGranted() {
                permissionDialogShowing = false

                hideNoPermissionsView()
                showApertureView()
            }

            override fun onDenied() {
                permissionDialogShowing = false

                showNoPermissionsView()
                hideApertureView()
            }

            override fun onProcess() {
                jumpApplyPermissionsPage()
            }
        })

        // Set after the request is issued, so it stays true until a listener callback or the
        // settings return clears it.
        permissionDialogShowing = true
    }

    override fun jumpCameraPermissionDialog() {
        val title = CommonUtil.localization(
            "permission_camera_title", this.getString(R.string.UpScan_permission_camera_title)
        )
        val content = CommonUtil.localization(
            "permission_camera_reason", this.getString(R.string.UpScan_permission_camera_content)
        )
        val cancel = CommonUtil.localization(
            "cancel", this.getString(R.string.UpScan_cancel)
        )
        val settings = CommonUtil.localization(
            "goto_enable", this.getString(R.string.UpScan_settings)
        )
        val text = TextBean(title, content, cancel, settings)

        // onGranted is left empty here; the views are brought back in line by the permission check
        // in onResume.
        CustomPermissionTool.showPermissionDialog(this, text, object : OnPermissionListener {
            override fun onGranted() {

            }

            override fun onDenied() {
                permissionDialogShowing = false

                showNoPermissionsView()
                hideApertureView()
            }

            override fun onProcess() {
                jumpApplyPermissionsPage()
            }
        })

        permissionDialogShowing = true
    }

    /**
     * Navigates to the target page, then finishes so the scanner is not left on the back stack.
     */
    override fun jumpTargetPage(url: String) {
        VirtualDomain.getInstance().goToPage(url)

        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) {
            // Lets the presenter release what it holds when the activity is destroyed.
            presenter!!.onDestory()
        }
    }

    /**
     * Shows a toast and then restarts scanning, so the camera keeps looking for codes after a
     * rejected result. The three dialogs below follow the same toast-and-restart pattern.
     */
    override fun showUnacquaintedDialog() {
        runOnUiThread {
            MToast(
                this@UpZcodeActivity,
                CommonUtil.localization(
                    "recognize_pic_fail",
                    getString(R.string.UpScan_barcode_image_unrecognized_msg)
                )
            )
            if (presenter != null) {
                presenter!!.reStartScan(surfaceView!!.holder)
            }
        }
    }

    override fun showNetworkErrorDialog() {
        runOnUiThread {
            MToast(
                this@UpZcodeActivity,
                CommonUtil.localization(
                    "check_network",
                    getString(R.string.UpScan_network_disconnected)
                )
            )
            if (presenter != null) {
                presenter!!.reStartScan(surfaceView!!.holder)
            }
        }
    }

    override fun showQRCodeNotSupportBindDialog() {
        runOnUiThread {
            MToast(
                this@UpZcodeActivity,
                CommonUtil.localization(
                    "qr_code_cannot_add_device",
                    getString(R.string.UpScan_qr_code_cannot_add_device)
                )
            )
            if (presenter != null) {
                presenter!!.reStartScan(surfaceView!!.holder)
            }
        }
    }

    override fun showQRCodeRecognitionFailDialog() {
        runOnUiThread {
            MToast(
                this@UpZcodeActivity,
                CommonUtil.localization(
                    "qr_code_recognition_failed",
                    getString(R.string.UpScan_qr_code_recognition_failed)
                )
            )
            if (presenter != null) {
                presenter!!.reStartScan(surfaceView!!.holder)
            }
        }
    }

    /**
     * Hands the bundle back through VirtualDomain, then finishes.
     */
    override fun goBackWithResult(bundle: Bundle) {
        VirtualDomain.getInstance().goBackWithResult(bundle)

        this.finish()
    }

    override fun jumpQrLoginPage(pageUrl: String) {
        VirtualDomain.getInstance().goToPage(pageUrl)

        finish()
    }

    /**
     * Swaps both the icon and the background, so the torch button shows its on or off state.
     */
    override fun showTorchView(isTorch: Boolean) {
        if (isTorch) {
            imgTorch?.setImageResource(R.drawable.upscan_torch_selected)
            imgTorch?.setBackgroundResource(R.drawable.upscan_action_bg_selected)
        } else {
            imgTorch?.setImageResource(R.drawable.upscan_torch_default)
            imgTorch?.setBackgroundResource(R.drawable.upscan_action_bg)
        }
    }

    /**
     * Opens the system image picker. If no app can handle ACTION_PICK, the exception is only
     * printed and nothing else happens.
     */
    override fun showPhotoPage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        try {
            startActivityForResult(intent, REQUEST_PHOTO)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * matches needs the whole string to fit the pattern. For example, rule "\\d{4}" accepts "1234"
     * but rejects "12345". scanRule!! throws if the rule is null, so callers check for null first.
     */
    internal fun scanResultCompile(scanResult: String): Boolean {
        return scanResult.matches(scanRule!!.toRegex())
    }

    override fun showScanResult(scanResult: String) {
        Log.d(TAG, "showScanResult scanResult=$scanResult scanRule is $scanRule")
        runOnUiThread {
            // Short-circuit order matters: the null and empty checks come before
            // scanResultCompile, so it is never reached with a null rule.
            if (scanRule == null || scanRule!!.isEmpty() || scanResultCompile(scanResult)) {
                val bundle = Bundle()
                bundle.putString("scanResult", scanResult)
                VirtualDomain.getInstance().goBackWithResult(bundle)
                this@UpZcodeActivity.finish()
            } else {
                showUnacquaintedDialog()
                Log.d(TAG, "showScanResult error restartScan")
            }
        }
    }

    /**
     * Only scan type "0" records the click and opens the scan help page; other types ignore the
     * tap.
     */
    override fun jumpTipsDialog() {
        if ("0" == scanType) {
            CommonUtil.traceDeviceBindClick("findmodel", "")
            VirtualDomain.getInstance().goToPage("mpaas://devicebind-sea#/scanCodesHelp")
        }
    }

    override fun showLoadingDialog() {
        // Only one dialog exists at a time; repeated show calls are ignored until
        // hideLoadingDialog clears the reference.
        if (loadingDialog == null) {
            loadingDialog = MProgressDialog(this, false)
            loadingDialog!!.setCanceledOnTouchOutside(false)
            loadingDialog!!.show("")
        }
    }

    override fun hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            // Clearing the reference lets the next showLoadingDialog build a fresh dialog.
            loadingDialog = null
        }

    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the app's chosen locale before the activity reads any
        // resources.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }

    /**
     * 二维码扫描 点击亮灯
     */
    private fun toggleTorch() {
        // A local copy of the field, checked only for tracking before the torch is toggled through
        // the presenter.
        val scanType = scanType
        if ("0" == scanType) {
            //闪光 埋点
            CommonUtil.traceDeviceBindClick("brighten", "")
        }
        if (presenter != null) {
            presenter!!.toggleTorch(this)
        }

    }

    /**
     * 二维码扫描
     */
    private fun selectPhoto() {
        // Same pattern as toggleTorch: track for scan type "0", then let the presenter open the
        // photo picker.
        val scanType = scanType
        if ("0" == scanType) {
            //相册 埋点
            CommonUtil.traceDeviceBindClick("photo", "")
        }
        if (presenter != null) {
            presenter!!.selectPhoto(this)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with a non-null URI is passed to the presenter for decoding; a
        // cancelled picker is ignored.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val uri = data.data // activity 返回的图片的uri
                if (uri != null) {
                    if (presenter != null) {
                        presenter!!.scanNativeFile(uri)
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            // Any return from the settings page clears the flag, whatever the result code, so the
            // following onResume re-checks the permission and shows the right views.
            permissionDialogShowing = false
        }
    }

    /**
     * Dims the pressed view to half alpha and restores it on release or cancel. Returning false
     * leaves the event unconsumed, so the click listeners still fire.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.5f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1.0f
        }
        return false
    }
}
