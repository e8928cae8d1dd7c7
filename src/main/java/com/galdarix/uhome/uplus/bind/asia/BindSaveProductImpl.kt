/*
 * Saves the product chosen for a device on the server and reports the saved product number and
 * model to a BindProdSaveCallback. The request runs on the IO scheduler, and the result is
 * delivered on the Android main thread.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.SavProInfoRequest
import com.galdarix.uhome.uplus.bind.asia.data.cloud.SavProInfoResponse
import com.galdarix.uhome.uplus.bind.protocol.BindProdSaveCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindSaveProduct
import com.galdarix.uhome.uplus.bind.protocol.model.ProductParameter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindSaveProductImpl : IBindSaveProduct {
    override fun saveProductInfo(parameter: ProductParameter, callback: BindProdSaveCallback) {
        // The room is sent by name only; this request gets no room id.
        val request = SavProInfoRequest()
        request.deviceId = parameter.deviceId
        request.deviceName = parameter.deviceName
        request.typeId = parameter.typeId
        request.prodNo = parameter.prodNo
        request.roomName = parameter.roomName
        request.familyId = parameter.familyId
        // Missing response data yields empty strings for prodNo and model, so callers see "" on a
        // data-less success but null, together with code "-1", on failure.
        BindRepository.getInstance()
            .saveProductInfo(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: SavProInfoResponse ->
                callback.callback(
                    response.retCode,
                    response.retInfo,
                    response.data?.prodNo ?: "",
                    response.data?.model ?: ""
                )
            }, { throwable: Throwable? ->
                callback.callback(
                    "-1",
                    throwable?.message,
                    null,
                    null
                )
            })
    }
}
