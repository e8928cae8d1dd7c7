/*
 * Binds a slave device after a fixed delay and routes the outcome to the success or failure page.
 * startBind waits three seconds on an io thread and looks up the uSDK device by the read device
 * id. It then runs BindBySlave and keeps only emissions whose process is SUCCESS. Results and
 * errors are handled on the main thread. Only one subscription is tracked, and stopBind,
 * destroyBind and the error path dispose it.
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
import java.util.HashMap
import java.util.concurrent.TimeUnit

class SlavePresenter(override val activity: Activity, view: StepsContract.ActivityView) : BaseConfigStepPresenter(activity, view) {
    /**
     * Holds the bind subscription; addDisposable replaces it, and clearDisposable disposes
     * whatever it currently holds.
     */
    private var disposable: Disposable? = null

    /**
     * Remembered from executeFirstStep so that showView can decide whether to start the progress
     * indicator.
     */
    private var isNewIntent = false

    override fun startBind() {
        val bindDisposable = Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // A missing readDevice becomes an empty id; if no device is found, the thrown
                    // NullPointerException reaches the error handler and opens the failure page.
                    val uSDKDevice =
                            uSDKDeviceManager.getSingleInstance().getDevice(productInfo.readDevice?.deviceId ?: "")
                                    ?: throw NullPointerException("uSDKDevice is null")
                    return@flatMap BindBySlave().executeUseCase(uSDKDevice)
                }
                .filter { bindBySlave -> bindBySlave.process == BindBySlave.Process.SUCCESS }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.stopProgress()
                    setCacheParameter(it.deviceId, it.typeId)
                    // 跳转成功页面
                    jumpSuccessPage()
                }, {
                    view.stopProgress()
                    clearDisposable()
                    if (it is UnitException) {
                        // Only a UnitException replaces the stored error code; any other error
                        // reports whatever errorCode bindingInfo already held.
                        bindingInfo.errorCode = it.retCode
                    }
                    jumpFailurePage(bindingInfo.errorCode)
                })
        addDisposable(bindDisposable)

    }

    override fun stopBind() {
        super.stopBind()
        view.stopProgress()
        clearDisposable()
        // The null code turns into an empty errorCode entry in jumpFailurePage.
        jumpFailurePage(null)
    }

    override fun destroyBind() {
        super.destroyBind()
        clearDisposable()
        view.stopProgress()
    }

    override fun executeFirstStep(isNewIntent: Boolean) {
        this.isNewIntent = isNewIntent
        super.executeFirstStep(isNewIntent)
    }


    override fun showView() {
        super.showView()
        val guideList = productInfo.guideList
        // Progress starts only on the last guide step and only for a new intent; with three
        // guides, it needs currentIndex 2.
        if (guideList !== null && guideList.isNotEmpty() && currentIndex === guideList.size - 1) {
            if (isNewIntent) {
                view.startProgress()
            }
        }
    }

    private fun setCacheParameter(deviceId: String, typeId: String) {
        bindingInfo.deviceId = deviceId
        productInfo.currentTypeId = typeId
    }

    private fun jumpSuccessPage() {
        view.jumpSuccessPage()
        executeFirstStepDelay()
    }

    private fun jumpFailurePage(code: String?) {
        val params = HashMap<String, String>()
        params["errorCode"] = code ?: ""
        // Every failure reported by this presenter is tagged with the same bindType, whatever the
        // cause.
        params["bindType"] = "gatewayLink"
        view.jumpFailurePage(params)
    }

    private fun addDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    private fun clearDisposable() {
        disposable?.dispose()
    }
}
