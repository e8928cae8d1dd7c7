/*
 * Holds the one BindAnalyticsLifecycle registered with the Application and forwards listener and
 * finish calls to it. register must run first; until then every forwarding call does nothing,
 * because the field is null. Calling register again creates and registers a new instance, and the
 * previous one stays registered.
 */
package com.galdarix.uhome.uplus.bind.util

import android.app.Application
import com.galdarix.uhome.uplus.bind.interfaceutil.ForegroundSwitchListener

object BindLifecycleManager {
    private var bindLifecycle: BindLifecycle? = null

    fun register(app: Application) {
        bindLifecycle = BindAnalyticsLifecycle()
        app.registerActivityLifecycleCallbacks(bindLifecycle)
    }

    fun registerForegroundSwitchListener(key: String, value: ForegroundSwitchListener) {
        bindLifecycle?.registerForegroundSwitchListener(key , value)
    }

    fun removeForegroundSwitchListener(key: String) {
        bindLifecycle?.removeForegroundSwitchListener(key)
    }

    fun finishActivity(actName: String) {
        bindLifecycle?.finishActivity(actName)
    }

    fun finishAllActivities() {
        bindLifecycle?.finishAllActivities()
    }

    fun finishActivitiesExcept(actName: String) {
        bindLifecycle?.finishActivitiesExcept(actName)
    }
}
