/*
 * Listens to page lifecycle events and starts a 60-second timer when an online page begins
 * loading. If the timer fires first, it reports a loading-timeout exception and replaces the page
 * with error HTML. Progress reaching 100, onPageFinish and onPageDestory each cancel the timer.
 * Each page start cancels any running timer before starting a new one, so the shared disposable
 * field tracks at most one.
 */
package com.galdarix.uhome.uplus.lite.hainer.activity

import android.app.Activity
import android.content.Context
import android.webkit.WebView

import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView
import com.galdarix.uhome.uplus.lite.hainer.loader.PageLifeCicleListener
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.utils.RawResourceUtil
import com.galdarix.uhome.uplus.lite.hainer.utils.UrlUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.json.JSONObject

class OnlinePageLoadTimer() :
    PageLifeCicleListener() {
    private var disposable: Disposable? = null
    private var context: Context? = null
    private var url: String? = null

    /**
     * The URL is fixed here and decides whether any timer runs; the url passed to the page
     * callbacks is not used by the timer.
     */
    constructor(context: Activity, url: String?) : this() {
        this.context = context
        this.url = url
    }

    override fun onPageStart(view: WebView?, url: String?) {
        super.onPageStart(view, url)
        startOnlinePageLoadingTimer(view)
    }

    /**
     * 页面加载进度改变回调
     *
     * @param process 加载进度
     */
    override fun onPageProcess(process: Int) {
        super.onPageProcess(process)
        // Progress 100 counts as loaded even if onPageFinish has not arrived yet.
        if (100 == process) {
            HainerLog.logger()?.info("checkProgressAndCancelTimer cancelLoadingTimer")
            cancelLoadingTimer()
        }
    }

    override fun onPageFinish(view: WebView?, url: String?) {
        super.onPageFinish(view, url)
        cancelLoadingTimer()
    }

    override fun onPageDestory() {
        super.onPageDestory()
        cancelLoadingTimer()
    }

    /**
     * 开启页面加载计时器，在页面加载超过一定时间后，转到本地异常页面
     *
     * @param view 加载页面的webview
     */
    private fun startOnlinePageLoadingTimer(view: WebView?) {
        // Resource-package URLs get no timeout; otherwise any running timer is cancelled first, so
        // only the newest page start is timed.
        if (UrlUtil.isResourcePackageUrl(url)) return
        cancelLoadingTimer()
        HainerLog.logger()?.error("Hainer startOnlinePageLoadingTimer,url=$url")
        // Emits once after 60 seconds; the result is handled on the main thread because it touches
        // the WebView.
        Observable.timer(60, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Kept so the progress, finish and destroy callbacks can cancel the timer.
                    disposable = d
                }

                override fun onNext(aLong: Long) {
                    HainerLog.logger()?.error("Hainer startOnlinePageLoadingTimer,turn to error page,url=$url")
                    val errorHtml = RawResourceUtil.getErrorPageHtmlByPlatform(context!!, url!!)
                    val bridgeWebView = view as BridgeWebView
                    val detail = JSONObject()
                    // The progress at the moment of timeout, for example 45, goes into the
                    // exception detail.
                    detail.put("LoadProgress", bridgeWebView.progress)
                    bridgeWebView.containerManager.messageCenter.reporter.reportException(
                        "Hainer-Java-LoadingTimeout",
                        "LoadingTimeout",
                        detail)
                    // Without platform HTML, the bundled error page is loaded by URL; with it, the
                    // HTML is loaded as data, using that same address as base and history URL.
                    if (errorHtml == null) {
                        view?.loadUrl("https://virtual.host.example/file:///android_asset/hainer/error.html")
                        return
                    }
                    val errorHtmlContentTemp = errorHtml
                    view?.loadDataWithBaseURL(
                        "https://virtual.host.example/file:///android_asset/hainer/error.html",
                        errorHtmlContentTemp,
                        "text/html",
                        "utf-8",
                        "https://virtual.host.example/file:///android_asset/hainer/error.html")
                }

                override fun onError(e: Throwable) {
                    // onComplete follows the single onNext, so the finished timer is disposed and
                    // its reference cleared.
                    cancelLoadingTimer()
                }

                override fun onComplete() {
                    cancelLoadingTimer()
                }

            })
    }

    /**
     * Disposes and clears only a timer that is still live; with no timer, the call does nothing.
     */
    private fun cancelLoadingTimer() {
        disposable?.let {
            if (!it.isDisposed) {
                HainerLog.logger()?.error("Hainer cancelLoadingTimer")
                it.dispose()
                disposable = null
            }
        }
    }

}
