/*
 * Runs a near-device binding guide screen. It shows a progress countdown that opens a failure
 * dialog when it reaches 100, listens for discovery changes, and loads a tip text from product
 * info. If the discovered device whose id equals the constructor's discoveryId becomes
 * controllable, the user is sent to the bind progress or Wi-Fi connect page. A manual connect
 * click sends the user to the guidance or Wi-Fi page instead. startDiscover must be paired with
 * stopDiscover, and stopCountDown resets progress so the next startCountDown counts from zero.
 */
package com.galdarix.uhome.uplus.bind.presentation.nearguide

import android.content.Context
import android.text.Html

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.discovery.OnDiscoverListener
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo.EntranceType
import com.galdarix.uhome.uplus.bind.domain.usecase.GetProductInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import com.galdarix.uhome.uplus.bind.util.checkIgnoreWifiPage
import com.galdarix.uhome.uplus.bind.util.isWiFiOpened
import com.galdarix.uhome.uplus.bind.util.saveBindInfoEntranceType
import com.galdarix.uhome.uplus.bind.util.updateQCBindNeedWifiWithBindingInfo
import com.galdarix.uhome.uplus.bind.util.updateQCBindTypeWithBindingInfo
import com.galdarix.uhome.usdk.base.api.DeviceControlState.CONTROLLABLE
import com.galdarix.uhome.usdk.base.api.DeviceControlState.CONTROLLABLE_AND_AUTHORIZED
import com.galdarix.uhome.usdk.base.api.DeviceControlState.CONTROLLABLE_NEW_FLOW

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class NearBindGuidePresenter(val view: NearBindGuideContract.View, private val discoveryId: String?, val context: Context, private val productNo: String?) : NearBindGuideContract.Presenter, OnDiscoverListener {


    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Incremented once per timer tick, on the Timer thread. With a 300 ms delay and a 300 ms
     * period, tick n comes at 300*n ms, so the value reaches 100 after about 30 seconds.
     */
    var loadProgress = 0
    /**
     * Starts true and is cleared by whichever navigation path runs first. This class never sets it
     * back to true, so after one navigation both paths return early.
     */
    var isCanHandle = AtomicBoolean(true)

    init {
        view.setPresenter(this)
    }

    override fun start() {
    }

    override fun onRetryClick() {
        // Progress only hits 100 after stopCountDown has nulled the timer, so a retry passes the
        // guard in startCountDown and counts again from 0.
        view.dismissDialog()
        startCountDown()
    }

    /**
     * 手动按钮点击
     */
    override fun onManualConnectClick() {
        view.dismissDialog()
        // Returns before the isCanHandle guard, so a failed click leaves the discovery path free
        // to navigate later.
        if (productNo.isNullOrBlank()) {
            getLoggerClient().debug("BindingDevice NearBindGuide GetProductInfo productNo.isNullOrBlank()")
            view.showGetProductInfoFailToast()
            return
        }
        getLoggerClient().debug("BindingDevice NearBindGuide GetProductInfo productNo=$productNo")
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        // isCanHandle is shared with handleDeviceControlState. Whichever comes first, this click
        // or a controllable discovered device, decides the navigation, and the other path returns.
        // entranceType is written after this guard, so it is left as is on that early return.
        if (!isCanHandle.compareAndSet(true, false)) {
            getLoggerClient().debug("BindingDevice NearBindGuidePresenter onManualConnectClick already handle")
            return
        }
        // Passes false, where the discovery path passes true.
        updateQCBindTypeWithBindingInfo(false)
        // Must run before the next line. If entranceType were set to MANUALCHOOSE first, the
        // QC_BIND_ALERT check would never match and RADAR would always be saved.
        updateBindEntranceType()
        DeviceBindDataCache.getInstance().bindingInfo.entranceType = EntranceType.MANUALCHOOSE
        // BLE and SOFTAP types let checkIgnoreWifiPage choose between the guidance page and the
        // Wi-Fi page. Any other type goes straight to guidance.
        if (ConfigType.BLE.type == productInfo.haiGeekConfigBindType || ConfigType.SOFTAP.type == productInfo.haiGeekConfigBindType) {
            checkIgnoreWifiPage(context, ignoreBack = {
                view.jumpBindGuidancePage()
            }, notIgnoreBack = {
                view.jumpWifiConnectPage()
            })
        } else {
            view.jumpBindGuidancePage()
        }
    }

    private fun updateBindEntranceType() {
        // QC_BIND_ALERT becomes ALERT both in the cache and in the saved value. Any other entrance
        // is saved as RADAR, and the cached value is left unchanged.
        if (DeviceBindDataCache.getInstance().bindingInfo.entranceType == EntranceType.QC_BIND_ALERT) {
            DeviceBindDataCache.getInstance().bindingInfo.entranceType = EntranceType.ALERT
            saveBindInfoEntranceType(EntranceType.ALERT)
        } else {
            saveBindInfoEntranceType(EntranceType.RADAR)
        }
    }

    override fun startCountDown() {
        // Makes repeated calls do nothing while a countdown runs. Only stopCountDown clears the
        // timer.
        if (timer != null) {
            return
        }
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                loadProgress++
                view.setLoadProgress(loadProgress)
                // Uses an exact match, so the failure dialog shows once. stopCountDown is then
                // called from inside run, which cancels the timer and resets loadProgress to 0.
                if (loadProgress == 100) {
                    view.showFailDialog()
                    stopCountDown()
                }
            }
        }
        timerTask = task
        timer?.schedule(task,
                300, 300)
    }

    override fun stopCountDown() {
        // When no countdown is running, the null-aware calls do nothing and only progress is
        // reset.
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
        loadProgress = 0
    }

    override fun startDiscover() {
        // The listener stays registered until stopDiscover removes it, so each start needs a
        // matching stop.
        DiscoveryManager.addOnDiscoverListener(this)
        getLoggerClient().debug("BindingDevice NearBindGuidePresenter startDiscover")

    }

    override fun stopDiscover() {
        DiscoveryManager.removeOnDiscoverListener(this)
        getLoggerClient().debug("BindingDevice NearBindGuidePresenter stopDiscover")

    }

    override fun onDiscoverChanged(addType: Int, discoveryId: String?) {
        getLoggerClient().debug("BindingDevice NearBindGuidePresenter onDiscoverChanged this.discoveryId=${this.discoveryId} discoveryId = $discoveryId")

        // With no target id, every discovery event is ignored, and only the manual click can
        // navigate.
        if (this.discoveryId.isNullOrEmpty()) {
            return
        }
        if (this.discoveryId == discoveryId) {
            // Even with a delay of 0, Observable.timer moves the check onto the main thread before
            // the view is touched.
            handleDeviceControlState(discoveryId, 0)
        }
    }


    override fun getProInfo() {
        // The empty string is only a trigger emission. flatMap replaces it with the product info
        // loaded on the io scheduler, and the result is handled on the main thread.
        val observable = Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
        observable
                .flatMap<ProductInfo> { GetProductInfo().executeUseCase(productNo) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getLoggerClient().info("BindingDevice NearBindGuidePresenter getProInfo success={}", it)
                    // Uses the proxAuthDesc of the first fastLinkConf entry. Html.fromHtml strips
                    // its markup to plain text. A null or empty list, or a blank description,
                    // falls back to the localized phone_distance_far hint.
                    if (it.fastLinkConf != null && it.fastLinkConf!!.size > 0 && !it.fastLinkConf?.get(0)?.proxAuthDesc.isNullOrBlank()) {
                        val styledText = it.fastLinkConf?.get(0)?.proxAuthDesc
                        view.updateTips(Html.fromHtml(styledText!!).toString())
                    } else {
                        view.updateTips(LanguageManager.getHintText("phone_distance_far", R.string.phone_distance_far, context))
                    }
                }, {
                    // On error this only logs, so the tips keep whatever text they had.
                    getLoggerClient().info("BindingDevice NearBindGuidePresenter getProInfo error={}", it.message)
                })
    }

    private fun handleDeviceControlState(discoveryId: String?, delayTime: Long) {
        Observable.timer(delayTime, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // A missing discovery or a null controlStatus ends the handler. Nothing retries until
            // the next onDiscoverChanged for this id.
            val discovery = DiscoveryManager.getInstance().getDiscoveryByDeviceId(discoveryId)
            val controlState = discovery?.controlStatus
            getLoggerClient().debug("BindingDevice NearBindGuidePresenter handleDeviceControlState controlState=${controlState}")
            if (controlState == null) {
                return@subscribe
            }
            // Any other control state is ignored, and the guide stays on screen.
            if (controlState == CONTROLLABLE || controlState == CONTROLLABLE_AND_AUTHORIZED || controlState == CONTROLLABLE_NEW_FLOW) {
                // Runs before the guard, so the dialog is dismissed even when the manual path has
                // already navigated.
                view.dismissDialog()
                if (!isCanHandle.compareAndSet(true, false)) {
                    getLoggerClient().debug("BindingDevice NearBindGuidePresenter handleDeviceControlState already handle")
                    return@subscribe
                }
                updateQCBindTypeWithBindingInfo(true)
                // With Wi-Fi on, need-wifi is recorded as true and checkIgnoreWifiPage picks the
                // page. With Wi-Fi off, it is recorded as false and the bind progress page opens
                // directly.
                if (isWiFiOpened(context)) {
                    updateQCBindNeedWifiWithBindingInfo(true)
                    checkIgnoreWifiPage(context, ignoreBack = {
                        getLoggerClient().debug("BindingDevice NearBindGuidePresenter handleDeviceControlState jumpBindProgressPage wifi  is open")
                        view.jumpBindProgressPage()
                    }, notIgnoreBack = {
                        getLoggerClient().debug("BindingDevice NearBindGuidePresenter handleDeviceControlState jumpWifiConnectPage wifi  is open")
                        view.jumpWifiConnectPage()
                    })
                } else {
                    getLoggerClient().debug("BindingDevice NearBindGuidePresenter handleDeviceControlState jumpBindProgressPage wifi  is closed")
                    updateQCBindNeedWifiWithBindingInfo(false)
                    view.jumpBindProgressPage()

                }

            }
        }
    }

    override fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointSelectModelEnd(refererUrl, gotoUrl)
    }

    override fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String) {
        // Adds the current SSID from WifiHelper to the referer and target URLs.
        LogicPoint.analyticsPointSetWifiFinish(context, refererUrl, gotoUrl, WifiHelper.getSsid(context))
    }

    override fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, gotoUrl)
    }
}
