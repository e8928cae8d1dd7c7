/*
 * Looks up product info from a CodeParameter through a callback client and exposes it as an
 * Observable. The return code alone decides the result, and for "00000" the productInfo is emitted
 * as given without checking its fields.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindProductCallback
import com.galdarix.uhome.uplus.bind.protocol.productByCodeClient
import com.galdarix.uhome.uplus.bind.protocol.model.CodeParameter
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import io.reactivex.Observable

class GetProductInfoByCode : RxUseCase<CodeParameter, ProductInfo>() {
  override fun buildUseCaseObservable(parameter: CodeParameter): Observable<ProductInfo> {
    return Observable.create {
      productByCodeClient.getProductInfo(parameter, object : BindProductCallback {
        override fun callback(retCode: String?, retInfo: String?, productInfo: ProductInfo) {
          when (retCode) {
            "00000" -> {
              it.onNext(productInfo)
              it.onComplete()
            }

            // Codes that send the user to the scan help page
            "00005",
            "13501",
            "13000",
            "15041"
            -> {
              // These four codes and every other failing code all end in onError, so a subscriber
              // can tell them apart only by the exception message.
              it.onError(Exception("Go to scan help page"))
            }

            else -> it.onError(Exception("GetProductInfo no data!!"))
          }
        }
      })

    }
  }
}
