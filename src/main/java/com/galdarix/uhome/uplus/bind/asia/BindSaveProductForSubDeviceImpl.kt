/*
 * Saves the chosen product for a sub-device on the server and reports the saved product number and
 * model through a BindProdSaveCallback. The parameter's device, room, family, type and product
 * fields go into a SaveProInfoForSubDeviceRequest. That request is sent through the repository on
 * the IO scheduler, and the outcome is delivered on the Android main thread.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.asia.data.cloud.SaveProInfoForSubDeviceRequest
import com.galdarix.uhome.uplus.bind.asia.data.cloud.SaveProInfoForSubDeviceResponse
import com.galdarix.uhome.uplus.bind.protocol.BindProdSaveCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindSaveProductForSubDevice
import com.galdarix.uhome.uplus.bind.protocol.model.ProductForSubDeviceParameter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindSaveProductForSubDeviceImpl : IBindSaveProductForSubDevice {
    override fun saveProductInfoForSubDevice(
        parameter: ProductForSubDeviceParameter,
        callback: BindProdSaveCallback
    ) {
        // The interface's default implementation runs first, on the caller's thread, before any
        // request is built.
        super.saveProductInfoForSubDevice(parameter, callback)
        val deviceId = parameter.deviceId
        val deviceName = parameter.deviceName
        val typeId = parameter.typeId
        val prodNo = parameter.prodNo
        val roomName = parameter.roomName
        val roomId = parameter.roomId
        val familyId = parameter.familyId
        // The request constructor takes its values by position, so this order (room name before
        // room id, product number before type id) must match its declaration. A success without
        // data reports empty strings for prodNo and model. A failure reports "-1", the message and
        // two nulls.
        BindRepository.getInstance()
            .saveProductInfoForSubDevice(
                SaveProInfoForSubDeviceRequest(deviceId, deviceName, roomName, roomId, prodNo, typeId,familyId)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: SaveProInfoForSubDeviceResponse ->
                callback.callback(
                    response.retCode,
                    response.retInfo,
                    response.data?.prodNo ?: "",
                    response.data?.model ?: ""
                )
            },
                { throwable: Throwable? ->
                    callback.callback(
                        "-1",
                        throwable?.message,
                        null,
                        null
                    )
                })
    }

}
