/*
 * Fetches details for one product number from the repository and reports them through a
 * BindProductCallback. The request carries only prodNo. The call runs on the IO scheduler, and on
 * the Android main thread convertDataToCaseInfo turns the response data into the ProductInfo
 * handed to the callback.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.ProductInfoRequest
import com.galdarix.uhome.uplus.bind.asia.data.cloud.ProductInfoResponse
import com.galdarix.uhome.uplus.bind.protocol.BindProductCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindProduct
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.convertDataToCaseInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindProductImpl : IBindProduct {
    override fun getProductInfo(prodNo: String, callback: BindProductCallback) {
        val request = ProductInfoRequest()
        request.prodNo = prodNo
        // On failure the callback gets code "-1", the error message and an empty ProductInfo
        // rather than null.
        BindRepository.getInstance()
            .getProductInfo(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: ProductInfoResponse ->
                callback.callback(
                    response.retCode,response.retInfo, convertDataToCaseInfo(response.data)
                )
            }, { throwable: Throwable ->
                callback.callback("-1",throwable.message, ProductInfo())
            })
    }
}
