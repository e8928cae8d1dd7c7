/*
 * Fetches brand and model info for the given parameter through brandModelClient and turns the
 * callback into one emission followed by completion. Success requires both the info object and its
 * prodInfos to be non-null; otherwise the stream fails with a NullPointerException.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindBrandModelCallback
import com.galdarix.uhome.uplus.bind.protocol.brandModelClient
import com.galdarix.uhome.uplus.bind.protocol.model.BrandModelInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter

import io.reactivex.Observable

class GetBrandModelList:RxUseCase<ModelParameter, BrandModelInfo>() {
    override fun buildUseCaseObservable(requestValue: ModelParameter): Observable<BrandModelInfo> {
        return Observable.create {
            brandModelClient.getBrandModelList(requestValue, object : BindBrandModelCallback {
                override fun callback(retCode: String?, retInfo: String?, brandModelInfo: BrandModelInfo?) {
                    // The safe call makes a null brandModelInfo and a null prodInfos take the same
                    // error path; retCode and retInfo play no part.
                    if (brandModelInfo?.prodInfos==null)
                        it.onError(NullPointerException("BrandModel list is null"))
                    else{
                        it.onNext(brandModelInfo)
                        it.onComplete()
                    }
                }

            })
        }
    }

}
