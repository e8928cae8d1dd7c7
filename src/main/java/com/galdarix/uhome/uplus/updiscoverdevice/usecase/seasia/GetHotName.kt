/*
 * Supplies the hot Wi-Fi name list from a persisted cache and refreshes that cache from the bind
 * cloud. Class-wide flags, shared by all instances, track three things: whether a request is in
 * flight, whether the list has been refreshed since the app language last changed, and which
 * language was last seen. With a cache, the caller gets the cached entries at once. Without one,
 * the caller gets the network request, or an empty list if a request is already running.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.usecase.seasia

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.updiscoverdevice.data.persistence.SeasiaPersistence
import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.GetHotNameResponse
import com.galdarix.uhome.uplus.bind.protocol.model.HotNameInfo
import com.galdarix.uhome.uplus.updiscoverdevice.util.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

class GetHotName : RxUseCase<Void, List<HotNameInfo>>() {

    companion object {
        /**
         * Set by compareAndSet before each request and cleared in doFinally, so at most one
         * request runs at a time.
         */
        private val isFetching = AtomicBoolean(false)//是否正在重新请求
        /**
         * Java callers read this flag through isWifiNamesUpDated().
         */
        @get:JvmName("isWifiNamesUpDated")
        var isUpDatedWifiNames = false    //是否更新过数据
        var lastLangCode = ""       //上次的app 语言 code
    }

    private val seasiaDataSource: BindRepository by lazy { BindRepository.getInstance() }

    @Suppress("UNCHECKED_CAST")
    override fun buildUseCaseObservable(aVoid: Void?): Observable<List<HotNameInfo>> {
        val hotNameData = SeasiaPersistence.hotNameData
        // Stays empty unless a cache exists; in that case the cached md5 is sent with the refresh.
        var md5 = ""
        val language = UpStorageInjection.getStorage().getStringValue("app_current_lan_key", "")
        // A language switch, for example from en to th, clears the updated flag so the list is
        // refreshed for the new language.
        if (language != lastLangCode) {
            isUpDatedWifiNames = false
            lastLangCode = language.orEmpty()
        }

        Log.logger()?.debug("UPDiscoverDevice GetHotName isFetching ={}，isWifiNamesUpDated  = {}", isFetching.get(), isUpDatedWifiNames)

        val wifiNames = hotNameData?.data?.wifinames
        if (!wifiNames.isNullOrEmpty()) {
            //有缓存但没有更新过重做请求
            if (!isUpDatedWifiNames && isFetching.compareAndSet(false, true)) {
                Log.logger()?.debug("UPDiscoverDevice GetHotName start request cache exists")
                md5 = hotNameData?.data?.md5.orEmpty()
                // This refresh runs in the background and its results and errors are ignored; this
                // call still returns the cached list built below.
                getHotNameForServer(md5).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribe({ }, { })
            }
            val hotNameInfos = ArrayList<HotNameInfo>()
            wifiNames.forEach { hotNameInfos.add(map(it)) }
            return Observable.just(hotNameInfos)
        }

        return if (isFetching.compareAndSet(false, true)) {
            Log.logger()?.debug("UPDiscoverDevice GetHotName start request cache not exists")
            getHotNameForServer(md5).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        } else {
            // A request is already running, so this caller gets an empty list instead of starting
            // a second request.
            return Observable.just(emptyList())
        }
    }

    private fun getHotNameForServer(md5: String): Observable<List<HotNameInfo>> {
        Log.logger()?.debug("UPDiscoverDevice GetHotName getHotNameForServer start request")
        return seasiaDataSource.getHotName(md5)
                .map {
                    // An unsuccessful, data-less or empty reply ends as an error, so the updated
                    // flag stays false and the next call tries again.
                    if (!it.isSuccess) {
                        throw Exception("getHotNameForServer is failure!!!")
                    }
                    if (it.data == null) {
                        throw Exception("getHotNameForServer data is null!!!")
                    }
                    // Persisting the whole reply lets later calls serve it from cache and send its
                    // md5.
                    SeasiaPersistence.hotNameData = it
                    val datas = ArrayList<HotNameInfo>()
                    it.data?.wifinames?.forEach { datas.add(map(it)) }
                    if (datas.size == 0) {
                        throw Exception("getHotNameForServer list is empty!!!")
                    }
                    datas.toList()
                }
                .doOnNext { isUpDatedWifiNames = true }
                .doFinally { isFetching.set(false) }
    }

    private fun map(wifiName: GetHotNameResponse.Data.WifiName): HotNameInfo {
        val hotNameInfo = HotNameInfo()
        hotNameInfo.wifiName = wifiName.wifiName
        hotNameInfo.appTypeName = wifiName.appTypeName
        hotNameInfo.appTypeIcon = wifiName.appTypeIcon
        hotNameInfo.appTypeCode = wifiName.appTypeCode
        hotNameInfo.appTypeNameFl = wifiName.appTypeNameFl
        return hotNameInfo
    }
}
