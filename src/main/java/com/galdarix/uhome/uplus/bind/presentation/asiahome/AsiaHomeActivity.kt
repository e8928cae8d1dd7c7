/*
 * Builds the screen for adding an appliance, which has a category list, a grid of nearby
 * discovered devices, an optional scan entry, and bottom-sheet dialogs for help and for
 * permissions and switches. The activity is the View side of AsiaHomeContract. It forwards clicks
 * and lifecycle events to the presenter, and the presenter calls back into the refresh, jump, show
 * and update methods. Navigation goes through getIntentClient().goToPage, usually with a referUrl
 * parameter naming this page. Adapters and permission-dialog views live in fields that other
 * methods reuse. Because of that, setPresenter has to run before start, initAdapterManager before
 * any list refresh, and showPermissionAndSwitchDialog before its button-style updates have any
 * effect.
 */
package com.galdarix.uhome.uplus.bind.presentation.asiahome

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivityHomeAsiaBinding
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.getIntentClient
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeGroupInfo
import com.galdarix.uhome.uplus.bind.protocol.model.AppTypeInfo
import com.galdarix.uhome.uplus.bind.util.createJumpNearBindGuidePageParameter
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.HintDialogUtil
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.StringReplace
import com.galdarix.uhome.uplus.bind.util.intentPermissionsPage
import com.galdarix.uhome.uplus.bind.util.openLocationSwitch
import com.galdarix.uhome.uplus.bind.util.getDeviceName
import com.galdarix.uhome.uplus.bind.util.isNetworkConnected
import com.galdarix.uhome.uplus.bind.widget.FiTextView
import com.galdarix.uhome.uplus.bind.widget.dialog.MAlertDialog
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaConfig
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.vdn.PageResultListener

import unnamed.DeviceCategoryAdapter

/**
 * Implements both the screen contract and the adapter click callbacks, so the same instance is
 * passed to each adapter as its listener and to the presenter as its view.
 */
class AsiaHomeActivity : LanguageActivity(), AsiaHomeContract.View, AsiaHomeContract.AdapterClickListener {

    /**
     * Assigned in onCreate right after super.onCreate, so every later method can use it directly.
     */
    private lateinit var binding: ActivityHomeAsiaBinding
    /**
     * Only setPresenter assigns this field. Every call goes through a safe call, so anything
     * triggered while it is still null does nothing.
     */
    private var presenter: AsiaHomeContract.Presenter? = null
    /**
     * This is lateinit and created only in initAdapterManager. Calling refreshCategroyAdapter
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceCategoryAdapter: DeviceCategoryAdapter
    /**
     * The adapter receives this list at construction. The refresh methods clear and refill this
     * same list object rather than replacing it, then notify the adapter.
     */
    private val deviceCategoryData = mutableListOf<AppTypeGroupInfo>()
    private lateinit var proDiscoveryAdapter: DiscoveryDeviceModelAdapter
    private val proDiscoveryData = mutableListOf<DiscoveryInfo>()

    /**
     * Non-null while a permission dialog built here exists. onResume and updateButtonStyle check
     * isShowing on it before touching the dialog's views.
     */
    private var permissionDialog: AlertDialog? = null
    /**
     * This field and the dialog views below start as null. bindViews rebinds them each time a
     * permission dialog is built, and the updaters use safe calls on them.
     */
    private var ivLocationPermission: ImageView? = null
    private var ivNearByDevicePermission: ImageView? = null
    private var ivOpenLocationSwitch: ImageView? = null
    private var ivOpenBleSwitch: ImageView? = null
    private var ivOpenWifiSwitch: ImageView? = null
    private var ivClose: ImageView? = null
    private var tvPermissionDialogTitle: FiTextView? = null
    private var tvPermissionDialogSubTitle: FiTextView? = null
    private var tvOpenLocationPermissionHint: FiTextView? = null
    private var tvOpenNearByDevicePermissionHint: FiTextView? = null
    private var tvOpenLocationSwitchHint: FiTextView? = null
    private var tvOpenBleSwitchHint: FiTextView? = null
    private var tvOpenWifiSwitchHint: FiTextView? = null
    private var tvOpenLocationPermission: FiTextView? = null
    private var tvOpenNearByDevicePermission: FiTextView? = null
    private var tvOpenLocationSwitch: FiTextView? = null
    private var tvOpenBleSwitch: FiTextView? = null
    private var tvOpenWifiSwitch: FiTextView? = null
    private var tvPermissionHint: FiTextView? = null
    private var lltNearbyDevicePermissionView: LinearLayout? = null

    //头部关于页面高过手机屏幕的隐藏高度
    private var hideAreaHeight: Int = 0

    //tab栏原来的高度
    private var stickyOriginalHeight: Int = 0

    /**
     * This title and the message below are sent together with the pressed button's label as
     * analytics fields when the location-switch prompt is answered.
     */
    private val locationEnabledPopTitle = "Notice"
    private val locationEnabledPopText =
        "Current phone location switch is off. Do you want to turn it on to bind your home appliances?"
    /**
     * Kept so showLocationEnabledDialog can skip building a second prompt while one is still
     * visible.
     */
    private var hintDialogUtil: HintDialogUtil? = null


    //滑动临界点
    private var stickyThreshold = 12f

    // 帮助提示对话框
    private var helpHintDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so whatever it does to savedInstanceState is in place before
        // the superclass receives that bundle.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_HOME_BINDHOME.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivityHomeAsiaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Each label takes its text from getLocalizedString: a language key with a bundled string
        // resource as the fallback.
        binding.tvAsiaHomeTitle.text = getLocalizedString("add_device", R.string.add_device)
        binding.tvAsiaHomeSelectModelTitle.text = getLocalizedString("select_model", R.string.select_model)
        binding.tvAsiaHomeSelectModelTitle01.text = getLocalizedString("select_model", R.string.select_model)
        binding.tvAsiaHomeDiscoveryTitle.text = getLocalizedString("search_device_around", R.string.search_device_around)
        binding.tvAsiaHomeNoData.text = getLocalizedString("no_data", R.string.no_data)
        binding.tvAsiaHomeNoDataRetry.text = getLocalizedString("retry", R.string.retry)
        binding.tvDiscoveryPermissionGoSetting.text = getLocalizedString("go_set", R.string.go_set)
        // The scan entry depends on the current country code appearing in a comma-separated list
        // held in storage.
        val seaCountryCode = SeAsiaConfig.getInstance().seaCountryCode
        val configManager = UpStorageInjection.getStorage()
        val showMeaAuthenticationCodes = configManager.getStringValue("bind_show_scan_country_codes", "")
        if (showMeaAuthenticationCodes != null) {
            // The split does not trim spaces. For example, a stored "TH,VN" with code "VN" gives
            // ["TH","VN"] and shows the scan entry, while a stored "TH, VN" gives " VN" and hides
            // it. When the stored value is null, the layout's own visibility is kept.
            val array = showMeaAuthenticationCodes.split(",")
            if (array.contains(seaCountryCode)) {
                binding.tvAsiaHomeScanTitle.text = getLocalizedString("scan_to_add_device", R.string.scan_to_add_device)
                binding.tvAsiaHomeScanSubtitle.text = getLocalizedString("scan_tv_qrcode", R.string.scan_tv_qrcode)
                binding.rltAsiaHomeScan.visibility = View.VISIBLE
            } else {
                binding.rltAsiaHomeScan.visibility = View.GONE
            }
        }
        // 创建AsiaHomePresenter
        AsiaHomePresenter(this, this)

        // Listeners are attached before start(), so whatever the presenter triggers on start
        // already finds the click handlers in place.
        initClickListener()
        presenter?.start()
    }

    /**
     * 点击事件
     */
    private fun initClickListener() {
        // The back icon follows the same route as onBackPressed, which leaves the decision about
        // leaving the page to the presenter.
        binding.ivAsiaHomeBack.setOnClickListener {
            presenter?.pageBack()
        }
        // Returning true consumes every touch on the floating sticky bar, so no touch passes
        // through it to the scrolling content underneath.
        binding.rltAsiaHomeSticky.setOnTouchListener { _, _ ->
            //拦截触摸事件
            true
        }
        //点击失败重试
        binding.tvAsiaHomeNoDataRetry.setOnClickListener {
            //重新刷新网络请求
            presenter?.apply {
                // A retry asks the presenter to fetch the category data again. Whether the list or
                // the no-data view shows afterwards depends on its later
                // showRequestDataSuccessView or showNetworkErrorView call.
                refreshAppTypeData()
            }
        }
        //选型页面搜索
        binding.ivAsiaHomeSelectModelSearch.setOnClickListener {
            // Both search icons, in the regular header and in the sticky copy, lead to the same
            // search page.
            goToSearchPage()
        }
        binding.ivAsiaHomeSelectModelSearch01.setOnClickListener {
            goToSearchPage()
        }

        //扫描快速配网
        binding.rltAsiaHomeScan.setOnClickListener {
            // The scanner opens only while a network is connected; otherwise a localized network
            // error toast is shown.
            if (isNetworkConnected(this@AsiaHomeActivity)) {
                presenter?.fireAnalyticsClickQrscan()
                val qrcodeUrl = "https://scan.example/app/scan/scanauthpage.html"
                // The scanner page is opened for a result, and navigation continues from the
                // result callback below.
                getIntentClient().gotoPageForResult(
                    qrcodeUrl,
                    object : PageResultListener {
                        override fun onPageResult(pageResult: Bundle?) {
                            // Both values are read from the returned bundle. A null bundle makes
                            // both null, so nothing further happens.
                            val codeType = pageResult?.getString("codeType")
                            var scanResult = pageResult?.getString("scanresult")
                            // Results of any other codeType are ignored.
                            if (codeType == "AppTypeCode") {
                                // An empty or missing scan result stops here without navigating.
                                if (scanResult.isNullOrEmpty()) {
                                    return
                                }
                                // The presenter parses the code, and only an explicit false stops
                                // navigation. If the presenter is null, the call yields null,
                                // which is not equal to false, so the flow continues.
                                if (presenter?.analysisScanResult(scanResult) == false) {
                                    return
                                }
                                //上报页面上报:选择品类->设置wifi
                                presenter?.logicPointSelectModelEnd(
                                    BindPageId.PAGE_HOME_APP.pageId,
                                    BindPageId.PAGE_WIFI_WIFICONNECT.pageId
                                )
                                // This does the same logic-point report and Wi-Fi page jump as
                                // jumpWifiConnectPage.
                                val parameters = HashMap<String, String>()
                                parameters["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId
                                getIntentClient().goToPage(
                                    BindPageId.PAGE_WIFI_WIFICONNECT,
                                    this@AsiaHomeActivity,
                                    parameters
                                )
                            }
                        }
                    }
                )
            } else {
                showToastHint(getLocalizedString("network_error", R.string.network_error))
            }
        }

        // 帮助提示按钮
        binding.ivAsiaHomeDiscoveryHelp.setOnClickListener {
            // Opens the bottom help sheet; a second tap while it is showing does nothing.
            showHelpHintDialog()
        }
        //权限提示点击
        binding.rltAsiaHomePermissionHint.setOnClickListener {
            // The presenter decides what a tap on the permission hint strip leads to.
            presenter?.permissionHintClick()
        }
        binding.tvDiscoveryPermissionGoSetting.setOnClickListener {
            // The go-to-settings label opens the permission and switch dialog directly, without
            // asking the presenter first.
            showPermissionAndSwitchDialog()
        }

        //可以动态获取头部高度
        binding.lltAsiaHomeContent01.viewTreeObserver.addOnGlobalLayoutListener {
            //确定头部下隐藏的过手机屏幕的高度
            hideAreaHeight = binding.lltAsiaHomeContent01.height
            // The global layout listener fires on every layout pass and refreshes both heights.
            // Both stay 0 until the first layout, and the scroll listener ignores scrolling until
            // then.
            stickyOriginalHeight = binding.rltAsiaHomeStickyOriginal.height
        }
        // 滚动监听器
        binding.nsvAsiaHomeContent.setOnScrollChangeListener(
            View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                //确认有获取到不直接为0
                if (hideAreaHeight == 0 || stickyOriginalHeight == 0) return@OnScrollChangeListener
                //-------------------------切换原始tab位置和悬浮tab-----------------------
                val stickyThresholdPx = StandardUtil.dip2px(this, stickyThreshold)
                //阈值（手机屏幕隐藏的高度加上距离）
                val stickyShowHeight: Int = hideAreaHeight + stickyThresholdPx
                // The sticky bar appears once the scroll passes the header height plus the
                // threshold in pixels. For example, with a header of 600 px and dip2px returning
                // 36 for 12 dp, the limit is 636: scrollY 640 shows the bar, and scrollY 630 hides
                // it again.
                if (scrollY >= stickyShowHeight) {
                    binding.rltAsiaHomeSticky.visibility = View.VISIBLE
                } else {
                    binding.rltAsiaHomeSticky.visibility = View.GONE
                }
            })
    }

    /**
     * 跳转搜索页面
     */
    private fun goToSearchPage() {
        // The search click is reported before navigating.
        presenter?.fireAnalyticsClickSearch()
        // 传递参数：search_is_global、search_page_source（固定传"page_from_manual"）
        val parameters = HashMap<String, String>()
        // Both search parameters are fixed strings, because the page parameters travel as a
        // String-to-String map.
        parameters["search_is_global"] = "true"
        parameters["search_page_source"] = "page_from_manual"
        getIntentClient().goToPage(
            BindPageId.PAGE_SEARCH_SEARCHPAGE,
            this,
            parameters
        )
    }

    /**
     * 显示帮助提示对话框
     */
    private fun showHelpHintDialog() {
        // 正在显示时不重复创建
        if (helpHintDialog != null && helpHintDialog!!.isShowing && !isFinishing) {
            // This returns only when an existing help dialog is still showing and the activity is
            // not finishing. Otherwise a fresh dialog replaces the field.
            return
        }

        // A new dialog is built on each open, and its custom layout is inflated without a parent.
        helpHintDialog = AlertDialog.Builder(this, R.style.alertDialogStyle).create()
        val factory = LayoutInflater.from(this)
        val view = factory.inflate(R.layout.layout_help_hint_dialog, null)
        helpHintDialog!!.setView(view)
        // The dialog is shown before its window is adjusted. Gravity, background, size and
        // animation are applied to the live window, and reassigning the attributes below pushes
        // the new width and height to it.
        helpHintDialog!!.show()

        // 设置窗口属性
        val window = helpHintDialog!!.window
        if (null != window) {
            window.setGravity(Gravity.BOTTOM)  // 底部弹出
            window.setBackgroundDrawableResource(R.drawable.bg_wifi_dialog_shape)
            val lp = window.attributes
            lp.width = StandardUtil.getScreenWidth(this)  // 宽度=屏幕宽度
            // The sheet spans the full screen width and has a fixed height of 362 dp.
            lp.height = StandardUtil.dip2px(this, 362f)  // 高度362dp
            // 设置弹出动画（使用bottomDialogAnimation动画）
            val window1 = helpHintDialog!!.window
            if (window1 != null) {
                // window1 is the same window, so the animation style goes into the same attributes
                // that lp holds before they are reassigned.
                window1.attributes.windowAnimations = R.style.bottomDialogAnimation
            }
            window.attributes = lp
        }
        // An outside tap closes the sheet but leaves the field set. The guard then sees a dialog
        // that is not showing and builds a new one on the next tap.
        helpHintDialog!!.setCanceledOnTouchOutside(true)

        // 设置标题
        helpHintDialog!!.findViewById<FiTextView>(R.id.tv_help_hint_title)?.apply {
            // These lookups run after show(), once the custom view is installed. A missing id
            // gives null, and the ?.apply skips that label.
            text = getLocalizedString("help_hint_title", R.string.help_hint_title)
        }

        // 设置第一条文本
        helpHintDialog!!.findViewById<FiTextView>(R.id.tv_help_hint_content_01)?.apply {
            text = getLocalizedString("help_hint_content_01", R.string.help_hint_content_01)
        }

        // 设置第二条文本
        helpHintDialog!!.findViewById<FiTextView>(R.id.tv_help_hint_content_02)?.apply {
            text = getLocalizedString("help_hint_content_02", R.string.help_hint_content_02)
        }

        // 设置第三条文本
        helpHintDialog!!.findViewById<FiTextView>(R.id.tv_help_hint_content_03)?.apply {
            text = getLocalizedString("help_hint_content_03", R.string.help_hint_content_03)
        }

        // 设置"我知道了"按钮
        helpHintDialog!!.findViewById<FiTextView>(R.id.tv_help_hint_i_know)?.apply {
            text = getLocalizedString("I_know", R.string.I_know)
            setOnClickListener {
                // Dismissing the dialog and clearing the field lets the next help tap build a
                // fresh dialog.
                helpHintDialog?.dismiss()
                helpHintDialog = null
            }
        }
    }

    /**
     * The page-appear event is fired each time the screen becomes visible, then the presenter is
     * told the screen started.
     */
    override fun onStart() {
        super.onStart()
        presenter?.firebaseAnalyticsPageAppear()
        presenter?.onStart()
    }

    override fun onStop() {
        super.onStop()
        // The stop is forwarded after the superclass has handled it.
        presenter?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told about destruction after the superclass call.
        presenter?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // This refresh runs only when the permission dialog is on screen, typically after
        // returning from a settings page. It re-reads the button states and lets the presenter
        // decide whether the dialog should close.
        if (permissionDialog != null && permissionDialog!!.isShowing) {
            presenter?.updatePermissionAndSwitchBtnHint()
            presenter?.checkDialogNeedDismiss()
        }
    }

    override fun setPresenter(presenter: AsiaHomeContract.Presenter?) {
        // This is the only place the presenter field is assigned.
        this.presenter = presenter
    }

    /**
     * Creates both lateinit adapters and attaches them, so it has to run before any refresh method
     * uses them.
     */
    override fun initAdapterManager() {
        //初始化品类表格的数据
        val linManualSelectModel = LinearLayoutManager(this)
        deviceCategoryAdapter = DeviceCategoryAdapter(deviceCategoryData, this, this)
        binding.rcyAsiaHomeLargeMiddleDevice.apply {
            layoutManager = linManualSelectModel
            adapter = deviceCategoryAdapter
        }

        // Nearby devices are laid out two per row.
        val discoverySelectModel = GridLayoutManager(this, 2)//网格类型列表
        // The discovery adapter also reports its clicks back to this activity, in
        // onDiscoveryDeviceItemClick and onDiscoveryMoreDeviceItemClick.
        proDiscoveryAdapter = DiscoveryDeviceModelAdapter(proDiscoveryData, this, this)
        binding.rcyAsiaHomoDiscoveryDevice.apply {
            adapter = proDiscoveryAdapter
            layoutManager = discoverySelectModel
            // 添加 ItemDecoration 来处理间隔
            addItemDecoration(
                DiscoverySpacingItemDecoration(
                    2,
                    3,
                    StandardUtil.dip2px(context, 7f),//item之间横向间隙
                    StandardUtil.dip2px(context, 8f)//item之间的纵向间隙
                )
            )
        }
    }

    override fun showNetworkErrorView() {
        // The category list and the no-data view swap visibility, so exactly one of them shows.
        binding.rcyAsiaHomeLargeMiddleDevice.visibility = View.GONE
        binding.manualCategoryNoData.visibility = View.VISIBLE
    }

    override fun showRequestDataSuccessView() {
        // This is the reverse of showNetworkErrorView.
        binding.rcyAsiaHomeLargeMiddleDevice.visibility = View.VISIBLE
        binding.manualCategoryNoData.visibility = View.GONE
    }

    /**
     * 品类表格点击事件
     *
     * @param deviceTypeItem       表格中的每项数据
     * @param currentCategoryGroup 当前"大类"
     */
    override fun onTypeItemClick(
        deviceTypeItem: AppTypeInfo,
        currentCategoryGroup: String?,
        currentCategoryGroupFl: String?
    ) {
        // The tapped item's name and its group are reported before navigating.
        presenter?.firebaseAnalyticsSmallCategoryClick(
            deviceTypeItem.name,
            currentCategoryGroup
        )
        val name = deviceTypeItem.name
        val appTypeCode = deviceTypeItem.appTypeCode
        val parameters = HashMap<String, String>()
        // The page parameters accept only non-null strings, so a missing code, name or group name
        // is sent as an empty string.
        parameters["select_appTypeCode"] = appTypeCode ?: ""
        parameters["select_appTypeName"] = name ?: ""
        parameters["select_category_group_name_fl"] = currentCategoryGroupFl ?: ""
        parameters["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId
        // The manual model-selection page opens with the chosen type and group.
        getIntentClient().goToPage(
            BindPageId.PAGE_MODEL_MANUALSELECTMODEL,
            this,
            parameters
        )
    }

    /**
     * 可发现设备点击事件
     */
    override fun onDiscoveryDeviceItemClick(deviceTypeItem: DiscoveryInfo) {
        // The presenter decides how to bind the tapped device, for example by calling
        // jumpWifiConnectPage, jumpBindProgressPage or jumpNearBindGuidePage.
        presenter?.bindDevice(deviceTypeItem)
    }

    override fun onDiscoveryMoreDeviceItemClick() {
        // The "more" tile is reported with no device details, then the full discovery list opens.
        presenter?.firebaseDiscoveryDeviceAnalyticsClick("more",null,null,null)
        jumpDiscoveryListPage()
    }

    override fun refreshCategroyAdapter(data: List<AppTypeGroupInfo>) {
        // Unlike refreshDiscoveryListAdapter, this is not wrapped in runOnUiThread, so the caller
        // has to be on the main thread when it touches the adapter.
        deviceCategoryData.clear()
        // 添加新数据
        deviceCategoryData.addAll(data)
        deviceCategoryAdapter.notifyDataSetChanged()
    }

    override fun refreshDiscoveryListAdapter(data: List<DiscoveryInfo>) {
        // The logger fills the {} placeholder with the list size.
        getLoggerClient().info("BindingDevice AsiaHomeActivity refreshDiscoveryListAdapter size ={}", data.size)
        // runOnUiThread runs the block at once on the main thread, or posts it there when called
        // from another thread.
        runOnUiThread {
            // A non-empty list replaces the grid contents and shows the quick-bind subtitle. An
            // empty list stops the search animation and shows the hint view, leaving the previous
            // items in the hidden list.
            if (data.isNotEmpty() == true) {
                binding.rcyAsiaHomoDiscoveryDevice.visibility = View.VISIBLE
                binding.lltAsiaHomeHintView.visibility = View.GONE
                proDiscoveryData.clear()
                // 添加新数据
                proDiscoveryData.addAll(data)
                proDiscoveryAdapter.notifyDataSetChanged()
                binding.tvAsiaHomeDiscoverySubtitle.visibility = View.VISIBLE
                binding.tvAsiaHomeDiscoverySubtitle.text =
                    getLocalizedString("click_to_quick_bind", R.string.click_to_quick_bind)
            } else {
                binding.lottieAsiaHomeDiscoveryStates.cancelAnimation()
                binding.rcyAsiaHomoDiscoveryDevice.visibility = View.GONE
                binding.lltAsiaHomeHintView.visibility = View.VISIBLE
                binding.tvAsiaHomeDiscoverySubtitle.visibility = View.GONE
            }
        }
    }

    override fun updateSearchAnimation(searchState: AsiaHomeSearchState) {
        getLoggerClient().info("BindingDevice AsiaHomeActivity updateSearchAnimation searchState ={}", searchState)
        runOnUiThread {
            // Starting a search swaps the static icon for a looping Lottie animation, which is
            // loaded again from its asset on each start.
            if (searchState == AsiaHomeSearchState.PROGRESS_START) {
                binding.ivAsiaHomeDiscoveryStates.visibility = View.GONE
                binding.lottieAsiaHomeDiscoveryStates.visibility = View.VISIBLE
                binding.lottieAsiaHomeDiscoveryStates.setAnimation("asia_home_scan_device.json")
                binding.lottieAsiaHomeDiscoveryStates.loop(true)
                binding.lottieAsiaHomeDiscoveryStates.playAnimation()
            } else if (searchState == AsiaHomeSearchState.PROGRESS_NO_START) {
                binding.lottieAsiaHomeDiscoveryStates.cancelAnimation()
                binding.lottieAsiaHomeDiscoveryStates.visibility = View.GONE
                binding.ivAsiaHomeDiscoveryStates.visibility = View.VISIBLE
                binding.ivAsiaHomeDiscoveryStates.background =
                    resources.getDrawable(R.drawable.ic_bind_home_no_find_device)
            }
        }
    }

    /**
     * Marks the end of model selection and continues to the Wi-Fi connect page.
     */
    override fun jumpWifiConnectPage() {
        //上报逻辑点根据APPTypecode选择型号后去 配网页面
        presenter?.logicPointSelectModelEnd(
            BindPageId.PAGE_HOME_APP.pageId,
            BindPageId.PAGE_WIFI_WIFICONNECT.pageId
        )
        val parameters = HashMap<String, String>()
        parameters["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId
        getIntentClient().goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, this, parameters)
    }

    /**
     * Three logic points are reported, all with the same source and target page ids, before the
     * binding progress page opens.
     */
    override fun jumpBindProgressPage() {
        //上报逻辑点：选择品类->绑定中
        presenter?.logicPointSelectModelEnd(
            BindPageId.PAGE_HOME_APP.pageId,
            BindPageId.PAGE_BIND_BINDING.pageId
        )
        //上报逻辑点 设置WIFI->绑定中
        presenter?.logicPointSetWifiEnd(
            BindPageId.PAGE_HOME_APP.pageId,
            BindPageId.PAGE_BIND_BINDING.pageId
        )
        //上报逻辑点 AP配网->绑定中
        presenter?.logicPointDeviceConfigEnd(
            BindPageId.PAGE_HOME_APP.pageId,
            BindPageId.PAGE_BIND_BINDING.pageId
        )
        val parameters = HashMap<String, String>()
        parameters["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId
        // The binding page is opened through the five-argument overload, with null and 0 as its
        // last two values.
        getIntentClient().goToPage(
            BindPageId.PAGE_BIND_BINDING,
            this,
            parameters,
            null,
            0
        )
    }

    /**
     * The full discovery list page opens, with this page as the referrer.
     */
    override fun jumpDiscoveryListPage() {
        val parameters = HashMap<String, String>()
        parameters["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId
        getIntentClient().goToPage(BindPageId.PAGE_RADAR_LIST, this, parameters)
    }

    /**
     * The guide page parameters are built entirely by the helper from the discovery record.
     */
    override fun jumpNearBindGuidePage(discoveryInfo: DiscoveryInfo) {
        val parameters = createJumpNearBindGuidePageParameter(discoveryInfo)
        getIntentClient().goToPage(BindPageId.PAGE_NEAR_BIND_GUIDE, this, parameters, null, 0)
    }

    /**
     * 跳转"输入Key"页面
     */
    override fun jumpNewDirectLinkKeyPage() {
        // The key-entry page receives only the referrer parameter.
        val parameters = HashMap<String, String>()
        parameters["referUrl"] = BindPageId.PAGE_HOME_BINDHOME.pageId
        getIntentClient().goToPage(
            BindPageId.PAGE_NEW_DIRECT_LINK_KEY,
            this,
            parameters
        )
    }

    /**
     * Also used by the go-bind dialog's exit button, so leaving from there reports a back click
     * too.
     */
    override fun pageFinish() {
        presenter?.fireAnalyticsClickBack()
        finish()
    }

    /**
     * A blocking prompt offering to bind either one discovered device or several. Its message and
     * its right-button action both depend on deviceNum.
     */
    override fun showGoBindDialog(discoveryInfo: DiscoveryInfo, deviceNum: Int) {
        val dialog = MAlertDialog(this, 2)
        // The dialog is shown first, and its title, message and button views are filled in
        // afterwards.
        dialog.show()
        // Back presses and outside taps do not close this prompt.
        dialog.setCancelable(false)
        dialog.title.setText(getLocalizedString("discover_device_notify", R.string.discover_device_notify))
        dialog.setOnDoubleBtnClickListener(object : OnDoubleBtnClickListener {
            override fun onLeftBtnClick() {
                // Exit leaves the whole screen through pageFinish.
                pageFinish()
            }

            override fun onRightBtnClick() {
                // With exactly one device, that device's state is checked before binding it. With
                // any other count, the overall discovery state is checked before the list page
                // opens. When a check fails, nothing happens here.
                if (deviceNum == 1) {
                    presenter?.let {
                        if (it.checkDiscoveryDeviceStateByDeviceId(discoveryInfo)) {
                            it.bindDevice(discoveryInfo)
                        }
                    }
                } else {
                    presenter?.let {
                        if (it.checkDiscoveryDeviceState()) {
                            jumpDiscoveryListPage()
                        }
                    }
                }
            }
        })
        // The single-device text gets the device name filled in. Other counts use a generic plural
        // message.
        if (deviceNum == 1) {//Discover xxx to bind
            var content = getLocalizedString("discover_x_device_to_bind", R.string.discover_x_device_to_bind)
            // XXXX设备
            val deviceName = getDeviceName(
                discoveryInfo.appTypeNameFl,
                discoveryInfo.deviceId,
                this@AsiaHomeActivity
            )
            // StringReplace fills the resolved device name into the localized template.
            content = StringReplace.replace(content, deviceName)
            dialog.msg.text = content
        } else {
            dialog.msg.text =
                getLocalizedString("discover_devices_to_bind", R.string.discover_devices_to_bind)
        }
        dialog.leftTextView.text = getLocalizedString("exit", R.string.exit)
        dialog.rightTextView.text = getLocalizedString("go_binding", R.string.go_binding)
    }

    override fun showToastHint(hintString: String) {
        // Toasts are shown through the base activity's showToastView.
        showToastView(hintString)
    }

    //权限部分
    /**
     * 更新发现区域的权限提示信息
     * @param hint 权限提示信息
     */
    override fun updateBindHomePermissionHint(hint: String?, visible: Boolean, isShowPermissionBtn: Boolean) {
        // All view changes are posted to the main thread. A null hint with visible set to true
        // keeps the strip's previous text.
        this.runOnUiThread {
            if (visible) {
                //区域是需要打开权限
                binding.rltAsiaHomePermissionHint.visibility = View.VISIBLE
                hint?.let { binding.tvAsiaHomePermissionHint.text = it }
            } else {
                //区域不显示提示
                binding.rltAsiaHomePermissionHint.visibility = View.GONE
            }
            // The go-to-settings button is toggled on its own, regardless of whether the hint
            // strip is visible.
            if (isShowPermissionBtn) {
                binding.tvDiscoveryPermissionGoSetting.visibility = View.VISIBLE
            } else {
                binding.tvDiscoveryPermissionGoSetting.visibility = View.GONE
            }
        }
    }

    override fun updateBindHomeDiscoverySearchHint(hint: String?, visible: Boolean) {
        this.runOnUiThread {
            if (visible) {
                binding.tvAsiaHomeDiscoveryStates.visibility = View.VISIBLE
                // A null hint clears the label, because TextView shows null as empty text.
                binding.tvAsiaHomeDiscoveryStates.text = hint
            } else {
                binding.tvAsiaHomeDiscoveryStates.visibility = View.GONE
            }
        }
    }

    /**
     * 显示打开定位开关提示框
     */
    override fun showLocationEnabledDialog() {
        // A second prompt is not stacked while one is already showing.
        if (hintDialogUtil != null && hintDialogUtil!!.isShowing()) {
            return
        }
        hintDialogUtil = HintDialogUtil()
        hintDialogUtil!!.requestLocationSwitch(this, object : OnDoubleBtnClickListener {
            override fun onLeftBtnClick() {
                // Cancel and Enable are both reported with the same title and message, so only the
                // button label tells them apart.
                presenter?.fireAnalyticsPopClick(
                    locationEnabledPopTitle,
                    locationEnabledPopText,
                    "Cancel"
                )
            }

            override fun onRightBtnClick() {
                presenter?.fireAnalyticsPopClick(
                    locationEnabledPopTitle,
                    locationEnabledPopText,
                    "Enable"
                )
                // Enable then opens the system location setting.
                openLocationSwitch(this@AsiaHomeActivity)
            }
        })
    }

    override fun showDialog() {
        // The loading text comes from the same key-and-fallback lookup as the other labels.
        this.showLoadingView(
            LanguageManager.getHintText("loading", R.string.loading, this)
        )
    }

    override fun dismissDialog() {
        // Hides the loading view opened by showDialog.
        this.dismissLoadingView()
    }

    /**
     * 显示设备权限弹窗
     */
    override fun showPermissionAndSwitchDialog() {
        // 正在显示时不重复创建
        if (permissionDialog != null && permissionDialog!!.isShowing && !isFinishing) {
            // This uses the same reuse rule as the help sheet: it returns only while an existing
            // dialog is showing and the activity is still running.
            return
        }

        permissionDialog = AlertDialog.Builder(this, R.style.alertDialogStyle).create()
        val factory = LayoutInflater.from(this)
        var window: Window? = null
        val view = factory.inflate(R.layout.activity_permission_dialog, null)
        // The window is read from the created dialog before show(), and then styled after show().
        window = permissionDialog!!.window

        permissionDialog!!.setView(view)
        permissionDialog!!.show()
        if (null != window) {
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawableResource(R.drawable.bg_fill_default_white_top_radius12)
            val lp = window.attributes
            lp.width = StandardUtil.getScreenWidth(this)
            // The window's attributes object is the one lp refers to, so the animation style set
            // here is kept when lp is reassigned.
            window.attributes?.windowAnimations = R.style.bottomDialogAnimation
            window.attributes = lp
        }
        // Outside taps are ignored, and setCancelable(false) at the end also blocks the back key,
        // so the close icon or dismissPermissionDialog has to end the dialog.
        permissionDialog!!.setCanceledOnTouchOutside(false)

        // The view fields must be rebound to this dialog's views before any text or listener is
        // set on them.
        bindViews(view)

        tvPermissionDialogTitle?.text = getLocalizedString("bind_permission", R.string.bind_permission)
        tvPermissionDialogSubTitle?.text = getLocalizedString("permissions_list", R.string.permissions_list)
        tvOpenLocationPermissionHint?.text = getLocalizedString("granting_location_permission", R.string.granting_location_permission)
        tvOpenNearByDevicePermissionHint?.text = getLocalizedString("granting_permissions_to_nearby_devices", R.string.granting_permissions_to_nearby_devices)
        tvOpenLocationSwitchHint?.text = getLocalizedString("open_location_switch", R.string.open_location_switch)
        tvOpenBleSwitchHint?.text = getLocalizedString("open_ble_switch", R.string.open_ble_switch)
        tvOpenWifiSwitchHint?.text = getLocalizedString("open_wifi_switch", R.string.open_wifi_switch)

        // Called only after show() and bindViews, so the dialog check in updateButtonStyle passes
        // and the buttons get their real states.
        presenter?.updatePermissionAndSwitchBtnHint()

        tvOpenLocationPermission?.setOnClickListener {
            presenter?.dialogApplyLocationPermission()
        }
        tvOpenNearByDevicePermission?.setOnClickListener()
        {
            presenter?.applyNearByDevicePermission()
        }
        tvOpenLocationSwitch?.setOnClickListener {
            presenter?.requestOpenLocationSwitch()
        }
        tvOpenBleSwitch?.setOnClickListener {
            presenter?.requestOpenBleSwitch()
        }
        tvOpenWifiSwitch?.setOnClickListener {
            presenter?.requestOpenWifiSwitch()
        }
        ivClose?.setOnClickListener {
            permissionDialog?.dismiss()
        }
        // Every dismissal calls requestOpenBleSwitch(false), whether it comes from the close icon
        // or from dismissPermissionDialog.
        permissionDialog!!.setOnDismissListener() {
            presenter?.requestOpenBleSwitch(false)
        }
        permissionDialog!!.setCancelable(false)
    }

    /**
     * A missing id leaves its field null, and the setters use safe calls, so such a row is
     * skipped.
     */
    private fun bindViews(view: View) {
        ivClose = view.findViewById(R.id.iv_close_permission_dialog)
        tvPermissionDialogTitle = view.findViewById(R.id.tv_permission_dialog_title)
        tvPermissionDialogSubTitle = view.findViewById(R.id.tv_permission_dialog_sub_title)
        ivLocationPermission = view.findViewById(R.id.iv_location_permission)
        tvOpenLocationPermission = view.findViewById(R.id.tv_open_location_permission)
        tvOpenLocationPermissionHint = view.findViewById(R.id.tv_open_location_permission_hint)
        ivNearByDevicePermission = view.findViewById(R.id.iv_nearby_device_permission)
        tvOpenNearByDevicePermission = view.findViewById(R.id.tv_open_nearby_device_permission)
        tvOpenNearByDevicePermissionHint =
            view.findViewById(R.id.tv_open_nearby_device_permission_hint)
        ivOpenLocationSwitch = view.findViewById(R.id.iv_location_switch)
        tvOpenLocationSwitch = view.findViewById(R.id.tv_open_location_switch)
        tvOpenLocationSwitchHint = view.findViewById(R.id.tv_open_location_switch_hint)
        ivOpenBleSwitch = view.findViewById(R.id.iv_ble_switch)
        tvOpenBleSwitch = view.findViewById(R.id.tv_open_ble_switch)
        tvOpenBleSwitchHint = view.findViewById(R.id.tv_open_ble_switch_hint)
        ivOpenWifiSwitch = view.findViewById(R.id.iv_wifi_switch)
        tvOpenWifiSwitch = view.findViewById(R.id.tv_open_wifi_switch)
        tvOpenWifiSwitchHint = view.findViewById(R.id.tv_open_wifi_switch_hint)
        tvPermissionHint = view.findViewById(R.id.tv_permission_dialog_use_hint)
        lltNearbyDevicePermissionView = view.findViewById(R.id.llt_nearby_device_permission_view)
    }

    /**
     * 更新按钮样式
     *
     * @param tv                         textView
     * @param isOpen                     是否打开
     * @param openTextName               打开按钮名称
     * @param closeTextName              关闭按钮名称
     * @param openTextResId              打开按钮名称ID
     * @param closeTextResId             关闭按钮名称ID
     * @param openTextColorResId         打开字体颜色ID
     * @param closeTextColorResId        未打开字体颜色ID
     */
    private fun updateButtonStyle(
        tv: FiTextView?,
        isOpen: Boolean,
        openTextName: String,
        closeTextName: String,
        openTextResId: Int,
        closeTextResId: Int,
        openTextColorResId: Int,
        closeTextColorResId: Int
    ) {
        // Updates are dropped unless the permission dialog is showing and the activity is not
        // finishing.
        runOnUiThread {
            if (permissionDialog != null && permissionDialog!!.isShowing && !isFinishing) {
                // A granted or open item becomes flat text in the secondary color. Otherwise it
                // becomes a padded button with the brand background and the open-action text.
                if (isOpen) {
                    tv?.setPadding(0, 0, 0, 0)
                    tv?.background = null
                    tv?.setTextColor(resources.getColor(openTextColorResId))
                    tv?.text = getLocalizedString(openTextName, openTextResId)
                } else {
                    tv?.setPadding(StandardUtil.dip2px(this, 16f), 0, StandardUtil.dip2px(this, 16f), 0)
                    tv?.setBackgroundResource(R.drawable.bg_fill_brand_primary_6)
                    tv?.setTextColor(resources.getColor(closeTextColorResId))
                    tv?.text = getLocalizedString(closeTextName, closeTextResId)
                }
            }
        }
    }

    /**
     * For example, a granted location permission shows "yes_author" in the secondary color with no
     * background, and a missing one shows "no_author" in white on the brand button.
     */
    override fun updateLocationPermissionView(isOpenLocationPermission: Boolean) {
        updateButtonStyle(
            tvOpenLocationPermission,
            isOpenLocationPermission,
            "yes_author",
            "no_author",
            R.string.yes_author,
            R.string.no_author,
            R.color.item_default_secondary,
            R.color.item_default_white
        )
    }

    override fun updateNearByDevicePermissionView(
        isOpenNearByDevicePermission: Boolean,
        isVisibility: Boolean,
        hintStr: String
    ) {
        // The hint text is set even when the nearby-device row is hidden.
        this.tvPermissionHint?.text = hintStr
        //附近设备权限的View
        if (!isVisibility) {
            // A hidden row skips styling, so its button keeps whatever state it had before.
            lltNearbyDevicePermissionView?.visibility = View.GONE
            return
        } else {
            lltNearbyDevicePermissionView?.visibility = View.VISIBLE
        }

        updateButtonStyle(
            tvOpenNearByDevicePermission,
            isOpenNearByDevicePermission,
            "yes_author",
            "no_author",
            R.string.yes_author,
            R.string.no_author,
            R.color.item_default_secondary,
            R.color.item_default_white
        )
    }

    /**
     * Wi-Fi uses the open/not-open labels rather than the granted/not-granted ones.
     */
    override fun updateOpenWifiSwitchView(isOpenWifiSwitch: Boolean) {
        updateButtonStyle(
            tvOpenWifiSwitch,
            isOpenWifiSwitch,
            "yes_open",
            "no_open",
            R.string.yes_open,
            R.string.no_open,
            R.color.item_default_secondary,
            R.color.item_default_white
        )
    }

    /**
     * The location switch uses the same open/not-open pair as Wi-Fi.
     */
    override fun updateOpenLocationView(isOpenLocationSwitch: Boolean) {
        updateButtonStyle(
            tvOpenLocationSwitch,
            isOpenLocationSwitch,
            "yes_open",
            "no_open",
            R.string.yes_open,
            R.string.no_open,
            R.color.item_default_secondary,
            R.color.item_default_white
        )
    }

    /**
     * The Bluetooth switch uses the same open/not-open pair.
     */
    override fun updateOpenBleSwitchView(isOpenBleSwitch: Boolean) {
        updateButtonStyle(
            tvOpenBleSwitch,
            isOpenBleSwitch,
            "yes_open",
            "no_open",
            R.string.yes_open,
            R.string.no_open,
            R.color.item_default_secondary,
            R.color.item_default_white
        )
    }

    override fun dismissPermissionDialog() {
        // The dialog is dismissed only while the activity is running and the dialog is showing.
        // The field is cleared so that onResume and updateButtonStyle treat the dialog as gone.
        if (!isFinishing) {
            if (permissionDialog != null && permissionDialog!!.isShowing) {
                permissionDialog!!.dismiss()
                permissionDialog = null
            }
        }
    }

    override fun jumpApplyPermissionsPage() {
        // Opens the app's permission settings through the shared helper.
        intentPermissionsPage(this)
    }
    //权限部分

    override fun onBackPressed() {
        // The back press itself does not finish the activity, because super.onBackPressed is not
        // called. The presenter decides, for example through pageFinish.
        presenter?.pageBack()
    }

    /**
     * 获取国际化文本
     *
     * @param key 文本Key
     * @param resId 默认文本资源ID
     * @return 国际化文本
     */
    private fun getLocalizedString(key: String, @StringRes resId: Int): String {
        // Every label on this screen goes through here. The key selects the language text and
        // resId is the bundled fallback.
        return LanguageManager.getHintText(key, resId, this)
    }
}
