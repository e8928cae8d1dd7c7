/*
 * Loads the hot name list through hotNameClient, taking Unit as its request, and emits the list
 * once before completing. A null list fails the stream with a plain Exception rather than a
 * NullPointerException.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindHotNameCallback
import com.galdarix.uhome.uplus.bind.protocol.hotNameClient
import com.galdarix.uhome.uplus.bind.protocol.model.HotNameInfo

import io.reactivex.Observable

import kotlin.Unit

class GetHotName:RxUseCase<Unit,List<HotNameInfo>>() {
    override fun buildUseCaseObservable(requestValue: Unit): Observable<List<HotNameInfo>> {
        return Observable.create{
            hotNameClient.getHotNameList(object : BindHotNameCallback{
                override fun callback(hotNameList: List<HotNameInfo>?) {
                    // An empty non-null list counts as success.
                    if (hotNameList!=null){
                        it.onNext(hotNameList)
                        it.onComplete()
                    }else{
                        it.onError(Exception("GetHotName hotNameList is null!!"))
                    }
                }
            })
        }
    }
}
