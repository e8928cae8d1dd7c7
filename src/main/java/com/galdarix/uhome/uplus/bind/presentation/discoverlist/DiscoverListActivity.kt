/*
 * Shows the devices found nearby and sends the user on from there. Tapping an item calls the
 * presenter's bindDevice. The presenter then drives the screen through the View methods: it shows
 * or hides the list and the empty hint, shows loading, and opens the Wi-Fi connect, direct-link
 * key, binding progress, near-bind guide or help page. The device type code and the referring page
 * id come from the launching intent. The referring id goes to the presenter's analytics and timing
 * calls, while each outgoing page gets this list page's id as its referUrl.
 */
package com.galdarix.uhome.uplus.bind.presentation.discoverlist

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivityDiscoverListBinding
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.getIntentClient
import com.galdarix.uhome.uplus.bind.util.createJumpNearBindGuidePageParameter
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.getAppCurrentLan

class DiscoverListActivity : LanguageActivity(), DiscoverListContract.View {
    lateinit var binding: ActivityDiscoverListBinding

    /**
     * Stays null until setPresenter is called, so every use goes through ?. and calls made before
     * then are skipped.
     */
    private var presenter: DiscoverListContract.Presenter? = null
    private lateinit var adapter: DiscoverListAdapter
    /**
     * Backing list shared with the adapter. It is refilled in place, so the adapter keeps the same
     * reference.
     */
    private val discoverModelProductItems = mutableListOf<DiscoveryInfo>()
    private var appTypeCode: String? = null  //设备类型码
    private var referPageId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so whatever it does to savedInstanceState is in place when
        // the base class reads it.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_RADAR_LIST.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivityDiscoverListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        //设置recyclerView：
        adapter = DiscoverListAdapter(this, discoverModelProductItems)
        // The click position is ignored; only the DiscoveryInfo is passed on.
        adapter.setOnItemClickListener { _, discoveryInfo -> presenter?.bindDevice(discoveryInfo) }
        binding.rcyDiscoveryList.setAdapter(adapter)
        binding.rcyDiscoveryList.setLayoutManager(LinearLayoutManager(this))

        //回退按钮：
        binding.ivDiscoveryListPageBack.setOnClickListener {
            // The back arrow reports a back click before closing the page; the system back key
            // reports one in onBackPressed.
            presenter?.fireAnalyticsClickBack()
            finish()
        }

        if (intent != null) {
            // Null when the extra is missing; it is passed to the presenter as is.
            appTypeCode = intent.getStringExtra("discovery_list_page_typeCode")
        }
        referPageId = intent.getStringExtra("referUrl")

        //调整语言：
        binding.tvDiscoveryListPageTitle.text = LanguageManager.getHintText("devices_around_list", R.string.devices_around_list, this)
        binding.tvDiscoveryListNoDeviceHint.text = LanguageManager.getHintText("device_invalid_replug_5_sec", R.string.device_invalid_replug_5_sec, this)
        //初始化presenter
        DiscoverListPresenter(appTypeCode, this, this)
        presenter?.start()
    }


    override fun onStart() {
        super.onStart()
        // Reported on every onStart, so coming back to this page from another one logs a new
        // appearance.
        presenter?.firebaseAnalyticsPageAppear(referPageId)
        //设置动画：
        val animation = AnimationUtils.loadAnimation(this, R.anim.ble_search_anim)
        animation?.repeatCount = -1
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }


    override fun showListView(data: List<DiscoveryInfo>) {
        // Replaces the whole list and redraws every row, so the items on screen match the last
        // data passed in. An empty list still leaves the list visible but blank.
        discoverModelProductItems.clear()
        discoverModelProductItems.addAll(data)
        adapter.notifyDataSetChanged()
        binding.rcyDiscoveryList.visibility = View.VISIBLE
    }


    override fun hideListView() {
        binding.rcyDiscoveryList.visibility = View.GONE
    }


    override fun showEmptyView() {
        binding.lltDiscoveryListNoDevice.visibility = View.VISIBLE
    }


    override fun hideEmptyView() {
        binding.lltDiscoveryListNoDevice.visibility = View.GONE
    }


    override fun jumpHelpPage() {
        // 帮助界面
        val urlNew = "mpaas://seaCommonProblem?language=${getAppCurrentLan()}"
        getIntentClient().goToPage(urlNew)
    }


    override fun jumpWifiConnectPage() {
        // Ends the select-model timing point before leaving for the Wi-Fi connect page.
        presenter?.logicPointSelectModelEnd(referPageId, BindPageId.PAGE_WIFI_WIFICONNECT.pageId)
        //停留时间结束打点
        val map = HashMap<String, String>()
        // The next page sees this list page as its referrer.
        map["referUrl"] = BindPageId.PAGE_RADAR_LIST.pageId
        getIntentClient().goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, this, map)
    }


    override fun jumpNewDirectLinkKeyPage() {
        val map = HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_RADAR_LIST.pageId
        getIntentClient().goToPage(BindPageId.PAGE_NEW_DIRECT_LINK_KEY, this, map)
    }


    override fun jumpBindProgressPage() {
        // Going straight to binding closes three timing points at once (select model, set Wi-Fi
        // and device config), each with the binding page as target.
        presenter?.logicPointSelectModelEnd(referPageId, BindPageId.PAGE_BIND_BINDING.pageId)
        presenter?.logicPointSetWifiEnd(referPageId, BindPageId.PAGE_BIND_BINDING.pageId)
        presenter?.logicPointDeviceConfigEnd(referPageId, BindPageId.PAGE_BIND_BINDING.pageId)

        val map: HashMap<String, String> = HashMap<String, String>()
        map["referUrl"] = BindPageId.PAGE_RADAR_LIST.pageId
        getIntentClient().goToPage(BindPageId.PAGE_BIND_BINDING, this, map, null, 0)
    }

    override fun jumpNearBindGuidePage(discoveryInfo: DiscoveryInfo) {
        // The bundle is built from the chosen device and passed in place of a string map.
        val bundle = createJumpNearBindGuidePageParameter(discoveryInfo)
        getIntentClient().goToPage(BindPageId.PAGE_NEAR_BIND_GUIDE, this, bundle, null, 0)
    }

    override fun showLoadingDialog() {
        // The loading text is localized the same way as the page titles.
        showLoadingView(LanguageManager.getHintText("loading", R.string.loading, this))
    }


    override fun dismissLoadingDialog() {
        dismissLoadingView()
    }


    override fun setPresenter(presenter: DiscoverListContract.Presenter) {
        this.presenter = presenter
    }

    override fun onBackPressed() {
        // The back key also reports a back click, after the base class has handled the press.
        super.onBackPressed()
        presenter?.fireAnalyticsClickBack()
    }

}
