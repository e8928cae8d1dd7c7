/*
 * Drives a code-scanning screen: it creates and owns the camera and decoder objects, opens and
 * closes them around a SurfaceHolder, runs the torch and photo-album permission requests, and
 * routes each decoded string by scanType. Control runs initScanModel first to build the
 * CameraManager and DecodeManager, then startScan or surfaceCreated to open the camera and begin
 * decoding. Decoded text arrives at decode, which checks connectivity and emptiness before
 * handleScanCode picks a path. In scanType "0" a code becomes a login-page jump or a device-model
 * lookup whose response is Base64-packed into a Bundle for the view; in "1" the raw text is shown.
 * The single network subscription lives in oidDispose and is cancelled before a new lookup and in
 * onDestory.
 */
package com.galdarix.uhome.uplus.upscan.upzcode

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.view.SurfaceHolder

import com.google.gson.Gson
import com.galdarix.uhome.uplus.DecodeInterface
import com.galdarix.uhome.uplus.DecodeManager
import com.galdarix.uhome.uplus.camera.CameraManager
import com.galdarix.uhome.uplus.upscan.R
import com.galdarix.uhome.uplus.upscan.data.ScanRepository
import com.galdarix.uhome.uplus.upscan.tool.CustomPermissionTool
import com.galdarix.uhome.uplus.upscan.tool.OnPermissionListener
import com.galdarix.uhome.uplus.upscan.tool.TextBean
import com.galdarix.uhome.uplus.upscan.util.CommonUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * scanType selects the branch in handleScanCode; only "0" and "1" are handled, so any other value
 * leaves decoded results unused.
 */
class UpZcodePresenter(private val ctx: Context, val view: UpZcodeContract.View,private val scanType:String) : DecodeInterface, UpZcodeContract.Presenter {

    val TAG = "UpZcodePresenter"
    /**
     * Null until initScanModel creates it; startScan and surfaceCreated return early while it is
     * null.
     */
    private var cameraManager:CameraManager? = null
    /**
     * Built in initScanModel around cameraManager, with this presenter passed in as its
     * DecodeInterface.
     */
    private var decodeManager: DecodeManager? = null
    /**
     * Holds the one in-flight device-model lookup from oidBind; dispose cancels it before each new
     * lookup and in onDestory.
     */
    private var oidDispose:Disposable? = null
    /**
     * Local torch state flipped by toggleTorch and reset after a successful closeDriver; it is not
     * read from the camera, unlike flashIsOpen.
     */
    private var isTorch = false

    init {
        // Registers this presenter with the view as soon as it is constructed.
        this.view.setPresenter(this)
    }


    override fun start() {

        // start only asks the view to obtain camera permission; nothing here opens the camera.
        view.applyCameraPermission()

    }

    override fun initScanModel(holder: SurfaceHolder, apertureSide: Int, apertureAcme: Int) {
        cameraManager = CameraManager(ctx.applicationContext)
        cameraManager?.initCameraFrame(apertureSide, apertureAcme)
        // initScanModel must run before startScan, surfaceCreated, scanNativeFile or reStartScan
        // can do anything, since those all go through these two managers.
        decodeManager = DecodeManager(cameraManager, this)
        decodeManager?.create(holder)
    }


    override fun startScan(holder: SurfaceHolder) {

        if (cameraManager == null) {
            UpZcodePresenter_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode CameraManager is null!")
            return
        }
        // An already-open camera means scanning is running, so repeated calls do nothing instead
        // of reopening the driver.
        if (cameraManager!!.isOpen()) {
            return
        }
        try {
            cameraManager?.openDriver(holder)
            // Syncs the torch icon with the flash mode the freshly opened camera reports.
            flashIsOpen()
            decodeManager?.start()
        } catch (e: Exception) {
            UpZcodePresenter_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode CameraManager error=${e}")
        }
    }

    private fun isNetAvailable(): Boolean {
        val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }


    override fun stopScan(holder: SurfaceHolder) {
        // Decoding is shut down before the camera driver is closed.
        decodeManager?.destroy(holder)
        decodeManager?.quitSynchronously()
        try {
            cameraManager?.closeDriver()
            // Only reached if closeDriver does not throw.
            isTorch = false
        } catch (e: Exception) {
            UpZcodePresenter_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode CameraManager closeDriver Exception=${e}")
        }

    }

    override fun reStartScan(holder: SurfaceHolder) {
        // The Handler binds to the calling thread's Looper and fires once, 1000 ms later, doing a
        // full stop then start with the same holder.
        object : Handler() {
            override fun handleMessage(msg: Message) {
                stopScan(holder)
                startScan(holder)
            }
        }.sendEmptyMessageDelayed(0, 1000)
    }

    override fun toggleTorch(activity: Activity) {


        // The four TextBean strings are the dialog's title, reason, cancel and go-to-settings
        // labels, each looked up by key with a bundled string resource passed alongside.
        val permissions = arrayOf(Manifest.permission.CAMERA)
        CustomPermissionTool.applyPermissions(activity, permissions, TextBean(
            CommonUtil.localization("permission_camera_title",ctx.getString(R.string.UpScan_permission_camera_title)),
            CommonUtil.localization("permission_camera_reason",ctx.getString(R.string.UpScan_permission_camera_content)),
            CommonUtil.localization("cancel",ctx.getString(R.string.UpScan_cancel)),
            CommonUtil.localization("goto_enable",ctx.getString(R.string.UpScan_settings))
        ), object : OnPermissionListener {
            override fun onGranted() {
                view.hideNoPermissionsView()
                // The flip happens only while the camera is open, so with the camera closed
                // isTorch and the icon stay unchanged.
                if (cameraManager!!.isOpen()) {
                    isTorch = !isTorch
                    cameraManager?.setTorch(isTorch)
                    view.showTorchView(isTorch)
                }
            }

            override fun onDenied() {
                view.showNoPermissionsView()
            }

            override fun onProcess() {
                // Hands off to the view's own permission page, unlike selectPhoto, which opens
                // system settings itself.
                view.jumpApplyPermissionsPage()
            }
        })
    }

    override fun selectPhoto(activity: Activity) {
        // Picks READ_MEDIA_IMAGES or READ_EXTERNAL_STORAGE according to isChangeToMediaPermission.
        val permissions: Array<String?> = if (isChangeToMediaPermission(activity)) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        CustomPermissionTool.applyPermissions(activity, permissions, TextBean(
            CommonUtil.localization("permission_album_title",ctx.getString(R.string.UpScan_permission_photo_title)),
            CommonUtil.localization("permission_album_reason",ctx.getString(R.string.UpScan_permission_photo_content)),
            CommonUtil.localization("cancel",ctx.getString(R.string.UpScan_cancel)),
            CommonUtil.localization("goto_enable",ctx.getString(R.string.UpScan_settings))
        ), object : OnPermissionListener {
            override fun onGranted() {
                view.showPhotoPage()
            }
            override fun onDenied() {

            }
            override fun onProcess() {
                val appDetailsSettingsIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                val packageName: String = ctx.packageName
                // Uri.fromParts builds "package:" followed by this app's package name, which makes
                // the settings intent open this app's details page.
                appDetailsSettingsIntent.data = Uri.fromParts("package", packageName, null)
                ctx.startActivity(appDetailsSettingsIntent)
            }
        })
    }

    /**
     * 判断是否修改为媒体权限，适配android13
     */
    private fun isChangeToMediaPermission(context: Context): Boolean {
        val targetSdkVersion = context.applicationInfo.targetSdkVersion
        // True only when the device runs API 33 or higher and the app also targets 33 or higher;
        // e.g. a device on 33 with target 31 returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU
    }

    override fun scanNativeFile(uri: Uri) {
        // Does nothing if initScanModel has not run, since decodeManager is still null.
        decodeManager?.decodeFile(ctx, uri)
    }

    override fun decode(code: String?) {
        UpZcodePresenter_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode CameraManager decode result=${code}")
        // Connectivity is checked before emptiness, so offline even a null or empty result shows
        // the network dialog, and scanType "1" results are also held back.
        if (!isNetAvailable()) {
            view.showNetworkErrorDialog()
            return
        }
        if (code.isNullOrEmpty()) {
            view.showUnacquaintedDialog()
            return
        }
        // code is smart-cast to non-null here through isNullOrEmpty's contract.
        handleScanCode(code)
    }


    override fun surfaceCreated(holder: SurfaceHolder?) {
        // Unlike startScan, this path neither checks isOpen nor refreshes the torch icon.
        if (holder == null || cameraManager == null) {
            UpZcodePresenter_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode CameraManager is null!!")
            return
        }
        try {
            cameraManager?.openDriver(holder)
            decodeManager?.start()
        } catch (e: Exception) {
            UpZcodePresenter_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode CameraManager error=${e}")
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {

    }

    private fun flashIsOpen() {
        // A null anywhere in the chain, such as no open camera, leaves flashMode null, which takes
        // the else branch and shows the torch as off.
        val flashMode = cameraManager?.getOpenCamera()?.camera?.parameters?.flashMode
        UpZcodePresenter_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode flashMode=${flashMode}")
        if (flashMode == Camera.Parameters.FLASH_MODE_TORCH) {
            view.showTorchView(true)
        } else {
            view.showTorchView(false)
        }
    }

    private fun handleScanCode(code: String) {
        UpZcodePresenter_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode handleScanCode code=${code}, scanType=${scanType}")
        when (scanType) {
            "0" -> {
                // Order matters: a login code wins even if it also contains a device host; a code
                // with neither host gets the unsupported dialog; the rest go to oidBind. All
                // matching is by substring anywhere in the code.
                if (code.contains("uplus://login/")) {
                    //扫码添加设备埋点
                    CommonUtil.traceDeviceBindClick("scan", "qrAuth")
                    qrAuthor(code)
                } else if (!code.contains("oid.vendor.example") && !code.contains("gateway-security-test.vendor.example")) {
                    view.showQRCodeNotSupportBindDialog()
                } else {
                    //扫码添加设备埋点
                    CommonUtil.traceDeviceBindClick("scan", "oid")
                    oidBind(code)
                }
            }
            "1" -> {
                // scanType "1" hands the raw decoded text to the view without parsing.
                view.showScanResult(code)
                UpZcodePresenter_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode scan result=${code}")
            }
        }
    }


    override fun onDestory() {
        this.dispose()
    }

    private fun dispose() {
        // Skips a subscription that is already disposed or was never set, so repeated calls are
        // harmless.
        if (oidDispose != null && !oidDispose!!.isDisposed) {
            oidDispose!!.dispose()
        }
    }


    /**
     * 扫码登录
     */
    private fun qrAuthor(code: String) {
        // If the code starts with the prefix, the first element is empty; e.g. the prefix followed
        // by abc gives ["", "abc"], so list[1] is abc and the URL carries loginToken=abc&entry=1.
        // A code without the prefix yields one element and the unrecognised dialog.
        val list = code.split(Regex("uplus://login/"))
        if (list.size >= 2) {
            var countLoginUrl = String.format("mpaas://seaAuthorization?loginToken=%s&entry=1", list[1])
            if (code.contains("&dc=")) {
                val qrLoginParams = code.split("&")
                // Only the first &-separated part containing dc= is appended; e.g. a code ending
                // in &dc=5 adds &dc=5 to the URL.
                for (qrLoginParam in qrLoginParams) {
                    if (qrLoginParam.contains("dc=")) {
                        countLoginUrl += "&$qrLoginParam"
                        break
                    }
                }
            }
            view.jumpQrLoginPage(countLoginUrl)
        } else {
            view.showUnacquaintedDialog()
        }
    }

    private fun oidBind(code: String) {
        view.showLoadingDialog()
        dispose()
        // The request runs on the io scheduler while both callbacks run on the main thread, where
        // the view calls are made.
        oidDispose = ScanRepository.getInstance().fetchDeviceModelInfo(
            code
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    view.hideLoadingDialog()
                    UpZcodePresenterOidBind1_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode oidBind result=${it}")
                    if (it.isSuccess) {
                        // The whole response object is serialized with Gson, then Base64-encoded
                        // with URL_SAFE (- and _ in place of + and /) and NO_WRAP (no line
                        // breaks), giving one bundle string.
                        val json = Gson().toJson(it)
                        UpZcodePresenterOidBind1_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "UpZCode oidBind jsonString=${json}")
                        val exchangeBase64 = Base64.encodeToString(
                            json.toByteArray(),
                            Base64.URL_SAFE or Base64.NO_WRAP
                        )
                        val bundle = Bundle()
                        // The view receives codeType AppTypeCode and the encoded JSON under
                        // scanresult.
                        bundle.putString("codeType", "AppTypeCode")
                        bundle.putString("scanresult", exchangeBase64)
                        view.goBackWithResult(bundle)
                    } else {
                        // A response that is not isSuccess gets the same failure dialog as a
                        // stream error.
                        view.showQRCodeRecognitionFailDialog()
                    }
                },
                {
                    UpZcodePresenterOidBind2_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error(TAG, "UpZCode oidBind error=${it}")
                    view.hideLoadingDialog()
                    view.showQRCodeRecognitionFailDialog()
                }
            )
    }
}
