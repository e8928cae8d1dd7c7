/*
 * Runs camera-scan QR binding and maps each outcome onto the contract's view. start calls
 * startBind, which hands BindConfigManager the Wi-Fi name and password, the first type id and the
 * product number, then waits for a QR bitmap and a result. A success that arrives while the view
 * is in the background is stored in executedStatus and replayed by handleSuccessStatus. It also
 * picks how to render the scan-code guide image from its file suffix.
 */
package com.galdarix.uhome.uplus.bind.presentation.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.data.preference.WifiPersistence
import com.galdarix.uhome.uplus.bind.presentation.bind.BindStatus
import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo
import com.galdarix.uhome.usdk.base.api.ErrorConst

class DevScanPresenter(
    val view: DevScanContract.View,
    val context: Context
) : DevScanContract.Presenter {

    /**
     * These are snapshots of the shared cache objects taken at construction; clearPassword,
     * getImageUrl and setOperationTextAndImage read the cache again instead.
     */
    private val productInfo = DeviceBindDataCache.getInstance().productInfo
    private val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo

    /**
     * Only set to BIND_SUCCESS, and only when success arrived off-screen; nothing here resets it.
     */
    private var executedStatus: BindStatus? = null

    /**
     * True once the current attempt has delivered a bitmap. startBind resets it, and handleFail
     * uses it to choose between the delayed fail page and the regenerate button.
     */
    private var isShowQrCode = false

    companion object {
        const val IMAGE_SUFFIX_GIF = "gif"
        const val IMAGE_SUFFIX_JPG = "jpg"
        const val IMAGE_SUFFIX_JPEG = "jpeg"
        const val IMAGE_SUFFIX_PNG = "png"
        const val IMAGE_SUFFIX_SVGA = "svga"
    }

    init {
        view.setPresenter(this)
    }

    override fun start() {
        startBind()
    }

    //启动配网
    private fun startBind() {
        isShowQrCode = false
        view.showLoading()
        val wifiInfo = WiFiInfo()
        wifiInfo.setName(bindingInfo.ssid)
        wifiInfo.setPassword(bindingInfo.password)
        // Only the first type id is sent; with a null or empty list the id is an empty string.
        var typeId = ""
        if (!productInfo.typeIds.isNullOrEmpty()) {
            typeId = productInfo.typeIds!![0]
        }
        BindConfigManager.getInstance()
            .bindDeviceByCameraScanQRCode(
                wifiInfo,
                typeId,
                productInfo.productNo,
                120,
                { bitmap: Bitmap ->
                    isShowQrCode = true
                    view.showQrCode(bitmap)
                    view.hideLoading()
                },
                object : BindCallback {
                    override fun onEvent(event: String?) {
                    }

                    override fun onFailure(bindFailure: BindFailure) {
                        handleFail(bindFailure)
                    }

                    override fun onSuccess(bindSuccess: BindSuccess) {
                        bindingInfo.setDeviceId(bindSuccess.deviceId)
                        productInfo.currentTypeId = bindSuccess.uplusId
                        // Success in the background is deferred rather than shown, so the view is
                        // not updated while it is hidden.
                        if (view.isForeground()) {
                            view.showBindSuccess()
                        } else {
                            executedStatus = BindStatus.BIND_SUCCESS
                        }
                    }

                })

    }

    override fun analyticsClickRetry() {
    }

    //进入页面
    override fun analyticsPageAppear(referPageid: String?) {
    }

    //离开页面
    override fun analyticsPageDisappear() {
    }

    //点击导航栏‘<’
    override fun analyticsClickNavbarPop() {
    }

    override fun analyticsClickOk() {
    }

    //点击帮助文件
    override fun analyticsClickHelp() {
    }

    override fun handleSuccessStatus() {
        // Does nothing unless onSuccess ran while the view was not in the foreground.
        if (executedStatus == BindStatus.BIND_SUCCESS) {
            view.showBindSuccess()
        }
    }

    private fun handleFail(exception: BindFailure) {
        view.hideLoading()
        if (view.isQrCodePage()) {
            view.setBtnDisable()
            // retCode is a string, so the numeric timeout id is turned into text before comparing.
            // Each timeout starts a fresh attempt with no count limit and resets isShowQrCode.
            if (exception.retCode == ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.errorId.toString()) {
                startBind()
            } else if (isShowQrCode) {
                clearPassword()
                view.showBindFragmentPage()
                // The two-second wait runs on a new thread, so the bind page stays visible first;
                // jumpFailPage is then called from that thread.
                Thread({
                    try {
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    // The error code must be cached before getMap, because getMap reads it back
                    // from bindingInfo.
                    setCacheErrorCode(exception.retCode)
                    view.jumpFailPage(getMap())
                }, "binding_DevScanPresenter").start()
            } else {
                view.showRegenerateQrCodeBtn()
            }
        } else {
            // Off the QR page the fail page opens at once, with the same cache-then-map order.
            clearPassword()
            setCacheErrorCode(exception.retCode)
            view.jumpFailPage(getMap())
        }

    }

    private fun getMap(): MutableMap<String, String> {
        // Keys keep insertion order. Missing type values become empty strings, while prodno, model
        // and modelUrl are left out when null. image2 is escaped with Uri.encode so a full URL
        // fits as one value.
        val param = LinkedHashMap<String, String>()
        param["bindEntrance"] = "selectBindEntrance_manual"
        param["bindType"] = productInfo.haiGeekConfigBindType ?: ""
        param["devtype"] = productInfo.appTypeName ?: ""
        param["errorCode"] = bindingInfo.errorCode ?: ""
        if (null != productInfo.productNo) {
            param["prodno"] = productInfo.productNo!!
        }
        if (null != productInfo.model) {
            param["model"] = productInfo.model!!
        }
        if (null != productInfo.image2) {
            param["modelUrl"] = Uri.encode(productInfo.image2)
        }
        return param
    }

    private fun setCacheErrorCode(errorCode: String?) {
        DeviceBindDataCache.getInstance().bindingInfo.setErrorCode(errorCode)
    }



    override fun clearPassword() {
        val wifiInfo = DeviceBindDataCache.getInstance().bindingInfo
        // Clears the saved password for the current SSID; a null or empty SSID skips this.
        if (!TextUtils.isEmpty(wifiInfo.ssid)) {
            WifiPersistence.setPassword(wifiInfo.ssid!!, "")
        }
    }

    override fun getImageUrl(): String? {
        return DeviceBindDataCache.getInstance().productInfo.image2
    }

    override fun isDoorBellBindType(): Boolean {
        // Exact, case-sensitive match on the app type name.
        return productInfo.appTypeName == "可视门铃"
    }

    override fun setOperationTextAndImage() {
        val scanCodeConf = DeviceBindDataCache.getInstance().productInfo.scanCodeConf
        if (null == scanCodeConf) {
            view.showDefaultStyle()
            com.galdarix.uhome.uplus.bind.protocol.getLoggerClient()
                .debug("setOperationTextAndImage scanCodeConf=null")
        } else {
            val descrbe = scanCodeConf.scanCodeDesc
            // A null description shows as empty text. A null image URL becomes an empty string,
            // which handleImageUrl sends to the default image.
            view.showOperationText(descrbe ?: "")
            val scanCodeUrl = scanCodeConf.scanCodeImg
            handleImageUrl(scanCodeUrl ?: "")
        }
    }

    private fun handleImageUrl(imageUrl: String) {
        com.galdarix.uhome.uplus.bind.protocol.getLoggerClient()
            .debug("getScanCodeConfByproductInfo setImageUrl imageUrl=$imageUrl")
        // With no dot the whole string is the suffix, and an empty URL matches nothing. The checks
        // use contains, so "a.PNG?v=1" yields "PNG?v=1", which still counts as png, while "a.svga"
        // counts as svga.
        val suffix = imageUrl.substringAfterLast(".")
        if (suffix.contains(IMAGE_SUFFIX_GIF, ignoreCase = true)
            || suffix.contains(IMAGE_SUFFIX_JPEG, ignoreCase = true)
            || suffix.contains(IMAGE_SUFFIX_JPG, ignoreCase = true)
            || suffix.contains(IMAGE_SUFFIX_PNG, ignoreCase = true)
        ) {
            view.showConfigImage(imageUrl)
        } else if (suffix.contains(IMAGE_SUFFIX_SVGA, ignoreCase = true)) {
            view.showSvgaImage(imageUrl)
        } else {
            view.showDefaultImage()
        }
    }
}
