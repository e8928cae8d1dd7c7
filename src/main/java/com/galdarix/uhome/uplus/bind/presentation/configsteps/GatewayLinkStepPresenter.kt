/*
 * Binds a device through its gateway. confirm starts startBind, which waits three seconds on the
 * IO scheduler and then runs BindBySlave on the uSDK device for the read device's id. A SUCCESS
 * result caches the device and type ids and opens the success page, while an error opens the
 * failure page. The subscription is kept in disposable so that stopBind can cancel it.
 */
package com.galdarix.uhome.uplus.bind.presentation.configsteps

import android.app.Activity
import com.galdarix.uhome.uplus.bind.domain.usecase.BindBySlave
import com.galdarix.uhome.uplus.bind.domain.usecase.UnitException
import com.galdarix.uhome.usdk.api.uSDKDeviceManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Binds the device through its gateway via BindBySlave
 */
class GatewayLinkStepPresenter(override val activity: Activity, view: StepsContract.View) :
    BaseStepPresenter(activity, view) {

    private var disposable: Disposable? = null

    override fun start() {
        super.start()
        view.hindTurnBleView()
    }

    fun startBind() {
        view.showGateWayLinkBindProgressView()
        val observable = Observable.timer(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                // A missing read device id becomes an empty string. If no device is found, the
                // thrown exception reaches the error callback and the failure page.
                val device = uSDKDeviceManager.getSingleInstance().getDevice(productInfo.readDevice?.deviceId ?: "")
                    ?: throw NullPointerException("uSDKDevice is null")
                BindBySlave().executeUseCase(device)
            }
            .filter { it.process == BindBySlave.Process.SUCCESS }
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribe({
            view.hidGateWayLinkBindProgressView()
            setCacheParameter(it.deviceId, it.typeId)
            jumpSuccessPage()
        }, {
            view.hidGateWayLinkBindProgressView()
            clearDisposable()
            // Only a UnitException replaces the stored error code. Other errors report whatever
            // bindingInfo.errorCode already held, and a null code is sent as an empty string.
            if (it is UnitException) {
                bindingInfo.errorCode = it.retCode
            }
            jumpFailurePage(bindingInfo.errorCode)
        }).run {
            addDisposable(this)
        }
    }

    override fun stopBind() {
        clearDisposable()
        view.hidGateWayLinkBindProgressView()
    }

    override fun confirm() {
        // With no guide steps, confirm does nothing.
        if (productInfo.guideList.isNullOrEmpty().not()) {
            startBind()
        }
    }

    private fun setCacheParameter(deviceId: String, typeId: String) {
        bindingInfo.apply {
            this.deviceId = deviceId
        }
        productInfo.apply {
            this.currentTypeId = typeId
        }
    }

    private fun jumpSuccessPage() {
        view.hidGateWayLinkBindProgressView()
        view.jumpSuccessPage()
    }

    private fun jumpFailurePage(code: String?) {
        val param = hashMapOf(
            "errorCode" to (code ?: ""),
            "bindType" to "gatewayLink"
        )
        view.jumpFailurePage(param)
    }

    private fun addDisposable(mDisposable: Disposable) {
        disposable = mDisposable
    }

    private fun clearDisposable() {
        disposable?.dispose()
    }

}
