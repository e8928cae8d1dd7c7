/*
 * Wraps the SDK's direct-link bind call for a scanned configurable device in an Observable. The
 * SDK's callback is turned into stream events: a VERIFICATION progress item, then a SUCCESS item
 * carrying the bound device's id, type and name followed by completion, or an error. Each callback
 * first checks whether the subscriber has disposed and, if so, only logs and returns. The bind
 * starts when the Observable is subscribed, not when it is built.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.google.gson.Gson
import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.usdk.api.uSDKDevice
import com.galdarix.uhome.usdk.api.uSDKErrorConst
import com.galdarix.uhome.usdk.base.api.uSDKError
import com.galdarix.uhome.usdk.bind.BindProgress
import com.galdarix.uhome.usdk.bind.Binding
import com.galdarix.uhome.usdk.bind.IBindResultCallback
import com.galdarix.uhome.usdk.bind.NewDirectLinkManualConfirmBindInfo
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice

import io.reactivex.Observable

class BindByNewDirectLinkKey() : RxUseCase<ConfigurableDevice, BindByNewDirectLinkKey.ResponseValue>() {

    override fun buildUseCaseObservable(requestValue: ConfigurableDevice?): Observable<ResponseValue> {
        // The bind starts once per subscription, so subscribing twice starts two binds.
        return Observable.create {
            loggerClient.info("BindingDevice.BindByNewDirectLinkKey parameter={}", Gson().toJson(requestValue))
            // Built with a timeout value of 90 passed to the SDK builder.
            var build = NewDirectLinkManualConfirmBindInfo.Builder()
                .setConfigurableDevice(requestValue).timeout(90).build()
            Binding.getSingleInstance().bindNewDirectLinkDevice(
                build,
                object : IBindResultCallback<uSDKDevice> {
                    override fun onSuccess(device: uSDKDevice) {
                        // A disposed emitter only suppresses emission and logging of the result;
                        // nothing shown here stops the SDK bind.
                        if (it.isDisposed) {
                            loggerClient.info("BindingDevice.BindByNewDirectLinkKey onSuccess disposed")
                            return
                        }
                        loggerClient.info(
                            "BindingDevice.BindByNewDirectLinkKey onSuccess device={}",
                            device
                        )
                        // SUCCESS copies deviceId, uplusId as typeId, and name; these fields stay
                        // null on VERIFICATION items.
                        val response = ResponseValue(Process.SUCCESS)
                        response.deviceId = device.deviceId
                        response.typeId = device.uplusId
                        response.deviceName = device.name
                        it.onNext(response)
                        it.onComplete()
                    }

                    override fun onFailure(error: uSDKError) {
                        if (it.isDisposed) {
                            loggerClient.info("BindingDevice.BindByNewDirectLinkKey onFailure disposed")
                            return
                        }
                        loggerClient.info(
                            "BindingDevice.BindByNewDirectLinkKey onFailure error={},{}",
                            error.code,
                            error.description
                        )
                        // The SDK timeout-needs-retry code is surfaced as BIND_16018_ERROR so
                        // callers can tell it apart; any other code becomes FAILURE.
                        val exception = if (error.code == uSDKErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.errorId)
                            UnitException(UnitException.Error.BIND_16018_ERROR) else UnitException(UnitException.Error.FAILURE)
                        // The raw SDK code and description are kept on the exception whichever
                        // error type was chosen.
                        exception.retCode = error.code.toString()
                        exception.retInfo = error.description
                        it.onError(exception)
                    }

                    override fun notifyProgress(progress: BindProgress, deviceId: String, typeId: String) {
                        if (it.isDisposed) {
                            loggerClient.info("BindingDevice.BindByNewDirectLinkKey notifyProgress disposed")
                            return
                        }
                        loggerClient.info(
                            "BindingDevice.BindByNewDirectLinkKey notifyProgress ={},{}",
                            progress,
                            deviceId
                        )

                        // Only the VERIFICATION stage is forwarded; all other progress stages are
                        // logged and dropped. Because it is not terminal, a SUCCESS item can still
                        // follow it.
                        if (progress == BindProgress.VERIFICATION) {
                            val response = ResponseValue(Process.VERIFICATION)
                            it.onNext(response)
                        }
                    }
                })
        }
    }

    enum class Process {
        NONE, VERIFICATION, SUCCESS
    }

    class ResponseValue(val process: Process) : RxUseCase.ResponseValue {
        var deviceId: String? = null
        var typeId: String? = null
        var deviceName: String? = null
    }


}
