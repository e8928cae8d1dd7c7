/*
 * Submits additional device data and emits the callback's success flag once. The log line runs
 * when the Observable is built, so it appears even if nothing ever subscribes.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindCommonCallback
import com.galdarix.uhome.uplus.bind.protocol.additionalClient
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.AdditionalParameter
import io.reactivex.Observable

class SaveAdditional : RxUseCase<AdditionalParameter, Boolean>() {
  override fun buildUseCaseObservable(parameter: AdditionalParameter): Observable<Boolean> {
    loggerClient.info("BindingDevice.SaveAdditional parameter={},{}",
        parameter.deviceId,
        parameter.prodNo)

    return Observable.create {
      additionalClient.additional(parameter, object : BindCommonCallback {
        override fun callback(retCode: String?, retInfo: String?, isSuccess: Boolean) {
          // retCode is not checked, so a failure arrives as false rather than as onError.
          it.onNext(isSuccess)
          it.onComplete()
        }
      })

    }
  }
}
