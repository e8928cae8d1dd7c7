/*
 * Page-life listener that schedules one check on the main thread each time a page finishes,
 * cancelling any check still pending, and drops the pending check when the page is destroyed. The
 * check draws the web view into a bitmap an eighth of its size and counts the pixels equal to the
 * top-left one. It reports through the page's exception reporter when that percentage reaches the
 * threshold.
 */
package com.galdarix.uhome.uplus.lite.hainer.business

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.galdarix.uhome.uplus.lite.hainer.Constant
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView
import com.galdarix.uhome.uplus.lite.hainer.loader.PageLifeCicleListener
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import org.json.JSONObject

/**
 * Blank-screen check of a container page: some seconds after the page finished loading
 * (BlankScreen.detectAfterLoaded, default 4) the page is drawn small, and when the share of pixels
 * of one colour reaches BlankScreen.blankScreenThreshold percent (default 100) the page is
 * reported as blank.
 */
class HainerBlankScreenCheck(private val url: String?) : PageLifeCicleListener() {

    private val handler = Handler(Looper.getMainLooper())
    private var check: Runnable? = null

    override fun onPageFinish(view: WebView?, url: String?) {
        // Only a BridgeWebView can be checked, since the report goes through its plugin manager;
        // other views are skipped.
        val webView = view as? BridgeWebView ?: return
        val config = HainerInjection.getInstance().hainerUrlConfigData?.exceptionToggle?.settings?.blankScreen
        val delaySeconds = config?.detectAfterLoaded ?: 4L
        val threshold = config?.blankScreenThreshold ?: 100
        // A second finish, such as a reload, replaces the pending check instead of adding one.
        cancel()
        val runnable = Runnable {
            val percent = sameColourPercent(webView)
            HainerLog.logger().info("HainerBlankScreenCheck url={}, same colour percent={}", this.url, percent)
            if (percent >= threshold) {
                val detail = JSONObject()
                detail.put("percent", percent)
                detail.put("threshold", threshold)
                webView.containerManager.messageCenter.reporter.reportException(
                    Constant.REPORT_NAME_BLANK_SCREEN, Constant.REASON_NAME_BLANK_SCREEN, detail
                )
            }
        }
        check = runnable
        // With the default 4 seconds, the delay is 4000 ms.
        handler.postDelayed(runnable, delaySeconds * 1000)
    }

    override fun onPageDestory() {
        cancel()
    }

    private fun cancel() {
        check?.let { handler.removeCallbacks(it) }
        check = null
    }

    private fun sameColourPercent(view: WebView): Int {
        val width = view.width / SCALE
        val height = view.height / SCALE
        // A view narrower or shorter than 8 pixels, for example one not yet laid out, counts as
        // fully blank.
        if (width <= 0 || height <= 0) {
            return 100
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(1f / SCALE, 1f / SCALE)
        view.draw(canvas)
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        bitmap.recycle()
        // If 80 of 100 sampled pixels match the first, the result is 80. Integer division rounds
        // down, so 99.9 percent gives 99 and misses the default threshold of 100.
        val first = pixels[0]
        val same = pixels.count { it == first }
        return same * 100 / pixels.size
    }

    companion object {
        private const val SCALE = 8
    }
}
