/*
 * Chooses between BLE and SoftAP provisioning for the current product, then acts as a thin proxy
 * to the presenter it picks. It shows its own first progress step and polls the BLE scan results
 * once a second, matching the product's hotspot name, for up to 15 attempts. A BLE match builds a
 * BlePresenter for the found device; running out of attempts falls back to SoftAPBindPresenter.
 * The choice is recorded as realBindType in DeviceBindDataCache, and the delegate is started on
 * the main thread.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

/**
 * BLE 配网和 softAp 配网的中间人 presenter
 */

class BleAndSoftApPresenter(view: BindContract.View, context: Context) : BindPresenter(view, context) {
    /**
     * Delegate chosen in startBind; it stays null until the scan poll ends, so calls forwarded
     * before then do nothing.
     */
    private var presenter: BindPresenter? = null

    init {
        // The same three steps, ids 1 to 3, that BlePresenter builds; startBind marks only the
        // first before the list is cleared for the delegate.
        val connectBle = BindRateInfo()
        connectBle.rateId = 1
        connectBle.text = LanguageManager.getHintText("device_connecting", R.string.device_connecting, context)
        connectBle.bindRateType = BindRateInfo.BindRateType.CONNECT_DEVICE
        rateList.add(connectBle)

        val bleSendInfo = BindRateInfo()
        bleSendInfo.rateId = 2
        bleSendInfo.text = LanguageManager.getHintText("data_to_device", R.string.data_to_device, context)
        bleSendInfo.bindRateType = BindRateInfo.BindRateType.SEND_INFO
        rateList.add(bleSendInfo)

        val bleBind = BindRateInfo()
        bleBind.rateId = 3
        bleBind.text = LanguageManager.getHintText("device_connecting_network", R.string.device_connecting_network, context)
        bleBind.bindRateType = BindRateInfo.BindRateType.CONNECT_NETWORK
        rateList.add(bleBind)

    }

    override fun startBind() {
        super.startBind()
        executeRate(rateList[0].rateId)
        // Observable.timer emits on RxJava's computation scheduler, so the lookup and both
        // subscribe callbacks run off the main thread, and each resubscription waits another
        // second.
        Observable.timer(1, TimeUnit.SECONDS)
                .map {
                    val wifiName = productInfo.wifiName
                    val bleDiscoveryInfo = DiscoveryManager.getInstance().getBLEDiscoverInfoByHotName(wifiName)
                    loggerClient.debug("BindingDevice BleAndSoftApPresenter startBind wifiName = $wifiName, bleDiscoveryInfo = $bleDiscoveryInfo")
                    // A device is taken only from the BLE discovery results.
                    if (bleDiscoveryInfo != null) {
                        return@map bleDiscoveryInfo.device
                    }
                    // The general lookup is only logged. Returning null from map makes RxJava 2
                    // signal a NullPointerException, which retryWhen counts as a failed attempt.
                    val discoveryInfo = DiscoveryManager.getInstance().getDiscoverInfoByHotName(wifiName)
                    loggerClient.debug("BindingDevice BleAndSoftApPresenter startBind wifiName = $wifiName, discoveryInfo = $discoveryInfo")
                    //没有BLE的扫描结果时返回null
                    return@map null
                }
                .retryWhen {
                    // Pairs each error with the next number from 1 to 15: errors 1 to 14 cause a
                    // resubscription, and the 15th throws, ending in the error handler, so the
                    // SoftAP fallback comes after about 15 one-second polls.
                    it.zipWith(Observable.range(1, 15),
                            BiFunction<Throwable, Int, Int> { _: Throwable, i: Int ->
                                if (i == 15) {
                                    throw Exception()
                                }
                                i
                            })
                }
                .subscribe({
                    rateList.clear()
                    if (it == null) {
                        loggerClient.debug("BindingDevice BleAndSoftApPresenter startBind SoftAPBindPresenter  device == null")
                        DeviceBindDataCache.getInstance().bindingInfo.realBindType = ConfigType.SOFTAP.type
                        presenter = SoftAPBindPresenter(view, context)
                    } else {
                        loggerClient.debug("BindingDevice BleAndSoftApPresenter startBind BlePresenter")
                        DeviceBindDataCache.getInstance().bindingInfo.realBindType = ConfigType.BLE.type
                        presenter = BlePresenter(view, context, it)
                    }
                    // Hops to the main thread before starting the delegate, since this callback
                    // runs on the timer's scheduler.
                    Observable.just(presenter)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { it?.startBind() }
                }, {
                    // Reached after the 15th failed lookup; it records SoftAP and starts
                    // SoftAPBindPresenter the same way as the success path.
                    loggerClient.debug("BindingDevice BleAndSoftApPresenter startBind SoftAPBindPresenter  onError  $it")
                    //重试15次仍没得到BLE的扫描结果，走softap配网流程
                    DeviceBindDataCache.getInstance().bindingInfo.realBindType = ConfigType.SOFTAP.type
                    rateList.clear()
                    presenter = SoftAPBindPresenter(view, context)
                    Observable.just(presenter)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { it?.startBind() }
                })
    }

    /**
     * These overrides forward to the delegate through a safe call, so they have no effect while
     * the poll is still running.
     */
    override fun restartBind() {
        presenter?.restartBind()
    }

    override fun retryBind() {
        presenter?.retryBind()
    }

    override fun afreshBind() {
        presenter?.afreshBind()
    }

    override fun switchAp() {
        presenter?.switchAp()
    }

    override fun switchRouter() {
        presenter?.switchRouter()
    }

    override fun handleUnitException(throwable: Throwable) {
        presenter?.handleUnitException(throwable)
    }

    override fun onWifiConnect(ssid: String) {
        presenter?.onWifiConnect(ssid)
    }

    override fun onWifiDisconnect() {
        presenter?.onWifiDisconnect()
    }

}
