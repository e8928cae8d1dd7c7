/*
 * Sends a product-number update for one device to the cloud and reports the result through a
 * common callback. The request is built from the parameter, the repository call runs on an IO
 * thread, and the callback runs on the Android main thread with a success flag.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.UpdateProInfoRequest
import com.galdarix.uhome.uplus.bind.asia.data.cloud.UpdateProInfoResponse
import com.galdarix.uhome.uplus.bind.protocol.BindCommonCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindAdditional
import com.galdarix.uhome.uplus.bind.protocol.model.AdditionalParameter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindAdditionalImpl : IBindAdditional {
    private val dataSource = BindRepository()

    override fun additional(parameter: AdditionalParameter, callback: BindCommonCallback) {
        val request = UpdateProInfoRequest()
        request.deviceId = parameter.deviceId
        request.prodNo = parameter.prodNo

        // A server reply passes its own code and info with flag true, whatever that code is; any
        // thrown error becomes "-1" with the exception message and flag false.
        dataSource.updateProductInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: UpdateProInfoResponse ->
                    callback.callback(t.retCode, t.retInfo, true)
                }, { t: Throwable ->
                    callback.callback("-1", t.message, false)
                })
    }
}
