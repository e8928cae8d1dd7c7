/*
 * Drives the screen where a user picks a device model and then routes them into the right binding
 * flow. Brand and model lists are fetched a page at a time on an IO thread and pushed to the view
 * on the main thread, and currentIndex tracks the next page offset. Picking a product loads its
 * info, stores it in DeviceBindDataCache and branches on its config bind type. Gateway products
 * with role "4" first fetch their gateway device list. The remaining methods forward page-flow
 * points and click events to the analytics helpers.
 */
package com.galdarix.uhome.uplus.bind.presentation.model

import android.app.Activity
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.usecase.GetBrandModelList
import com.galdarix.uhome.uplus.bind.domain.usecase.GetProductInfo
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.BindGateWayDevicesCallback
import com.galdarix.uhome.uplus.bind.protocol.getGateWayDeivcesClient
import com.galdarix.uhome.uplus.bind.protocol.model.BrandModelInfo
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceGroupInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelParameter
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.LogicPoint
import com.galdarix.uhome.uplus.bind.util.checkIgnoreWifiPage
import com.galdarix.uhome.uplus.bind.util.isDeviceOnline
import com.galdarix.uhome.uplus.bind.util.saveBindInfoEntranceType
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import com.galdarix.uhome.uplus.bind.util.updateBindTypeWithProductInfo
import com.galdarix.uhome.uplus.bind.util.updateDeviceIdWithProductInfo
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

/**
 * The constructor wires itself to the view in init, so the view's setPresenter, initView and
 * addClickListener run as soon as the presenter is created.
 */
class SelectModelPresenter(
    val view: SelectModelContract.View,
    val ctx: Activity,
    appTypeCode: String,
    val appTypeName: String?
) : SelectModelContract.Presenter {
    /**
     * Offset of the next page to request; it is reset to 0 on a restart and grows by count after
     * each page that carries product data.
     */
    private var currentIndex = 0
    /**
     * Page step added to currentIndex after each page with product data, whether or not the page
     * held that many items.
     */
    private val count: Int = 20
    private val typeCode = appTypeCode
    /**
     * Sent as the "category" value with every analytics event from this screen.
     */
    private val category = "SelectAModel"

    init {
        view.setPresenter(this)
        view.initView()
        view.addClickListener()
    }

    /**
     * Fetches one page of models (and any brand list) for the given offset on an IO thread, then
     * updates the view on the main thread; the progress dialog is dismissed on both success and
     * failure.
     */
    override fun startSearchBrandModel(index: Int, brandCode: String?) {
        val modelParameter = ModelParameter()
        modelParameter.setIndex(index)
        modelParameter.setCount(modelParameter.count)
        modelParameter.setAppTypeCode(typeCode)
        modelParameter.setBrandCode(brandCode)
        Observable
            .just("")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { getBrandDataList(modelParameter) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null result or null prodInfos leaves currentIndex unchanged, so the next
                // loadNextPageData asks for the same offset again.
                it?.let { itData ->
                    itData.prodInfos?.let { result ->
                        view.refreshModelView(
                            result,
                            index == 0
                        )
                        // Example: the first page (index 0) replaces the list, currentIndex
                        // becomes 0 + 20 = 20, and the next page request uses 20, then 40.
                        if (index == 0) {
                            currentIndex = 0
                        }

                        currentIndex += count
                    }

                    // Brands are refreshed independently of products, so a response may update
                    // either list or both.
                    itData.brands?.let { brands ->
                        view.refreshBrandView(brands.toMutableList())
                    }
                }
                view.dismissProgressDialog()
            }, {
                view.loadDataFail()
                view.dismissProgressDialog()
            })

    }

    /**
     * The first load restarts paging at 0 with a progress dialog and no brand filter.
     */
    override fun start() {
        loadNextPageData(true, true, null)
    }

    private fun getBrandDataList(requestValue: ModelParameter): Observable<BrandModelInfo> {
        return GetBrandModelList().executeUseCase(requestValue)
    }

    /**
     * restartPage zeroes the offset before the request, so a new search or brand filter starts
     * from the first page; otherwise the stored offset continues paging.
     */
    override fun loadNextPageData(restartPage: Boolean, showDialog: Boolean, brandCode: String?) {
        if (showDialog) {
            view.showProgressDialog()
        }
        if (restartPage) {
            currentIndex = 0
        }
        startSearchBrandModel(currentIndex, brandCode)
    }

    /**
     * Loads the chosen product, caches it, resets the binding info and records manual choice as
     * the entrance, then decides the next page on the main thread.
     */
    override fun getProInfo(proNo: String) {
        view.showProgressDialog()
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                GetProductInfo().executeUseCase(proNo)
            }.flatMap { pro ->
                saveProductInfo(pro)
                // A fresh BindingInfo is put in the cache first, and the entrance type is saved
                // after it.
                DeviceBindDataCache.getInstance().bindingInfo = BindingInfo()
                // 保存绑定路径
                saveBindInfoEntranceType(BindingInfo.EntranceType.MANUALCHOOSE)
                Observable.just(pro)
            }.filter {
                // A null bind type becomes "", so getConfigType gets a string and the null case
                // falls through to the normal path.
                val type = it.haiGeekConfigBindType ?: ""
                if (ConfigType.getConfigType(type) == ConfigType.GATEWAY_LINK
                    && it.deviceRole == "4"
                ) {
                    // For a gateway-link product with device role "4", the gateway list lookup
                    // takes over and the item is filtered out, so the subscriber below never runs;
                    // the progress dialog stays up until getGatewayDeviceList dismisses it.
                    getGatewayDeviceList()
                    false
                } else {
                    true
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.dismissProgressDialog()
                checkDeviceConfiguration(it)
            }, {
                view.dismissProgressDialog()
                view.loadDataFail()
            })
    }

    private fun saveProductInfo(pro: ProductInfo) {
        DeviceBindDataCache.getInstance().productInfo = pro
    }

    /**
     * Maps the product's bind type to the next page. Matching ignores case, so "softap" and
     * "SOFTAP" take the same branch; a blank or unknown type shows the upgrade dialog.
     */
    private fun checkDeviceConfiguration(productInfo: ProductInfo) {
        if (productInfo.haiGeekConfigBindType.isNullOrBlank()) {
            view.showUpgradeDialog()
            return
        }
        // BLE and SoftAP go through the Wi-Fi skip check; the listed types open the binding
        // guidance page with false.
        when (productInfo.haiGeekConfigBindType?.uppercase()) {
            ConfigType.BLE.type.uppercase(),
            ConfigType.SOFTAP.type.uppercase() -> {
                checkIgnoreWifiInput(productInfo)
            }

            ConfigType.SMARTLINK.type.uppercase(),
            ConfigType.SMARTAP.type.uppercase(),
            ConfigType.SCAN_CODE.type.uppercase(),
            ConfigType.DIRECTLINK.type.uppercase(),
            ConfigType.QROAUTH.type.uppercase(),
            ConfigType.DEV_SCAN.type.uppercase(),
            ConfigType.GATEWAY_LINK.type.uppercase() -> {
                view.jumpBindGuidancePage(false)
            }

            else -> view.showUpgradeDialog()

        }
    }

    private fun handleSoftApAndNewDirectLinkKey(productInfo: ProductInfo) {
        val disInfoList =
            DiscoveryManager.getInstance().getDisInfoListByPro(
                DiscoverDeviceConfigType.NEW_DIRECT_LINK_KEY,
                productInfo
            )
        if (disInfoList.size == 0) {
            handleSoftApBind(productInfo)
        } else {
            val discoveryInfo = disInfoList[0]
            // 确认发现设备 进入新配网模式，指引页面
            updateDeviceIdWithProductInfo(discoveryInfo.deviceId)
            productInfo.iotFindBindType = "NEW_DIRECT_LINK_KEY"
            productInfo.wifiName = discoveryInfo.hotSpotName
            DeviceBindDataCache.getInstance().productInfo = productInfo
            view.jumpNewDirectLinkKeyPage()
        }
    }

    private fun handleSoftApBind(productInfo: ProductInfo) {
        val bleOrSoftApDisInfoList = DiscoveryManager.getInstance()
            .getBleOrSoftApDisInfoList(productInfo)
        if (bleOrSoftApDisInfoList == null) {
            view.jumpNewDirectLinkChooseTypePage()
        } else {
            checkIgnoreWifiInput(productInfo)
        }
    }

    /**
     * checkIgnoreWifiPage picks one of two outcomes: the first lambda marks Wi-Fi as needed and
     * tries to reuse a discovered device, and the trailing lambda opens the Wi-Fi connect page.
     */
    private fun checkIgnoreWifiInput(productInfo: ProductInfo) {
        checkIgnoreWifiPage(ctx, {
            // 跳过选择wifi放操作
            DeviceBindDataCache.getInstance().bindingInfo.setQCBindNeedWifi(true)
            // 跳过配网指引处理发现逻辑
            val disInfoList = DiscoveryManager.getInstance()
                .getBleOrSoftApDisInfoList(productInfo)
            // When a BLE or SoftAP device was already discovered, its device id and config type
            // from the first entry are written to the product info and binding goes straight to
            // progress; otherwise the guidance page opens with true.
            if (disInfoList != null) {
                updateDeviceIdWithProductInfo(disInfoList[0].deviceId)
                updateBindTypeWithProductInfo(disInfoList[0].configType)
                saveBindInfoEntranceType(BindingInfo.EntranceType.MANUAL_TO_SELF_DISCOVERY)
                view.jumpBindProgressPage()
            } else {
                view.jumpBindGuidancePage(true)
            }

        }) {
            view.jumpWifiConnectPage(true)
        }
    }

    /**
     * Wraps the callback-based gateway client in an Observable. The stream emits only when the
     * callback fires, and the results are written onto the cached ProductInfo.
     */
    private fun getGatewayDeviceList() {
        val productInfo = DeviceBindDataCache.getInstance().productInfo
        // If productNo is null, an empty string is passed to the client.
        Observable.create<MainDeviceGroupInfo> {
            getGateWayDeivcesClient().getGateWayDevices(productInfo.productNo ?: "", object :
                BindGateWayDevicesCallback {
                override fun callback(mainDeviceGroupInfo: MainDeviceGroupInfo) {
                    it.onNext(mainDeviceGroupInfo)
                    it.onComplete()
                }
            })

        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    productInfo.realList = data.realDeviceList
                    productInfo.modelList = data.modelDeviceList
                    view.dismissProgressDialog()
                    // Only a single real device that is online is auto-selected, and then the
                    // normal config-type routing runs again with it as readDevice. An empty list,
                    // several devices, or one offline device opens the gateway list page instead.
                    if (productInfo.realList.isNullOrEmpty().not() && productInfo.realList!!.size == 1
                        && isDeviceOnline(productInfo.realList!![0]?.deviceId)
                    ) {
                        productInfo.readDevice = productInfo.realList?.get(0)
                        checkDeviceConfiguration(productInfo)
                    } else
                        view.jumpGatewayListPage()
                }) {
                // A failed lookup dismisses the dialog and shows the "no_device_info" hint text.
                view.dismissProgressDialog()
                view.showToast(LanguageManager.getHintText("no_device_info", R.string.no_device_info, ctx))
            }
    }


    /**
     * The three logicPoint methods forward page-transition points to LogicPoint; the Wi-Fi one
     * also attaches the current SSID.
     */
    override fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointSelectModelEnd(refererUrl, gotoUrl)
    }

    override fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointSetWifiFinish(
            ctx, refererUrl, gotoUrl,
            WifiHelper.getSsid(ctx)
        )
    }

    override fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, gotoUrl)
    }

    override fun firebaseRadarDeviceItemClick(appTypeName: String?, model: String?) {
        // The bind type comes from the cached product, so this reflects whatever product was last
        // stored by getProInfo.
        firebaseAnalytics(model, appTypeName, "device", DeviceBindDataCache.getInstance().productInfo.haiGeekConfigBindType)
    }

    override fun firebaseAnalyticsBackClick() {
        firebaseAnalytics("close",appTypeName, "close",null)
    }

    override fun firebaseAnalyticsSearchClick() {
        firebaseAnalytics("search",appTypeName,"search",null)
    }

    override fun firebaseAnalyticsBrandClick(brandName: String?) {
        firebaseAnalytics(brandName,appTypeName,"brands",null)
    }

    override fun fireAnalyticsClickHelp() {
        firebaseAnalytics("help",appTypeName,"help",null)
    }

    /**
     * The page-view event carries the category and an entrance derived from the cached binding
     * info's entrance type.
     */
    override fun firebaseAnalyticsPageAppear() {
        val bindInfo = DeviceBindDataCache.getInstance().bindingInfo
        val params = HashMap<String, Any>()
        params["category"] = category
        params["entrance"] = FireBaseTraceTool.getEntrance(bindInfo.entranceType)
        FireBaseTraceTool.trace("DeviceBind_View", params)
    }


    /**
     * Builds a "DeviceBind_Click" event. A null label, action or bindType is left out, contentType
     * is also left out when blank, and every event carries the category and the formatted current
     * time.
     */
    private fun firebaseAnalytics(label: String?, contentType: String?, action:String?, bindType: String?){
        val params = HashMap<String, Any>()
        params["category"] = category
        if(label !=null)
            params["label"] = label
        if(!contentType.isNullOrBlank())
            params["content_type"] = contentType
        if(action != null)
            params["action"] = action
        if(bindType != null)
            params["bindtype"] = bindType
        params["operate_time"] = timestampToDate(System.currentTimeMillis())
        FireBaseTraceTool.trace("DeviceBind_Click", params)
    }
}
