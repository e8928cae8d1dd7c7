/*
 * Tracks activities for the bind flow. Every created activity is remembered by class name so it
 * can be finished later, while pages listed in actList are counted per class to tell when the flow
 * starts and ends. The create and destroy callbacks update these counts, calling onEnterLifecycle
 * when the first tracked class becomes alive and onExitLifecycle when none is left. Subclasses
 * override these hooks and the empty callbacks, and they look up foreground-switch listeners that
 * are stored here by key.
 */
package com.galdarix.uhome.uplus.bind.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galdarix.uhome.uplus.bind.interfaceutil.ForegroundSwitchListener
import com.galdarix.uhome.uplus.bind.presentation.asiahome.AsiaHomeActivity
import com.galdarix.uhome.uplus.bind.presentation.bind.BindActivity
import com.galdarix.uhome.uplus.bind.presentation.configsteps.StepsActivity
import com.galdarix.uhome.uplus.bind.presentation.discoverlist.DiscoverListActivity
import com.galdarix.uhome.uplus.bind.presentation.discovery.DiscoveryActivity
import com.galdarix.uhome.uplus.bind.presentation.failure.BindFailedActivity
import com.galdarix.uhome.uplus.bind.presentation.finish.BindFinishActivity
import com.galdarix.uhome.uplus.bind.presentation.gateway.GatewayListActivity
import com.galdarix.uhome.uplus.bind.presentation.model.SearchModelActivity
import com.galdarix.uhome.uplus.bind.presentation.model.SelectModelActivity
import com.galdarix.uhome.uplus.bind.presentation.modeladditional.ManualModelAdditionalActivity
import com.galdarix.uhome.uplus.bind.presentation.nearguide.NearBindGuideActivity
import com.galdarix.uhome.uplus.bind.presentation.newdirectlinkchoosetype.NewDirectLinkChooseTypeActivity
import com.galdarix.uhome.uplus.bind.presentation.newdirectlinkkey.NewDirectLinkKeyActivity
import com.galdarix.uhome.uplus.bind.presentation.qcconfigsuccess.QCConfigSuccessActivity
import com.galdarix.uhome.uplus.bind.presentation.qrcode.DevScanActivity
import com.galdarix.uhome.uplus.bind.presentation.scan.ScanBindActivity
import com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectActivity
import com.galdarix.uhome.uplus.bind.presentation.wifilist.WiFiListActivity
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import java.util.WeakHashMap

open class BindLifecycle : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Keyed by class name, so it holds only the latest created instance of each class, and
         * destroying that instance drops the entry.
         */
        private val allActivityMap = WeakHashMap<String, Activity>()
        /**
         * Full class names of the bind-flow pages; only these are counted, and finishAllActivities
         * and finishActivitiesExcept walk only this list.
         */
        val actList = listOf(
            AsiaHomeActivity::class.java.name, // 首页
            SelectModelActivity::class.java.name, // 添加产品
            SearchModelActivity::class.java.name, // 搜索产品
            StepsActivity::class.java.name, // config steps
            WifiConnectActivity::class.java.name,// wifiConnect
            BindActivity::class.java.name, // bind
            ScanBindActivity::class.java.name, // bind
            BindFinishActivity::class.java.name, // bind
            DiscoveryActivity::class.java.name, // bind
            DiscoverListActivity::class.java.name,
            BindFailedActivity::class.java.name,
            DevScanActivity::class.java.name,
            WiFiListActivity::class.java.name,
            ManualModelAdditionalActivity::class.java.name,
            NearBindGuideActivity::class.java.name,
            NewDirectLinkKeyActivity::class.java.name,
            NewDirectLinkChooseTypeActivity::class.java.name,
            QCConfigSuccessActivity::class.java.name,
            GatewayListActivity::class.java.name
        )
    }


    /**
     * The constructor fixes the key set to actList, so contains() here is the test for a tracked
     * page; a value is true while at least one instance of that class exists.
     */
    private val aliveMap = WeakHashMap<String, Boolean>()
    // Number of live instances per bind-flow page class
    private val aliveCountMap = HashMap<String, Int>()
    // 是否有绑定流程页面仍然存活
    private var isInLifecycle: Boolean = false
    private var foregroundSwitchMap = WeakHashMap<String, ForegroundSwitchListener>()

    constructor() {
        // 初始化状态
        for (item in actList) {
            // Seeds every tracked page as not alive, so membership checks succeed before any page
            // is created.
            aliveMap[item] = false
        }
    }

    // region lifecycle overrides
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // 页面创建或跳转时初始化状态
        val actName = activity::class.java.name
        // Every activity is recorded, tracked or not, and a new instance replaces an earlier one
        // of the same class.
        allActivityMap[actName] = activity
        if (aliveMap.contains(actName)) {
            aliveCountMap[actName] = (aliveCountMap[actName] ?: 0) + 1
            aliveMap[actName] = true
        }

        // Counts alive classes, not instances, so a second instance of an already alive class
        // still gives 1 and calls onEnterLifecycle again; in this class that only sets the flag
        // again.
        var aliveActCount = 0
        for (item in aliveMap) {
            if (item.value == true) {
                aliveActCount++
            }
        }
        // 只有在加入lifecycle池中的页面存在的时候，才触发
        if (aliveActCount == 1 && aliveMap.contains(actName)) {
            // Example: AsiaHomeActivity created first makes the count 1 and enters; a BindActivity
            // created after it makes the count 2 and does not. An untracked activity never enters.
            onEnterLifecycle()
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        val actName = activity::class.java.name
        loggerClient.info("BindingDevice BindLifecycle onActivityDestroyed name={}", actName)
        // The identity check keeps the entry when an older instance is destroyed after a newer one
        // of the same class has replaced it.
        if (allActivityMap[actName] === activity) {
            allActivityMap.remove(actName)
        }

        if (aliveMap.contains(actName)) {
            // A missing count is treated as 1 and so drops to 0, and the floor at 0 keeps it from
            // going negative. Example: two BindActivity instances go from 2 to 1 (still alive),
            // then from 1 to 0 (marked not alive).
            val left = ((aliveCountMap[actName] ?: 1) - 1).coerceAtLeast(0)
            aliveCountMap[actName] = left
            aliveMap[actName] = left > 0
        }

        var aliveActCount = 0
        for (item in aliveMap) {
            if (item.value == true) {
                aliveActCount++
            }
        }
        // 只有在加入lifecycle池中的页面存在的时候，才触发
        if (aliveActCount == 0 && aliveMap.contains(actName)) {
            // Fires only when the destroyed activity is tracked and no tracked class is left
            // alive, so destroying an untracked page never exits.
            onExitLifecycle()
        }
    }
    // endregion

    // region lifecycle event
    // 监听页面生命的开始
    open fun onEnterLifecycle() {
        isInLifecycle = true
    }

    // 监听页面生命的结束
    open fun onExitLifecycle() {
        isInLifecycle = false
    }

    /**
     * Open so subclasses can read or override it; BindAnalyticsLifecycle uses it to report
     * background switches only during the flow.
     */
    open fun isInLifecycle(): Boolean {
        return isInLifecycle
    }
    // endregion

    // region activity 管理
    fun finishActivity(actName: String) {
        loggerClient.info("BindingDevice BindLifecycle finishActivity name={}", actName)
        // Removing the entry before finishing means this map finishes an instance at most once.
        // Any recorded activity can be finished this way, but a name that is not held, or an older
        // instance of a class, is left untouched.
        val act = allActivityMap.remove(actName)
        act?.finish()
    }

    fun finishAllActivities() {
        // Only the latest recorded instance of each listed page is finished.
        for (item in actList) {
            finishActivity(item)
        }
    }

    fun finishActivitiesExcept(actName: String) {
        for (item in actList) {
            // actName must be a full class name, as in actList, for the exclusion to match.
            if (item != actName) {
                finishActivity(item)
            }
        }
    }
    // endregion

    // region foreground switch listener
    fun registerForegroundSwitchListener(key: String, value: ForegroundSwitchListener) {
        // A later registration under the same key replaces the earlier listener.
        foregroundSwitchMap[key] = value
    }

    fun removeForegroundSwitchListener(key: String) {
        if (foregroundSwitchMap.contains(key)) {
            foregroundSwitchMap
                .remove(key)
        }
    }

    /**
     * Returns null when nothing is registered under key, and BindAnalyticsLifecycle then skips the
     * callback.
     */
    fun getForegroundSwitchListener(key: String): ForegroundSwitchListener? {
        return foregroundSwitchMap[key]
    }
    // endregion
}
