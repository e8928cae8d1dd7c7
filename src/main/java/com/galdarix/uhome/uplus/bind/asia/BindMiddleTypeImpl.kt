/*
 * Supplies middle-type categories with a cache-first strategy. Stored data from
 * ResourcePersistence is mapped and returned at once, and then the server is queried with the
 * stored md5 only to refresh the cache. With no stored list, the server result goes to the
 * callback, and any error yields null. map converts each response entry into a MiddleTypeInfo.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.GetMiddleTypeResponse
import com.galdarix.uhome.uplus.bind.asia.data.preference.ResourcePersistence
import com.galdarix.uhome.uplus.bind.protocol.BindMiddleTypeCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindMiddleType
import com.galdarix.uhome.uplus.bind.protocol.model.MiddleTypeInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindMiddleTypeImpl : IBindMiddleType {

    private val dataSource = BindRepository()

    override fun getMiddleTypeList(callback: BindMiddleTypeCallback) {
        // 先从本地拿，先返回
        val localMiddleType = ResourcePersistence.getMiddleTypeData()
        val captionList = localMiddleType?.data?.midTypes
        // A null or empty stored list counts as having no cache.
        if (!captionList.isNullOrEmpty()) {
            val middleTypeList: MutableList<MiddleTypeInfo> = ArrayList()
            for (captionInfo in captionList) {
                middleTypeList.add(map(captionInfo))
            }
            callback.callback(middleTypeList)

            // 获取云端是否有更新， 无需callback
            val md5 = localMiddleType?.data?.md5 ?: ""
            // A null callback means this refresh only updates storage and never reports back.
            getMiddleTypeForServer(md5, null)
            return
        }

        // 从服务器端获取
        getMiddleTypeForServer("", callback)
    }

    private fun getMiddleTypeForServer(md5: String, callback: BindMiddleTypeCallback?) {
        dataSource.getMiddleType(md5)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (!response.isSuccess) {
                    // RxJava passes an exception thrown in onNext to the error consumer, so an
                    // unsuccessful response is neither stored nor delivered as data.
                    throw Exception("getMiddleTypeList is failure!!")
                }
                // The response is stored before mapping, so the next call serves it from the
                // cache.
                ResourcePersistence.setMiddleTypeData(response)

                // 取服务器数据返回接口
                val middleTypeList: MutableList<MiddleTypeInfo> = ArrayList()
                // Null data gives an empty list, so the callback receives an empty list rather
                // than null.
                val captionList = response.data?.midTypes ?: emptyList()
                for (caption in captionList) {
                    middleTypeList.add(map(caption))
                }
                callback?.callback(middleTypeList)
            }, {
                // Every failure, including an unsuccessful response, reaches the caller as null.
                callback?.callback(null)
            })
    }

    // region 数据映射
    internal fun map(middleType: GetMiddleTypeResponse.MiddleTypeData.MiddleType): MiddleTypeInfo {
        // 转化网络返回品类数据
        val entity = MiddleTypeInfo()
        // Only these six fields are copied, and any other MiddleTypeInfo fields keep their
        // defaults.
        entity.appTypeCode = middleType.appTypeCode
        entity.appTypeName = middleType.appTypeName
        entity.appTypeIcon = middleType.appTypeIcon
        entity.bigTypeCode = middleType.bigTypeCode
        entity.midTypeCode = middleType.midTypeCode
        entity.appTypeNameFl = middleType.appTypeNameFl
        return entity
    }
    // endregion
}
