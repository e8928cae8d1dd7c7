/*
 * Searches the product model catalogue on the overseas server and reports the results through a
 * BindModelListCallback. getModelList forwards to getModelListByServer, which builds a
 * SearchModelForGlobalRequest from the caller's paging and filter fields plus the configured
 * country code. getGlobalModels then sends that request through the repository and maps each
 * returned product record into a ModelInfo.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.SearchModelForGlobalRequest
import com.galdarix.uhome.uplus.bind.asia.data.cloud.SearchModelForGlobalResponse
import com.galdarix.uhome.uplus.bind.protocol.BindModelListCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindModel
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindModelImpl : IBindModel {
    override fun getModelList(parameter: ModelParameter, callback: BindModelListCallback) {
        getModelListByServer(parameter, callback)
    }

    /**
     * 从海外的服务器查询
     * */
    private fun getModelListByServer(parameter: ModelParameter, callback: BindModelListCallback) {
        val searchModelForGlobalRequest = SearchModelForGlobalRequest()
        searchModelForGlobalRequest.count = parameter.count
        searchModelForGlobalRequest.index = parameter.index
        searchModelForGlobalRequest.keys = parameter.keys
        searchModelForGlobalRequest.typeId = parameter.typeId
        searchModelForGlobalRequest.appTypeCode = parameter.appTypeCode
        // The country code comes from the SeAsiaConfig singleton at call time, not from the
        // parameter.
        searchModelForGlobalRequest.privacyCountryCode = SeAsiaConfig.getInstance().seaCountryCode

        getGlobalModels(searchModelForGlobalRequest, callback)
    }

    private fun getGlobalModels(
        searchModelForGlobalRequest: SearchModelForGlobalRequest,
        callback: BindModelListCallback
    ) {
        // The request runs on the IO scheduler, and both outcomes reach the callback on the
        // Android main thread; a failure reports code "-1", the throwable's message and a null
        // list.
        BindRepository.getInstance()
            .searchModelForGlobal(searchModelForGlobalRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: SearchModelForGlobalResponse ->
                    val modelInfoList: MutableList<ModelInfo> = mutableListOf()
                    // Missing data or missing prodInfos gives an empty list, never null, on the
                    // success path.
                    val globalModelInfoList = response.data?.prodInfos
                    if (globalModelInfoList != null) {
                        for (globalModelInfo in globalModelInfoList) {
                            val modelInfo = ModelInfo()
                            modelInfo.prodNo = globalModelInfo.prodNo
                            modelInfo.model = globalModelInfo.model
                            modelInfo.brand = globalModelInfo.brand
                            modelInfo.feature = globalModelInfo.feature
                            modelInfo.modelImage = globalModelInfo.imageAddr1
                            // Only an isTrend of exactly 1 counts as trending; 0, 2 or any other
                            // value gives false.
                            modelInfo.trend = globalModelInfo.isTrend == 1
                            modelInfo.apptypeName = globalModelInfo.appTypeName
                            modelInfo.appTypeCode = globalModelInfo.appTypeCode
                            modelInfoList.add(modelInfo)
                        }
                    }
                    // retCode and retInfo pass through unchanged, and the list is sent even when
                    // retCode signals an error.
                    callback.callback(response.retCode, response.retInfo, modelInfoList)
                },
                { throwable: Throwable ->
                    callback.callback("-1", throwable.message, null)
                }
            )
    }

}
