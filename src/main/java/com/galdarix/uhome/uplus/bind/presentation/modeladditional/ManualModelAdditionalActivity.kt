/*
 * Shows a paged list of product models for a device type and lets the user pick one as the model
 * recorded for a device. onCreate reads the type id and device id from the launching intent and
 * closes the page if either is missing. Otherwise it builds the layout and creates the presenter
 * with the type id. The presenter then drives the page through the View callbacks: initView wires
 * the titles, search entry and list, addClickListener sets up load-more, and refreshView adds
 * pages of 20 models. A list tap sends the chosen proNo and model, together with the device id, to
 * updateDeviceModel.
 */
package com.galdarix.uhome.uplus.bind.presentation.modeladditional

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivityManualModelAddtionalBinding
import com.galdarix.uhome.uplus.bind.interfaceutil.SelectModelItemClickListener
import com.galdarix.uhome.uplus.bind.presentation.model.ProductModelListAdapter
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.widget.UplusRefreshFooter
import com.galdarix.uhome.uplus.bind.widget.UplusRefreshUtils

/**
 * 补充型号页面
 */
class ManualModelAdditionalActivity : LanguageActivity(), ManualModelAdditionalContract.View, SelectModelItemClickListener {

    /**
     * Initialized only on the valid-parameter path of onCreate, so a View callback that reached
     * binding after the early finish would throw UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityManualModelAddtionalBinding
    /**
     * Filled only through setPresenter, because onCreate does not keep the presenter it
     * constructs. Every call uses ?., so calls are skipped until it is set.
     */
    private var presenter: ManualModelAdditionalContract.Presenter? = null
    private lateinit var brandItemsLayoutManager: LinearLayoutManager
    private lateinit var brandItemsAdapter: ProductModelListAdapter
    /**
     * Backing list shared with the adapter. refreshView changes it in place and then notifies the
     * adapter, so it must not be swapped for a new list.
     */
    private val brandItemsDatasNew: MutableList<ModelInfo> = ArrayList()
    private var uplusRefreshFooter: UplusRefreshFooter? = null

    private var typeId = ""
    private var macId = ""

    override fun setPresenter(presenter: ManualModelAdditionalContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_MODELADDITIONAL_SUPPLEMENT.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        intent?.let { it ->
            typeId = it.getStringExtra("model_supplement_type_id") ?: ""
            macId = it.getStringExtra("model_supplement_device_id") ?: ""
        }
        // Example: a launch URL without device_id gives a null extra, so macId becomes "". A toast
        // is shown and the activity finishes without inflating a layout.
        if (typeId.isEmpty() || macId.isEmpty()) {
            showToastView(LanguageManager.getHintText("invalid_params", R.string.invalid_params, this))
            finish()
        } else {
            binding = ActivityManualModelAddtionalBinding.inflate(layoutInflater)
            setContentView(binding.root)
            ManualModelAdditionalPresenter(this, typeId)
        }

    }

    override fun initView() {
        binding.manualModelAdditionalSearch.tvSearchProductModel.text = LanguageManager.getHintText("type_model_to_bind", R.string.type_model_to_bind, this)
        binding.tvManualModelAdditionalTitle.text = LanguageManager.getHintText("select_model", R.string.select_model, this)
        binding.tvManualModelAdditionalNoData.text = LanguageManager.getHintText("no_device_info", R.string.no_device_info, this)
        binding.ivManualModelAdditionalBack.setOnClickListener {
            finish()
        }
        // Opens the search page in global mode, tagged with this page as its source and carrying
        // both ids.
        binding.manualModelAdditionalSearch.rltSearchProductModel.setOnClickListener {
            val params = HashMap<String, String>()
            params["search_is_global"] = "true"
            params["search_page_source"] = "page_from_additional"
            params["search_typeId"] = typeId
            params["search_macId"] = macId
            intentClient.goToPage(BindPageId.PAGE_SEARCH_SEARCHPAGE, this, params)
        }
        brandItemsLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        brandItemsLayoutManager.apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        brandItemsAdapter = ProductModelListAdapter(brandItemsDatasNew, this, this)
        binding.rcyManualManualModelAdditional.apply {
            adapter = brandItemsAdapter
            layoutManager = brandItemsLayoutManager
            //保持布局大小不变
            setHasFixedSize(true)
        }
        // Starts the presenter only after the adapter is attached, since refreshView uses
        // brandItemsAdapter and would fail if it were not yet initialized.
        presenter?.start()
    }

    override fun addClickListener() {
        uplusRefreshFooter = UplusRefreshFooter(this)
        binding.srfManualModelAdditionalView.apply {
            // Pull-to-refresh is off and only manual load-more is used. Load-more stays available
            // even when the first page does not fill the screen.
            setEnableLoadmore(true)
            setEnableRefresh(false)
            setEnableAutoLoadmore(false)
            setEnableLoadmoreWhenContentNotFull(true)
            setRefreshFooter(uplusRefreshFooter)
            setOnLoadmoreListener {
                // 已加载条数不是整页时说明没有更多数据
                if (brandItemsDatasNew.size % 20 != 0) {
                    uplusRefreshFooter?.setLoadmoreFinished(true)
                    finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
                } else {
                    presenter?.loadNextPageData(false,"")
                }
            }
        }
    }

    /**
     * showLoadMoreViewNew runs first, so the footer state is updated even when the response is
     * empty.
     */
    override fun refreshView(responseValue: MutableList<ModelInfo>, isClean: Boolean) {
        showLoadMoreViewNew(responseValue)
        if (responseValue.size > 0) {
            binding.viewSearchNil.visibility = View.GONE
            binding.srfManualModelAdditionalView.visibility = View.VISIBLE
            // isClean clears the list and scrolls to the top before adding the new items.
            // Otherwise the items are appended.
            if (isClean) {
                binding.rcyManualManualModelAdditional.scrollToPosition(0)
                brandItemsDatasNew.clear()
            }
            brandItemsDatasNew.addAll(responseValue)
            brandItemsAdapter.notifyDataSetChanged()
        } else if (isClean) {
            binding.viewSearchNil.visibility = View.VISIBLE
            binding.srfManualModelAdditionalView.visibility = View.VISIBLE
        }


    }

    /**
     * Ends the load-more animation as failed and leaves the footer unfinished, so load-more can be
     * triggered again.
     */
    override fun loadDataFail() {
        uplusRefreshFooter?.setLoadmoreFinished(false)
        binding.srfManualModelAdditionalView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, false)
    }

    private fun showLoadMoreViewNew(productInfos: MutableList<ModelInfo>) {
        // Exactly 20 items means another page may exist, so the footer stays open. Any other size,
        // such as 7 or 0, marks it finished. Both branches end the animation after the same delay.
        if (productInfos.size == 20) {
            uplusRefreshFooter?.setLoadmoreFinished(false)
            binding.srfManualModelAdditionalView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
        } else {
            binding.srfManualModelAdditionalView.finishLoadmore(UplusRefreshUtils.UPLOAD_MORE_DELAY_DURATION, true)
            uplusRefreshFooter?.setLoadmoreFinished(true)
        }
    }

    /**
     * appTypeName is ignored. The device id taken from the intent is sent with the chosen proNo
     * and model.
     */
    override fun onListItemClick(proNo: String, model: String, appTypeName: String) {
        presenter?.updateDeviceModel(proNo, macId, model)
    }

    override fun showProgressDialog() {
        showLoadingView(LanguageManager.getHintText("loading", R.string.loading, this))
    }

    override fun dismissProgressDialog() {
        dismissLoadingView()
    }

    override fun finishActivities() {
        this.finish()
    }

    override fun showGetModelFailureToast() {
        showToastView(LanguageManager.getHintText("get_model_info_fail", R.string.get_model_info_fail, this))
    }

    override fun showSuccessToast() {
        showToastView(LanguageManager.getHintText("update_model_done", R.string.update_model_done, this))
    }

    override fun showFailureToast() {
        showToastView(LanguageManager.getHintText("update_model_fail", R.string.update_model_fail, this))
    }

}
