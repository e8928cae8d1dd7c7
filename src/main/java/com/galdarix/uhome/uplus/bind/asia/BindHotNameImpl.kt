/*
 * Supplies the hotspot name list, serving a persisted copy first when one exists. When the cache
 * has entries, the callback gets them at once and a server request refreshes the cache without
 * calling back. Otherwise the server result, or null on failure, goes to the callback.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.GetHotNameResponse
import com.galdarix.uhome.uplus.bind.asia.data.preference.ResourcePersistence
import com.galdarix.uhome.uplus.bind.protocol.BindHotNameCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindHotName
import com.galdarix.uhome.uplus.bind.protocol.model.HotNameInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// 热点源
class BindHotNameImpl : IBindHotName {

    private val dataSource = BindRepository()

    override fun getHotNameList(callback: BindHotNameCallback) {
        val localWifiNameList = ResourcePersistence.getHotNameData()
        // Only a cached list with at least one wifiname counts as a usable cache.
        if (localWifiNameList?.data != null && localWifiNameList.data?.wifinames != null
            && localWifiNameList.data?.wifinames?.isNotEmpty() == true
        ) {
            val findLocalList = mutableListOf<HotNameInfo>()
            localWifiNameList.data?.wifinames?.forEach {
                findLocalList.add(map(it))
            }
            callback.callback(findLocalList)
            // The refresh passes the cached md5, or an empty string if there is none. The null
            // callback means only the cache is updated.
            getHotNameForServer(localWifiNameList.data?.md5 ?: "", null)
        } else {
            // With no usable cache, an empty md5 is sent and the caller waits for the server.
            getHotNameForServer("", callback)
        }
    }

    private fun getHotNameForServer(md5Value: String,  callback: BindHotNameCallback?) {
        dataSource.getHotName(md5Value).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ getHotNameResponse ->
                if (!getHotNameResponse.isSuccess) {
                    // RxJava passes an exception thrown in onNext to the error handler, so the
                    // caller receives null.
                    throw Exception("getHotNameList is failure!!")
                }

                // The whole response is stored so the next call can serve it and send its md5.
                ResourcePersistence.setHotNameData(getHotNameResponse)

                val findList = mutableListOf<HotNameInfo>()
                // A success without wifinames produces an empty list; null is passed only on
                // failure.
                getHotNameResponse.data?.wifinames?.forEach {
                    findList.add(map(it))
                }
                callback?.callback(findList)
            }, {
                callback?.callback(null)
            })
    }

    internal fun map(wifiName: GetHotNameResponse.Data.WifiName): HotNameInfo {
        val hotNameInfo = HotNameInfo()
        hotNameInfo.wifiName = wifiName.wifiName
        hotNameInfo.appTypeName = wifiName.appTypeName
        hotNameInfo.appTypeIcon = wifiName.appTypeIcon
        hotNameInfo.appTypeCode = wifiName.appTypeCode
        hotNameInfo.appTypeNameFl = wifiName.appTypeNameFl
        return hotNameInfo
    }
}
