/*
 * Supplies the middle appliance type list with the same cache-then-refresh scheme. Cached types
 * are returned at once and refreshed in the background once per app language, while an empty cache
 * makes the caller wait for the server. Class-wide flags keep requests from overlapping and record
 * whether a refresh has succeeded. Unlike the hot name flow, the language is compared only when a
 * cache exists, so a first fetch with no cache leaves the last language unchanged.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.usecase.seasia

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.updiscoverdevice.data.persistence.SeasiaPersistence
import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.GetMiddleTypeResponse
import com.galdarix.uhome.uplus.bind.protocol.model.MiddleTypeInfo
import com.galdarix.uhome.uplus.updiscoverdevice.util.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

class GetMiddleType : RxUseCase<Void, List<MiddleTypeInfo>>() {

    companion object {
        private val isFetching = AtomicBoolean(false)//是否正在重新请求
        /**
         * Exposed to Java as isMidTypesUpDated().
         */
        @get:JvmName("isMidTypesUpDated")
        var isUpDatedMidTypes = false    //是否更新过数据
        var lastLangCode = ""       //上次的app 语言 code
    }

    private val seasiaDataSource: BindRepository by lazy { BindRepository.getInstance() }

    @Suppress("UNCHECKED_CAST")
    override fun buildUseCaseObservable(aVoid: Void?): Observable<List<MiddleTypeInfo>> {
        val middleTypeData = SeasiaPersistence.middleTypeData
        var md5 = ""
        val midTypes = middleTypeData?.data?.midTypes
        if (!midTypes.isNullOrEmpty()) {
            val language = UpStorageInjection.getStorage().getStringValue("app_current_lan_key", "")
            // For example, if a list is cached and the language code has changed from en to vi,
            // the flag is cleared and the check below starts a refresh.
            if (language != lastLangCode) {
                isUpDatedMidTypes = false
                lastLangCode = language.orEmpty()
            }
            //有缓存但没有更新过重做请求
            if (!isUpDatedMidTypes && isFetching.compareAndSet(false, true)) {
                md5 = middleTypeData?.data?.md5.orEmpty()
                // The results and errors of this background refresh are discarded; the caller
                // still receives the cached list built below.
                getMiddleTypeForServer(md5).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribe({ }, { })
            }
            val middleTypeList = ArrayList<MiddleTypeInfo>()
            midTypes.forEach { middleTypeList.add(map(it)) }
            return Observable.just(middleTypeList)
        }

        return if (isFetching.compareAndSet(false, true)) {
            getMiddleTypeForServer(md5).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        } else {
            // Returned while another request is in flight, so this call never triggers a second
            // server request.
            return Observable.just(emptyList())
        }
    }

    private fun getMiddleTypeForServer(md5: String): Observable<List<MiddleTypeInfo>> {
        Log.logger()?.debug("UPDiscoverDevice GetMiddleType getMiddleTypeForServer start request")
        return seasiaDataSource.getMiddleType(md5)
                .map {
                    // Failure, missing data or an empty list all surface as errors, leaving the
                    // updated flag false so a later call retries.
                    if (!it.isSuccess) {
                        throw Exception("getMiddleTypeForServer is failure!!!")
                    }
                    if (it.data == null) {
                        throw Exception("getMiddleTypeForServer data is null!!!")
                    }
                    // The whole reply, md5 included, is persisted so that later calls can serve it
                    // from cache and send its md5.
                    SeasiaPersistence.middleTypeData = it
                    val datas = ArrayList<MiddleTypeInfo>()
                    it.data?.midTypes?.forEach { datas.add(map(it)) }
                    if (datas.size == 0) {
                        throw Exception("getMiddleTypeForServer list is empty!!!")
                    }
                    datas.toList()
                }
                .doOnNext { isUpDatedMidTypes = true }
                .doFinally { isFetching.set(false) }
    }

    /**
     * Copies the cloud response model field by field into the protocol model that callers receive.
     */
    private fun map(midType: GetMiddleTypeResponse.MiddleTypeData.MiddleType): MiddleTypeInfo {
        val midTypeInfo = MiddleTypeInfo()
        midTypeInfo.appTypeCode = midType.appTypeCode
        midTypeInfo.appTypeName = midType.appTypeName
        midTypeInfo.appTypeIcon = midType.appTypeIcon
        midTypeInfo.bigTypeCode = midType.bigTypeCode
        midTypeInfo.midTypeCode = midType.midTypeCode
        midTypeInfo.appTypeNameFl = midType.appTypeNameFl
        return midTypeInfo
    }
}
