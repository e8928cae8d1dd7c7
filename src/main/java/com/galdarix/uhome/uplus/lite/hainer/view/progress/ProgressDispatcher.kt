/*
 * Turns page-load progress values into start, update and end calls on an optional ProgressView.
 * The first dispatch of a load shows the view, but only when a connected network is reported.
 * Every dispatch forwards the highest value seen so far, and a value of 100 or more hides the view
 * and resets the counter. An AtomicBoolean marks a load as running, so start and end each fire
 * once per load.
 */
package com.galdarix.uhome.uplus.lite.hainer.view.progress

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Progress调度
 * web加载完的进度控制
 */
class ProgressDispatcher(context: Context) {
    /**
     * Set by the first dispatch of a load and cleared by the dispatch that reaches 100.
     */
    private val isShowProgress: AtomicBoolean = AtomicBoolean(false)

    private var progressView: ProgressView? = null
    private var max = 0
    private var lastProgress = 0
    private var mContext: Context? = null
    private fun init(context: Context) {
        mContext = context
        max = 100
        reset()
    }

    fun setProgress(progressView: ProgressView?) {
        this.progressView = progressView
    }

    fun dispatch(progress: Int) {
        onProgressBegin()
        // Progress never goes backwards within a load: dispatching 30 and then 20 still reports
        // 30.
        lastProgress = progress.coerceAtLeast(lastProgress)
        onProgress()
        // lastProgress is reset after reaching 100, so the next load starts again from 0.
        if (lastProgress >= 100) {
            onProgressEnd()
            reset()
        }
    }

    private fun reset() {
        lastProgress = 0
        max = 100
    }

    private fun onProgressBegin() {
        if (isShowProgress.compareAndSet(false, true)) {
            // A bar hidden by the end of the previous load is shown again here.
            if (progressView == null) {
                return
            }
            if (isNetworkAvailable(mContext)) progressView?.progressStart()
        }
    }

    private fun onProgress() {
        if (progressView == null) {
            return
        }
        progressView!!.progress(lastProgress)
    }

    private fun onProgressEnd() {
        if (isShowProgress.compareAndSet(true, false)) {
            // The flag has already been cleared even when there is no visible view, so the next
            // dispatch begins a new load.
            if (progressView == null || progressView!!.getVisibility() != View.VISIBLE) {
                return
            }
            progressView?.progressEnd()
        }
    }

    companion object {
        const val TAG = "H5NebulaProgress"

        /**
         * 判断网络是否可用
         */
        fun isNetworkAvailable(context: Context?): Boolean {
            // Returns true only for an active network that is connected and in the CONNECTED
            // state.
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            return if (info == null || !info.isConnected) {
                false
            } else {
                info.state == NetworkInfo.State.CONNECTED
            }
        }
    }

    init {
        init(context)
    }
}
