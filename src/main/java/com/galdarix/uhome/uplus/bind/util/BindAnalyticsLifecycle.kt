/*
 * Detects when the app moves between foreground and background by counting activities that have
 * started but not yet stopped. Each switch is reported to the listener registered in the parent
 * class under the activity's localClassName. A move to background is reported only while a
 * bind-flow page is alive, and a move back is reported on the next resume after it.
 */
package com.galdarix.uhome.uplus.bind.util

import android.app.Activity
import com.galdarix.uhome.uplus.bind.interfaceutil.ForegroundSwitchListener

class BindAnalyticsLifecycle : BindLifecycle() {

    private var activityCount: Int = 0
    private var isBackground: Boolean = false

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        // 前台的Activity实例+1
        activityCount++
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // 切换前台
        if (isBackground) {
            isBackground = false
            analyticsAppActive(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        // 前台的Activity实例-1
        activityCount--
        // Activity少于1个的话，该App就处于后台
        if (activityCount == 0 && isInLifecycle()) {
            // This is the only place isBackground becomes true, so onActivityResumed reports a
            // return to foreground only after a reported background switch.
            isBackground = true
            analyticsAppInactive(activity)
        }
    }

    private fun analyticsAppActive(activity: Activity) {
        // 切到前台
        val actName = activity.localClassName
        // The key is localClassName, not the full class name the parent uses for its own maps; if
        // no listener is registered under it, nothing happens.
        getForegroundSwitchListener(actName)?.run {
            change(true)
        }
    }

    private fun analyticsAppInactive(activity: Activity) {
        // 切到后台
        val actName = activity.localClassName
        getForegroundSwitchListener(actName)?.run {
            change(false)
        }
    }

}
