/*
 * Resolves a product number to its product info. A null or empty number fails at once, a non-null
 * value found in the class-wide map is emitted directly, and any other number is fetched from the
 * wisdom server and unwrapped from its response.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.usecase

import com.google.gson.Gson
import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.updiscoverdevice.data.wisdomserver.WisdomServerRepository
import com.galdarix.uhome.uplus.updiscoverdevice.data.wisdomserver.request.GetProductInfoRequest
import com.galdarix.uhome.uplus.updiscoverdevice.data.wisdomserver.response.GetProductInfoData
import com.galdarix.uhome.uplus.updiscoverdevice.util.Log
import io.reactivex.Observable

class GetProductInfo() : RxUseCase<String, GetProductInfoData?>() {

    companion object {
        /**
         * Shared by every instance through the companion object and keyed by product number.
         */
        private val productInfoMap = mutableMapOf<String, GetProductInfoData>()
    }

    private val dataSource: WisdomServerRepository by lazy { WisdomServerRepository() }

    override fun buildUseCaseObservable(productNo: String?): Observable<GetProductInfoData?> {
        if (!productNo.isNullOrEmpty()) {
            // The server call is skipped only when the key is present and its value is non-null.
            if (productInfoMap.containsKey(productNo)) {
                val productInfo = productInfoMap[productNo]
                if (productInfo != null) {
                    Log.logger()?.debug("UPDiscoverDevice GetProductInfo native={}", Gson().toJson(productInfo))
                    return Observable.just(productInfo)
                }
            }

            val request = GetProductInfoRequest(productNo)
            // Callers receive the response's data field, not the wrapper.
            return dataSource.getProductInfo(request).map {
                it.data
            }
        } else {
            Log.logger()?.debug("UPDiscoverDevice GetProductInfo error productNo isNullOrEmpty")
            // The failure is delivered through the stream rather than thrown to the caller.
            return Observable.error(Exception("productNo isNullOrEmpty"))
        }
    }
}
