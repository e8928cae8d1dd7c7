/*
 * Hosts a bridge web page in one of two ways. It either loads an online URL directly or, for
 * mpaas-scheme URLs, resolves a named resource to one version, then reuses, remotely opens or
 * downloads it before loading its page. onCreate binds the views, then urlCheckAndLoadPage picks
 * the path. Each initial load path sets startUrl and calls updateBusinessViewState before
 * loadPageUrl, so the title bar, ads, status bar, page listeners and reporter fields are all
 * derived from that same URL. Resource callbacks may arrive off the main thread, so UI work is
 * posted through MainLooper and skipped once the activity is destroyed or finishing.
 */
package com.galdarix.uhome.uplus.lite.hainer.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.R
import com.galdarix.uhome.uplus.lite.hainer.bean.UrlParams
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView
import com.galdarix.uhome.uplus.lite.hainer.browse.PageTitleChangedListener
import com.galdarix.uhome.uplus.lite.hainer.business.HainerBlankScreenCheck
import com.galdarix.uhome.uplus.lite.hainer.business.HainerExceptionReporter
import com.galdarix.uhome.uplus.lite.hainer.business.HainerPageTrace
import com.galdarix.uhome.uplus.lite.hainer.interceptor.MainLooper
import com.galdarix.uhome.uplus.lite.hainer.loader.PageLifeCicleListener
import com.galdarix.uhome.uplus.lite.hainer.utils.AndroidBug5497Workaround
import com.galdarix.uhome.uplus.lite.hainer.utils.FileUtil
import com.galdarix.uhome.uplus.lite.hainer.utils.H5StatusBarUtils
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.utils.RawResourceUtil
import com.galdarix.uhome.uplus.lite.hainer.utils.ResourceRemoteUrlHelper
import com.galdarix.uhome.uplus.lite.hainer.utils.StatusBarUtils
import com.galdarix.uhome.uplus.lite.hainer.utils.TraceUtil
import com.galdarix.uhome.uplus.lite.hainer.utils.UpResourceUtil
import com.galdarix.uhome.uplus.lite.hainer.utils.UrlUtil
import com.galdarix.uhome.uplus.lite.hainer.view.CustomizeTitleView
import com.galdarix.uhome.uplus.lite.hainer.view.progress.HainerProgress
import com.galdarix.uhome.uplus.lite.hainer.view.progress.ProgressView
import com.galdarix.uhome.uplus.resource.UpResourceCallback
import com.galdarix.uhome.uplus.resource.UpResourceHelper
import com.galdarix.uhome.uplus.resource.UpResourceInjection
import com.galdarix.uhome.uplus.resource.UpResourcePrompter
import com.galdarix.uhome.uplus.resource.UpResourceResult
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo
import com.galdarix.uhome.uplus.resource.domain.UpResourcePriority
import com.galdarix.uhome.uplus.resource.domain.UpResourceType
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.ui.widget.MToast
import com.galdarix.uhome.uplus.uptrace.UpEventTrace
import com.galdarix.uhome.vdn.VirtualDomain

import java.util.HashMap

/**
 * Implements TitleLayoutClick so the title bar's back and close buttons route to onTitleClick.
 */
class HainerActivity : BaseContainerActivity(), CustomizeTitleView.TitleLayoutClick {

    private lateinit var mTitleLayout: CustomizeTitleView
    private lateinit var adsView: LinearLayout
    /**
     * When true, updateBusinessViewState adds the progress view to progressLayout. The online and
     * remote-URL paths set it to true; the local-file path in createUrlAndLoadIt leaves it
     * unchanged.
     */
    private var showLoadingView = false

    private lateinit var progress: ProgressView
    private lateinit var immersionBar: View
    private lateinit var frameLayout: FrameLayout
    private lateinit var downloadLayout: RelativeLayout
    private lateinit var ivHaierBrother: ImageView
    private lateinit var downloadBack: ImageButton
    private lateinit var downloadTitle: TextView
    private lateinit var progressLayout: RelativeLayout
    /**
     * URL actually loaded into the web view. It is rebuilt by the resource paths and read by the
     * page listeners, receiver registration, reporter fields and the index-missing check.
     */
    var startUrl = ""
    /**
     * Assigned only in showPickView, before the picker is shown, so its select listener can
     * dismiss it.
     */
    private lateinit var mPickerView: OptionsPickerView<Any>
    /**
     * Parsed from startUrl in updateBusinessViewState. loadTitleLayout and the status bar style
     * read it, so they must run after that parse.
     */
    private lateinit var urlParams: UrlParams

    /**
     * Value of the resUpgradeMonitor URL parameter. A non-empty value is required before the
     * update receiver is registered, and it is the resource name the receiver reacts to.
     */
    private var resUpgradeMonitor: String? = null
    /**
     * Query and fragment of startUrl, captured at registration so gotoNewPage can rebuild the same
     * page under the mpaas scheme.
     */
    private var resUpgradeQuery: String? = null
    private var resUpgradeFragment: String? = null
    /**
     * Type and version come from the update broadcast and are only used for the dialog's trace
     * events.
     */
    private var resUpgradeType: String? = null
    private var resUpgradeVersion: String? = null
    /**
     * Non-null exactly while registered with LocalBroadcastManager. This guards against
     * registering twice and tells onDestroy whether to unregister.
     */
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call in initBusinessView or
        // supportedWebView.
        setContentView(R.layout.layout_hainer_activity)
        AndroidBug5497Workaround.assistActivity(this, true)
        StatusBarUtils.setSystemBarPadding(this)
        initWebview()
        // Views are bound before urlCheckAndLoadPage, because that method can immediately show the
        // download layout or finish with a toast.
        initBusinessView()
        urlCheckAndLoadPage()
        // A non-null bundle means the system recreated this activity. By then the page load has
        // already started above, and the stored flag (default false) decides whether to close it
        // anyway.
        if (savedInstanceState != null) {
            HainerLog.logger().error("HainerActivity onCreate savedInstanceState has value, HainerActivity rebuild")
            val autoFinishRebuildActivity = UpStorageInjection.getStorage().getBooleanValue("autoFinishRebuildActivity", false)
            if (autoFinishRebuildActivity) {
                HainerLog.logger().error("HainerActivity onCreate savedInstanceState has value, exit!")
                finish()
            }
        }
        StatusBarUtils.setNavigationBarContrastEnforced(this)
    }

    /**
     * Binds the container, download and title views, and sizes the immersion bar to the status bar
     * height when H5StatusBarUtils supports it.
     */
    private fun initBusinessView() {
        frameLayout = findViewById(R.id.activity_webview)
        progressLayout = findViewById(R.id.parent_progress)
        downloadLayout = findViewById(R.id.hainer_rl_download)
        downloadBack = findViewById(R.id.hainer_btn_download_back)
        val seAsia = UpResourceUtil.isSeAsia()
        // On the isSeAsia variant, the download screen's back button gets a different icon.
        if (seAsia) {
            downloadBack.setImageResource(R.drawable.resource_back)
        }
        ivHaierBrother = findViewById(R.id.hainer_iv_haier_brother)
        immersionBar = findViewById(R.id.view_immersionBar)
        mTitleLayout = findViewById(R.id.title_bar)
        mTitleLayout.setContext(this)
        mTitleLayout.initBarHeight()
        mTitleLayout.setTitleLayoutClick(this)
        downloadTitle = findViewById(R.id.hainer_tv_download_title)
        // Needs downloadTitle bound on the previous line; it shows the localized loading text
        // without a percentage.
        updateDownloadTitle()
        downloadBack.setOnClickListener { finish() }
        try {
            if (H5StatusBarUtils.isSupport()) {
                val statusBarHeight = H5StatusBarUtils.getStatusBarHeight(this)
                // A zero height leaves the immersion bar untouched and skips the
                // transparent-status-bar call.
                if (statusBarHeight == 0) {
                    return
                }
                // The cast assumes the bar sits inside a LinearLayout; a ClassCastException lands
                // in the catch below and is only printed.
                val params = immersionBar.layoutParams as LinearLayout.LayoutParams
                params.height = statusBarHeight
                immersionBar.layoutParams = params
                immersionBar.visibility = View.VISIBLE
                H5StatusBarUtils.setTransparentColor(this, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Configures everything derived from startUrl, so callers must assign startUrl first. Work is
     * posted to the UI thread because this is also reached from resource callbacks.
     */
    private fun updateBusinessViewState() {
        MainLooper.runOnUiThread(Runnable {
            if (isDestroyed || isFinishing) {
                return@Runnable
            }
            // Parsed first because loadTitleLayout, loadAdsView and changeStatusBarStyle below all
            // read urlParams.
            urlParams = UrlUtil.parseUrl(startUrl)
            progress = getProgress()
            if (showLoadingView) {
                progressLayout.addView(progress.getView())
            }
            bridgeWebView.setProgress(progress)
            bridgeWebView.setPageTitleChangedListener(object : PageTitleChangedListener {
                override fun onPageTitleChanged(title: String) {
                    mTitleLayout.setTitle(title)
                }
            })
            // Each listener captures startUrl as it is now; a later clearHistoryAndReload does not
            // update them.
            bridgeWebView.registerPageLifeCicleListener(HainerPageTrace(this, startUrl))
            bridgeWebView.registerPageLifeCicleListener(OnlinePageLoadTimer(this, startUrl))
            bridgeWebView.registerPageLifeCicleListener(HainerBlankScreenCheck(startUrl))
            bridgeWebView.registerPageLifeCicleListener(object : PageLifeCicleListener() {
                override fun onPageError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    // Only a host-resolution failure triggers the check for a missing local index;
                    // other page errors are ignored by this listener.
                    if (description != null && description.contains("ERR_NAME_NOT_RESOLVED")) {
                        resLoadErrorWhenIndexNotFound()
                    }
                }
            })
            initWebviewBackground()
            loadTitleLayout()
            loadAdsView(urlParams)
            changeStatusBarStyle(urlParams.isDarkMode)
            // Runs before initFillResInfoToReporter, which copies resUpgradeMonitor into the
            // reporter.
            registerResUpdateReceiver()
            initFillResInfoToReporter()
        })
    }

    /**
     * Prefers the progress view from the injected provider. If there is no provider, the provider
     * throws, or it returns null, the default bar is used.
     */
    private fun getProgress(): ProgressView {
        var progress: ProgressView? = null
        val provider = HainerInjection.getInstance().getProvider()
        if (provider != null) {
            try {
                progress = provider.getProgressView(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (progress == null) {
            progress = defaultProgress()
        }
        return progress
    }

    /**
     * Builds a horizontal bar with a range of 0 to MAX_PROGRESS, pinned to the top of its
     * RelativeLayout parent.
     */
    private fun defaultProgress(): HainerProgress {
        val progress = HainerProgress(this)
        progress.progressDrawable = resources.getDrawable(R.drawable.h5_wv_progress)
        progress.setMax(MAX_PROGRESS)
        progress.isIndeterminate = false
        progress.progress = 0
        progress.secondaryProgress = 0
        progress.visibility = View.VISIBLE
        // The height of TYPED_VALUE (3 dp) is converted to pixels; for example, at a density of
        // 2.0 it becomes 6 px.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TYPED_VALUE, resources.displayMetrics).toInt())
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        progress.layoutParams = params
        return progress
    }

    private fun initWebviewBackground() {
        try {
            if (isDestroyed || isFinishing) {
                return
            }
            val config = HainerInjection.getInstance().config
            val webViewBackgroundColor = config?.webViewBackgroundColor
            if (webViewBackgroundColor != null) {
                // Accepts either notation; for example "0xFF336699" becomes "#FF336699". An
                // unparseable value throws and is logged by the catch, leaving the background
                // unchanged.
                val parseColor = Color.parseColor(webViewBackgroundColor.replace("0x", "#"))
                bridgeWebView.setBackgroundColor(parseColor)
            }
        } catch (e: java.lang.Exception) {
            HainerLog.logger().error("initWebviewBackground error", e)
        }
    }

    private fun loadTitleLayout() {
        if (isDestroyed || isFinishing) {
            return
        }

        // Visibility and text come straight from the URL parameters; the color below is optional.
        mTitleLayout.setTitleBarVisible(urlParams.isShowTitle)
        mTitleLayout.setTitleText(urlParams.pageTitle)
        try {
            val pageTitleColor = urlParams.pageTitleColor
            if (!TextUtils.isEmpty(pageTitleColor)) {
                val mPageTitleColor = pageTitleColor!!
                // A color given without "#" is prefixed. For example, "ff0000" becomes "#ff0000",
                // while "#ff0000" is used as is.
                if (mPageTitleColor.startsWith("#", true)) {
                    mTitleLayout.setTitleTextColor(Color.parseColor(mPageTitleColor))
                } else {
                    mTitleLayout.setTitleTextColor(Color.parseColor("#$mPageTitleColor"))
                }
            }
            mTitleLayout.setTranslucentStatusBar(urlParams.isOpenWitchTranslucentStatusBar)
        } catch (e: Exception) {
            HainerLog.logger().error("loadTitleLayout error", e)
        }
    }

    /**
     * Shows the ad strip only when the URL asks for it; otherwise adsView is never bound.
     */
    private fun loadAdsView(urlParams: UrlParams) {
        if (isDestroyed || isFinishing) {
            return
        }

        if (!urlParams.isAdShow) {
            return
        }
        adsView = findViewById(R.id.ll_ads_view)
        adsView.visibility = View.VISIBLE
        val btnGoto = adsView.findViewById<TextView>(R.id.btn_goto)
        val words = adsView.findViewById<TextView>(R.id.tv_content)
        val ivClose = adsView.findViewById<ImageView>(R.id.iv_close)
        words.text = urlParams.adText
        btnGoto.text = urlParams.adButton
        btnGoto.visibility = if (TextUtils.isEmpty(urlParams.adButton)) View.GONE else View.VISIBLE
        ivClose.visibility = if (!urlParams.isAdShowClose) View.GONE else View.VISIBLE
        words.setOnClickListener { HainerLog.logger().info("ads content clicked") }
        // An action of "gotopage" opens adUrl through VirtualDomain, "close" finishes this page,
        // and any other value does nothing.
        btnGoto.setOnClickListener {
            if ("gotopage" == urlParams.adAction) {
                VirtualDomain.getInstance().goToPage(urlParams.adUrl)
            }
            if ("close" == urlParams.adAction) {
                finish()
            }
        }
        // The close icon only hides the strip; nothing is reported.
        ivClose.setOnClickListener { adsView.visibility = View.GONE }
    }

    /**
     * Reached from the ERR_NAME_NOT_RESOLVED listener. It closes the page only when three things
     * hold: the URL uses the virtual-host prefix, the reporter's "LoadingFailure" switch is on,
     * and the index file the URL maps to does not exist on disk.
     */
    fun resLoadErrorWhenIndexNotFound() {
        if (isDestroyed || isFinishing) {
            return
        }
        HainerLog.logger().error("resLoadErrorWhenIndexNotFound,url=$startUrl")
        // The prefix match ignores case; any other URL is left alone without logging.
        if (startUrl.startsWith("https://virtual.host.example/", true)) {
            val enable = bridgeWebView
                    .containerManager
                    .messageCenter
                    .reporter.getReportEnable("LoadingFailure")
            if (enable) {
                // Maps the virtual-domain URL to the local file path of its index page.
                val fileUrl = UrlUtil.getIndexPathFromVirtualDomain(startUrl)
                HainerLog.logger().error("resLoadErrorWhenIndexNotFound,get fileUrl=$fileUrl")
                var fileExists = FileUtil.isFileExists(fileUrl)
                if (!fileExists) {
                    HainerLog.logger().error("the resIndex not found,close currentPage,url=$startUrl")
                    finish()
                } else {
                    HainerLog.logger().error("resLoadErrorWhenIndexNotFound the resIndex is exists")
                }
            } else {
                HainerLog.logger().error("resLoadErrorWhenIndexNotFound the enable is false")
            }
        }
    }

    /**
     * Dark mode passes black with the dark flag set; anything else passes white with the flag
     * cleared. Failures inside StatusBarUtils are logged, not thrown.
     */
    private fun changeStatusBarStyle(isDarkMode: Boolean) {
        if (isDestroyed || isFinishing) {
            return
        }

        try {
            if (isDarkMode) {
                val statusBarColor = Color.parseColor("#000000");
                StatusBarUtils.darkModeForM(this, window, true, statusBarColor);
            } else {
                val statusBarColor = Color.parseColor("#ffffff");
                HainerLog.logger().info("no scene page, changeStatusBarStyle do nothing");
                StatusBarUtils.darkModeForM(this, window, false, statusBarColor);
            }
        } catch (e: Exception) {
            HainerLog.logger().error("changeStatusBarStyle error", e)
        }
    }

    /**
     * Supplies the base container with the BridgeWebView from this layout.
     */
    override fun supportedWebView(): BridgeWebView {
        return findViewById(R.id.webview)
    }

    /**
     * Reads the h5LoadUrl extra. If it is missing, the !! throws, the error is logged and
     * reported, and "" is returned. Each call re-reads the intent.
     */
    override fun pageUrl(): String {
        try {
            return intent.getStringExtra("h5LoadUrl")!!
        } catch (e: Exception) {
            HainerLog.logger().error("pageUrl getStringExtra error", e)
            HainerExceptionReporter().reportNativeException("pageUrl", e)
        }
        return ""
    }

    /**
     * Same pattern for the h5ParamVdnUrl extra, which feeds the URL transforms and resource
     * lookups. It returns "" when the extra is absent.
     */
    private fun originUrl(): String {
        try {
            return intent.getStringExtra("h5ParamVdnUrl")!!
        } catch (e: Exception) {
            HainerLog.logger().error("originUrl getStringExtra error", e)
            HainerExceptionReporter().reportNativeException("pageUrl", e)
        }
        return ""
    }

    override fun pageError(): String? {
        // The error page HTML is chosen by platform and startUrl, so it depends on startUrl having
        // been set.
        return RawResourceUtil.getErrorPageHtmlByPlatform(this, startUrl)
    }

    override fun pageHeaders(): Map<String, String>? {
        return null
    }

    /**
     * A null view throws at v!!. Insecure pages skip web history and leave at once.
     */
    override fun onTitleClick(v: View?) {
        if (isDestroyed || isFinishing) {
            return
        }

        when (v!!.id) {
            R.id.title_bar_nav_back -> {
                if (isInsecurePage()) {
                    back()
                    return
                }
                // The back arrow first walks back through web history; only when there is none
                // does it leave through back().
                if (bridgeWebView.canGoBack()) {
                    bridgeWebView.goBack()
                } else {
                    back()
                }
            }
            R.id.title_bar_nav_close -> back()
            else -> back()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here keeps LocalBroadcastManager from holding a receiver that references
        // this destroyed activity.
        unregisterResUpdateReceiver()
    }

    override fun finish() {
        super.finish()
        // The transition override must follow super.finish() so that it applies to this exit.
        showActivityExitAnim()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reading resources runs the getResources override below, which resets a non-default font
        // scale before the superclass handles the new configuration.
        if (newConfig.fontScale != 1f) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    // Ignore the system font scale and keep the default configuration
    override fun getResources(): Resources {
        val res = super.getResources()
        // Only a font scale other than 1 triggers the reset, so the common case returns the
        // resources unchanged.
        if (res.configuration.fontScale != 1f) {
            val newConfig = Configuration()
            newConfig.setToDefaults()
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    private fun showActivityExitAnim() {
        val url = pageUrl()
        // For example, a URL carrying page_anim=anim_pop closes with the pop-exit animation; any
        // other value keeps the default transition.
        val page_anim = UrlUtil.getUrlParams(url, "page_anim")
        if ("anim_pop" == page_anim) {
            overridePendingTransition(R.anim.up_h5_no_anim, R.anim.up_h5_close_pop_exit)
        }
    }

    /**
     * Rebuilds startUrl from its parameter-free form, applies originUrl's and then url's
     * parameters through transformUrlParameters, and reloads. The page-derived views and listeners
     * are not reconfigured.
     */
    fun clearHistoryAndReload(url: String, originUrl: String) {
        HainerLog.logger().error("clearHistoryAndReload")
        startUrl = UrlUtil.cleanUrlParams(startUrl)
        HainerLog.logger().error("clearHistoryAndReload simpleUrl = $startUrl")
        startUrl = UrlUtil.transformUrlParameters(originUrl, startUrl)
        startUrl = UrlUtil.transformUrlParameters(url, startUrl)
        HainerLog.logger().error("clearHistoryAndReload finalUrl = $startUrl")
        bridgeWebView.loadUrl(startUrl)
        // History is cleared DELAY_TIME (500 ms) later, after the new load has begun, so the back
        // stack is emptied behind the reloaded page. Errors are logged.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                bridgeWebView.clearHistory()
            } catch (e: Exception) {
                HainerLog.logger().error("clearHistoryAndReload error", e)
            }
        }, DELAY_TIME.toLong())
    }

    /**
     * Watches for a successful update of the resource named in the resUpgradeMonitor URL
     * parameter. It does nothing if already registered or if that parameter is empty.
     */
    private fun registerResUpdateReceiver() {
        if (isDestroyed || isFinishing) {
            return
        }
        if (receiver != null) {
            HainerLog.logger().error("*******************already register receiver*****************")
            return
        }
        resUpgradeMonitor = UrlUtil.getUrlParams(startUrl, "resUpgradeMonitor")
        if (TextUtils.isEmpty(resUpgradeMonitor)) {
            HainerLog.logger().error("*******************resUpgradeMonitor is null*****************")
            return
        }
        val uri = Uri.parse(startUrl)
        // Query and fragment are stored now, because gotoNewPage runs later when startUrl may have
        // changed.
        resUpgradeQuery = uri.query
        resUpgradeFragment = uri.fragment
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val res = intent.getStringExtra("resName")
                HainerLog.logger().info("****receiver res={}****", res)
                // Broadcasts for other resource names are ignored; a match records version and
                // type and then prompts.
                if (resUpgradeMonitor == res) {
                    resUpgradeVersion = intent.getStringExtra("resVersion")
                    resUpgradeType = intent.getStringExtra("resType")
                    showUpgradeMonitorDialog()
                }
            }
        }
        val manager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter("com.galdarix.uhome.uplus.intent.UPDATE_RESOURCE_SUCCESS")
        manager.registerReceiver(receiver!!, intentFilter)
    }

    /**
     * After this, resUpgradeMonitor is null, so a later initFillResInfoToReporter would report no
     * resource name. A later updateBusinessViewState may register again.
     */
    private fun unregisterResUpdateReceiver() {
        if (receiver != null) {
            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            localBroadcastManager.unregisterReceiver(receiver!!)
            resUpgradeMonitor = null
            resUpgradeQuery = null
            resUpgradeFragment = null
            receiver = null
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so the user must choose
     * one of the two buttons.
     */
    private fun showUpgradeMonitorDialog() {
        if (isDestroyed || isFinishing) {
            return
        }

        val builder = AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        builder.setCancelable(false)
        val title = UpResourceUtil.localization("reminder", getString(R.string.hainer_res_update_title))
        val content = UpResourceUtil.localization("res_update_content", getString(R.string.hainer_res_update_content))
        val experience = UpResourceUtil.localization("experience", getString(R.string.hainer_res_update_experience))
        val cancel = UpResourceUtil.localization("cancel", getString(R.string.hainer_res_update_cancel))
        builder.setTitle(title)
        builder.setMessage(content)
        // The accept path traces and opens the new page but keeps the receiver registered.
        builder.setPositiveButton(experience) { dialog, which ->
            gioTrace("MB16461", resUpgradeMonitor, resUpgradeVersion, resUpgradeType)
            gotoNewPage()
        }
        // Declining traces and unregisters, so further updates of this resource are no longer
        // offered on this page.
        builder.setNegativeButton(cancel) { dialog, which ->
            gioTrace("MB16460", resUpgradeMonitor, resUpgradeVersion, resUpgradeType)
            unregisterResUpdateReceiver()
        }
        builder.show()
    }

    private fun gotoNewPage() {
        val sb = StringBuilder("mpaas://$resUpgradeMonitor")
        if (!TextUtils.isEmpty(resUpgradeQuery)) {
            sb.append("?").append(resUpgradeQuery)
        }
        if (!TextUtils.isEmpty(resUpgradeFragment)) {
            sb.append("#").append(resUpgradeFragment)
        }
        val url = sb.toString()
        HainerLog.logger().error("petrel gotoNewPage={}", url)
        VirtualDomain.getInstance().goToPage(url)
    }

    /**
     * Null values are left out of the map, and any failure in tracing is logged rather than
     * thrown.
     */
    private fun gioTrace(eventId: String, resName: String?, resVersion: String?, resType: String?) {
        try {
            val map = HashMap<String?, Any?>()
            if (resName != null) {
                map["res_name"] = resName
            }
            if (resType != null) {
                map["res_type"] = resType
            }
            if (resVersion != null) {
                map["res_version"] = resVersion
            }
            HainerLog.logger().info("petrel resName trace Gio eventId={}, trace ={}", eventId, map)
            UpEventTrace.trace(eventId, map)
        } catch (e: java.lang.Exception) {
            HainerLog.logger().error("petrel resName trace Gio trace exception:", e)
        }
    }

    /**
     * Copies resource identity into the web view's reporter. It runs after
     * registerResUpdateReceiver so that resName reflects resUpgradeMonitor; serverResourceVersion
     * comes from the URL and may be absent.
     */
    private fun initFillResInfoToReporter() {
        val serverResVersion = UrlUtil.getUrlParams(startUrl, "serverResourceVersion")
        // isDeviceResource is only ever set to true here, never reset.
        if (UrlUtil.isDeviceResourceUrl(startUrl)) {
            bridgeWebView.containerManager
                    .messageCenter
                    .reporter.isDeviceResource = true
        }
        bridgeWebView.containerManager
                .messageCenter
                .reporter.resName = resUpgradeMonitor
        bridgeWebView.containerManager
                .messageCenter
                .reporter.resVersion = serverResVersion
    }

    /**
     * Decides the load path from the h5LoadUrl extra. Non-mpaas URLs load online at once; mpaas
     * URLs name a resource by host and go through version lookup.
     */
    private fun urlCheckAndLoadPage() {
        val checkNetworkWhenContainerCreate = HainerInjection.getInstance().checkNetworkWhenContainerCreate

        // With the injected check enabled and no network, the page shows a localized toast and
        // closes before reading the URL.
        if (checkNetworkWhenContainerCreate) {
            val networkAvailable = UpResourceUtil.isNetworkAvailable()
            if (!networkAvailable) {
                val noNet = UpResourceUtil.localization("searching_info_failed", getString(R.string.hainer_text_no_net))
                MToast(this, noNet)
                finish()
                return
            }
        }

        val url = pageUrl()

        val uri = Uri.parse(url)
        HainerLog.logger().info("urlCheckAndLoadPage url=$url")
        if ("mpaas".equals(uri.scheme, ignoreCase = true)) {
            val originUrl = originUrl()
            HainerLog.logger().info("urlCheckAndLoadPage OriginUrl=$originUrl")
            val isDeviceResourceUrl = UrlUtil.isDeviceResourceUrl(url)
            val resName = uri.host
            // A URL without a host names no resource, so the user sees the missing-info toast and
            // the page closes.
            if (!TextUtils.isEmpty(resName)) {
                val resType = UpResourceType.fromText(uri.scheme)
                val list = UpResourceUtil.getUpResourceInfoList(originUrl, resType, resName!!, isDeviceResourceUrl)
                showVersionSelectOrLoadPageUrl(resName, list)
            } else {
                HainerLog.logger().error("urlCheckAndLoadPage uri.host is null, url = $url")
                showMissingInfoToast()
                finish()
            }
        } else {
            if (UpResourceUtil.isSeAsia()) {
                TraceUtil.firebaseTrace(url)
            }

            // The download layout is hidden and the loading bar enabled before
            // updateBusinessViewState, which adds the bar when showLoadingView is true.
            dismissDownloadAnim()
            showLoadingView = true
            startUrl = UrlUtil.getOnlineUrl(url)
            updateBusinessViewState()
            loadPageUrl(startUrl)
        }
    }

    /**
     * Uses the locally known versions when there are any. Otherwise it shows the download
     * animation and asks the server for the list, then continues with the filtered result or fails
     * with a toast.
     */
    private fun showVersionSelectOrLoadPageUrl(resName: String, list: List<UpResourceInfo>?) {
        HainerLog.logger().info("showVersionSelectOrLoadPageUrl resName = $resName")
        if (list != null && list.isNotEmpty()) {
            HainerLog.logger().info("showVersionSelectOrLoadPageUrl !list.isNullOrEmpty()")
            resourceListProcess(resName, list)
        } else {
            HainerLog.logger().error("showVersionSelectOrLoadPageUrl list is null")
            showDownloadAnim()
            val url = pageUrl()
            val uri = Uri.parse(url)
            val originUrl = originUrl()
            HainerLog.logger().info("resourceCheck OriginUrl=$originUrl")
            val resType = UpResourceType.fromText(uri.scheme)
            val isDeviceResourceUrl = UrlUtil.isDeviceResourceUrl(url)
            UpResourceUtil.requestNormalResList(originUrl, resType, resName, isDeviceResourceUrl
            ) { result ->
                HainerLog.logger().info("requestNormalResList result=$result")
                // The callback may not be on the main thread; dismissDownloadAnim and
                // resourceListProcess both post to it.
                dismissDownloadAnim()
                if (result.isSuccessful) {
                    val extraData = result.getExtraData()
                    resourceListProcess(resName, UpResourceUtil.filterResource(extraData, resName));
                } else {
                    HainerLog.logger().error("showVersionSelectOrLoadPageUrl requestNormalResList failed")
                    showFailedToast(result!!)
                }
            }
        }
    }

    /**
     * Shows a toast chosen from the result's extra info and always closes the page afterwards.
     */
    private fun showFailedToast(result: UpResourceResult<List<UpResourceInfo>>) {
        MainLooper.runOnUiThread(Runnable {
            if (isDestroyed || isFinishing) {
                return@Runnable
            }
            val extraInfo = result.getExtraInfo()
            // Extra info containing the code "100001" gets the missing-info message; anything
            // else, including empty info, gets the generic search-failed text.
            if (!TextUtils.isEmpty(extraInfo) && extraInfo!!.contains("100001")) {
                showMissingInfoToast()
            } else {
                val text = UpResourceUtil.localization("searching_info_failed", getString(R.string.hainer_text_searching_info_failed))
                MToast(this, text)
            }
            finish()
        })
    }

    /**
     * More than one version opens the picker. Exactly one is used directly. A null or empty list
     * shows the missing-info toast and leaves the activity open.
     */
    private fun resourceListProcess(resName: String, resourceInfoList: List<UpResourceInfo>?) {
        MainLooper.runOnUiThread {
            if (resourceInfoList != null && resourceInfoList.isNotEmpty()) {
                if (resourceInfoList!!.size > 1) {
                    dismissDownloadAnim()
                    HainerLog.logger().info("resourceListProcess resourceInfoList.size > 1")
                    val versionList = UpResourceUtil.getVersionList(resourceInfoList)
                    showPickView(resName, versionList)
                } else {
                    HainerLog.logger().info("resourceListProcess resourceInfoList.size = 1")
                    val version = resourceInfoList[0].version
                    downloadResOrLoadRes(resName, version)
                }
                return@runOnUiThread
            }
            dismissDownloadAnim();
            HainerLog.logger().error("resourceListProcess resourceInfoList is null")
            showMissingInfoToast()
        }
    }

    private fun downloadResOrLoadRes(resName: String, version: String) {
        // Looks up the installed or known record for this exact name and version.
        val info = UpResourceUtil.findResourceInfo(resName, version)
        if (info != null) {
            // Calls the Lancet proxy directly, so the message follows LogSysTool's routing.
            HainerActivityLancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("HainerActivity", "downloadResOrLoadRes info.isActive = ${info.isActive}, info.path = ${info.path}")
            // An active resource with a local path opens from disk right away; the silent install
            // runs after the load is queued.
            if (info.isActive && !TextUtils.isEmpty(info.path)) {
                HainerLog.logger().info("downloadResOrLoadRes info isActive open,resName=$resName, version=$version")
                createUrlAndLoadIt(info)
                UpResourceUtil.resourceSilentInstall(info)
            } else {
                // The remote URL is used only when the helper allows it for this record and test
                // data is disabled. The page then loads online while the resource installs
                // silently.
                if (ResourceRemoteUrlHelper.canOpenRemoteUrl(info) && !UpResourceInjection.isTestDataEnabled()) {
                    HainerLog.logger().info("downloadResOrLoadRes info isActive=false ,info = $info")
                    val remoteUrl = info.getRemoteUrl()
                    // The remote URL goes through the same parameter transforms and
                    // appendParameter as a local path, so the page receives the same query either
                    // way.
                    startUrl = createLoadPageUrl(remoteUrl)
                    val name = info.name
                    val version = info.version
                    startUrl = UrlUtil.appendParameter(name, version, originUrl(), startUrl)
                    showLoadingView = true
                    dismissDownloadAnim()
                    updateBusinessViewState()
                    loadPageUrl(startUrl)
                    UpResourceUtil.resourceSilentInstall(info)
                } else {
                    HainerLog.logger().info("downloadResOrLoadRes info isActive=false downloadResource ,,info = $info ,isTestDataEnabled=" + UpResourceInjection.isTestDataEnabled())

                    // Neither active nor remotely openable, so a full download with the animation
                    // is needed.
                    downloadResource(info)
                }
            }
        } else {
            HainerLog.logger().error("downloadResOrLoadRes info is null ,resName=$resName, version=$version")
            showMissingInfoToast()
            finish()
        }
    }

    private fun showMissingInfoToast() {
        val missingInfo = UpResourceUtil.localization("no_resource_info_found", getString(R.string.hainer_text_missing_info))
        MToast(this, missingInfo)
    }

    /**
     * Shows the download screen with a dark status bar. The animation depends on the variant: a
     * view animation for isSeAsia, otherwise a GIF loaded through Glide.
     */
    private fun showDownloadAnim() {
        MainLooper.runOnUiThread(Runnable {
            HainerLog.logger().info("resourceCheck showDownloadAnim()")
            if (isDestroyed || isFinishing) {
                return@Runnable
            }
            changeStatusBarStyle(true)
            downloadLayout.visibility = View.VISIBLE
            val seAsia = UpResourceUtil.isSeAsia()
            if (seAsia) {
                loadAnimation(ivHaierBrother, R.drawable.resource_loading)
            } else {
                loadGif(ivHaierBrother, R.raw.upresource_haier_brother)
            }
        })
    }

    /**
     * Stops whichever animation showDownloadAnim started, using the same isSeAsia branch, and
     * hides the download layout. It is safe to call when nothing is showing.
     */
    fun dismissDownloadAnim() {
        MainLooper.runOnUiThread(Runnable {
            HainerLog.logger().info("resourceCheck dismissDownloadAnim()")
            if (isDestroyed || isFinishing) {
                return@Runnable
            }
            val seAsia = UpResourceUtil.isSeAsia()
            if (seAsia) {
                ivHaierBrother.clearAnimation()
            } else {
                val requestManager = Glide.with(this)
                requestManager.clear(ivHaierBrother)
            }
            downloadLayout.visibility = View.GONE
        })
    }

    private fun loadAnimation(imageView: ImageView, drawableResId: Int) {
        if (isDestroyed) {
            return
        }
        // Checks the image view's own visibility, not the download layout's; a hidden image gets
        // no animation.
        if (imageView.visibility != View.VISIBLE) {
            return
        }
        imageView.setBackgroundResource(drawableResId)
        val animation = AnimationUtils.loadAnimation(this, R.anim.resource_loading)
        imageView.startAnimation(animation)
    }

    private fun loadGif(imageView: ImageView, resId: Int) {
        if (isDestroyed) {
            return
        }
        if (imageView.visibility != View.VISIBLE) {
            return
        }
        // Glide is bound to this activity, so the request is tied to its lifecycle and is cleared
        // again in dismissDownloadAnim.
        Glide.with(this).load(resId).into(imageView)
    }

    /**
     * Installs the resource at high priority. Install prompts are always resumed without asking
     * the user, and the result either opens the installed page or closes with a failure toast.
     */
    private fun downloadResource(info: UpResourceInfo) {
        showDownloadAnim()
        info.setUpResourcePriority(UpResourcePriority.HIGH)
        val install = UpResourceInjection.provideManager().install(info, object : UpResourceCallback {
            override fun onPrompt(act: UpResourcePrompter.PromptAction) {
                act.resume()
            }

            override fun onResult(result: UpResourceResult<UpResourceInfo>) {
                HainerLog.logger().error("downloadResource result={}", result.toString())
                dismissDownloadAnim()
                val resInfo = result.getExtraData()
                HainerLog.logger().error("downloadResource onResult  extraData = " + resInfo?.toString())
                DownloadResourceTaskLancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("HainerActivity", "install onResult resInfo.path = " + resInfo?.path)
                // Success alone is not enough: a missing record or empty path also counts as a
                // failure.
                if (result.isSuccessful && resInfo != null && !TextUtils.isEmpty(resInfo.path)) {
                    createUrlAndLoadIt(resInfo)
                } else {
                    val extraInfo = result.getExtraInfo()
                    HainerLog.logger().error("downloadResource install failed extraInfo = $extraInfo")
                    switchMainThreadAndFinishActivity()
                }
            }
        }) { r, p, per ->
            HainerLog.logger().info("downloadResource RES_INFO['{}'] with PROC['{}'], progress = {}.", UpResourceHelper.formatResStr(r!!), p, per)
            val seAsia = UpResourceUtil.isSeAsia()
            // Live percentages appear only on the isSeAsia variant or for device-resource URLs;
            // otherwise the title keeps its plain loading text.
            if (seAsia || UrlUtil.isDeviceResourceUrl(pageUrl())) {
                runOnUiThread { updateDownloadTitle(per) }
            }
        }
        // An empty task id means no install task was created, so the page closes right away.
        if (TextUtils.isEmpty(install)) {
            HainerLog.logger().error("downloadResource create install task failed")
            val message = UpResourceUtil.localization("create_task_failed", getString(R.string.hainer_text_create_task_failed))
            MToast(this, message)
            finish()
        }
    }

    private fun updateDownloadTitle() {
        val loading = UpResourceUtil.localization("loading", getString(R.string.hainer_text_download_title))
        downloadTitle.text = loading
    }

    /**
     * Appends the number and "%" directly; for example, "Loading" with 42 becomes "Loading42%",
     * with no space added.
     */
    private fun updateDownloadTitle(progress: Int) {
        val loading = UpResourceUtil.localization("loading", getString(R.string.hainer_text_download_title))
        val sb = StringBuilder()
        sb.append(loading).append(progress).append("%")
        downloadTitle.text = sb.toString()
    }

    /**
     * Usable from any thread; the failure toast and finish are posted to the main thread.
     */
    fun switchMainThreadAndFinishActivity() {
        MainLooper.runOnUiThread(Runnable {
            val text = UpResourceUtil.localization("install_resource_failed", getString(R.string.hainer_text_install_resource_failed))
            MToast(this, text)
            finish()
        })
    }

    /**
     * Loads an installed resource from disk. The resulting startUrl must be set before
     * updateBusinessViewState, which reads it.
     */
    fun createUrlAndLoadIt(info: UpResourceInfo) {
        MainLooper.runOnUiThread(Runnable {
            if (isDestroyed || isFinishing) {
                return@Runnable
            }
            val seAsia = UpResourceUtil.isSeAsia()
            // isSeAsia builds send a Firebase trace with the page URL and record; other builds
            // trace name and version through the GIO trace.
            if (seAsia) {
                TraceUtil.firebaseTrace(pageUrl(), info)
            } else {
                val resName = info.name
                val resVersion = info.version
                TraceUtil.gioTrace(resName, resVersion)
            }
            val fileUrl = UpResourceUtil.getLocalPath(info)
            startUrl = createLoadPageUrl(fileUrl)
            val name = info.name
            val version = info.version
            startUrl = UrlUtil.appendParameter(name, version, originUrl(), startUrl)
            dismissDownloadAnim()
            updateBusinessViewState()
            loadPageUrl(startUrl)
        })
    }

    /**
     * Applies the originUrl parameters, then the h5LoadUrl parameters, to a local or remote base
     * URL.
     */
    private fun createLoadPageUrl(fileUrl: String): String {
        val originUrl = originUrl()
        val url = pageUrl()
        var startUrl = UrlUtil.transformUrlParameters(originUrl, fileUrl)
        startUrl = UrlUtil.transformUrlParameters(url, startUrl)
        return startUrl
    }

    private fun showPickView(resName: String, list: List<String>) {
        HainerLog.logger().error("showPickView dataSource = $list")
        MainLooper.runOnUiThread {
            // options1 is the index into list, so the selected version string is passed to
            // downloadResOrLoadRes.
            val pvOptions = OptionsPickerBuilder(this@HainerActivity, OnOptionsSelectListener { options1, options2, options3, v ->
                val select = list[options1]
                HainerLog.logger().info("showPickView select resource final version=$select")
                downloadResOrLoadRes(resName, select)
                // Dismisses through mPickerView, which was assigned before show, so the field is
                // set by the time a selection arrives.
                mPickerView.dismiss()
            })
                .setDecorView(findViewById<View>(R.id.activity_rootview) as RelativeLayout)
                .setOutSideCancelable(false)
                .setTitleText(UpResourceUtil.localization("version_select", getString(R.string.hainer_version_select_title)))
                .setTitleSize(16)
                .setTitleColor(resources.getColor(R.color.pickerview_title_color))
                .setCancelText(UpResourceUtil.localization("cancel", getString(R.string.hainer_res_update_cancel)))
                .addOnCancelClickListener { finish() }
                .setCancelColor(resources.getColor(R.color.pickerview_cancel_color))
                .setSubmitText(resources.getString(R.string.hainer_res_update_sure))
                .setSubmitColor(resources.getColor(R.color.pickerview_cancel_color))
                .setContentTextSize(16)
                .setTextColorCenter(resources.getColor(R.color.pickerview_center_text_color))
                .setTypeface(Typeface.SANS_SERIF)
                .setLineSpacingMultiplier(2f)
                .setDividerColor(resources.getColor(R.color.pickerview_divider_color))
                .setSelectOptions(0)
                .build<Any>()
            mPickerView = pvOptions
            pvOptions.setPicker(list)
            mPickerView.show()
        }
    }

    companion object {
        /**
         * MAX_PROGRESS is the default bar's range, TYPED_VALUE its height in dp, and DELAY_TIME
         * the milliseconds before clearHistory.
         */
        private const val MAX_PROGRESS = 100
        private const val TYPED_VALUE = 3f
        private const val DELAY_TIME = 500
    }
}
