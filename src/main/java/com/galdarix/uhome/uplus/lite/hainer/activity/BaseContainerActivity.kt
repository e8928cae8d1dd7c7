/*
 * Hosts a BridgeWebView in an abstract activity and connects its page hooks to the PageContainer
 * methods a subclass supplies: headers, start URL, error HTML and the WebView itself. initWebview
 * must run first, because it fills the lateinit bridgeWebView and containerManager that
 * loadPageUrl and the lifecycle overrides read. Resume, pause, back presses and activity results
 * are forwarded to containerManager. A back press then leaves full-screen video, steps back
 * through WebView history past repeated entries of the same URL, or closes the activity after a
 * short delay. Web file-chooser requests go through a permission request, then a system picker or
 * video capture, and the pending callback is answered with a URI or null and then cleared.
 */
package com.galdarix.uhome.uplus.lite.hainer.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import com.galdarix.uhome.uplus.lite.hainer.ContainerPluginManager
import com.galdarix.uhome.uplus.lite.hainer.browse.AbsWebViewClient
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView
import com.galdarix.uhome.uplus.lite.hainer.browse.OnShowFileChooserListener
import com.galdarix.uhome.uplus.lite.hainer.loader.PageLifeCicleListener
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.utils.UrlUtil
import com.galdarix.uhome.uplus.lite.hainer.view.VideoFullScreen
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil
import com.galdarix.uhome.uplus.uptrace.UpEventTrace
import com.galdarix.uhome.uppermission.PermissionManager
import com.galdarix.uhome.uppermission.util.NativeConvertUtil

import io.reactivex.android.schedulers.AndroidSchedulers

abstract class BaseContainerActivity : Activity(), PageContainer, VideoFullScreen {
    /**
     * Set by initWebview from supportedWebView(); reading it, or containerManager below, before
     * that call throws UninitializedPropertyAccessException.
     */
    protected lateinit var bridgeWebView: BridgeWebView
    //生命周期管理器
    lateinit var containerManager: ContainerPluginManager
    /**
     * Non-null only while a full-screen video view is attached to the decor view; onBackPressed
     * checks it to leave full screen instead of navigating.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Pending WebView file-chooser callback, kept from onShowFileChooser until a result, a denial
     * or an error answers it; each answering path sets it back to null.
     */
    private var fileChooserCallBack: ValueCallback<Array<Uri>>? = null
    /**
     * When true, onBackPressed still sends the back event and leaves full-screen video, but
     * neither navigates history nor closes the activity.
     */
    var isHandlePhysical: Boolean = false
    /**
     * Camera permission is requested for video accept types and storage read permission for all
     * others; see permissionOperateForFileSelect.
     */
    private val permissionCamera = arrayOf(Manifest.permission.CAMERA)
    private val permissionStorage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    companion object {
        // Milliseconds that back() waits before running the default back handling.
        private const val DELAY_FOR_BACK_EXECUTE: Long = 250
        // Used for both picker intents, so onActivityResult can tell file-select results apart
        // from the others, which are only forwarded to containerManager.
        private const val REQUESTS_CODE_FILE_SELECT = 90043
    }

    protected fun initWebview() {
        // containerManager is taken from the WebView the subclass returns, so the activity and the
        // WebView share one plugin manager.
        bridgeWebView = supportedWebView()
        containerManager = bridgeWebView.containerManager
        bridgeWebView.webViewClient = object : AbsWebViewClient() {
            override fun onPageHeaders(url: String?): Map<String, String>? {
                return pageHeaders()
            }

            override fun traceInsecureUrl(type: String, insecureUrl: String) {
                // Prefers the URL of the current history entry. An empty history gives index -1
                // and falls back to pageUrl(), then to an empty string. Exceptions are logged and
                // not thrown into the WebView client.
                try {
                    val trace = HashMap<String, Any>()
                    val copyBackForwardList = bridgeWebView.copyBackForwardList()
                    val currentItem = copyBackForwardList.currentIndex
                    var url = ""
                    if (currentItem >= 0) {
                        val historyItem = copyBackForwardList.getItemAtIndex(currentItem)
                        url = historyItem.url
                    }
                    if (TextUtils.isEmpty(url))
                        url = pageUrl() ?: ""
                    trace["browser"] = "hainer"
                    trace["value"] = insecureUrl
                    trace["data_type"] = type
                    // Only the main part of the page URL, as UrlUtil.getUrlMainPart computes it,
                    // is reported; a null result becomes an empty string.
                    trace["static_url"] = UrlUtil.getUrlMainPart(url) ?: ""
                    HainerLog.logger().info("traceInsecureUrl eventId=MB37134, trace ={}", trace)
                    UpEventTrace.trace("MB37134", trace)
                } catch (ex: Exception) {
                    HainerLog.logger().error("traceInsecureUrl trace exception:", ex)
                }
            }

            override fun loadInsecurePage() {
                try {
                    val pageUrl = pageUrl()
                    // The replacement URL is derived from the subclass page URL, not from the URL
                    // that triggered the check; on failure the error is logged and the current
                    // page stays.
                    val insecurePageUrl = UrlUtil.getInsecurePageUrl(pageUrl)
                    bridgeWebView.loadUrl(insecurePageUrl)
                } catch (ex: Exception) {
                    HainerLog.logger().error("loadInsecurePage exception:", ex)
                }
            }
        }
        bridgeWebView.setVideoFullScreen(this)
        bridgeWebView.setOnShowFileChooserListener(object : OnShowFileChooserListener {
            override fun onShowFileChooser(
                webView: WebView?,
                valueCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // With parameters, the callback is kept and answered later by the permission flow;
                // without them, false is returned and the callback is not stored.
                if (fileChooserParams != null) {
                    fileChooserCallBack = valueCallback
                    permissionOperateForFileSelect(fileChooserParams)
                    return true
                }
                return false
            }
        })
        bridgeWebView.registerPageLifeCicleListener(object : PageLifeCicleListener() {
            override fun onPageError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // If pageError gives no HTML, the bundled error asset is loaded by URL. Otherwise
                // the returned HTML is loaded as data, with failingUrl as both base and history
                // URL, so the history entry keeps the failed address.
                val errorPage = pageError()
                val errorPageHtmlVar = errorPage
                    ?: "https://virtual.host.example/file:///android_asset/hainer/error.html"
                if (errorPage == null) {
                    view?.loadUrl(errorPageHtmlVar)
                    return
                }
                view?.loadDataWithBaseURL(
                    failingUrl,
                    errorPageHtmlVar,
                    "text/html",
                    "utf-8",
                    failingUrl
                )
            }
        })
    }

    /**
     * 加载页面url
     */
    protected fun loadPageUrl(loadUrl: String?) {
        //配置业务信息
        containerManager.messageCenter.reporter.setUrl(loadUrl)
        // The reporter gets the URL even when it is null or empty; in that case nothing loads and
        // the activity finishes, so an empty pageUrl() closes the screen.
        if (!TextUtils.isEmpty(loadUrl)) {
            bridgeWebView.loadUrl(loadUrl!!)
        } else {
            HainerLog.logger().error("pageUrl() is null, close HainerActivity")
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
        HainerLog.logger().error("send resume event")
        // The event reaches containerManager before the WebView resumes; onPause likewise sends
        // its event before pausing the WebView.
        containerManager.sendEvent("resume", null)
        bridgeWebView.onResume()
    }

    override fun onPause() {
        super.onPause()
        containerManager.sendEvent("pause", null)
        bridgeWebView.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, file-select ones included, is passed to containerManager first.
        containerManager.sendActivityResult(this, requestCode, resultCode, data)
        if (requestCode == REQUESTS_CODE_FILE_SELECT) {
            try {
                // Only the single data URI is delivered. A missing intent or missing data is
                // treated as a cancellation, and the callback receives null.
                if (data != null && data.data != null) {
                    val uri = data.data
                    val uris = arrayOf(uri!!)
                    fileChooserCallBack?.onReceiveValue(uris)
                } else {
                    callBackFileSelectNull()
                }
                // Cleared after answering, so a later result with the same code cannot reach a
                // callback that has already been answered.
                fileChooserCallBack = null
            } catch (e: Exception) {
                callBackFileSelectNull()
                HainerLog.logger().error("onActivityResult error", e)
            }
        }
    }

    override fun onBackPressed() {
        // The back event is sent first in every case, including when isHandlePhysical is true.
        containerManager.sendEvent("back", null)
        if (customView != null) {
            hideVideoFullScreen()
        } else if (!isHandlePhysical) {
            try {
                if (bridgeWebView.canGoBack()) {
                    // backStep counts the earlier-or-current entries that share the current URL.
                    // If it reaches the history size, nothing else is left, so the activity exits.
                    // Example: history [A, B, B] at index 2 gives 2 < 3, so it goes back two
                    // entries to A. History [B, B] gives 2 >= 2 and calls back().
                    val backStep = getBackCount()
                    val pageCount = getPageCount()
                    HainerLog.logger()
                        .error("BaseContainerActivity onBackPressed() backStep=$backStep, pageCount=$pageCount")
                    if (backStep >= pageCount) {
                        back()
                    } else {
                        bridgeWebView.goBackOrForward(-backStep)
                    }
                } else {
                    back()
                }
            } catch (e: Exception) {
                HainerLog.logger().error("BaseContainerActivity onBackPressed() error", e)
                back()
            }
        }
    }

    /**
     * 当前页面是否是不安全的H5页面
     *
     * @return true：不安全 false：安全
     * */
    protected fun isInsecurePage(): Boolean {
        // Reads the current history item; an empty history or a null URL gives false.
        val webBackForwardList = bridgeWebView.copyBackForwardList()
        val item = webBackForwardList.currentItem ?: return false
        val url = item.url
        HainerLog.logger().error("isInsecurePage url = $url")
        return if (url != null && url.startsWith("file:///android_asset/insecure/")) {
            true
        } else false
    }

    private fun getPageCount(): Int {
        val webBackForwardList = bridgeWebView.copyBackForwardList()
        // The total number of history entries, counting all of them, not only those before the
        // current index.
        return webBackForwardList.size
    }

    /**
     * Counts entries from the current index down to 0 whose URL equals the current one, so
     * repeated loads of one page are skipped in a single back step.
     */
    private fun getBackCount(): Int {
        val webBackForwardList = bridgeWebView.copyBackForwardList()
        val index = webBackForwardList.currentIndex
        var backCount = 0
        val historyItem = webBackForwardList.getItemAtIndex(index)
        val indexUrl = historyItem.url
        //页面未加载，点击返回时退回base64页面
        if ("data:text/html;charset=utf-8;base64," == indexUrl) {
            HainerLog.logger()
                .error("BaseContainerActivity getBackCount() index = $index, indexUrl = $indexUrl")
            // When the current entry is the bare base64 data URL of a page that did not load, the
            // previous entry's URL is counted instead, plus one for the data entry. For example,
            // [A, B, data] at index 2 counts B once and gives 2, so going back reaches A.
            val newIndex = index - 1
            val newHistoryItem = webBackForwardList.getItemAtIndex(newIndex)
            var index2 = index - 1
            while (index2 > -1) {
                val nextItem = webBackForwardList.getItemAtIndex(index2)
                val nextUrl = nextItem.url
                HainerLog.logger()
                    .error("BaseContainerActivity getBackCount() index = $index2, indexUrl = $nextUrl")
                if (nextUrl == newHistoryItem.url) {
                    backCount++
                }
                index2--
            }
            backCount++
        } else {
            var index2 = index
            while (index2 > -1) {
                val nextItem = webBackForwardList.getItemAtIndex(index2)
                val nextUrl = nextItem.url
                HainerLog.logger()
                    .error("BaseContainerActivity getBackCount() index = $index2, indexUrl = $nextUrl")
                if (nextUrl == indexUrl) {
                    backCount++
                }
                index2--
            }
        }
        return backCount
    }

    override fun onDestroy() {
        // The plugin manager is released before the WebView is destroyed, and both happen before
        // super.onDestroy.
        containerManager.onRelease()
        bridgeWebView.onDestory()
        super.onDestroy()
    }

    protected fun back() {
        // The default back handling runs on the main looper after DELAY_FOR_BACK_EXECUTE ms; if it
        // throws, the activity is finished directly.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            try {
                HainerLog.logger().error("BaseContainerActivity back() doing")
                super@BaseContainerActivity.onBackPressed()
            } catch (e: Exception) {
                HainerLog.logger().error("BaseContainerActivity back() error", e)
                finish()
            }
        }, DELAY_FOR_BACK_EXECUTE)
    }


    private fun setStatusBarVisibility(isVisible: Boolean) {
        // With FLAG_FULLSCREEN as the mask, setFlags sets that flag when the status bar is hidden
        // and clears it when it is shown, leaving other window flags unchanged.
        val flag = if (isVisible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }


    override fun showVideoFullScreen(view: View, callback: WebChromeClient.CustomViewCallback) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Only one custom view at a time is accepted, and only one with no parent. Any other
        // request is refused at once through callback.onCustomViewHidden.
        if (customView == null) {
            if (view.parent == null) {
                customView = view
                window.decorView.let {
                    // Requires the decor view to be a FrameLayout; the cast throws otherwise.
                    it as FrameLayout
                    // MATCH_PARENT for both sizes, so the video covers the whole decor view.
                    it.addView(customView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                    setStatusBarVisibility(false)
                    customViewCallback = callback
                }
            } else {
                callback.onCustomViewHidden()
            }
        } else {
            callback.onCustomViewHidden()
        }
    }

    override fun hideVideoFullScreen() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Portrait is requested even when no video is shown; then the call returns early.
        if (customView == null) {
            return
        }
        setStatusBarVisibility(true)
        window.decorView.let {
            it as FrameLayout
            // Removing the view and clearing customView lets the next showVideoFullScreen be
            // accepted; the callback then tells the page that full screen has ended.
            it.removeView(customView)
            customView = null
            customViewCallback?.onCustomViewHidden()
            bridgeWebView.visibility = View.VISIBLE
        }
    }

    /**
     * 申请权限后开始文件选择
     *
     * @param fileChooserParams   文件参数对象
     */
    private fun permissionOperateForFileSelect(
        fileChooserParams: WebChromeClient.FileChooserParams) {
        //根据web返回的文件类型  判断是进行打开相册还是录制视频
        val gotoVideo = containerVideo(fileChooserParams.acceptTypes)
        // containerVideo picks the route: camera permission then video capture for video types, or
        // storage permission then the image picker.
        val permissionSet = if (gotoVideo) {
            NativeConvertUtil.getPermissionSet(permissionCamera)

        } else {
            NativeConvertUtil.getPermissionSet(permissionStorage)

        }
        // The permission result is observed on the main thread, where the picker is started; a
        // denial or an error answers the callback with null.
        PermissionManager.getInstance()
            .requestObserverPermission(this, permissionSet).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ permissionGranted ->
                if (permissionGranted) {
                    gotoFileSelect(gotoVideo)
                } else {
                    callBackFileSelectNull()
                }
            },
                { t ->
                    HainerLog.logger().error(t.toString())
                    callBackFileSelectNull()
                })
    }

    /**
     * 打开文件选择器
     *
     * 注意：此处启动系统的文件选择器  统一将requestCode设置为REQUESTS_CODE_FILE_SELECT
     */
    private fun gotoFileSelect(gotoVideo: Boolean) {
        // If the intent cannot be started, for example because no app handles it, the callback is
        // answered with null.
        try {
            if (gotoVideo) {
                startActivityForResult(createVideoIntent(), REQUESTS_CODE_FILE_SELECT)
            } else {
                startActivityForResult(createImageIntent(), REQUESTS_CODE_FILE_SELECT)
            }
        } catch (e: Exception) {
            HainerLog.logger().error(e.toString())
            callBackFileSelectNull()
        }
    }

    private fun callBackFileSelectNull() {
        // A null value tells the WebView the selection was cancelled; clearing the field keeps the
        // callback from being answered twice.
        fileChooserCallBack?.onReceiveValue(null)
        fileChooserCallBack = null
    }

    /**
     * 创建相册intent
     *
     * @return Intent
     */
    private fun createImageIntent(): Intent {
        // ACTION_PICK over external image media returns the picked item's URI in the result data.
        val singlePickIntent = Intent(Intent.ACTION_PICK, null)
        singlePickIntent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        singlePickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        singlePickIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return singlePickIntent
    }

    /**
     * 创建视频选择intent
     *
     * @return Intent
     */
    private fun createVideoIntent(): Intent {
        // Records a new video in a capture app rather than picking an existing file.
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return intent
    }

    private fun containerVideo(acceptTypes: Array<String>?) =
        acceptTypes?.any { it.contains("video",true) }?:false

    override fun attachBaseContext(newBase: Context) {
        // The activity is attached with the context returned by LocalManageUtil.setLocal in place
        // of the one it was given.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }
}
