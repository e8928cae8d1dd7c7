/*
 * Binds a device from a scanned code, with one network progress step. startBind runs
 * BindByScanCode on the bind code in bindingInfo on an io thread and waits two extra seconds. It
 * then switches to the main thread, caches the returned device and type ids, and calls
 * handleSuccess. Any error goes to handleUnitException, which stops the bind.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.usecase.BindByScanCode
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ScanCodeBindPresenter constructor(view: BindContract.View, context: Context) : BindPresenter(view, context) {

    init {
        val bindRateInfo = BindRateInfo()
        bindRateInfo.rateId = 1
        bindRateInfo.text = LanguageManager.getHintText("device_connecting_network",R.string.device_connecting_network,context)
        bindRateInfo.bindRateType = BindRateInfo.BindRateType.CONNECT_NETWORK
        rateList.add(bindRateInfo)
    }
    override fun startBind() {
        super.startBind()
        getLoggerClient().info("BindingDevice.ScanCode START")
        executeRate(rateList[0].rateId)
        // The empty string only starts the chain: flatMap ignores it and runs the use case, whose
        // result carries deviceId and typeId. The subscription is handed to addDisposable as soon
        // as it is made.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap{BindByScanCode().executeUseCase(bindingInfo.bindCode)}
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable -> addDisposable(disposable) }
                .subscribe ({response ->
                    setCacheParameter(response.deviceId, response.typeId)
                    handleSuccess()
                },{throwable -> handleUnitException(throwable)})
    }
    /**
     * Use-case errors arrive here through the subscribe error callback. After the base handling,
     * the bind is always stopped.
     */
    override fun handleUnitException(throwable: Throwable) {
        super.handleUnitException(throwable)
        stopBind()
    }
}
