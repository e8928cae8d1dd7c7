/*
 * Saves product details for a device and turns the save callback into an Observable of
 * ResponseValue. Parameters are logged when the Observable is built. The callback logs the server
 * reply and then maps the return code to either one emitted value or an error. The error message
 * constants in the companion are reused by the sub-device save.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindProdSaveCallback
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.productSaveClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductParameter
import io.reactivex.Observable

class SaveProductInfo : RxUseCase<ProductParameter, SaveProductInfo.ResponseValue>() {
  override fun buildUseCaseObservable(parameter: ProductParameter): Observable<ResponseValue> {
    loggerClient.info(
        "BindingDevice.SaveProdInfo parameter={},{},{},{},{},{},{},{}",
        parameter.prodNo,
        parameter.deviceId,
        parameter.typeId,
        parameter.familyId,
        parameter.barcode,
        parameter.deviceName,
        parameter.roomName,
        parameter.source)

    return Observable.create {
      productSaveClient.saveProductInfo(parameter,
          object : BindProdSaveCallback {
            override fun callback(retCode: String?, retInfo: String?, prodNo: String?, model: String?) {
              loggerClient.info("BindingDevice.SaveProdInfo parameter={},{},{},{}", retCode,
                  retInfo, prodNo, model)
              var value = SaveProductInfo.ResponseValue()
              value.isSuccess = retCode == "00000"
              value.prodNo = prodNo
              value.model = model
              // Order matters: for retCode "20903" isSuccess is already false, so checking it
              // second would hide the model-specific message behind the generic one.
              when {
                retCode == "20903" -> it.onError(Exception(SAVE_PRODUCT_MODEL_ERROR))
                !value.isSuccess   -> it.onError(Exception(SAVE_PRODUCT_INFO_ERROR))
                else               -> {
                  // Only reached when retCode is "00000", so every emitted value has isSuccess set
                  // to true.
                  it.onNext(value)
                  it.onComplete()
                }
              }

            }
          })

    }
  }

  class ResponseValue : RxUseCase.ResponseValue {
    var isSuccess = false
    var prodNo: String? = null
    var model: String? = null
  }

  companion object {
    val SAVE_PRODUCT_MODEL_ERROR = "save product model failed"
    val SAVE_PRODUCT_INFO_ERROR = "save product info failed"
  }
}
