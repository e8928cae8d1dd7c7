/*
 * Turns the user's devices into DeviceInfo entries holding id, name and type id. The whole list
 * goes to the callback once the stream completes. Items are handled one by one on the main thread.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.protocol.BindDeviceListCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindDeviceList
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.DeviceInfo
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindDeviceListImpl : IBindDeviceList {
    override fun getDeviceList(callback: BindDeviceListCallback) {
        // Grows with each onNext call and is handed over in onComplete, so the callback sees the
        // full list in one piece.
        val dList = ArrayList<DeviceInfo>()
        // getDeviceList(null) runs here on the caller's thread, while just() is built;
        // subscribeOn(io) moves only the emission, not this call.
        Observable.just(UpUserDomainInjection.provideUserDomain().user.getDeviceList(null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { Observable.fromIterable(it) }
                .subscribe(
                        {
                            loggerClient.info("BindingDevice.GetDeviceList device={}", it)
                            val dInfo = DeviceInfo(it.deviceId())
                            dInfo.deviceName = it.deviceName()
                            dInfo.typeId = it.typeId()
                            dList.add(dInfo)
                        },
                        {
                            // After an error onComplete does not run, so the callback is never
                            // called and the caller gets no list.
                            loggerClient.info("BindingDevice.GetDeviceList error={}", it.message)
                        },
                        {
                            loggerClient.info("BindingDevice.GetDeviceList complete")
                            // An empty device list still completes, so the callback then gets an
                            // empty list.
                            callback.callback(dList)
                        }
                )

    }
}
