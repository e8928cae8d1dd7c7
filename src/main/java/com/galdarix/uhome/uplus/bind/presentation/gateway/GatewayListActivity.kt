/*
 * Shows the gateways a user can pick, split into online and offline lists, or an empty state that
 * offers to bind a supported model. The activity acts as the View and as the row-click listener of
 * the gateway list contract. initView must run before showDeviceListView because it creates the
 * adapters. Each adapter is bound to a list owned here, so a refresh refills that list and
 * notifies the adapter.
 */
package com.galdarix.uhome.uplus.bind.presentation.gateway

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivityGatewayListBinding
import com.galdarix.uhome.uplus.bind.presentation.configsteps.StepsActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceRealInfo
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil

class GatewayListActivity : LanguageActivity(), GatewayListContract.View,
    GatewayListContract.OnGateWayItemClickListener {

    lateinit var binding: ActivityGatewayListBinding

    /**
     * Null until setPresenter is called; every use goes through a safe call, so presenter calls
     * are silently skipped before then.
     */
    private var presenter: GatewayListContract.Presenter? = null
    private lateinit var onLineAdapter: GatewayDeviceAdapter
    /**
     * Backing list shared with onLineAdapter; it is changed in place, never replaced, so the
     * adapter keeps reading the same object.
     */
    private val onLineGateWayInfo: MutableList<MainDeviceRealInfo> = ArrayList()
    private lateinit var offLineAdapter: GatewayDeviceAdapter
    private val offLineGateWayInfo: MutableList<MainDeviceRealInfo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so it acts on savedInstanceState before the framework
        // restores state from it.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_GATEWAY_LIST.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivityGatewayListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvGatewayListTitle.text = getLocalText("select_gateway", R.string.select_gateway)
        // The instance is not stored here; presenter stays null, and start below does nothing,
        // unless constructing it leads to setPresenter.
        GatewayListPresenter(this, this)
        presenter?.start()
    }

    override fun setPresenter(presenter: GatewayListContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Creates both adapters; showDeviceListView reads them as lateinit properties, so calling it
     * first would throw.
     */
    override fun initView() {
        onLineAdapter = GatewayDeviceAdapter(onLineGateWayInfo, this, this)
        binding.rcvOnlineGwDeviceList.adapter = onLineAdapter
        binding.rcvOnlineGwDeviceList.layoutManager = LinearLayoutManager(this)
        offLineAdapter = GatewayDeviceAdapter(offLineGateWayInfo, this, this)
        binding.rcvOfflineGwDeviceList.adapter = offLineAdapter
        binding.rcvOfflineGwDeviceList.layoutManager = LinearLayoutManager(this)
        binding.ivGatewayListBack.setOnClickListener { finish() }
    }

    override fun showDeviceListView(onLineDevices: List<MainDeviceRealInfo>, offLineDevices: List<MainDeviceRealInfo>) {
        binding.rltSelectGatewayView.setBackgroundColor(resources.getColor(R.color.background_primary))
        binding.lltNoGwDevice.visibility = View.GONE
        binding.ntsGwDeviceList.visibility = View.VISIBLE
        binding.tvOnlineGwDeviceHint.text = getLocalText("select_need_gateway_device", R.string.select_need_gateway_device)
        // A section is shown only when it has devices; an empty input only hides the section.
        if (onLineDevices.size > 0) {
            binding.lltGwDeviceOnlineList.visibility = View.VISIBLE
            onLineGateWayInfo.clear()
            onLineGateWayInfo.addAll(onLineDevices)
            onLineAdapter.notifyDataSetChanged()
        } else {
            binding.lltGwDeviceOnlineList.visibility = View.GONE
        }
        if (offLineDevices.size > 0) {
            binding.lltGwDeviceOfflineList.visibility = View.VISIBLE
            binding.tvOfflineGwDeviceHint.text = getLocalText("offline_device",R.string.offline_device)
            offLineGateWayInfo.clear()
            offLineGateWayInfo.addAll(offLineDevices)
            offLineAdapter.notifyDataSetChanged()
        } else {
            binding.lltGwDeviceOfflineList.visibility = View.GONE
        }
    }

    /**
     * supportGwTip is shown as given, so any spans it carries are kept.
     */
    override fun showNoDeviceView(supportGwTip: SpannableStringBuilder, supportModelList: List<String>) {
        binding.rltSelectGatewayView.setBackgroundColor(resources.getColor(R.color.background_secondary))
        binding.lltNoGwDevice.visibility = View.VISIBLE
        binding.ntsGwDeviceList.visibility = View.GONE
        binding.tvNoGwDeviceHint.text = supportGwTip
        if (supportModelList.size > 0) {
            binding.tvGoBindGateway.text = getLocalText("go_binding", R.string.go_binding)
            binding.tvGoBindGateway.visibility = View.VISIBLE
        } else {
            binding.tvGoBindGateway.visibility = View.GONE
        }
        // supportModelList[0] is read only on a tap, and the button is GONE for an empty list.
        binding.tvGoBindGateway.setOnClickListener{ jumpSearchModelPage(supportModelList[0]) }
    }

    /**
     * Opens the search page through intentClient with string parameters for a global search from
     * the manual page, limited to the given model.
     */
    private fun jumpSearchModelPage(model: String) {
        val bundle: MutableMap<String, String> = HashMap()
        bundle["search_is_global"] = "true"
        bundle["search_page_source"] = "page_from_manual"
        bundle["search_model"] = model
        intentClient.goToPage(BindPageId.PAGE_SEARCH_SEARCHPAGE, this, bundle)
    }

    /**
     * The presenter is told about the choice first, and then StepsActivity starts; setting the
     * package means the intent resolves only within this app.
     */
    override fun onItemClick(gatewayInfo: MainDeviceRealInfo) {
        presenter?.onSelectModel(gatewayInfo)
        startActivity(Intent(this, StepsActivity::class.java).apply { setPackage(this@GatewayListActivity.packageName) })
    }

    private fun getLocalText(key: String, defaultResId: Int): String {
        return LanguageManager.getHintText(key, defaultResId, this)
    }

}
