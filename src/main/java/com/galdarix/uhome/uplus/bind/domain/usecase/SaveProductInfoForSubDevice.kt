/*
 * Saves product details for a sub-device and wraps the save callback in an Observable of
 * ResponseValue. Parameters, including roomId, are logged at build time, and the server reply is
 * logged inside the callback. Error messages come from SaveProductInfo's companion, so subscribers
 * can match failures from both saves with the same strings.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindProdSaveCallback
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.productSaveForSubDeviceClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductForSubDeviceParameter
import io.reactivex.Observable

class SaveProductInfoForSubDevice :
  RxUseCase<ProductForSubDeviceParameter, SaveProductInfoForSubDevice.ResponseValue>() {

  override fun buildUseCaseObservable(parameter: ProductForSubDeviceParameter): Observable<ResponseValue> {
    loggerClient.info(
        "BindingDevice.SaveProductInfoForSubDevice parameter={},{},{},{},{},{},{}",
        parameter.prodNo,
        parameter.deviceId,
        parameter.typeId,
        parameter.familyId,
        parameter.deviceName,
        parameter.roomName,
        parameter.roomId
    )

    return Observable.create {
      productSaveForSubDeviceClient.saveProductInfoForSubDevice(
          parameter,
          object : BindProdSaveCallback {
            override fun callback(retCode: String?, retInfo: String?, prodNo: String?, model: String?) {
              loggerClient.info(
                  "BindingDevice.SaveProductInfoForSubDevice parameter={},{},{},{}",
                  retCode, retInfo, prodNo, model)
              // A fresh value is built on each callback, so no state is shared between
              // subscriptions.
              var value = SaveProductInfoForSubDevice.ResponseValue()
              value.isSuccess = retCode == "00000"
              value.prodNo = prodNo
              value.model = model
              // Return code "20903" yields the model error before the general failure check, which
              // would otherwise catch it because isSuccess is false for any code but "00000".
              when {
                retCode == "20903" -> it.onError(Exception(SaveProductInfo.SAVE_PRODUCT_MODEL_ERROR))
                !value.isSuccess   -> it.onError(Exception(SaveProductInfo.SAVE_PRODUCT_INFO_ERROR))
                else               -> {
                  it.onNext(value)
                  it.onComplete()
                }
              }

            }
          })

    }
  }

  /**
   * Kept separate from SaveProductInfo.ResponseValue even though the fields match; emitted values
   * always have isSuccess true.
   */
  class ResponseValue : RxUseCase.ResponseValue {
    var isSuccess = false
    var prodNo: String? = null
    var model: String? = null
  }

}
