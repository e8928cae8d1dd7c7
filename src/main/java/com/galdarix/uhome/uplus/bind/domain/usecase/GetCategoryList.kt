/*
 * Loads grouped app type info through appTypeClient, which needs no input, so the request value is
 * ignored. The callback's list is emitted once and the stream completes, or a NullPointerException
 * is raised when the list is null.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindAppTypeListCallback
import com.galdarix.uhome.uplus.bind.protocol.appTypeClient
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeGroupInfo

import io.reactivex.Observable

class GetCategoryList:RxUseCase<Void,List<AppTypeGroupInfo>>() {
    override fun buildUseCaseObservable(requestValue: Void?): Observable<List<AppTypeGroupInfo>> {
        return Observable.create{
            appTypeClient.getAppTypeList(object :BindAppTypeListCallback{
                override fun callback(retCode: String?, retInfo: String?, appTypeGroupList: List<AppTypeGroupInfo>?) {
                    // Only a null list fails; an empty list is emitted normally, and retCode and
                    // retInfo are not checked.
                    if (appTypeGroupList==null)
                        it.onError(NullPointerException("AppTypeGroupInfo list is null"))
                    else{
                        it.onNext(appTypeGroupList)
                        it.onComplete()
                    }
                }
            })
        }
    }

}
