/*
 * Loads the middle type list through middleTypeClient, taking Unit as its request, and emits it
 * once followed by completion. A null list fails the stream with a plain Exception.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindMiddleTypeCallback
import com.galdarix.uhome.uplus.bind.protocol.middleTypeClient
import com.galdarix.uhome.uplus.bind.protocol.model.MiddleTypeInfo

import io.reactivex.Observable

import kotlin.Unit

class GetMiddleType:RxUseCase<Unit,List<MiddleTypeInfo>>() {
    override fun buildUseCaseObservable(requestValue: Unit): Observable<List<MiddleTypeInfo>> {
        return Observable.create{
            middleTypeClient.getMiddleTypeList(object : BindMiddleTypeCallback{
                override fun callback(middleTypeList: List<MiddleTypeInfo>?) {
                    // The callback gives no status code, so only null versus non-null decides
                    // success; an empty list is still emitted.
                    if (middleTypeList!=null){
                        it.onNext(middleTypeList)
                        it.onComplete()
                    }else{
                        it.onError(Exception("GetMiddleType middleTypeList is null!!"))
                    }
                }
            })
        }
    }
}
