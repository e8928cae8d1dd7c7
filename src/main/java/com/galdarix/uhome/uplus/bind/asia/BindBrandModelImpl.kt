/*
 * Searches the cloud for brands and models matching a query and hands them to a callback as
 * protocol objects. getBrandModelList always goes to the server: the parameter is copied into a
 * global search request together with the configured country code, then the repository observable
 * runs on an IO thread and its result is converted on the main thread. Brands and products are
 * mapped into two independent lists bundled in one BrandModelInfo.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.SearchBrandModelForGlobalRequest
import com.galdarix.uhome.uplus.bind.asia.data.cloud.SearchBrandModelForGlobalResponse
import com.galdarix.uhome.uplus.bind.protocol.BindBrandModelCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindBrandModel
import com.galdarix.uhome.uplus.bind.protocol.model.BrandInfo
import com.galdarix.uhome.uplus.bind.protocol.model.BrandModelInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindBrandModelImpl : IBindBrandModel {
    override fun getBrandModelList(parameter: ModelParameter, callback: BindBrandModelCallback) {
            getBrandModelListByServer(parameter,callback)
    }

    /*
    请求云端
     */
    private fun getBrandModelListByServer(parameter: ModelParameter, callback: BindBrandModelCallback) {
        // count and index are copied unchanged, so paging is left entirely to the caller;
        // privacyCountryCode comes from the SeAsiaConfig singleton, not the parameter.
        val request = SearchBrandModelForGlobalRequest().apply {
            this.count = parameter.count
            this.index = parameter.index
            this.keys = parameter.keys
            this.typeId = parameter.typeId
            this.appTypeCode = parameter.appTypeCode
            this.privacyCountryCode = SeAsiaConfig.getInstance().seaCountryCode
            this.brandCode = parameter.brandCode
        }

        getGlobalBrandModels(request, callback)
    }

    private fun getGlobalBrandModels(request: SearchBrandModelForGlobalRequest, callback: BindBrandModelCallback) {
        BindRepository.getInstance()
                .searchBrandModelForGlobal(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // Both lists start empty, so missing data, brands or prodInfos give
                            // empty lists in the result rather than null.
                            val modelList = ArrayList<ModelInfo>()
                            val brandList = ArrayList<BrandInfo>()
                            //品牌列表
                            val brands: List<SearchBrandModelForGlobalResponse.Data.BrandResponse>? = it.data?.brands
                            brands?.forEach { brand ->
                                val info = BrandInfo()
                                info.brandCode = brand.brandCode
                                info.brand = brand.brand
                                brandList.add(info)
                            }
                            //型号列表
                            val models: List<SearchBrandModelForGlobalResponse.Data.ProdInfo>? = it.data?.prodInfos
                            models?.forEach { model ->
                                modelList.add(ModelInfo().apply {
                                    this.prodNo = model.prodNo
                                    this.model = model.model
                                    this.brand = model.brand
                                    this.feature = model.feature
                                    // Only imageAddr1 is used for the model image.
                                    this.modelImage = model.imageAddr1
                                    // isTrend is an integer flag; only 1 maps to true, so 0 or 2
                                    // gives false.
                                    this.trend = model.isTrend == 1
                                    this.apptypeName = model.appTypeName
                                    this.appTypeCode = model.appTypeCode
                                })
                            }
                            val modelResultData = BrandModelInfo().apply {
                                this.brands = brandList;
                                this.prodInfos = modelList
                            }

                            // The server's own code and info are passed through, so a non-success
                            // code still arrives here alongside a possibly empty result.
                            callback.callback(it.retCode, it.retInfo, modelResultData)
                        }, {
                    // Any failure reports "-1", the exception message, which may be null, and no
                    // data.
                    callback.callback("-1", it.message, null)
                })
    }
}
