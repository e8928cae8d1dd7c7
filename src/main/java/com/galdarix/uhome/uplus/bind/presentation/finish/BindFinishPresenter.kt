/*
 * Runs the bind-finish screen, using the product and binding records held by DeviceBindDataCache
 * that every step reads and updates. start() proposes a numbered device name from the family
 * device list, fills in a default room, saves product info in the background, drops the device
 * from the discovery table and fetches resources over Wi-Fi. Later view calls rename the device,
 * open the model page or open the device detail page; that last step saves product info again and,
 * on success, closes all bind activities. The analytics methods send Firebase events built from
 * the same cached records.
 */
package com.galdarix.uhome.uplus.bind.presentation.finish

import android.content.Context
import android.text.TextUtils
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.config.IotFindBindType
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo
import com.galdarix.uhome.uplus.bind.domain.model.ResourceLoaderInfo
import com.galdarix.uhome.uplus.bind.domain.usecase.SaveProductInfo
import com.galdarix.uhome.uplus.bind.domain.usecase.SaveProductInfoForSubDevice
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.protocol.BindDeviceListCallback
import com.galdarix.uhome.uplus.bind.protocol.BindFamilyInfoCallback
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.currentFamilyClient
import com.galdarix.uhome.uplus.bind.protocol.deviceListClient
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.DeviceInfo
import com.galdarix.uhome.uplus.bind.protocol.model.FamilyInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ProductForSubDeviceParameter
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ProductParameter
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.UpResourceLoader
import com.galdarix.uhome.uplus.bind.util.appCurrentLan
import com.galdarix.uhome.uplus.bind.util.containsEmoji
import com.galdarix.uhome.uplus.bind.util.containsSpecialChars
import com.galdarix.uhome.uplus.bind.util.isSubSlaveDevice
import com.galdarix.uhome.uplus.bind.util.isWiFiOpened
import com.galdarix.uhome.uplus.bind.util.timestampToDate
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/**
 * 绑定完成页Presenter
 */
class BindFinishPresenter(view: BindFinishContact.View,
                          ctx: Context) : BindFinishContact.Presenter {

    /**
     * Taken from the cache at construction and re-read in lookDeviceDetail; most methods
     * dereference it with !!, so they throw if the cache held no product.
     */
    internal var productInfo: ProductInfo?

    internal val bindingInfo: BindingInfo

    private val ctx: Context

    /**
     * Sent as the "category" value in both the view and the click analytics events.
     */
    private val category = "BindSuccess"

    internal val view: BindFinishContact.View

    /**
     * Both fields are assigned before view.setPresenter(this), so the view receives a presenter
     * whose state is already set.
     */
    init {
        this.view = view
        this.ctx = ctx
        productInfo = DeviceBindDataCache.getInstance().productInfo
        bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
        view.setPresenter(this)
    }

    /**
     * Order matters: roomName is set before saveProductInfo so the save carries the default room.
     * showDeviceName fills the name from a callback, so the save sends whatever name has been set
     * when the family id arrives.
     */
    override fun start() {

        // 展示设备名称
        showDeviceName()

        // 展示默认房间名称
        bindingInfo.roomName = defaultRoom

        // 保存产品信息
        saveProductInfo()

        // 移除新发现表中记录的目标设备
        removeTargetDevice()

        //下载资源文件
        downloadResource(productInfo!!)

    }

    private fun downloadResource(productInfo: ProductInfo) {
        // Resources download only when Wi-Fi is on and an SSID is readable; otherwise nothing is
        // fetched and nothing is reported.
        if (isWiFiOpened(ctx) && !TextUtils.isEmpty(WifiHelper.getSsid(ctx))) {
            val info = ResourceLoaderInfo(
                    productInfo.model,
                    productInfo.typeIds,
                    productInfo.productNo,
                    productInfo.category,
                    null
            )
            UpResourceLoader.downloadSingleResourceByWiFi(info)
        }
    }

    /**
     * Only changes local state and the label; the server gets the new name when lookDeviceDetail
     * saves product info.
     */
    override fun setName(deviceName: String?) {
        bindingInfo.deviceName = deviceName
        view.showDeviceName(deviceName)
    }

    /**
     * Checks run in order, and the first failure shows its toast and leaves the dialog open: null
     * or empty, only whitespace ("   " trims to zero characters), emoji, special characters, then
     * more than 32 UTF-16 chars (33 chars fails). Only a name passing all five is stored and
     * closes the dialog.
     */
    override fun checkDeviceName(deviceName: String?) {
        if (deviceName.isNullOrEmpty()) {
            view.showToast(
                    LanguageManager.getHintText(
                            "device_name_empty",
                            R.string.device_name_empty,
                            this@BindFinishPresenter.ctx)
            )
        } else if (deviceName.trim().count() == 0) {
            view.showToast(
                    LanguageManager.getHintText(
                            "device_name_not_allowed_all_space",
                            R.string.device_name_not_allowed_all_space,
                            this@BindFinishPresenter.ctx)
            )
        } else if (containsEmoji(deviceName)) {
            view.showToast(
                    LanguageManager.getHintText(
                            "emoticons_invalid_in_device_name",
                            R.string.emoticons_invalid_in_device_name,
                            this@BindFinishPresenter.ctx)
            )
        } else if (containsSpecialChars(deviceName)) {
            view.showToast(
                    LanguageManager.getHintText(
                            "device_name_not_allowed_special_characters",
                            R.string.device_name_not_allowed_special_characters,
                            this@BindFinishPresenter.ctx))
        } else if (deviceName.length > 32) {
            view.showToast(
                    LanguageManager.getHintText(
                            "device_name_max_32_words",
                            R.string.device_name_max_32_words,
                            this@BindFinishPresenter.ctx)
            )
        } else {
            setName(deviceName)
            view.showToast(
                    LanguageManager.getHintText(
                            "save_done",
                            R.string.save_done,
                            this@BindFinishPresenter.ctx)
            )
            view.dismissChangeNameAlertDialog()
        }
    }

    override fun updateName() {
        // The dialog starts from the current name, or from an empty string if the device-list
        // callback has not yet set one.
        view.showChangeNameAlertDialog(bindingInfo.deviceName ?: "")
    }

    override fun updateModel() {
        // This page's id goes along as the source page, together with the current type id and
        // device id.
        val pageId = BindPageId.PAGE_FINISH_BINDFINISH.pageId
        view.jumpModelPage(productInfo!!.currentTypeId, bindingInfo.deviceId, pageId)
    }

    /**
     * A blank or null model leaves the model label untouched.
     */
    override fun showModelFromProduct() {
        val model = productInfo!!.model
        if (!model.isNullOrBlank()) {
            loggerClient.info("BindingDevice BindFinishPresenter showModelFromProduct model = {}", productInfo!!.model)
            view.showModel(model)
        }
    }

    override fun lookDeviceDetail() {
        
        // Re-read from the cache so the check below sees the model currently held there, such as
        // the one saveProductInfo wrote after a successful save.
        productInfo = DeviceBindDataCache.getInstance().productInfo
        if (productInfo == null || bindingInfo == null) {
            return
        }
        // Without a model, the user is asked to pick one first, and no progress dialog or save is
        // started.
        if (productInfo?.model.isNullOrBlank()) {
            view.showToast(LanguageManager.getHintText(
                    "select_device_model_first",
                    R.string.select_device_model_first,
                    this@BindFinishPresenter.ctx))
            return
        }

        // Both subscribe branches dismiss this dialog, so it never stays up after the chain ends.
        view.showProgressDialog()

        // Emits the current family id from the family callback; each emission runs one save and
        // one jump to the detail page on the io scheduler.
        Observable.create<String> { e ->
            currentFamilyClient.getCurrentFamily(
                    object : BindFamilyInfoCallback {
                        override fun callback(familyInfo: FamilyInfo) {
                            e.onNext(familyInfo.familyId!!)
                        }
                    })
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { familyId ->
                    if (isSubSlaveDevice()) {
                        // Sub-device path: uses the sub-device use case and also sends roomId, but
                        // no barcode.
                        SaveProductInfoForSubDevice().executeUseCase(ProductForSubDeviceParameter().apply {
                                deviceId = bindingInfo.deviceId
                                source = productInfo!!.haiGeekConfigBindType
                                typeId = productInfo!!.currentTypeId
                                this.familyId = familyId
                                prodNo = productInfo!!.productNo
                                deviceName = bindingInfo.deviceName
                                roomName = bindingInfo.roomName
                                // 子设备上报需要roomId
                                roomId = bindingInfo.roomId
                        })
                    } else {
                        // Normal path: sends the barcode, but no roomId.
                        SaveProductInfo().executeUseCase(ProductParameter().apply {
                                deviceId = bindingInfo.deviceId
                                source = productInfo!!.haiGeekConfigBindType
                                typeId = productInfo!!.currentTypeId
                                this.familyId = familyId
                                prodNo = productInfo!!.productNo
                                deviceName = bindingInfo.deviceName
                                roomName = bindingInfo.roomName
                                barcode = bindingInfo.barcode
                        })
                    }
                }
                .flatMap {
                    // String map handed to the detail page; model, prodNo and typeId keys are left
                    // out when null, and isOwner, showClean and bindSuccess are fixed flags.
                    val deviceInfo = HashMap<String, String>()
                    deviceInfo["deviceId"] = bindingInfo.deviceId
                    deviceInfo["deviceName"] = bindingInfo.deviceName
                    productInfo!!.model?.let { deviceInfo["model"] = it }
                    productInfo!!.productNo?.let { deviceInfo["prodNo"] = it }
                    productInfo!!.currentTypeId?.let { deviceInfo["typeId"] = it }
                    // 是否是owner
                    deviceInfo["isOwner"] = "1"
                    deviceInfo["showClean"] = "0"
                    // bizview 质保卡URL 传空字符串
                    deviceInfo["warrantyCardUrl"] = ""
                    // 表示是绑定成功进入的设备详情页
                    deviceInfo["bindSuccess"] = "1"

                    // The language key is added only when the app's current language is known.
                    appCurrentLan?.let{
                        deviceInfo["language"] = it
                    }
                    // The Observable returned by the view decides success: its emission reaches
                    // the success handler below, and its error reaches the error handler.
                    return@flatMap view.jumpDeviceDetailPage(deviceInfo)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success the page finishes and every activity tracked by
                    // BindLifecycleManager is closed, ending the bind flow.
                    loggerClient.info("BindingDevice BindFinishPresenter lookDeviceDetail success")
                    view.dismissProgressDialog()
                    view.finishPage()
                    BindLifecycleManager.finishAllActivities()
                }, {
                    loggerClient.info("BindingDevice BindFinishPresenter lookDeviceDetail error={}", it.message)
                    view.dismissProgressDialog()
                    // Only SAVE_PRODUCT_MODEL_ERROR gets the model-specific toast;
                    // SAVE_PRODUCT_INFO_ERROR and any other error, including the jump failing,
                    // show the generic retry toast.
                    if (it.message == SaveProductInfo.SAVE_PRODUCT_INFO_ERROR) {
                        view.showToast(LanguageManager.getHintText(
                                "save_fail_retry",
                                R.string.save_fail_retry,
                                this@BindFinishPresenter.ctx))
                    } else if (it.message == SaveProductInfo.SAVE_PRODUCT_MODEL_ERROR){
                        view.showToast(LanguageManager.getHintText(
                                "model_save_fail_try",
                                R.string.model_save_fail_try,
                                this@BindFinishPresenter.ctx))
                    }else {
                        view.showToast(LanguageManager.getHintText(
                                "save_fail_retry",
                                R.string.save_fail_retry,
                                this@BindFinishPresenter.ctx))
                    }
                })

    }

    /**
     * 移除新发现表中记录的目标设备
     */
    private fun removeTargetDevice() {
        // Removed by deviceId so the bound device is no longer listed as newly discovered.
        DiscoveryManager.getInstance().removeDiscoveryByDeviceId(bindingInfo.deviceId)
    }

    /**
     * 保存产品信息
     */
    private fun saveProductInfo() {
        // Background save run once from start(); it always uses SaveProductInfo, even for
        // sub-devices, unlike lookDeviceDetail. Its result decides whether the model label or the
        // model verification view is shown.
        Observable.create<String> { e ->
            currentFamilyClient.getCurrentFamily(
                    object : BindFamilyInfoCallback {
                        override fun callback(familyInfo: FamilyInfo) {
                            e.onNext(familyInfo.familyId!!)
                        }
                    })
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { familyId ->
                    SaveProductInfo().executeUseCase(ProductParameter().apply {
                            deviceId = bindingInfo.deviceId
                            source = productInfo!!.haiGeekConfigBindType
                            typeId = productInfo!!.currentTypeId
                            this.familyId = familyId
                            prodNo = productInfo!!.productNo
                            deviceName = bindingInfo.deviceName
                            barcode = bindingInfo.barcode
                            roomName = bindingInfo.roomName
                    })
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loggerClient.info("BindingDevice BindFinishPresenter SaveProdInfo result={}", it.isSuccess)
                    if (it.isSuccess) {
                        // Writes the server's productNo and model into the cached product, which
                        // lookDeviceDetail re-reads before checking the model.
                        val productInfo = DeviceBindDataCache.getInstance().productInfo
                        productInfo.productNo = it.prodNo   // 更新productNo
                        productInfo.model = it.model  // 更新model
                        if (!productInfo.model.isNullOrBlank()) {
                            loggerClient.info("BindingDevice BindFinishPresenter showModelFromServer model = {}", productInfo.model)
                            view.showModel(productInfo.model!!)
                        } else {
                            // model为空，展示型号校验界面
                            view.showModelVerificationView()
                        }
                    } else {
                        // 保存产品信息失败，展示型号校验界面
                        view.showModelVerificationView()
                    }
                }, {
                    // Any request error falls back to the model verification view, just like a
                    // failed save or an empty model.
                    loggerClient.info("BindingDevice BindFinishPresenter SaveProdInfo error={},{}",
                            it.message,
                            productInfo!!.model.isNullOrBlank())
                    // 请求失败
                    view.showModelVerificationView()
                })
    }

    /**
     * The category prefix for default names is appTypeNameFl, or the localized "smart devices"
     * text when that is null or blank.
     */
    private fun getEquipmentCategory(): String {
        loggerClient.info("BindingDevice BindFinishPresenter getEquipmentCategory appTypeName ={}", productInfo!!.appTypeNameFl)
        return if (productInfo!!.appTypeNameFl.isNullOrBlank())
            LanguageManager.getHintText(
                    "smart_devices",
                    R.string.smart_devices,
                    this@BindFinishPresenter.ctx)
        else
            productInfo!!.appTypeNameFl!!
    }

    /**
     * 展示设备名称
     */
    private fun showDeviceName() {
        // Builds the name as category plus a counter starting at 1. With no devices the name is
        // category + "1". For each listed device with the same typeId whose name starts with the
        // category, the counter becomes max(suffix + 1, counter). Each device writes the name
        // again, but the counter never shrinks.
        val equipmentCategory: String = getEquipmentCategory()
        val integer = AtomicInteger(1)
        deviceListClient.getDeviceList(
                object : BindDeviceListCallback {
                    override fun callback(deviceList: List<DeviceInfo>) {
                        // Empty family list: the name is simply the category followed by 1.
                        if (deviceList.isEmpty()) {
                            loggerClient.info("BindingDevice.BindFinishPresenter getDeviceListClient deviceList.isEmpty() ")
                            bindingInfo.deviceName = equipmentCategory + integer.get()
                            view.showDeviceName(equipmentCategory + integer.get())
                        } else {
                            for (deviceInfo in deviceList) {
                                loggerClient.info("BindingDevice.BindFinishPresenter getDeviceListClient device $deviceInfo ")
                                //不是相同的typeId,拟采用defaultName
                                if (!TextUtils.equals(productInfo!!.currentTypeId, deviceInfo.typeId)) {
                                    // Devices of another typeId do not move the counter; they only
                                    // write the name again with its current value.
                                    bindingInfo.deviceName = equipmentCategory + integer.get()
                                    view.showDeviceName(equipmentCategory + integer.get())
                                } else {
                                    val deviceName = deviceInfo.deviceName
                                    if (!deviceName.isNullOrBlank() && deviceName.startsWith(equipmentCategory)) {
                                        var num = 0
                                        try {
                                            // Parses the text after the category: "Fridge12" gives
                                            // 12, while a suffix such as " A" or an empty one
                                            // throws and leaves num at 0.
                                            num = Integer.parseInt(deviceName.substring(equipmentCategory.length))
                                        } catch (e: NumberFormatException) {
                                            // 设备类别加 integer.
                                        }

                                        // Example: the counter is 2 and an existing name ends in
                                        // 3, so the counter becomes max(4, 2) = 4 and the proposed
                                        // name is category + "4". A suffix of 0 keeps the counter
                                        // as it is.
                                        integer.set(Math.max(num + 1, integer.get()))
                                        bindingInfo.deviceName = equipmentCategory + integer.get()
                                        view.showDeviceName(equipmentCategory + integer.get())
                                    } else {
                                        bindingInfo.deviceName = equipmentCategory + integer.get()
                                        view.showDeviceName(equipmentCategory + integer.get())
                                    }
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Looks up a room by appTypeCode through Position; when there is no product, or the lookup
     * returns null or empty, the localized living-room text is used.
     */
    private val defaultRoom: String
        get() {
            var room: String? = null
            if (productInfo != null) {
                room = Position(ctx).get(productInfo!!.appTypeCode)
            }

            return if (room.isNullOrEmpty()) {
                // 无默认房间时取客厅
                LanguageManager.getHintText(
                        "living_room",
                        R.string.living_room,
                        this@BindFinishPresenter.ctx)
            } else room
        }

    /**
     * No analytics event is sent when the page disappears.
     */
    override fun analyticsPageDisappear() {

    }

    /**
     * Reads the cache directly instead of the presenter's fields; each optional key is added only
     * when its value is non-null and non-blank.
     */
    override fun analyticsPageAppear(referPageid: String?) {

        val localProduct = DeviceBindDataCache.getInstance().productInfo
        val localBinding = DeviceBindDataCache.getInstance().bindingInfo

        val param = HashMap<String, Any>()
        param["category"] = category

        localProduct.appTypeName?.let { //content_type类型
            if (!it.isBlank())
                param["content_type"] = it
        }

        localProduct.model?.let { //content_type类型细分
            if (!it.isBlank())
                param["model"] = it
        }

        localBinding.deviceId?.let { //content_id类型细分
            if (!it.isBlank())
                param["content_id"] = it
        }

        localProduct.haiGeekConfigBindType?.let { //绑定类型
            if (!it.isBlank())
                param["bindtype"] = it
        }

        // The entrance value is resolved from the binding's entranceType by FireBaseTraceTool.
        param["entrance"] = FireBaseTraceTool.getEntrance(localBinding.entranceType, true)

        localBinding.realBindType?.let { //真正的绑定类型
            if (!it.isBlank())
                param["bindtypeDetail"] = it
        }

        // "response" is set only when the real bind type is SoftAP (case-insensitive): "Auto" if
        // the device AP was joined automatically, else "Manual".
        if (localBinding.realBindType.equals(ConfigType.SOFTAP.type, true)) {
            if (localBinding.isAutoConnectDevAp)
                param["response"] = "Auto"
            else
                param["response"] = "Manual"
        }

        // Maps the configured find-and-bind type to "net": a BLE type gives the BLE value and a
        // SoftAP type gives the WIFI value, while any other type leaves "net" out.
        localProduct.iotFindBindType?.let { //后台配置的绑定方式
            if (!it.isBlank()) {
                if (localProduct.iotFindBindType.equals(ConfigType.BLE.type, true)) {
                    param["net"] = IotFindBindType.BLE.type
                } else if (localProduct.iotFindBindType.equals(ConfigType.SOFTAP.type, true)) {
                    param["net"] = IotFindBindType.WIFI.type
                }
            }
        }

        // "info" is always sent, taken from the binding's device-find timing type.
        param["info"] = localBinding.deviceFindTiming.type

        FireBaseTraceTool.trace("DeviceBind_View", param)
    }

    /**
     * Sends the "Use immediately" click event using the presenter's fields rather than the cache.
     */
    override fun analyticsClickView(pageStartTime: Long) {
        val param = HashMap<String, Any>()
        param["category"] = category
        param["label"] = "Use immediately"

        productInfo!!.appTypeName?.let { //content_type类型
            if (!it.isBlank())
                param["content_type"] = it
        }

        productInfo!!.model?.let { //content_type类型细分
            if (!it.isBlank())
                param["model"] = it
        }

        bindingInfo.deviceId?.let { //content_id类型细分
            if (!it.isBlank())
                param["content_id"] = it
        }

        param["position"] = bindingInfo.roomName
        // operate_time is the current time formatted by timestampToDate.
        param["operate_time"] = timestampToDate(System.currentTimeMillis())

        // Stay time in seconds, rounded to two decimals: 12345 ms gives 12.345 s, times 100 is
        // 1234.5, roundToInt gives 1235, and dividing by 100 gives 12.35.
        param["pageStayTime"] =
                ((System.currentTimeMillis() - pageStartTime).toDouble() / 1000 * 100.0).roundToInt() / 100.0

        FireBaseTraceTool.trace("DeviceBind_Click", param)
    }
}
