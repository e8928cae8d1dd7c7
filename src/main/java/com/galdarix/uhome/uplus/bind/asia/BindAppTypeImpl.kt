/*
 * Supplies grouped app types for binding, serving a stored copy first and refreshing it from the
 * cloud. getAppTypeList reads the persisted category response; if it has an md5 and yields groups,
 * the caller gets them at once and a refresh runs with no callback, only updating persistence.
 * Otherwise the server result goes to the caller. retCode and retInfo are shared state written by
 * the server mapping and read by whichever callback runs next.
 */
package com.galdarix.uhome.uplus.bind.asia

import android.text.TextUtils

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.CategoryListResponse.DeviceCategoryData.DeviceCategoryGroupings
import com.galdarix.uhome.uplus.bind.asia.data.preference.ResourcePersistence
import com.galdarix.uhome.uplus.bind.protocol.BindAppTypeListCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindAppType
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeGroupInfo
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @Description appType请求接口的实现
 **/
class BindAppTypeImpl : IBindAppType {

    /**
     * Set only from a server reply, so a cached list returned before any request in this instance
     * reaches the caller with null code and info.
     */
    private var retCode: String? = null
    private var retInfo: String? = null
    /**
     * md5 of the stored data, sent with each server request; an empty string is sent when none is
     * stored.
     */
    private var md5: String? = null

    override fun getAppTypeList(callback: BindAppTypeListCallback) {
        md5 = ResourcePersistence.getAppTypeNames()?.data?.md5
        var appTypeList = ArrayList<AppTypeGroupInfo>()

        //如果有md5，尝试取缓存
        if (!TextUtils.isEmpty(md5)) {
            appTypeList = getAppTypeListFromPersistence()
        }

        // On a cache hit the caller is called exactly once with cached groups; newer server data
        // is only persisted for the next call.
        if (appTypeList.isNotEmpty()) { //有缓存时，刷新缓存
            callback.callback(retCode, retInfo, appTypeList)
            refreshAppTypeListFromServer(null)
        } else {//缓存没数据，刷新UI
            refreshAppTypeListFromServer(callback)
        }
    }

    /**
     * flatMap defers getting the repository and the network call until subscription on the IO
     * thread. An error yields "-1", empty info and a null list; a null callback makes both
     * outcomes silent.
     */
    private fun refreshAppTypeListFromServer(callback: BindAppTypeListCallback?) {
        // 切换到io线程连接网络，并获取结果
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    getAppTypeListFromServer(md5)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ appTypeList: List<AppTypeGroupInfo> ->
                    callback?.callback(retCode, retInfo, appTypeList)
                }, {
                    callback?.callback("-1", "", null)
                })
    }

    private fun getAppTypeListFromServer(md5: String?): Observable<List<AppTypeGroupInfo>> {
        return BindRepository.getInstance()
                .getCategoryList(md5 ?: "")
                .map {
                    retCode = it.retCode
                    retInfo = it.retInfo
                    val data = it.data
                    data?.md5

                    // Every server reply is persisted, including its md5, so later calls can use
                    // it as the cache.
                    ResourcePersistence.setAppTypeNames(it)
                    return@map convertResultToCaseInfo(it.data?.categoryGroupings ?: ArrayList())
                }
    }

    /**
     * Returns an empty list when nothing is stored, which sends getAppTypeList down the server
     * path.
     */
    private fun getAppTypeListFromPersistence(): ArrayList<AppTypeGroupInfo> {
        return convertResultToCaseInfo(
                ResourcePersistence.getAppTypeNames()?.data?.categoryGroupings
                        ?: ArrayList()
        )
    }

    /**
     * 将云端返回类型转换为接口类型
     */
    private fun convertResultToCaseInfo(data: List<DeviceCategoryGroupings>): ArrayList<AppTypeGroupInfo> {
        val resultList: ArrayList<AppTypeGroupInfo> = ArrayList()
        // Group order and each group's app-type order are kept; a group with null appTypeNames
        // gets an empty list rather than null.
        data.forEach { deviceCategoryGroupings ->
            resultList.add(AppTypeGroupInfo().apply {
                groupName = deviceCategoryGroupings.categoryGrouping
                groupNameFl = deviceCategoryGroupings.categoryGroupingFl
                val appTypeList = ArrayList<AppTypeInfo>()
                deviceCategoryGroupings.appTypeNames?.forEach {
                    appTypeList.add(AppTypeInfo().apply {
                        name = it.appTypeName
                        nameFl = it.appTypeNameFl
                        icon = it.appTypeIcon
                        appTypeCode = it.appTypeCode
                    })
                }
                this.appTypeList = appTypeList
            })
        }
        return resultList
    }
}
