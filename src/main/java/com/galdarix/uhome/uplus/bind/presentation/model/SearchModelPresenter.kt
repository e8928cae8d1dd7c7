/*
 * Runs a model-search screen. It pages model lists from GetModelList, either by brand and category
 * or globally by type. Once a product number is picked, it fetches the product info, stores it in
 * the shared DeviceBindDataCache and sends the view to the matching binding flow. Work runs on
 * RxJava io threads and results come back on the main thread, where the view refreshes, reports
 * errors or navigates. currentIndex is the paging cursor that loadNextPageData reads and only
 * successful search callbacks move. Gateway products with role "4" detour through
 * getGatewayDeviceList before routing, and updateDeviceModel saves a chosen model and broadcasts
 * success.
 */
package com.galdarix.uhome.uplus.bind.presentation.model

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.usecase.GetModelList
import com.galdarix.uhome.uplus.bind.domain.usecase.GetProductInfo
import com.galdarix.uhome.uplus.bind.domain.usecase.SaveAdditional
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.BindGateWayDevicesCallback
import com.galdarix.uhome.uplus.bind.protocol.getGateWayDeivcesClient
import com.galdarix.uhome.uplus.bind.protocol.model.AdditionalParameter
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceGroupInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo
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
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

/**
 * actvity supplies the context for localized hints, SSID reads and checkIgnoreWifiPage. isGlobal
 * picks which search loadNextPageData runs, and categoryGroup, appTypeCode and typeId are passed
 * on unchanged as search filters.
 */
class SearchModelPresenter(
    private val actvity: Activity,
    private val isGlobal: Boolean,
    val view: SearchModelContract.View,
    val categoryGroup: String?,
    val appTypeCode: String?,
    val typeId: String?
) : SearchModelContract.Presenter {

    /**
     * Sent as the "category" value on every analytics event from this presenter.
     */
    private val category: String = "ModelSearchPage"
    /**
     * Page size that loadNextPageData passes as count; nothing here changes it.
     */
    private var count: Int = 20
    /**
     * Offset of the next page to request. After a first page at index 0 with count 20 it becomes
     * 20, so the next call asks for index 20, then 40.
     */
    private var currentIndex: Int = 0

    /**
     * The view is bound to this presenter before it builds its widgets and listeners, so those
     * listeners can call straight back into the presenter.
     */
    init {
        this.view.setPresenter(this)
        this.view.initView()
        this.view.addClickListener()
    }

    override fun start() {

    }

    /**
     * Runs GetModelList off the main thread with a search parameter. An index of 0 tells the view
     * to replace its list; any other index makes it append.
     */
    override fun startSearchForBrand(
        index: Int,
        count: Int,
        categoryGrouping: String?,
        appTypeCode: String?,
        brand: String?,
        keys: String?
    ) {
        val param = ModelParameter()
        param.index = index
        param.count = count
        param.categoryGrouping = categoryGrouping
        param.appTypeCode = appTypeCode
        // A null brand or null keys becomes an empty string, so these two fields are never null in
        // the request.
        param.brand = brand ?: ""
        param.keys = keys ?: ""
        param.isSearch = true
        // The just("") source only exists so that flatMap runs the use case on the io scheduler.
        val loadData: Observable<String> =
            Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        val listDataByIndex: Observable<List<ModelInfo>>? =
            loadData.flatMap { getDataListForBrand(param) }.observeOn(AndroidSchedulers.mainThread())
        listDataByIndex?.subscribe({ modles ->
            view.dismissProgressDialog()
            view.refreshModelView(modles, index == 0)
            // The cursor moves only on success. Index 0 first resets it, then count is added. A
            // failure leaves it as it was, so calling loadNextPageData again asks for the same
            // page.
            if (0 == index) {
                currentIndex = 0
            }
            currentIndex += count
        }, {
            // currentIndex == 0 tells the view whether the failure hit the first page, when
            // nothing is loaded yet.
            view.loadDataFail("", currentIndex == 0)
            view.dismissProgressDialog()
        })
    }

    private fun getDataListForBrand(requestValue: ModelParameter): Observable<List<ModelInfo>> {
        return GetModelList().executeUseCase(requestValue)
    }

    /**
     * Paging entry point. restartPage sets the cursor to 0, so the next success replaces the list
     * instead of appending. The page size comes from the count field, here 20.
     */
    override fun loadNextPageData(
        restartPage: Boolean,
        brand: String?,
        keys: String?,
        showDialog: Boolean
    ) {
        if (showDialog) {
            view.showProgressDialog()
        }
        if (restartPage) {
            currentIndex = 0
        }
        if (isGlobal) {
            // The global search ignores brand and filters by keys and the typeId given at
            // construction.
            startSearchGlobal(currentIndex, count, keys, typeId)
        } else {
            startSearchForBrand(
                currentIndex, count, categoryGroup,
                appTypeCode, brand, keys
            )
        }
    }

    /**
     * Same flow and cursor handling as startSearchForBrand, but the parameter carries keys and
     * typeId in place of category, app type and brand. keys is passed as given, including null.
     */
    override fun startSearchGlobal(index: Int, count: Int, keys: String?, typeId: String?) {
        val param = ModelParameter()
        param.setIndex(index)
        param.setCount(count)
        param.setKeys(keys)
        param.setTypeId(typeId)
        param.isSearch = true
        val loadData: Observable<String> =
            Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        val listDataByIndex: Observable<List<ModelInfo>>? =
            loadData.flatMap { getDataListForBrand(param) }.observeOn(AndroidSchedulers.mainThread())
        listDataByIndex?.subscribe({ modelInfos ->
            view.dismissProgressDialog()
            view.refreshModelView(modelInfos, index == 0)
            if (0 == index) {
                currentIndex = 0
            }
            currentIndex += count
        }, {
            view.loadDataFail("", currentIndex == 0)
            view.dismissProgressDialog()
        })
    }

    /**
     * Saves the product number against the device through SaveAdditional. The model string is not
     * sent; it is written to the cache only after a successful save.
     */
    override fun updateDeviceModel(proNo: String, macId: String?, model: String) {
        view.showProgressDialog()
        val loadData: Observable<String> =
            Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        val listDataByIndex = loadData.flatMap {
            val para = AdditionalParameter()
            para.setProdNo(proNo)
            para.setDeviceId(macId)
            SaveAdditional().executeUseCase(para)
        }.observeOn(AndroidSchedulers.mainThread())


        listDataByIndex.subscribe({ o ->
            view.dismissProgressDialog()
            // The emitted value is used as a Boolean success flag, and the toast reflects it in
            // both cases.
            val success = o
            view.showTipsToast(success)
            if (success) {
                // 保存成功后
                val proInos = DeviceBindDataCache.getInstance().productInfo
                proInos.model = model
                proInos.productNo = proNo
                DeviceBindDataCache.getInstance().productInfo = proInos
                sendModelSuccessBroadCast(proInos, macId)
                view.finishActivities()
            }
        }, {
            view.dismissProgressDialog()
            view.showTipsToast(false)
        })
    }

    /**
     * A local broadcast carrying the device id and the product's currentTypeId. The view is cast
     * to SearchModelActivity to get a context, so any other view type throws ClassCastException
     * here.
     */
    private fun sendModelSuccessBroadCast(proPduct: ProductInfo, deviceId: String?) {
        val intent = Intent("com.galdarix.uhome.uplus.bind.ADD_MODEL_SUCCEED")
        intent.putExtra("device_id", deviceId)
        intent.putExtra("type_id", proPduct.currentTypeId)
        LocalBroadcastManager.getInstance(view as SearchModelActivity).sendBroadcast(intent)
    }

    /**
     * Order matters: the product is cached, bindingInfo is replaced with a fresh BindingInfo, and
     * the MANUALCHOOSE entrance is recorded before routing, because the later steps read these
     * from DeviceBindDataCache.
     */
    override fun getProInfo(proNo: String) {
        view.showProgressDialog()
        val loadData: Observable<String> =
            Observable.just("").subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        val listDataByIndex =
            loadData.flatMap { GetProductInfo().executeUseCase(proNo) }
                .flatMap { pro ->
                    saveProductInfo(pro)
                    // The fresh BindingInfo drops earlier binding state before the entrance type
                    // is written into it.
                    DeviceBindDataCache.getInstance().bindingInfo = BindingInfo()
                    saveBindInfoEntranceType(BindingInfo.EntranceType.MANUALCHOOSE)
                    Observable.just(pro)
                }

                .filter { pro ->
                    // 网关型向导且设备角色为"4"时，先获取网关下的设备列表
                    if (ConfigType.getConfigType(pro.haiGeekConfigBindType ?: ""
                        ) == ConfigType.GATEWAY_LINK
                        && pro.deviceRole == "4"
                    ) {
                        // For gateway-link products whose deviceRole is "4", the item is filtered
                        // out, so the success subscriber and checkDeviceConfiguration do not run
                        // here. getGatewayDeviceList takes over the routing and dismisses this
                        // dialog.
                        view.showProgressDialog()
                        getGatewayDeviceList()
                        return@filter false
                    }
                    true
                }
                .observeOn(AndroidSchedulers.mainThread())
        listDataByIndex.subscribe({ pro ->
            view.dismissProgressDialog()
            checkDeviceConfiguration(pro)
        }, {
            view.dismissProgressDialog()
            // false marks this as a failure that is not tied to a first-page list.
            view.loadDataFail("search_error_get_product_info", false)
        })
    }

    /**
     * 获取网关下的设备列表
     */
    private fun getGatewayDeviceList() {
        // Reads the product info that getProInfo cached, so it must run after saveProductInfo. The
        // gateway lists are written onto this same cached object.
        val proInos = DeviceBindDataCache.getInstance().productInfo
        // Wraps the callback-based client in an Observable that emits once and completes. If the
        // callback never fires, neither a result nor an error reaches the subscriber.
        val loadData = Observable.create(ObservableOnSubscribe<MainDeviceGroupInfo> { response ->
            getGateWayDeivcesClient().getGateWayDevices(
                proInos.productNo ?: "",
                object : BindGateWayDevicesCallback {
                    override fun callback(realInfo: MainDeviceGroupInfo) {
                        response.onNext(realInfo)
                        response.onComplete()
                    }
                }
            )
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        loadData.subscribe({ realInfo ->
            proInos.realList = realInfo.realDeviceList
            proInos.modelList = realInfo.modelDeviceList
            view.dismissProgressDialog()
            // A device is bound directly only when there is exactly one real device. A null list,
            // an empty list or several devices send the user to the gateway list page to choose.
            if (null == proInos.realList || proInos.realList!!.size != 1) {
                view.jumpGatewayListPage()
                return@subscribe
            }
            // The single device must also be online. An offline device goes to the same list page.
            val deviceId = proInos.realList!![0].deviceId
            //判断设备是否在线
            if (!isDeviceOnline(deviceId)) {
                view.jumpGatewayListPage()
            } else {
                // 保存device的设备信息到proInos中
                proInos.readDevice = proInos.realList!![0]
                checkDeviceConfiguration(proInos)
            }
        }, {
            // On failure, a localized hint is shown, falling back to the bundled string resource.
            view.dismissProgressDialog()
            view.showToast(
                LanguageManager.getHintText(
                    "no_device_info",
                    R.string.no_device_info,
                    actvity
                )
            )
        })
    }

    private fun saveProductInfo(pro: ProductInfo) {
        //保存产品信息到唯一的共享实例中
        DeviceBindDataCache.getInstance().productInfo = pro
    }

    /**
     * 根据设备支持的配网向导分配到相应的向导
     */
    internal fun checkDeviceConfiguration(pro: ProductInfo) {
        // 设备没有配置互云的向导
        if (TextUtils.isEmpty(pro.haiGeekConfigBindType)) {
            // A null or empty bind type means the product has no supported guide, so the upgrade
            // dialog is shown.
            view.showUpgradeDialog()
            return
        }
        // Both sides are uppercased, so the match ignores case: a lowercase bind type still
        // matches its constant. Types not listed below fall through to the upgrade dialog.
        val type = pro.haiGeekConfigBindType?.uppercase()
        // BLE and SoftAP products go through the Wi-Fi input check, which may skip ahead to
        // binding when a nearby device has been discovered.
        if (type == ConfigType.BLE.type.uppercase() || type == ConfigType.SOFTAP.type.uppercase()) {
            checkIgnoreWifiInput(pro)
            return
        }
        else if (type == ConfigType.SMARTLINK.type.uppercase() || type == ConfigType.SMARTAP.type.uppercase()
            || type == ConfigType.SCAN_CODE.type.uppercase() || type == ConfigType.DIRECTLINK.type.uppercase()
            || type == ConfigType.QROAUTH.type.uppercase() || type == ConfigType.DEV_SCAN.type.uppercase()
            || type == ConfigType.GATEWAY_LINK.type.uppercase()
        ) {
            // All these types open the guidance page with false. The BLE/SoftAP path passes true
            // from checkIgnoreWifiInput.
            view.jumpBindGuidancePage(false)
            return
        }
        view.showUpgradeDialog()
    }

    private fun handleSoftApAndNewDirectLinkKey(productInfo: ProductInfo) {
        // 0 发现NEW_DIRECT_LINK_KEY配网设备
        val disInfoList = DiscoveryManager.getInstance().getDisInfoListByPro(
            DiscoverDeviceConfigType.NEW_DIRECT_LINK_KEY, productInfo
        )
        if (disInfoList.size == 0) {
            // 0 当前没有发现配网设备
            handleSoftApBind(productInfo)
            return
        }
        // 0 获取首个发现的device id
        val discoveryInfo = disInfoList[0]
        val deviceId = discoveryInfo.deviceId
        // 0 保存设备的deviceID到全局变量中
        updateDeviceIdWithProductInfo(deviceId)
        // 保存BindType到全局变量中
        productInfo.iotFindBindType = "NEW_DIRECT_LINK_KEY"
        productInfo.wifiName = discoveryInfo.hotSpotName
        DeviceBindDataCache.getInstance().productInfo = productInfo
        view.jumpNewDirectLinkKeyPage()
    }

    private fun handleSoftApBind(pro: ProductInfo) {
        // 0 SoftAP配网首先判断智能设备是否在DeviceFinder
        val disInfoList = DiscoveryManager.getInstance()
            .getBleOrSoftApDisInfoList(pro)
        if (disInfoList == null) {
            // 0 当前没有发现配网设备
            view.jumpNewDirectLinkChooseTypePage()
            return
        } else {
            checkIgnoreWifiInput(pro)
        }
    }

    /**
     * 是否忽略静默连接页面
     * @param pro 产品信息
     */
    private fun checkIgnoreWifiInput(pro: ProductInfo) {
        // checkIgnoreWifiPage runs one of two lambdas. The first marks that the binding needs
        // Wi-Fi, then either jumps to binding progress with a discovered device or opens the
        // guidance page with true. The second opens the Wi-Fi input page.
        checkIgnoreWifiPage(
            actvity, {
                DeviceBindDataCache.getInstance().bindingInfo.setQCBindNeedWifi(true)
                // 发现了蓝牙设备或者softap设备时，直接进入配置设备页面
                val disInfoList = DiscoveryManager.getInstance()
                    .getBleOrSoftApDisInfoList(pro)
                if (disInfoList != null) {
                    // The device id and config type of the first discovered entry are saved, and
                    // the entrance becomes MANUAL_TO_SELF_DISCOVERY before the jump.
                    updateDeviceIdWithProductInfo(disInfoList[0].deviceId)
                    updateBindTypeWithProductInfo(disInfoList[0].configType)
                    saveBindInfoEntranceType(BindingInfo.EntranceType.MANUAL_TO_SELF_DISCOVERY)
                    view.jumpBindProgressPage()
                } else {
                    // 跳转到配置页面
                    view.jumpBindGuidancePage(true)
                }
            }, {
                // 跳转到WiFi输入页
                view.jumpWifiConnectPage(true)
            })
    }

    override fun analyticsPageAppear(referPageid: String?, devType: String?) {
        // Only category and the entrance derived from the cached bindingInfo go into the page-view
        // event.
        val info = DeviceBindDataCache.getInstance().bindingInfo
        val param = HashMap<String, Any>()
        param["category"] = category
        param["entrance"] = FireBaseTraceTool.getEntrance(info.getEntranceType())
        FireBaseTraceTool.trace("DeviceBind_View", param)
    }

    override fun analyticsPageDisappear() {}

    /**
     * Model clicks are tagged with the bind type of the currently cached product.
     */
    override fun fireAnalyticsClickModel(model: String?, appTypeName: String?) {
        val cache = DeviceBindDataCache.getInstance()
        val proInfos = cache.productInfo
        fireAnalytics(
            model,
            appTypeName,
            "device",
            null,
            null,
            proInfos.haiGeekConfigBindType
        )
    }

    override fun fireAnalyticsSearch(status: String, contentText: String) {
        fireAnalytics("search", null, "search", status, contentText, null)
    }

    override fun fireAnalyticsClose() {
        fireAnalytics("close", null, "close", null, null, null)
    }

    override fun fireAnalyticsClickHelp(appTypeName: String?) {
        fireAnalytics("help", appTypeName, "help", null, null, null)
    }

    /**
     * Builds a DeviceBind_Click event. Any null argument is left out rather than sent, while
     * category and operate_time are always included. For example, fireAnalyticsClose sends
     * category, label "close", action "close" and operate_time.
     */
    private fun fireAnalytics(
        label: String?,
        contentType: String?,
        action: String?,
        status: String?,
        contentText: String?,
        bindType: String?
    ) {
        val param = HashMap<String, Any>()
        param["category"] = category
        if (label != null) {
            param["label"] = label
        }
        if (contentType != null) {
            param["content_type"] = contentType
        }
        if (action != null) {
            param["action"] = action
        }
        if (status != null) {
            param["status"] = status
        }
        if (contentText != null) {
            param["content_text"] = contentText
        }
        if (bindType != null) {
            param["bindtype"] = bindType
        }
        param["operate_time"] = timestampToDate(System.currentTimeMillis())
        FireBaseTraceTool.trace("DeviceBind_Click", param)
    }

    override fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointSelectModelEnd(refererUrl, gotoUrl)
    }

    override fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String) {
        // The SSID is read from actvity at the moment this is called.
        LogicPoint.analyticsPointSetWifiFinish(
            actvity, refererUrl, gotoUrl,
            WifiHelper.getSsid(actvity)
        )
    }

    override fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String) {
        LogicPoint.analyticsPointJumpBindProgressPage(refererUrl, gotoUrl)
    }
}
