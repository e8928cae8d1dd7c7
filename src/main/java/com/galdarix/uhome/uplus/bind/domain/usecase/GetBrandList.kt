/*
 * Fetches the brand list for the given model parameter through brandClient and turns its single
 * callback into one Observable emission. A non-null list is emitted and the stream completes; a
 * null list becomes a NullPointerException error.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindBrandListCallback
import com.galdarix.uhome.uplus.bind.protocol.brandClient
import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter

import io.reactivex.Observable

class GetBrandList:RxUseCase<ModelParameter, List<String>>() {
    override fun buildUseCaseObservable(requestValue: ModelParameter): Observable<List<String>> {
        return Observable.create {
            brandClient.getBrandList(requestValue,object : BindBrandListCallback{
                override fun callback(retCode: String?, retInfo: String?, brandList: List<String>?) {
                    // An empty list still counts as success; retCode and retInfo are ignored, so
                    // only the null list signals failure.
                    if (brandList==null)
                        it.onError(NullPointerException("brand list is null"))
                    else{
                        it.onNext(brandList)
                        it.onComplete()
                    }
                }
            })
        }
    }

}
