/*
 * Runs a screen where the user types a product model and matching models are fetched page by page
 * through the presenter and shown in a recycler list. Keystrokes are debounced through a Handler:
 * every change posts a one-second delayed message, and a query runs only if the field still holds
 * that text when the message arrives. Results, failures, dialogs and navigation come back through
 * the SearchModelContract.View callbacks, and the UI work inside them is wrapped in runOnUiThread.
 * Intent extras must be read in onCreate before the presenter is built. The presenter field is
 * filled only by setPresenter, and every presenter call is null-safe.
 */
package com.galdarix.uhome.uplus.bind.presentation.search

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

class SearchModelActivity : LanguageActivity(), SearchModelContract.View, SearchModelContract.AdapterClickListener {

    /**
     * View binding
     */
    lateinit var binding: ActivitySearchModelBinding

    /**
     * Assigned in initView. clearData and refreshModelView use it without a check, so they must
     * not run before initView.
     */
    private lateinit var mAdapter: SearchModelAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Also copied into referPageId. referUrl feeds the logic points and the bubble view, while
     * referPageId feeds page-appear analytics.
     */
    private var referUrl: String? = null
    private var groupName: String? = null
    /**
     * Set in onItemClick and read later by the jump methods for click analytics. It stays null if
     * a jump happens before any item click.
     */
    private var itemClickModel: String? = null
    private var itemClickAppTypeName: String? = null

    private var uplusRefreshFooter: UplusRefreshFooter? = null

    /**
     * The same list instance is handed to SearchModelAdapter in initView. It is changed in place
     * and then followed by notifyDataSetChanged. The load-more check relies on its size being the
     * total of all pages loaded.
     */
    private var adapterDatas: MutableList<ModelInfo> = mutableListOf()
    /**
     * Stays true unless the "search_is_global" extra is exactly "false". A missing extra or any
     * other value keeps the search global.
     */
    private var isGlobal = true

    private var presenter: SearchModelContract.Presenter? = null

    private var appTypeCode: String? = null
    private var referPageId: String? = null
    private var typeId: String? = null
    private var macId: String? = null
    /**
     * This is the only message code MyHandler handles.
     */
    private var MSG_SEND_TEXT_CHANGE = 0
    /**
     * Created during construction. The no-argument Handler constructor binds to the Looper of the
     * constructing thread.
     */
    private val handler: Handler = MyHandler()
    /**
     * Holds the latest field text seen by the watcher. It is empty when the field is empty.
     */
    private var inputStr: String = ""

    private var pageSource: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        fixBundleClassLoader(
            this,
            savedInstanceState,
            BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        )
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivitySearchModelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvSearchModelTitle.text =
            LanguageManager.getHintText("search_model", R.string.search_model, this)
        binding.edtSearchProductModel.hint =
            LanguageManager.getHintText("type_model_to_bind", R.string.type_model_to_bind, this)
        val intentWillOpen = intent
        if (intentWillOpen != null) {
            // For example, "False" or a null extra gives true, and only "false" gives false.
            isGlobal = intentWillOpen.getStringExtra("search_is_global") != "false"
            groupName = intentWillOpen.getStringExtra("search_group_name")
            appTypeCode = intentWillOpen.getStringExtra("search_app_typeCode")
            typeId = intentWillOpen.getStringExtra("search_typeId")
            macId = intentWillOpen.getStringExtra("search_macId")
            pageSource = intentWillOpen.getStringExtra("search_page_source")
            referUrl = intentWillOpen.getStringExtra("referUrl")
            referPageId = referUrl
        }
        // The new presenter receives the values read from the extras above. Its reference is not
        // kept here; the presenter field is only set through setPresenter.
        SearchModelPresenter(this, isGlobal, this, groupName, appTypeCode, typeId)
    }

    /**
     * View init
     */
    override fun initView() {
        binding.edtSearchProductModel.requestFocus()
        // The keyboard is shown after BindConfig.INPUT_POST_DELAY_TIME rather than right away,
        // once the field has requested focus.
        binding.edtSearchProductModel.postDelayed({
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.edtSearchProductModel, InputMethodManager.SHOW_IMPLICIT)
        }, BindConfig.INPUT_POST_DELAY_TIME)
        // This override returns true unconditionally, so vertical scrolling is allowed whatever
        // the base layout manager would report.
        linearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        mAdapter = SearchModelAdapter(adapterDatas, this, this)
        binding.rcySearchProductModel.apply {
            adapter = mAdapter
            layoutManager = linearLayoutManager
        }
    }

    /**
     * Add listener
     */
    override fun addClicklistener() {
        binding.ivCloseSearchProductModel.setOnClickListener {
            binding.edtSearchProductModel.setText("")
        }
        binding.ivSearchModelBack.setOnClickListener {
            presenter?.fireAnalyticsClose()
            finish()
        }

        // The footer is created here. showLoadMoreView and loadDataFail reach it null-safely, so
        // calls before this point skip the footer.
        uplusRefreshFooter = UplusRefreshFooter(this)
        binding.smartRefreshSearchModelView.setEnableLoadmore(true)
        binding.smartRefreshSearchModelView.setEnableRefresh(false)
        binding.smartRefreshSearchModelView.setEnableAutoLoadmore(false)
        binding.smartRefreshSearchModelView.setEnableLoadmoreWhenContentNotFull(true)
        binding.smartRefreshSearchModelView.setRefreshFooter(uplusRefreshFooter)
        binding.smartRefreshSearchModelView.setOnLoadmoreListener {
            // Pages hold 20 items, so a total that is not a multiple of 20 means the last page was
            // partial and no request is sent. For example, 45 items gives 45 % 20 = 5, which marks
            // loading finished, while 40 gives 0 and asks for the next page. An empty list also
            // gives 0 and sends a request.
            if (adapterDatas.size % 20 != 0) {
                uplusRefreshFooter?.setLoadmoreFinished(true)
                binding.smartRefreshSearchModelView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
            } else {
                // Passes the field's current text, so the next page follows the query that is
                // visible on screen.
                presenter?.loadNextPageData(
                    false,
                    "",
                    binding.edtSearchProductModel.text.toString()
                )
            }
        }
        binding.edtSearchProductModel.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null text becomes "", which goes down the empty branch.
                inputStr = binding.edtSearchProductModel.text?.toString() ?: ""
                if (inputStr.isNotEmpty()) {
                    binding.ivCloseSearchProductModel.visibility = View.VISIBLE
                    val msg = Message()
                    msg.what = MSG_SEND_TEXT_CHANGE
                    msg.obj = inputStr
                    // Messages already queued are not removed, so every keystroke's message fires.
                    // Only the one whose payload still matches the field starts a search. For
                    // example, typing "a" and then "ab" within a second drops the "a" message,
                    // because the field reads "ab" when it arrives.
                    this@SearchModelActivity.handler.sendMessageDelayed(msg, 1000)
                } else {
                    binding.ivCloseSearchProductModel.visibility = View.INVISIBLE
                    // Clearing happens at once without a delay. Any pending messages then carry
                    // non-empty text that no longer matches "", so they are ignored.
                    clearData()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * It is an inner class so handleMessage can read the activity's binding, presenter and
     * inputStr.
     */
    inner class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_SEND_TEXT_CHANGE -> {
                    val inputString = msg.obj as String
                    // This equality check is the debounce: a stale message is simply dropped.
                    if (inputString == binding.edtSearchProductModel.text?.toString()) {
                        // At this point inputStr equals the text just compared, because the
                        // watcher updates it on every change.
                        presenter?.loadNextPageData(true, null, inputStr, false)
                    }
                }
            }
        }
    }

    /**
     * Refresh model view
     *
     * @param result
     */
    override fun refreshModelView(result: List<ModelInfo>, isClean: Boolean) {
        // Wrapping the body in runOnUiThread lets the presenter deliver results from any thread.
        runOnUiThread {
            // The footer state is updated before the empty-field check, so even results that are
            // then discarded still settle the load-more footer.
            showLoadMoreView(result)
            if (result.size > 0) {
                // Results that arrive after the field was cleared are thrown away, and the list is
                // emptied instead.
                if (binding.edtSearchProductModel.text.isNullOrBlank()){
                    clearData()
                    return@runOnUiThread
                }
                presenter?.fireAnalyticsSearch(
                    "1",
                    binding.edtSearchProductModel.text.toString()
                )
                binding.lltSearchModelNil.visibility = View.GONE
                binding.smartRefreshSearchModelView.visibility = View.VISIBLE
                // When isClean is true, the list scrolls to the top and replaces its items;
                // otherwise the results are appended as the next page.
                if (isClean) {
                    binding.rcySearchProductModel.scrollToPosition(0)
                    adapterDatas.clear()
                }
                adapterDatas.addAll(result)
                mAdapter.notifyDataSetChanged()
            } else {
                presenter?.fireAnalyticsSearch(
                    "0",
                    binding.edtSearchProductModel.text.toString()
                )
                // An empty later page leaves the current list on screen. Only an empty result with
                // isClean set shows the "no device" hint.
                if (isClean) {
                    binding.lltSearchModelNil.visibility = View.VISIBLE
                    binding.tvSearchProductModelNilHint.text = LanguageManager.getHintText(
                        "no_device_info",
                        R.string.no_device_info,
                        this
                    )
                    binding.smartRefreshSearchModelView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Show tips toast
     *
     * @param isSuccess
     */
    override fun showTipsToast(isSuccess: Boolean) {
        runOnUiThread {
            if (isSuccess) {
                showToast(
                    LanguageManager.getHintText(
                        "update_model_done",
                        R.string.update_model_done,
                        this
                    )
                )
            } else {
                showToast(
                    LanguageManager.getHintText(
                        "update_model_fail",
                        R.string.update_model_fail,
                        this
                    )
                )
            }
        }
    }

    /**
     *  Load data fail
     * @param retCode error code
     * @param isFirstPage is first page
     */
    override fun loadDataFail(retCode: String?, isFirstPage: Boolean) {
        // These lines run on the calling thread before runOnUiThread. Marking load-more as not
        // finished keeps the footer usable for a retry.
        uplusRefreshFooter?.setLoadmoreFinished(false)
        binding.smartRefreshSearchModelView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, false)
        runOnUiThread {
            // This retCode only shows a toast and leaves the list and empty state untouched.
            if (retCode == "search_error_get_product_info") {
                showToast(LanguageManager.getHintText("no_device_info", R.string.no_device_info, this))
            } else {
                // A failure on a later page keeps the items already loaded. Only a first-page
                // failure logs "searchfailed" and switches to the empty state.
                if (isFirstPage) {
                    presenter?.fireAnalyticsSearch("searchfailed",
                        binding.edtSearchProductModel.text.toString()
                    )
                    binding.lltSearchModelNil.visibility = View.VISIBLE
                    binding.tvSearchProductModelNilHint.text =
                        LanguageManager.getHintText("no_device_info", R.string.no_device_info, this)
                    binding.smartRefreshSearchModelView.visibility = View.GONE
                }
            }
        }
    }

    private fun showLoadMoreView(productInfo: List<ModelInfo>) {
        // Only a full page of exactly 20 allows more loading. Any other size, including 0 or more
        // than 20, marks loading finished. Both branches end load-more with success true.
        if (productInfo.size == 20) {
            uplusRefreshFooter?.setLoadmoreFinished(false)
            binding.smartRefreshSearchModelView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
        } else {
            uplusRefreshFooter?.setLoadmoreFinished(true)
            binding.smartRefreshSearchModelView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
        }
    }

    /**
     * Show progress dialog
     *
     */
    override fun showProgressDialog() {
        showLoadingView(LanguageManager.getHintText("loading", R.string.loading, this))
    }

    /**
     * Dismiss progress dialog
     *
     */
    override fun dismissProgressDialog() {
        dismissLoadingView()
    }

    override fun setPresenter(presenter: SearchModelContract.Presenter?) {
        this.presenter = presenter
    }

    /**
     * Resets to an empty but visible list and hides the "no device" hint. It needs mAdapter, which
     * initView assigns.
     */
    private fun clearData() {
        adapterDatas.clear()
        mAdapter.notifyDataSetChanged()
        binding.lltSearchModelNil.visibility = View.GONE
        binding.smartRefreshSearchModelView.visibility = View.VISIBLE
    }

    /**
     * On item click
     *
     * @param proNo
     * @param model
     */
    override fun onItemClick(proNo: String, model: String, appTypeName: String) {
        // Both values are saved first so that click analytics in the later jump callbacks can
        // report them.
        itemClickModel = model
        itemClickAppTypeName = appTypeName
        // The pageSource extra chooses the action. Any other value, including null, only stores
        // the clicked item.
        if (pageSource == "page_from_manual") {
            presenter?.getProInfo(proNo)
        } else if (pageSource == "page_from_additional") {
            presenter?.updateDeviceModel(proNo, macId, model)
        }
    }

    /**
     * Finish activities
     */
    override fun finishActivities() {
        // Closes this screen and also asks BindLifecycleManager to finish
        // ManualModelAdditionalActivity, looked up by its class name.
        finish()
        BindLifecycleManager.finishActivity(ManualModelAdditionalActivity::class.java.name)
    }

    /**
     * Show upgrade dialog
     */
    override fun showUpgradeDialog() {
        // The texts are set after show(). The dialog cannot be cancelled, and its left-button
        // handler has an empty body.
        val dialog = MAlertDialog(this, 2)
        dialog.show()
        dialog.title.text =
            LanguageManager.getHintText("app_update_hint", R.string.app_update_hint, this)
        dialog.rightTextView.text = LanguageManager.getHintText("update", R.string.update, this)
        dialog.leftTextView.text = LanguageManager.getHintText("cancel", R.string.cancel, this)
        dialog.setCancelable(false)
        dialog.setOnDoubleBtnClickListener(object : OnDoubleBtnClickListener {
            override fun onRightBtnClick() {
                showMarketView(this@SearchModelActivity)
            }

            override fun onLeftBtnClick() {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This is paired with analyticsPageDisappear in onPause, and it reports referPageId and
        // appTypeCode each time the page becomes visible.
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
        // Logic points are recorded only when the presenter asks for them. Click analytics are
        // always sent before navigating.
        if (isNeedLogicPoint) {
            presenter?.logicPointSelectModelEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
            presenter?.logicPointSetWifiEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
        }
        presenter?.fireAnalyticsClickModel(
            itemClickModel,
            itemClickAppTypeName
        )
        val urlExtra = HashMap<String, String>()
        // The target page receives this page's id as its referUrl.
        urlExtra["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_STEP_STEPS, this, urlExtra)
    }

    override fun jumpWifiConnectPage(isNeedLogicPoint: Boolean) {
        if (isNeedLogicPoint){
            presenter?.logicPointSelectModelEnd(referUrl, BindPageId.PAGE_WIFI_WIFICONNECT.pageId)
        }
        presenter?.fireAnalyticsClickModel(
            itemClickModel,
            itemClickAppTypeName
        )
        val urlExtra = HashMap<String, String>()
        urlExtra["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, this, urlExtra)
    }

    /**
     * Unlike the other jumps, this always records three logic-point ends, sends no click
     * analytics, and passes null and 0 as the extra navigation arguments.
     */
    override fun jumpBindProgressPage() {
        presenter?.logicPointSelectModelEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
        presenter?.logicPointSetWifiEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
        presenter?.logicPointDeviceConfigEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
        // gotoPage
        val urlExtra = HashMap<String, String>()
        urlExtra["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_BIND_BINDING, this, urlExtra, null, 0)
    }

    /**
     * No logic points are recorded for the gateway route, only click analytics.
     */
    override fun jumpGatewayListPage() {
        presenter?.fireAnalyticsClickModel(
            itemClickModel,
            itemClickAppTypeName
        )
        val urlExtra = HashMap<String, String>()
        urlExtra["referUrl"] = BindPageId.PAGE_SEARCH_SEARCHPAGE.pageId
        intentClient.goToPage(BindPageId.PAGE_GATEWAY_LIST, this, urlExtra)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Close analytics are sent after the default back handling has run.
        presenter?.fireAnalyticsClose()
    }

    override fun onStart() {
        super.onStart()
        // The same pageSource condition guards both start and stop, so discovery runs only between
        // onStart and onStop on screens not opened from "page_from_additional".
        if (pageSource != "page_from_additional") {
            binding.dbvSearchModelBubbles.initReferPageId(referUrl)
            binding.dbvSearchModelBubbles.startDiscover(appTypeCode = appTypeCode, groupName = groupName)
        }
    }

    override fun onStop() {
        super.onStop()
        if (pageSource != "page_from_additional") {
            binding.dbvSearchModelBubbles.stopDiscover()
        }
    }
}
