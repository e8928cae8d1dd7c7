/*
 * Turns the callback-based product lookup for a product number into an Observable that emits one
 * ProductInfo and completes, or fails.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindProductCallback
import com.galdarix.uhome.uplus.bind.protocol.productClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import io.reactivex.Observable

class GetProductInfo : RxUseCase<String, ProductInfo>() {
  override fun buildUseCaseObservable(prodNo: String): Observable<ProductInfo> {
    return Observable.create {
      productClient.getProductInfo(prodNo, object : BindProductCallback {
        override fun callback(retCode: String?, retInfo: String?, productInfo: ProductInfo) {
          // Both checks must pass: retCode "00000" with a null or empty productNo ends in the same
          // generic error as any other code.
          if (retCode == "00000" && !productInfo.productNo.isNullOrEmpty()) {
            it.onNext(productInfo)
            it.onComplete()
          } else {
            it.onError(Exception("GetProductInfo no data!!"))
          }
        }
      })

    }
  }

}
