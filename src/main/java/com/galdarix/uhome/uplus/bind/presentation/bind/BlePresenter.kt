/*
 * Runs Bluetooth provisioning against one already scanned device and maps the use case's progress
 * events onto three on-screen steps. startBind marks the connect step, may ask the user to move
 * closer, then runs BindByBLE on the IO scheduler and handles each event on the main thread. Only
 * the SUCCESS event reaches the subscriber, which caches the device ids and reports success.
 * Errors go to handleUnitException, which retries for one error code and stops otherwise.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.usecase.BindByBLE
import com.galdarix.uhome.uplus.bind.domain.usecase.UnitException
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.usdk.bind.Binding
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *
 *蓝牙配网业务流程
 */
class BlePresenter(view: BindContract.View, context: Context, private val configurableDevice: ConfigurableDevice)
    : BindPresenter(view, context) {

    /**
     * Step ids 1 to 3 are read as rateList[0], [1] and [2] in startBind and handleUnitException,
     * so the order of these adds matters.
     */
    init {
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

        currentBindType = BLE_BIND
    }

    override fun startBind() {
        super.startBind()
        loggerClient.info("BindingDevice.BLE START")
        // The empty item only moves work to the main thread, so the view calls in flatMap run
        // there, while the use case itself is subscribed on IO.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    executeRate(rateList[0].rateId)
                    //是否应该提醒用户靠近设备
                    if (Binding.getSingleInstance()
                                    .isUseBLERSSIStrategy && configurableDevice.bleSignalLevel < 4) {
                        view.showNearDeviceView()
                    }
                    BindByBLE().executeUseCase(configurableDevice).subscribeOn(Schedulers.io())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    when (it.process) {
                        BindByBLE.Process.SEND_INFO -> {
                            view.hideNearDeviceView()
                            executeRate(rateList[1].rateId)
                        }
                        BindByBLE.Process.BIND -> {
                            bindStatus = BindStatus.BIND
                            executeRate(rateList[2].rateId)
                        }
                        else -> {
                        }
                    }
                    it.process == BindByBLE.Process.SUCCESS
                }
                .doOnSubscribe {
                    addDisposable(it)
                }
                .subscribe({
                    setCacheParameter(it.deviceId, it.typeId)
                    handleSuccess()
                }, {
                    handleUnitException(it)
                })
    }

    override fun handleUnitException(throwable: Throwable) {
        super.handleUnitException(throwable)
        // Error BIND_16018_ERROR marks the network step and calls retryBind instead of stopping.
        // Any other error, including one that is not a UnitException, calls stopBind after the
        // base handling.
        if (throwable is UnitException) {
            if (throwable.error == UnitException.Error.BIND_16018_ERROR) {
                executeRate(rateList[2].rateId)
                retryBind()
            } else {
                stopBind()
            }
        } else {
            stopBind()
        }
    }
}
