/*
 * Runs the product-model search screen. Text typed into the search field is debounced through a
 * Handler and passed to the presenter as a paged query, and the presenter answers through
 * refreshModelView, loadDataFail, the toast and dialog methods, and the jump methods that leave
 * the page. Paging is tracked only by counting items, with 20 per page. The adapter holds the same
 * adapterDatas list as this activity, so every change to that list here is followed by
 * notifyDataSetChanged. The pageSource extra decides what a list tap does and whether the
 * discovery bubbles run.
 */
package com.galdarix.uhome.uplus.bind.presentation.model

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivitySearchModelBinding
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener
import com.galdarix.uhome.uplus.bind.interfaceutil.SelectModelItemClickListener
import com.galdarix.uhome.uplus.bind.presentation.modeladditional.ManualModelAdditionalActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.util.BindConfig
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.showMarketView
import com.galdarix.uhome.uplus.bind.widget.UplusRefreshFooter
import com.galdarix.uhome.uplus.bind.widget.UplusRefreshUtils
import com.galdarix.uhome.uplus.bind.widget.dialog.MAlertDialog

class SearchModelActivity : LanguageActivity(), SearchModelContract.View, SelectModelItemClickListener {

    private var appTypeCode: String? = null
    private var typeId: String? = null
    private var searchAppTypeName: String? = null
    private var feedBackGroupNameFl: String? = null
    private var macId: String? = null
    private var pageSource: String? = null
    private var referUrl: String? = null
    private var searchModel: String? = null
    private var referPageId: String? = null
    /**
     * itemClickModel and itemClickAppTypeName are set on each list tap and read later by the jump
     * methods for click analytics, so they always describe the last tapped item.
     */
    private var itemClickModel: String? = null
    private var itemClickAppTypeName: String? = null
    lateinit var binding: ActivitySearchModelBinding
    /**
     * Every presenter call is null-safe, so calls made before setPresenter stores a presenter are
     * silently skipped.
     */
    private var presenter: SearchModelContract.Presenter? = null
    private lateinit var mAdapter: ProductModelListAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * This same list instance is handed to the adapter in initView; replacing the reference
     * instead of mutating it would leave the adapter showing the old list.
     */
    private var adapterDatas: MutableList<ModelInfo> = ArrayList()
    private var uplusRefreshFooter: UplusRefreshFooter? = null
    // 是否全局搜索
    private var isGlobal = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate, so whatever it does to savedInstanceState is in place
        // before the base class reads that bundle.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivitySearchModelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvSearchModelTitle.text = LanguageManager.getHintText("search_model", R.string.search_model, this)
        binding.edtSearchProductModel.hint = LanguageManager.getHintText("type_model_to_bind", R.string.type_model_to_bind, this)

        val intent = intent
        if (intent != null) {
            val isGlobalCode = intent.getStringExtra("search_is_global")
            // Only the exact string "false" turns global search off; a missing extra (null) or any
            // other value, such as "FALSE", keeps it true.
            isGlobal = isGlobalCode != "false"
            searchAppTypeName = intent.getStringExtra("search_app_type_name")
            // Defaults to an empty string so the feedback URL built in addClickListener never
            // contains the text null.
            feedBackGroupNameFl = intent.getStringExtra("search_group_name_fl") ?: ""
            appTypeCode = intent.getStringExtra("search_app_typeCode")
            typeId = intent.getStringExtra("search_typeId")
            macId = intent.getStringExtra("search_macId")
            pageSource = intent.getStringExtra("search_page_source")
            referUrl = intent.getStringExtra("referUrl")
            // referPageId is a copy of referUrl and is used only for the page-appear analytics in
            // onResume.
            referPageId = referUrl
            searchModel = intent.getStringExtra("search_model")
        }
        // The created presenter is not stored here; the presenter field is filled only when
        // setPresenter is called.
        SearchModelPresenter(this, isGlobal, this@SearchModelActivity, searchAppTypeName, appTypeCode, typeId)
        searchModel?.let {
            // Prefills the field with the passed model; this starts a search through the
            // TextWatcher only if that watcher is already registered at this point.
            binding.edtSearchProductModel.setText(Editable.Factory.getInstance().newEditable(it))
        }
    }

    override fun initView() {
        binding.edtSearchProductModel.requestFocus()
        // The keyboard is requested 500 ms after focus instead of right away.
        binding.edtSearchProductModel.postDelayed({
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(binding.edtSearchProductModel, InputMethodManager.SHOW_IMPLICIT)
        }, BindConfig.INPUT_POST_DELAY_TIME)

        // Returns true unconditionally, so vertical scrolling is reported as possible even when
        // all items fit on screen.
        linearLayoutManager = object : LinearLayoutManager(this){
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        mAdapter = ProductModelListAdapter(adapterDatas, this, this)
        binding.rcySearchProductModel.adapter = mAdapter
        binding.rcySearchProductModel.layoutManager = linearLayoutManager
    }

    override fun addClickListener() {
        binding.ivCloseSearchProductModel.setOnClickListener {
            // Setting empty text fires the TextWatcher's empty branch, which hides this button and
            // clears the results.
            binding.edtSearchProductModel.setText("")
        }

        binding.ivSearchModelBack.setOnClickListener {
            // The close analytics are sent before finish(), the same call that onBackPressed
            // makes.
            presenter?.fireAnalyticsClose()
            finish()
        }

        uplusRefreshFooter = UplusRefreshFooter(this)
        binding.smartRefreshSearchModelView.apply {
            setEnableLoadmore(true)
            setEnableRefresh(false)
            setEnableAutoLoadmore(false)
            setEnableLoadmoreWhenContentNotFull(true)
            setRefreshFooter(uplusRefreshFooter)
            setOnLoadmoreListener {
                // A multiple of 20, the page size, means the last page was full. With 40 items
                // another page is requested; with 35 the last page was short, so the footer is
                // marked finished. An empty list also counts as a multiple of 20 and triggers a
                // request.
                if (adapterDatas.size % 20== 0) {
                    presenter?.loadNextPageData(false, "",
                        binding.edtSearchProductModel.text.toString())
                } else {
                    uplusRefreshFooter?.setLoadmoreFinished(true)
                    finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
                }
            }
        }

        binding.edtSearchProductModel.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count:
            Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {
                // inputStr mirrors the field text and is the query MyHandler sends, once its
                // snapshot check passes.
                inputStr = binding.edtSearchProductModel.text?.toString() ?: ""
                if (inputStr.isNotEmpty()) {
                    binding.ivCloseSearchProductModel.visibility = View.VISIBLE
                    // Each change posts its own message carrying a snapshot of the text; earlier
                    // messages are not removed, and MyHandler ignores the outdated ones instead.
                    val msg = Message()
                    msg.what = MSG_SEND_TEXT_CHANGE
                    msg.obj = inputStr // 携带现在输入框的文字，用于Handler中进行比较
                    handler.sendMessageDelayed(msg, 1000)
                } else {
                    // Clearing the field empties the results and resets the adapter's keyword at
                    // once, with no delay.
                    binding.ivCloseSearchProductModel.visibility = View.INVISIBLE
                    clearData()
                    mAdapter.setSearchKeyword("")
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        binding.tvSearchModelNilFeedback.text = LanguageManager.getHintText("feedback_problem", R.string.feedback_problem, this)

        binding.tvSearchModelNilFeedback.setOnClickListener {
            // feedBackGroupNameFl is inserted before the fragment part of the URL; it is never
            // null here because onCreate defaults it to an empty string.
            val feedBackUrl = "mpaas://seafeedback?isCloseH5=true&groupNameFl=" +
                    "$feedBackGroupNameFl#/giveFeedback?"
            intentClient.goToPage(feedBackUrl)
        }

        binding.ivSearchModelHelp.setOnClickListener {
            intentClient.goToPage("mpaas://seaTips?underneathStatusBar=1#/bindUseHelp")
            // The help page opens first, then the help click is reported with the app type name
            // taken from the intent.
            presenter?.fireAnalyticsClickHelp(searchAppTypeName)
        }
    }

    private val MSG_SEND_TEXT_CHANGE = 0
    private var inputStr: String = ""
    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, which is the
     * main thread because the field is initialised with the activity.
     */
    inner class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_SEND_TEXT_CHANGE) {
                val inputStrHandle = msg.obj as String
                // Debounce check: typing "ab" then "abc" within a second queues two messages. When
                // the "ab" message fires, the field holds "abc", so that message is ignored, and
                // only the "abc" message searches, 1000 ms after the last keystroke.
                if (inputStrHandle == binding.edtSearchProductModel.text?.toString()) {
                    mAdapter.setSearchKeyword(inputStrHandle)
                    presenter?.loadNextPageData(true, null,
                        inputStr, false)
                }
            }
        }
    }
    private var handler: Handler = MyHandler()

    override fun refreshModelView(result: List<ModelInfo>, isClean: Boolean) {
        // Wrapped in runOnUiThread so the presenter may call it from any thread.
        runOnUiThread {
            showLoadMoreView(result)
            if (result.size > 0) {
                // Results that arrive after the field was emptied are discarded and the list is
                // cleared, so a late response cannot fill a blank search.
                if (binding.edtSearchProductModel.text.isNullOrBlank()) {
                    clearData()
                    return@runOnUiThread
                }
                presenter?.fireAnalyticsSearch("1", binding.edtSearchProductModel.text.toString())
                binding.lltSearchModelNil.visibility = View.GONE
                binding.smartRefreshSearchModelView.visibility = View.VISIBLE
                // With isClean true the list is replaced and scrolled to the top; with false the
                // new page is appended.
                if (isClean) {
                    binding.rcySearchProductModel.scrollToPosition(0)
                    adapterDatas.clear()
                }
                adapterDatas.addAll(result)
                mAdapter.notifyDataSetChanged()
            } else {
                presenter?.fireAnalyticsSearch("0", binding.edtSearchProductModel.text.toString())
                // An empty later page leaves the current list as it is; only an empty first result
                // shows the no-result panel with its five hint texts.
                if (isClean) {
                    binding.lltSearchModelNil.visibility = View.VISIBLE
                    binding.tvSearchModelNilHint01.text = LanguageManager.getHintText("no_device_info",
                        R.string.no_device_info, this@SearchModelActivity)
                    binding.tvSearchModelNilHint02.text = LanguageManager.getHintText("no_result_reason",
                        R.string.no_result_reason, this@SearchModelActivity)
                    binding.tvSearchModelNilHint03.text = LanguageManager.getHintText("no_result_reason_1",
                        R.string.no_result_reason_1, this@SearchModelActivity)
                    binding.tvSearchModelNilHint04.text = LanguageManager.getHintText("no_result_reason_2",
                        R.string.no_result_reason_2, this@SearchModelActivity)
                    binding.tvSearchModelNilHint05.text = LanguageManager.getHintText("no_solved",
                        R.string.no_solved, this@SearchModelActivity)
                    binding.smartRefreshSearchModelView.visibility = View.GONE
                }
            }
        }
    }

    override fun showTipsToast(isSuccess: Boolean) {
        runOnUiThread {
            if (isSuccess) {
                showToast(LanguageManager.getHintText("update_model_done", R.string.update_model_done, this))
            } else {
                showToast(LanguageManager.getHintText("update_model_fail", R.string.update_model_fail, this))
            }
        }
    }

    override fun loadDataFail(retCode: String?, isFirstPage: Boolean) {
        // The footer is reset to not finished and the load-more ends as unsuccessful, so load-more
        // stays available for another attempt.
        uplusRefreshFooter?.setLoadmoreFinished(false)
        binding.smartRefreshSearchModelView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, false)
        runOnUiThread {
            // This retCode only shows a toast and leaves the list untouched. Other failures show
            // the empty panel only on the first page, with just the first hint line set; a failed
            // later page changes nothing beyond the footer.
            if (retCode == "search_error_get_product_info") {
                showToast(LanguageManager.getHintText("no_device_info", R.string.no_device_info, this))
            } else if (isFirstPage) {
                presenter?.fireAnalyticsSearch("searchfailed",binding.edtSearchProductModel.text.toString())
                binding.lltSearchModelNil.visibility = View.VISIBLE
                binding.tvSearchModelNilHint01.text = LanguageManager.getHintText("no_device_info",
                    R.string.no_device_info, this)
                binding.smartRefreshSearchModelView.visibility = View.GONE
            }
        }
    }

    private fun showLoadMoreView(productInfo: List<ModelInfo>) {
        // Exactly 20 items means the page was full and more may exist. A page of 20 leaves
        // load-more open, while a page of 13 marks the footer finished; both branches end the
        // current load-more as successful.
        if (productInfo.size == 20) {
            uplusRefreshFooter?.setLoadmoreFinished(false)
            binding.smartRefreshSearchModelView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
        } else {
            uplusRefreshFooter?.setLoadmoreFinished(true)
            binding.smartRefreshSearchModelView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
        }
    }

    override fun showProgressDialog() {
        showLoadingView(LanguageManager.getHintText("loading", R.string.loading, this))
    }

    override fun dismissProgressDialog() {
        dismissLoadingView()
    }

    override fun setPresenter(presenter: SearchModelContract.Presenter?) {
        this.presenter = presenter
    }

    /**
     * Also hides the no-result panel and shows the list area, undoing what the empty-result paths
     * set.
     */
    private fun clearData() {
        adapterDatas.clear()
        mAdapter.notifyDataSetChanged()
        binding.lltSearchModelNil.visibility = View.GONE
        binding.smartRefreshSearchModelView.visibility = View.VISIBLE
    }

    override fun finishActivities() {
        // Finishes this screen and also the activity that BindLifecycleManager tracks under the
        // ManualModelAdditionalActivity class name.
        finish()
        BindLifecycleManager.finishActivity(ManualModelAdditionalActivity::class.java.name)
    }

    override fun showUpgradeDialog() {
        // The dialog is shown before its texts are set. Because setCancelable(false) is set, the
        // user must pick a button: the left handler does nothing here, and the right one opens the
        // market view.
        val alertDialog = MAlertDialog(this, 2)
        alertDialog.show()
        alertDialog.title.text = LanguageManager.getHintText("app_update_hint", R.string.app_update_hint, this)
        alertDialog.rightTextView.text = LanguageManager.getHintText("update", R.string.update, this)
        alertDialog.leftTextView.text = LanguageManager.getHintText("cancel", R.string.cancel, this)
        alertDialog.setCancelable(false)
        alertDialog.setOnDoubleBtnClickListener(object : OnDoubleBtnClickListener {
            override fun onLeftBtnClick() {
            }

            override fun onRightBtnClick() {
                showMarketView(this@SearchModelActivity)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with analyticsPageDisappear in onPause, so every appearance is reported with a
        // matching disappearance.
        presenter?.analyticsPageAppear(referPageId, appTypeCode)
    }

    override fun onPause() {
        super.onPause()
        presenter?.analyticsPageDisappear()
    }

    override fun showToast(toastStr: String) {
        showToastView(toastStr)
    }

    override fun jumpBindGuidancePage(isNeedLogicPoint: Boolean) {
        if (isNeedLogicPoint) {
            // 埋点上报逻辑事件：选择型号结束
            presenter?.logicPointSelectModelEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
            // 埋点上报逻辑事件：配网准备结束
            presenter?.logicPointSetWifiEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
        }
        // 埋点点击选择型号
        presenter?.fireAnalyticsClickModel(itemClickModel, itemClickAppTypeName)
        // The referUrl sent onward is this page's own id, not the referUrl this page received.
        val map = hashMapOf<String, String>()
        map["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_STEP_STEPS, this, map)
    }

    override fun jumpWifiConnectPage(isNeedLogicPoint: Boolean) {
        // Unlike jumpBindGuidancePage, only the select-model-end logic point is reported on this
        // route.
        if (isNeedLogicPoint) {
            // 埋点上报逻辑事件：选择型号结束
            presenter?.logicPointSelectModelEnd(referUrl, BindPageId.PAGE_WIFI_WIFICONNECT.pageId)
        }
        // 埋点点击选择型号
        presenter?.fireAnalyticsClickModel(itemClickModel, itemClickAppTypeName)
        val map = hashMapOf<String, String>()
        map["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, this, map)
    }

    // 新直连的路由
    // step01：跳转到连接服务中心的进度页面
    override fun jumpBindProgressPage() {
        // 埋点上报逻辑事件：选择型号结束
        presenter?.logicPointSelectModelEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
        // 埋点上报逻辑事件：配网准备结束
        presenter?.logicPointSetWifiEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
        // Device-config-end is reported only on this route. This route sends all three logic
        // points with no condition and sends no model-click analytics.
        presenter?.logicPointDeviceConfigEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
        val map = hashMapOf<String, String>()
        map["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_BIND_BINDING, this, map, null, 0)
    }

    // step02：跳转到输入模组标签页面
    override fun jumpNewDirectLinkKeyPage() {
        // No analytics are sent on this route; only this page's id is passed as referUrl.
        val map = hashMapOf<String, String>()
        map["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_NEW_DIRECT_LINK_KEY, this, map, null, 0)
    }

    // step03：跳转到选择设备类型去绑定页面
    override fun jumpNewDirectLinkChooseTypePage() {
        val map = hashMapOf<String, String>()
        map["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_NEW_DIRECT_LINK_CHOOSE_TYPE, this, map, null, 0)
    }

    // 跳转到网关子设备补录
    override fun jumpGatewayListPage() {
        // 埋点点击选择型号
        presenter?.fireAnalyticsClickModel(itemClickModel, itemClickAppTypeName)
        // Uses the names stored by the last onListItemClick for the click analytics, as the other
        // routes with a tapped item do.
        val map = hashMapOf<String, String>()
        map["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_GATEWAY_LIST, this, map)
    }

    override fun onBackPressed() {
        // The close analytics are sent after the base class handles the back press, matching the
        // back button set up in addClickListener.
        super.onBackPressed()
        presenter?.fireAnalyticsClose()
    }

    override fun onStart() {
        super.onStart()
        // Bubble discovery is skipped when the page comes from the additional-model flow; onStop
        // applies the same check, so start and stop stay paired.
        if (pageSource != "page_from_additional") {
            binding.dbvSearchModelBubbles.initReferPageId(referUrl)
            binding.dbvSearchModelBubbles.startDiscover(appTypeCode, searchAppTypeName)
        }
    }

    override fun onStop() {
        super.onStop()
        if (pageSource != "page_from_additional") {
            binding.dbvSearchModelBubbles.stopDiscover()
        }
    }

    override fun onListItemClick(proNo: String, model: String, appTypeName: String) {
        itemClickModel = model
        itemClickAppTypeName = appTypeName
        // pageSource picks the action. For manual, the presenter is asked for product info; for
        // additional, the model of the device identified by macId is updated; any other source
        // only records the tapped names.
        if (pageSource == "page_from_manual") {
            presenter?.getProInfo(proNo)
        } else if (pageSource == "page_from_additional") {
            presenter?.updateDeviceModel(proNo, macId, model)
        }
    }
}
