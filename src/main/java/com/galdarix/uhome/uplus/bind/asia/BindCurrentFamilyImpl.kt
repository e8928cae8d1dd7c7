/*
 * Gives the binding flow the current family id through a callback. The lookup runs on an io
 * thread, and the callback fires on the Android main thread.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.protocol.BindFamilyInfoCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindCurrentFamily
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.FamilyInfo
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BindCurrentFamilyImpl : IBindCurrentFamily {
    override fun getCurrentFamily(callback: BindFamilyInfoCallback) {
        // The empty string only starts the stream: map ignores it and reads the family id on the
        // io scheduler.
        Observable.just("")
                .map { UpUserDomainInjection.provideUserDomain().user.currentFamily.familyId() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            loggerClient.info("BindingDevice.GetCurrentFamilyId id={}", it)
                            callback.callback(FamilyInfo(it))
                        },
                        {
                            // On any error, including a null id, which RxJava 2 rejects from map,
                            // the caller still gets one callback, with an empty family id.
                            loggerClient.info("BindingDevice.GetCurrentFamilyId error={}", it.message)
                            callback.callback(FamilyInfo(""))
                        })

    }
}
