/*
 * startBind reads the product and binding state from DeviceBindDataCache and finds the discovered
 * device by the product's deviceId. It then runs BindByNewDirectLinkKey on an io thread and
 * handles the results on the main thread. Each step reports back only through the view contract,
 * and the one disposable field ties the running bind to stopBind.
 */
package com.galdarix.uhome.uplus.bind.presentation.newdirectlinkkey

import android.content.Context
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.usecase.BindByNewDirectLinkKey
import com.galdarix.uhome.uplus.bind.domain.usecase.UnitException
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Binds a wired new-direct-link device that confirms by a key on the device: the device the
 * choose-type page picked is bound, the user presses its key when the bind asks, then the success
 * or failure page opens.
 */
class NewDirectLinkKeyPresenter(
    private val view: NewDirectLinkKeyContract.View,
    val context: Context
) : NewDirectLinkKeyContract.Presenter {

    companion object {
        private const val BIND_TYPE = "NEW_DIRECT_LINK_KEY"
    }

    /**
     * Holds at most one running bind; both startBind and stopBind dispose it.
     */
    private var disposable: Disposable? = null

    init {
        // Registers with the view during construction, so the view holds the presenter as soon as
        // the constructor returns.
        view.setPresenter(this)
    }

    override fun start() {}

    override fun startBind() {
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        // Set before the lookup, so even the not-found failure leaves this bind type recorded.
        bindingInfo.realBindType = BIND_TYPE
        val device = DiscoveryManager.getInstance().getDiscoverInfoByDevId(productInfo.deviceId)?.device
        loggerClient.info("BindingDevice NewDirectLinkKeyPresenter startBind deviceId={}, found={}", productInfo.deviceId, device != null)
        // When no device is found the dialog is never shown, and the failure page gets the
        // not-in-configuration-mode code instead.
        if (device == null) {
            val map = HashMap<String, String>()
            map["errorCode"] = BindError.BIND_ERROR_DEVICE_NOT_IN_CONFIGURATION_MODE.retCode
            map["bindType"] = BIND_TYPE
            view.jumpBindFailedPage(map)
            return
        }
        view.showBindingDialog()
        disposable?.dispose()
        disposable = BindByNewDirectLinkKey().executeUseCase(device)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                when (response.process) {
                    // Only VERIFICATION and SUCCESS change the page; other processes are ignored.
                    BindByNewDirectLinkKey.Process.VERIFICATION -> view.showConfirmOnDeviceHint()
                    BindByNewDirectLinkKey.Process.SUCCESS -> {
                        bindingInfo.deviceId = response.deviceId
                        bindingInfo.deviceName = response.deviceName
                        view.dismissBindingDialog()
                        view.jumpBindSuccessPage()
                    }
                    else -> Unit
                }
            }, { throwable ->
                loggerClient.info("BindingDevice NewDirectLinkKeyPresenter bind error={}", throwable.message)
                // A UnitException gives its retCode; any other Throwable gives "-1".
                val errorCode = (throwable as? UnitException)?.retCode ?: "-1"
                bindingInfo.errorCode = errorCode
                view.dismissBindingDialog()
                val map = HashMap<String, String>()
                map["errorCode"] = errorCode
                map["bindType"] = BIND_TYPE
                view.jumpBindFailedPage(map)
            })
    }

    override fun stopBind() {
        // Nulled after dispose so a later startBind starts from a clear field.
        disposable?.dispose()
        disposable = null
    }
}
