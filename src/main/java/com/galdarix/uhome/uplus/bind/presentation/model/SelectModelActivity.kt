/*
 * Runs a manual model-selection screen in which a horizontal brand row filters a paged
 * product-model list. onCreate reads the category from the intent extras, builds the brand adapter
 * and creates SelectModelPresenter with this activity as its view. The presenter reference arrives
 * through setPresenter, and the presenter sends data back through refreshBrandView,
 * refreshModelView and loadDataFail. A model tap stores the tapped model and category, then asks
 * the presenter for product info. The presenter then picks one of the jump methods, and each one
 * logs analytics and opens the next page with this page's id under "referUrl".
 */
package com.galdarix.uhome.uplus.bind.presentation.model

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivitySelectModelBinding
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener
import com.galdarix.uhome.uplus.bind.interfaceutil.SelectModelItemClickListener
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.model.BrandInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.showMarketView
import com.galdarix.uhome.uplus.bind.widget.UplusRefreshFooter
import com.galdarix.uhome.uplus.bind.widget.UplusRefreshUtils
import com.galdarix.uhome.uplus.bind.widget.dialog.MAlertDialog

class SelectModelActivity : LanguageActivity(), SelectModelContract.View, SelectModelItemClickListener {
    lateinit var binding: ActivitySelectModelBinding

    /**
     * Nullable, and every call goes through ?. so any event that arrives before setPresenter runs
     * is silently dropped.
     */
    private var presenter: SelectModelContract.Presenter? = null
    private lateinit var selectModelProductItemsLayoutManager: LinearLayoutManager
    private lateinit var brandAdapter: BrandSelectAdapter
    // 当前页面是商品列表展示的适配器
    private lateinit var selectModelProductAdapter: ProductModelListAdapter
    // 当前页面是商品目录的数据源
    private val selectModelProductItemsDatas: MutableList<ModelInfo> = ArrayList<ModelInfo>()
    // 当前手动选择列表全部品类数据(品牌)
    private val brandItemsDatas: MutableList<BrandInfo> = ArrayList<BrandInfo>()
    /**
     * Stays null until addClickListener creates it, so the footer calls made before then do
     * nothing.
     */
    private var uplusRefreshFooter: UplusRefreshFooter? = null

    // 当前手动选择需要传递的数据:品类编号/品类名称/品牌名称
    private var appTypeCode: String? = null
    private var appTypeName: String? = null
    private var brandCode: String? = null
    /**
     * Read from the intent only to be forwarded to the search page.
     */
    private var categoryGroupNameFl: String? = null

    // 当前手动选择跳转的点击信息
    private var itemClickModel: String? = null
    /**
     * These hold the last tapped item from onListItemClick, and the jump methods read them later
     * for the item-click analytics event.
     */
    private var itemClickAppTypeName: String? = null

    /**
     * Taken from the "referUrl" extra and passed to the discovery bubble view and to every
     * logic-point call as the source page.
     */
    private var referPageId: String? = null

    override fun setPresenter(presenter: SelectModelContract.Presenter?) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, which is where the saved bundle is handed to the base class.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_MODEL_MANUALSELECTMODEL.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding =  ActivitySelectModelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvSelectModelSearchNil.setText(
                LanguageManager.getHintText("no_device_info", R.string.no_device_info, this))
        binding.tvSelectModelTitle.setText(
                LanguageManager.getHintText("select_model", R.string.select_model, this))
        binding.includeSearchProductModel.tvSearchProductModel.hint =  LanguageManager.getHintText("type_model_to_bind",
                R.string.type_model_to_bind, this)

        val intent = intent
        // If there is no intent or an extra is missing, the matching field stays null; appTypeCode
        // then reaches the presenter as an empty string through orEmpty().
        intent?.let {
            // 获取传递过来的品类编号和品类名称
            appTypeCode = it.getStringExtra("select_appTypeCode")
            appTypeName = it.getStringExtra("select_appTypeName")
            categoryGroupNameFl = it.getStringExtra("select_category_group_name_fl")
            referPageId = it.getStringExtra("referUrl")
        }

        binding.rcySelectModelBrandShow.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        brandAdapter =  BrandSelectAdapter(brandItemsDatas, this).apply {

            setBrandSelectListener(object : BrandSelectAdapter.BrandSelectListener {
                override fun onSelect(brandInfo: BrandInfo?) {
                    brandCode = brandInfo?.brandCode
                    // The "all brands" entry is recognised by its localized display text, matching
                    // the entry that refreshBrandView builds without a brandCode. Its brandCode is
                    // therefore null, and analytics receives a fixed English label whatever the UI
                    // language.
                    if (brandInfo?.brand == LanguageManager.getHintText("all_brand", R.string.all_brand, baseContext)) {
                        presenter?.firebaseAnalyticsBrandClick("All brands")
                    } else {
                        presenter?.firebaseAnalyticsBrandClick(brandInfo?.brand)
                    }
                    // Clears the footer's no-more-data state, so a new brand can page again after
                    // the previous brand reached its last page.
                    binding.srfSelectModelRefresh.resetNoMoreData()
                    // 请求分页数据
                    presenter?.loadNextPageData(true, true, brandCode)
                }
            })
        }
        binding.rcySelectModelBrandShow.adapter = brandAdapter
        SelectModelPresenter(this, this, appTypeCode.orEmpty(), appTypeName)
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop pair up, so device discovery runs only while the screen is visible
        // and restarts each time it returns.
        presenter?.firebaseAnalyticsPageAppear()
        // 开始设备发现气泡提示
        binding.dbvSelectModelBubbles.initReferPageId(referPageId)
        binding.dbvSelectModelBubbles.startDiscover(appTypeCode, appTypeName)
    }

    override fun onStop() {
        super.onStop()
        binding.dbvSelectModelBubbles.stopDiscover()
    }

    override fun initView() {
        // 返回
        binding.ivSelectModelBack.setOnClickListener{
            presenter?.firebaseAnalyticsBackClick()
            finish()
        }

        // The anonymous subclass forces vertical scrolling to be reported as always possible.
        selectModelProductItemsLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }.apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        selectModelProductAdapter = ProductModelListAdapter(selectModelProductItemsDatas, this,
            this)
        binding.rcySelectModelProductItems.run {
            adapter = selectModelProductAdapter
            layoutManager = selectModelProductItemsLayoutManager
            setHasFixedSize(true)

        }
        // Called after the list adapter is attached, so that the first results the presenter
        // delivers have a list to fill.
        presenter?.start()
    }

    override fun addClickListener() {
        uplusRefreshFooter = UplusRefreshFooter(this)
        binding.srfSelectModelRefresh.run {
            setEnableLoadmore(true)
            setEnableRefresh(false)
            setEnableAutoLoadmore(false)
            setEnableLoadmoreWhenContentNotFull(true)
            setRefreshFooter(uplusRefreshFooter)
            // Load-more is user-triggered only: auto load is off, pull-to-refresh is off, and
            // load-more is allowed even when the list does not fill the screen.
            setOnLoadmoreListener {
                // 数据条数不是整页时说明已无更多数据
                if ((selectModelProductItemsDatas.size % 20 != 0)) {
                    uplusRefreshFooter?.setLoadmoreFinished(true)
                    finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true, true)
                    return@setOnLoadmoreListener
                }
                // 请求分页数据
                presenter?.loadNextPageData(false, brandCode = brandCode)
            }
        }

        //点击搜索框，跳转搜索页面
        binding.includeSearchProductModel.rltSearchProductModel.setOnClickListener{
            presenter?.firebaseAnalyticsSearchClick()
            // All values are sent as strings, so the boolean is passed as "false" and null fields
            // become empty strings.
            val searchPageParams: HashMap<String, String> = HashMap()
            searchPageParams["search_is_global"] = false.toString()
            searchPageParams["search_app_typeCode"] = appTypeCode.orEmpty()
            searchPageParams["search_app_type_name"] = appTypeName.orEmpty()
            searchPageParams["search_group_name_fl"] = categoryGroupNameFl.orEmpty()
            searchPageParams["search_page_source"] = "page_from_manual"
            // 需要把页面来源传递进去
            searchPageParams["referUrl"] =  BindPageId.PAGE_MODEL_MANUALSELECTMODEL.pageId

            intentClient.goToPage(BindPageId.PAGE_SEARCH_SEARCHPAGE, this, searchPageParams)
        }

        //帮助使用说明
        binding.ivSelectModelHelp.setOnClickListener{
            intentClient.goToPage("mpaas://seaTips?underneathStatusBar=1#/bindUseHelp")
            presenter?.fireAnalyticsClickHelp()
        }
    }

    /**
     * The footer state is set first from the size of this batch. A non-empty batch replaces the
     * list when isClean is true (after scrolling to the top) or is appended otherwise. An empty
     * batch with isClean shows the empty-state view. An empty batch without isClean leaves the
     * list as it was.
     */
    override fun refreshModelView(models: List<ModelInfo>, isClean: Boolean) {
        showLoadMoreView(models)
        if (models.size > 0) {
            binding.viewSelectModelSearchNil.visibility = View.GONE
            binding.srfSelectModelRefresh.visibility = View.VISIBLE
            if (isClean) {
                binding.rcySelectModelProductItems.scrollToPosition(0)
                selectModelProductItemsDatas.clear()
            }
            selectModelProductItemsDatas.addAll(models)
            selectModelProductAdapter.notifyDataSetChanged()
        } else if (isClean) {
            binding.viewSelectModelSearchNil.visibility = View.VISIBLE
            binding.srfSelectModelRefresh.visibility = View.GONE
        }
    }

    /**
     * The "all brands" entry is inserted at index 0 of the caller's own list before copying, so
     * that list is changed too. An empty list only hides the brand row and leaves the model list
     * and empty-state view alone.
     */
    override fun refreshBrandView(brandInfos: MutableList<BrandInfo>) {
        if(brandInfos.size > 0){
            binding.rcySelectModelBrandShow.visibility = View.VISIBLE
            binding.viewSelectModelSearchNil.visibility = View.GONE
            binding.srfSelectModelRefresh.visibility = View.VISIBLE
            brandItemsDatas.clear()
            val allBrand = BrandInfo().apply {
                brand = LanguageManager.getHintText("all_brand", R.string.all_brand, baseContext)
            }
            brandInfos.add(0, allBrand)
            brandItemsDatas.addAll(brandInfos)
            brandAdapter.notifyDataSetChanged()
        }else{
            binding.rcySelectModelBrandShow.visibility = View.GONE
        }

    }

    override fun showToast(toastStr: String) {
        showToastView(toastStr)
    }

    /**
     * Marks the footer as not finished and finishes load-more as unsuccessful, so the user can
     * pull to load the same page again.
     */
    override fun loadDataFail() {
        uplusRefreshFooter?.setLoadmoreFinished(false)
        binding.srfSelectModelRefresh.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, false)
    }

    // 加载更多方法
    private fun showLoadMoreView(productInfos: List<ModelInfo>) {
        // Only a batch of exactly 20 keeps load-more open. A batch of 13, for example, marks the
        // footer finished, and either way the current load-more ends as successful after the
        // shared delay.
        if (productInfos.size == 20) {
            uplusRefreshFooter?.setLoadmoreFinished(false)
            binding.srfSelectModelRefresh.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
        } else {
            uplusRefreshFooter?.setLoadmoreFinished(true)
            binding.srfSelectModelRefresh.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
        }
    }

    override fun showProgressDialog() {
        // Skips the loading view once the activity is finishing or destroyed, so no dialog is
        // attached to a dead window.
        if (!isFinishing && !isDestroyed) {
            showLoadingView(LanguageManager.getHintText("loading", R.string.loading, this))
        }
    }

    override fun dismissProgressDialog() {
        if (!isFinishing && !isDestroyed) {
            dismissLoadingView()
        }
    }

    override fun onListItemClick(proNo: String, model: String, appTypeName: String) {
        itemClickModel = model
        itemClickAppTypeName = appTypeName
        // The model and category are stored before the request, because the later jump callbacks
        // only get them from these fields.
        presenter?.getProInfo(proNo)
    }

    override fun jumpBindGuidancePage(isNeedLogicPoint: Boolean){
        // With the flag set, both the select-model and set-wifi steps are logged as ended, with
        // the step-guide page as the destination.
        if(isNeedLogicPoint){
            presenter?.logicPointSelectModelEnd(referPageId ,BindPageId.PAGE_STEP_STEPS.pageId)
            presenter?.logicPointSetWifiEnd(referPageId ,BindPageId.PAGE_STEP_STEPS.pageId)
        }

        // 条目点击打点
        presenter?.firebaseRadarDeviceItemClick(itemClickAppTypeName, itemClickModel)
        val guideIntent: HashMap<String, String> = HashMap<String, String>()
        guideIntent["referUrl"] =  BindPageId.PAGE_MODEL_MANUALSELECTMODEL.pageId
        intentClient.goToPage(BindPageId.PAGE_STEP_STEPS, this, guideIntent)
    }

    override fun showUpgradeDialog() {
        if (!isFinishing && !isDestroyed) {
            // The texts are assigned after show(). setCancelable(false) stops the back key and
            // outside taps from closing the dialog, and only the right button acts by opening the
            // market view.
            val alert = MAlertDialog(
                this,
                2
            )
            alert.show()
            alert.title.text =
                LanguageManager.getHintText("app_update_hint", R.string.app_update_hint, this)
            alert.rightTextView.text = LanguageManager.getHintText("update", R.string.update, this)
            alert.leftTextView.text = LanguageManager.getHintText("cancel", R.string.cancel, this)
            alert.setCancelable(false)
            alert.setOnDoubleBtnClickListener(object : OnDoubleBtnClickListener{
                override fun onLeftBtnClick() {}
                override fun onRightBtnClick() {
                    showMarketView(this@SelectModelActivity)
                }
            })
        }
    }

    /**
     * Unlike the other jumps, this one logs no logic points, only the item-click event.
     */
    override fun jumpGatewayListPage(){

        // 条目点击打点
        presenter?.firebaseRadarDeviceItemClick(itemClickAppTypeName, itemClickModel)
        val guideIntent: HashMap<String, String> = HashMap<String, String>()
        guideIntent["referUrl"] = BindPageId.PAGE_MODEL_MANUALSELECTMODEL.pageId
        intentClient.goToPage(BindPageId.PAGE_GATEWAY_LIST, this, guideIntent)
    }

    override fun jumpWifiConnectPage(isNeedLogicPoint: Boolean) {
        // Only the select-model step is logged as ended here, because the Wi-Fi page is itself the
        // next step.
        if(isNeedLogicPoint){
            presenter?.logicPointSelectModelEnd(referPageId, BindPageId.PAGE_WIFI_WIFICONNECT.pageId)
        }
        // 条目点击打点
        presenter?.firebaseRadarDeviceItemClick(itemClickAppTypeName, itemClickModel)
        val wifiPageIntent: HashMap<String, String> = HashMap<String, String>()
        wifiPageIntent["referUrl"] = BindPageId.PAGE_MODEL_MANUALSELECTMODEL.pageId
        intentClient.goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, this, wifiPageIntent)
    }

    /**
     * All three steps (select model, set Wi-Fi, device config) are logged as ended before the
     * binding page opens, with that page as the destination.
     */
    override fun jumpBindProgressPage() {
        presenter?.logicPointSelectModelEnd(referPageId, BindPageId.PAGE_BIND_BINDING.pageId)
        presenter?.logicPointSetWifiEnd(referPageId, BindPageId.PAGE_BIND_BINDING.pageId)
        presenter?.logicPointDeviceConfigEnd(referPageId, BindPageId.PAGE_BIND_BINDING.pageId)
        val bindIntent: HashMap<String, String> = HashMap<String, String>()
        bindIntent["referUrl"]=  BindPageId.PAGE_MODEL_MANUALSELECTMODEL.pageId
        intentClient.goToPage(BindPageId.PAGE_BIND_BINDING, this, bindIntent, null, 0)
    }

    /**
     * These direct-link jumps log no analytics and pass the same null and 0 extra arguments as the
     * binding jump.
     */
    override fun jumpNewDirectLinkKeyPage() {
        val bindIntent: HashMap<String, String> = HashMap<String, String>()
        bindIntent["referUrl"]=  BindPageId.PAGE_MODEL_MANUALSELECTMODEL.pageId
        intentClient.goToPage(BindPageId.PAGE_NEW_DIRECT_LINK_KEY, this, bindIntent, null, 0)
    }

    override fun jumpNewDirectLinkChooseTypePage() {
        val bindIntent: HashMap<String, String> = HashMap<String, String>()
        bindIntent["referUrl"]=  BindPageId.PAGE_MODEL_MANUALSELECTMODEL.pageId
        intentClient.goToPage(BindPageId.PAGE_NEW_DIRECT_LINK_CHOOSE_TYPE, this, bindIntent, null, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The back-click event is logged after the default back handling, matching the toolbar
        // back button's event.
        presenter?.firebaseAnalyticsBackClick()
    }

    override fun onDestroy() {
        // Any exception from dismissing the loading view is swallowed, so super.onDestroy always
        // runs.
        try {
            dismissProgressDialog()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }
}
