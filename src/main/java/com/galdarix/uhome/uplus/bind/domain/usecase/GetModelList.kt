/*
 * Wraps the callback-based model list request in an Observable that emits the list once and then
 * completes. The request starts only on subscription, and the return code and info are ignored.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase

import com.galdarix.uhome.seasia.google.base.RxUseCase
import com.galdarix.uhome.uplus.bind.protocol.BindModelListCallback
import com.galdarix.uhome.uplus.bind.protocol.modelClient
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter
import io.reactivex.Observable

class GetModelList : RxUseCase<ModelParameter, List<ModelInfo>>() {
  override fun buildUseCaseObservable(parameter: ModelParameter): Observable<List<ModelInfo>> {
    return Observable.create { emitter ->
      modelClient.getModelList(parameter, object : BindModelListCallback {
        override fun callback(retCode: String?, retInfo: String?, modelList: List<ModelInfo>?) {
          // Only a null list fails; an empty list still goes to onNext as a normal result.
          if (modelList == null) {
            emitter.onError(NullPointerException("Model list is null"))
          } else {
            emitter.onNext(modelList)
            emitter.onComplete()
          }
        }
      })
    }
  }
}
