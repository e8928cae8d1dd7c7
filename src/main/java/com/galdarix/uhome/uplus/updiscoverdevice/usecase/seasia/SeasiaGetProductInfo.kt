/*
 * Resolves product info for one product number as an Observable. A null or empty number fails at
 * once. A hit in the shared per-language cache is emitted directly. On a miss, the repository
 * request is issued and its data field is emitted.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.usecase.seasia

import com.google.gson.Gson
import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.ProductInfoRequest
import com.galdarix.uhome.uplus.bind.asia.data.cloud.ProductInfoResponse
import com.galdarix.uhome.uplus.updiscoverdevice.util.Log
import io.reactivex.Observable

//产品信息使用seasia服务端请求
class SeasiaGetProductInfo :
    RxUseCase<String, ProductInfoResponse.Data>() {

    /**
     * Shared by every instance through the companion object and only read in this class; it is
     * looked up first by the stored current language, then by product number.
     */
    companion object {
        // 按语言缓存的产品信息：语言 -> (产品编号 -> 产品信息)
        @JvmField
        val productInfoMap: MutableMap<String, Map<String, ProductInfoResponse.Data>> =
            mutableMapOf()
    }

    private val seasiaDataSource: BindRepository by lazy { BindRepository.getInstance() }

    override fun buildUseCaseObservable(productNo: String?): Observable<ProductInfoResponse.Data> {
        if (productNo.isNullOrEmpty()) {
            Log.logger()?.debug("UPDiscoverDevice SeasiaGetProductInfo error productNo isNullOrEmpty")
            // Failing here keeps an empty prodNo out of the remote request.
            return Observable.error(Exception("productNo isNullOrEmpty"))
        }

        // A null stored value becomes an empty string, so the cache lookup always uses a non-null
        // key.
        val currentLanGuage =
            UpStorageInjection.storage.getStringValue("app_current_lan_key", "")
                ?: ""
        val map = productInfoMap[currentLanGuage]
        val nativeMap = map?.get(productNo)

        if (nativeMap != null) {
            Log.logger()?.debug("UPDiscoverDevice SeasiaGetProductInfo native={}", Gson().toJson(nativeMap))
            return Observable.just(nativeMap)
        } else {
            // On a cache miss the fetched data is not written back to productInfoMap, so each miss
            // issues a new request.
            val request = ProductInfoRequest().apply { prodNo = productNo }
            return seasiaDataSource.getProductInfo(request).map {
                it.data
            }
        }
    }
}
