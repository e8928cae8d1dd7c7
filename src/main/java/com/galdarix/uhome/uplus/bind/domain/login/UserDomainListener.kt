/*
 * Maps user-domain callbacks onto the shared login state in LoginStateProperty. A login can be
 * found at construction or signalled by a cached token or a token refresh. In each case it starts
 * loading hot names and middle types in the background and then sets the state to LOGGED_IN, while
 * a log-out callback sets LOGGED_OUT. Listeners added to that state see the construction-time
 * change only if they were registered before this object is created.
 */
package com.galdarix.uhome.uplus.bind.domain.login

import android.content.Context
import com.galdarix.uhome.uplus.bind.domain.usecase.GetHotName
import com.galdarix.uhome.uplus.bind.domain.usecase.GetMiddleType
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.foundation.UpUserDomain
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener
import com.galdarix.uhome.uplus.foundation.UpUserLoginState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserDomainListener(val context: Context) : UpUserDomainListener {

    init {
        if (UpUserDomainInjection.provideUserDomain().loginState == UpUserLoginState.LOGGED_IN) {
            //登入需要初始化品牌，设备品类等信息
            getResourceHotName()
            getResourceCategory()
            //触发登入
            LoginStateProperty.loginState.loginAttribute = UpUserLoginState.LOGGED_IN
        }
    }

    override fun onReceived(action: String?, userDomain: UpUserDomain?) {
        loggerClient.debug("BindingDevice UserDomainListener action={}", action)
        // Actions other than these three, including null, are ignored.
        when (action) {
            //登入
            "onLoadCachedToken",
            "onRefreshTokenSuccess" -> {
                //登入需要初始化品牌，设备品类等信息
                getResourceHotName()
                getResourceCategory()
                //触发登入
                LoginStateProperty.loginState.loginAttribute = UpUserLoginState.LOGGED_IN
            }
            //登出
            "onLogOut" -> {
                //触发登出
                LoginStateProperty.loginState.loginAttribute = UpUserLoginState.LOGGED_OUT
            }
        }
    }

    private fun getResourceHotName() {
        // just("") only triggers the chain; the use case runs on an io thread, its results are
        // only logged on the main thread, and failures are logged by message instead of being
        // thrown.
        Observable.just("").subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                GetHotName().executeUseCase(Unit)
            }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    loggerClient.debug("BindingDevice getResourceHotName init success")
                }, { e ->
                    loggerClient.debug("BindingDevice getResourceHotName init failure={}", e.message)
                })
    }

    private fun getResourceCategory() {
        // Same pattern as getResourceHotName, for the middle-type use case.
        Observable.just("").subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                GetMiddleType().executeUseCase(Unit)
            }.observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    loggerClient.debug("BindingDevice getResourceCategory init success")
                }, { e ->
                    loggerClient.debug("BindingDevice getResourceCategory init failure={}", e.message)
                })
    }
}
