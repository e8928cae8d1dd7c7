/*
 * Keeps a process-wide list of configurable devices that the device scanner reports, and tells
 * registered DeviceSearchListeners when an entry is added, updated or removed. After startScan
 * registers the manager as the scanner's listener, each scanner callback goes through a storage
 * flag, four device filters, a resource lookup and a conversion to DiscoverDevInfo. Only then is
 * the result merged into discoverList by device id. initialize stores the AppClient and sets up
 * logging and DiscoverPreference through the context delegate. Every log call goes through
 * Log.logger()?, so it is skipped whenever the logger is null.
 */
package com.galdarix.uhome.uplus.updiscoverdevice

import android.content.Context

import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.updiscoverdevice.convert.ConfigurableDeviceConvert
import com.galdarix.uhome.uplus.updiscoverdevice.data.persistence.DiscoverPreference
import com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate.AppContextDelegate
import com.galdarix.uhome.uplus.updiscoverdevice.delegate.AppUtilsDelegate
import com.galdarix.uhome.uplus.updiscoverdevice.delegate.DeviceScannerDelegate
import com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate.PackAppContext
import com.galdarix.uhome.uplus.updiscoverdevice.delegate.PackAppUtils
import com.galdarix.uhome.uplus.updiscoverdevice.delegate.PackDeviceScanner
import com.galdarix.uhome.uplus.updiscoverdevice.filter.ConfigStatusFilter
import com.galdarix.uhome.uplus.updiscoverdevice.filter.ConfigTypeFilter
import com.galdarix.uhome.uplus.updiscoverdevice.filter.DeviceIdFilter
import com.galdarix.uhome.uplus.updiscoverdevice.filter.DiscoverSearchFilter
import com.galdarix.uhome.uplus.updiscoverdevice.filter.HotSpotNameFilter
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverSearchInfo
import com.galdarix.uhome.uplus.updiscoverdevice.util.Log
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener

/**
 * Acts both as the public entry point and as the scanner listener, so scanner events and caller
 * queries share discoverList and listenerList.
 */
open class DiscoverManager : IDeviceScannerListener {


    /**
     * Kept in registration order with no duplicates, and each notification walks it with an
     * iterator. A listener that adds or removes listeners from inside a callback therefore changes
     * the list during iteration.
     */
    private val listenerList = ArrayList<DeviceSearchListener>()

    /**
     * Callers reading this field or getDiscoverDevInfo(null) get this same mutable list, not a
     * copy. They see later scanner changes and can also change the cache themselves.
     */
    open val discoverList = mutableListOf<DiscoverDevInfo>()

    private var isStartScan = false//是否打开了扫描

    private val packDeviceScanner = PackDeviceScanner()
    private val packAppUtils = PackAppUtils()
    private val packAppContext = PackAppContext()

    /**
     * Changes only when startScan receives a non-null list; passing null keeps whatever was stored
     * before.
     */
    var configTypeList: List<DiscoverDeviceConfigType>? = null//配网种类
        private set

    private object Inner {
        /**
         * Created eagerly when Inner is first loaded, which happens the first time the companion's
         * instance is initialized.
         */
        private val instance = DiscoverManager()
        fun getInstance(): DiscoverManager {
            return instance
        }
    }

    companion object {
        @JvmStatic
        val instance = Inner.getInstance()
    }

    /**
     * 获取DeviceScanner代理.
     */
    open fun getDeviceScanner(): DeviceScannerDelegate {
        // Returns the same delegate on every call. Because the method is open, a subclass can
        // supply another scanner, and registration and getDiscoverDevInfoList both use that
        // scanner.
        return packDeviceScanner
    }

    /**
     * 获取资源访问代理.
     */

    open fun getResourceProvider(): ResourceProvider {
        // A new ResourceProvider is built for every resource lookup, so no provider state carries
        // over between devices.
        return ResourceProvider()
    }

    /**
     * 获取APP工具代理.
     */

    open fun getAppUtils(): AppUtilsDelegate {
        return packAppUtils
    }

    /**
     * 获取Context代理.
     */

    open fun getAppContext(): AppContextDelegate {
        return packAppContext
    }

    fun initialize(appClient: AppClient) {
        this.appClient = appClient
        initDiscoverLog()
        // The preference store is set up with the context taken from getAppContext(), so an
        // overriding subclass decides which context is used.
        initDiscoverPreference(getAppContext().getContext())
    }


    fun startScan(context: Context, configTypeList: List<DiscoverDeviceConfigType>? = null) {

        // Runs before the isStartScan guard, so even a call that returns early still replaces the
        // stored config types.
        if (configTypeList != null) {
            this.configTypeList = configTypeList
        }
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager startScan isStartScan=${isStartScan}")

        if (isStartScan) {
            Log.logger()?.debug("UPDiscoverDevice DiscoverManager is already startScan so return")
            return
        } else {
            // Scanning here only means adding this object as a scanner listener; the devices then
            // arrive through onDeviceAdd, onDeviceUpdate and onDeviceRemove.
            startScanConfigurableDevice()
        }
    }


    fun addDeviceSearchListener(listener: DeviceSearchListener) {
        // Uses equals, so a listener equal to one already registered is ignored and receives each
        // event only once.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }


    fun removeDeviceSearchListener(listener: DeviceSearchListener) {
        if (listenerList.contains(listener)) {
            listenerList.remove(listener)
        }
    }

    /**
     * With a null search it returns the live cache itself. With a search it returns a new list of
     * the entries that DiscoverSearchFilter accepts. For example, a search built from only a
     * device id, as used below, yields the cached entries the filter matches for that id.
     */
    fun getDiscoverDevInfo(discoverSearchInfo: DiscoverSearchInfo? = null): MutableList<DiscoverDevInfo> {
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager getDiscoverDevInfo discoverSearchInfo={}", discoverSearchInfo)
        val discoverDevInfoList = ArrayList<DiscoverDevInfo>()
        if (discoverSearchInfo == null) {
            return discoverList
        } else {
            for (discoverDevInfo in discoverList) {
                if (DiscoverSearchFilter().filter(discoverSearchInfo, discoverDevInfo)) {
                    discoverDevInfoList.add(discoverDevInfo)
                }
            }
        }
        return discoverDevInfoList
    }

    /**
     * Asks the scanner directly and converts each device, without the filters, the resource lookup
     * or the cache. Null devices and null conversion results are dropped, so the result can be
     * shorter than the scanner's list.
     */
    fun getDiscoverDevInfoList(): List<DiscoverDevInfo> {
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager getDiscoverDevInfo getDiscoverListFromUsdk")

        val discoverList = ArrayList<DiscoverDevInfo>()
        getDeviceScanner().getConfigurableDevices().forEach {
            if (it != null) {
                val discoverDevInfo = ConfigurableDeviceConvert().convert(it)
                if (discoverDevInfo != null) {
                    discoverList.add(discoverDevInfo)
                }
            }
        }
        return discoverList
    }

    private fun startScanConfigurableDevice() {
        getDeviceScanner().addListener(this)
    }

    private fun initDiscoverPreference(context: Context) {
        DiscoverPreference.initialize(context)
    }

    private fun initDiscoverLog() {
        Log.initialize()
    }

    private fun filter(device: ConfigurableDevice): Boolean {
        // This log line runs each filter once, and the return line below runs them again, so each
        // filter can be evaluated twice per device.
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager filter ", "filter  ${device.devId}    ${DeviceIdFilter().filter(device)} " +
                "${ConfigTypeFilter().filter(device)}  ${HotSpotNameFilter().filter(device)}  ${ConfigStatusFilter().filter(device)}  ")

        // A device is kept only if all four filters pass. Because && short-circuits, the filters
        // after the first rejecting one are not run in this expression.
        return DeviceIdFilter().filter(device) && ConfigTypeFilter().filter(device) && HotSpotNameFilter().filter(device) &&
                ConfigStatusFilter().filter(device)
    }

    private fun filterDeviceAndGetResource(device: ConfigurableDevice) {
        // When the stored "bind_use_h5" flag is true, scanner adds and updates change nothing here
        // and no listener is notified. The default when no value is stored is false.
        val isBindUseH5 = UpStorageInjection.getStorage().getBooleanValue("bind_use_h5", false)
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager  isBindUseH5 = $isBindUseH5 ")
        if (isBindUseH5) { return}
        if (filter(device)) {
            // The cache merge happens inside the resource callback, so it follows whenever the
            // provider delivers. A null conversion result leaves the cache untouched.
            getResourceProvider().getResource(device) {
                val discoverInfo = ConfigurableDeviceConvert().convert(it, device)
                discoverInfo?.apply {
                    val discoverDevInfoList: MutableList<DiscoverDevInfo> =
                            getDiscoverDevInfo(DiscoverSearchInfo(device.devId, null, null, null, null))
                    Log.logger()?.debug("UPDiscoverDevice DiscoverManager filterDeviceAndGetResource discoverInfo.size = {}", discoverDevInfoList.size)
                    // No cached entry for this devId means a new device. Otherwise only the first
                    // match is refreshed, so an add event for a known id becomes an update.
                    if (discoverDevInfoList.isEmpty()) {
                        addDevice(discoverInfo)
                    } else {
                        updateDevice(discoverDevInfoList[0], discoverInfo)
                    }
                }
            }
        }
    }

    private fun addDevice(discoverDevInfo: DiscoverDevInfo) {
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager addDevice $discoverDevInfo")
        discoverList.add(discoverDevInfo)
        // The entry is cached before listeners hear of it, so a listener that queries the manager
        // during onDeviceAdd already finds it.
        notifyDataAdd(discoverDevInfo)
    }

    private fun notifyDataAdd(discoverDevInfo: DiscoverDevInfo) {
        listenerList.forEach {
            it.onDeviceAdd(discoverDevInfo)
        }
    }

    /**
     * Copies each field into the cached object instead of replacing it, so references already held
     * by callers see the new values. Listeners then receive that same cached object.
     */
    private fun updateDevice(discoverDevInfo: DiscoverDevInfo, discoverDevInfoNew: DiscoverDevInfo) {
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager updateDevice $discoverDevInfoNew")
        discoverDevInfo.deviceId = discoverDevInfoNew.deviceId
        discoverDevInfo.deviceName = discoverDevInfoNew.deviceName
        discoverDevInfo.hotSpotName = discoverDevInfoNew.hotSpotName
        discoverDevInfo.hotSpotPrefix = discoverDevInfoNew.hotSpotPrefix
        discoverDevInfo.productCode = discoverDevInfoNew.productCode
        discoverDevInfo.bigTypeCode = discoverDevInfoNew.bigTypeCode
        discoverDevInfo.midTypeCode = discoverDevInfoNew.midTypeCode
        discoverDevInfo.configStatus = discoverDevInfoNew.configStatus
        discoverDevInfo.configType = discoverDevInfoNew.configType
        discoverDevInfo.controlStatus = discoverDevInfoNew.controlStatus
        discoverDevInfo.wifiFreqBrand = discoverDevInfoNew.wifiFreqBrand
        discoverDevInfo.verificationMethod = discoverDevInfoNew.verificationMethod
        discoverDevInfo.appTypeName = discoverDevInfoNew.appTypeName
        discoverDevInfo.appTypeCode = discoverDevInfoNew.appTypeCode
        discoverDevInfo.imageUrl = discoverDevInfoNew.imageUrl
        discoverDevInfo.fastLinkConf = discoverDevInfoNew.fastLinkConf
        discoverDevInfo.proxAuth = discoverDevInfoNew.proxAuth
        discoverDevInfo.brand = discoverDevInfoNew.brand
        discoverDevInfo.prodNo = discoverDevInfoNew.prodNo
        discoverDevInfo.model = discoverDevInfoNew.model
        discoverDevInfo.typeId = discoverDevInfoNew.typeId
        discoverDevInfo.appTypeNameFl = discoverDevInfoNew.appTypeNameFl
        discoverDevInfo.isNeedAuth = discoverDevInfoNew.isNeedAuth
        notifyDataUpdate(discoverDevInfo)
    }

    private fun notifyDataUpdate(discoverDevInfo: DiscoverDevInfo) {
        listenerList.forEach {
            it.onDeviceUpdate(discoverDevInfo)
        }
    }

    private fun notifyDataRemove(discoverDevInfo: DiscoverDevInfo) {
        listenerList.forEach {
            it.onDeviceRemove(discoverDevInfo)
        }
    }

    /**
     * Removes every cached entry whose deviceId equals the given one, not only the first, so any
     * duplicates for that id go too.
     */
    private fun removeDevice(discoverDevInfo: DiscoverDevInfo) {
        val iterator = discoverList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.deviceId == discoverDevInfo.deviceId) {
                iterator.remove()
            }
        }
    }

    override fun onDeviceAdd(device: ConfigurableDevice?) {
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager onDeviceAdd: devId = {}, configStatus = {}, configType = {}, type = {}, " +
                "middleType = {}, appTypeName = {}, controlState = {}, productCode = {}, wifiFreqBrand = {}",
                device?.devId, device?.configStatus, device?.configType, device?.type?.id, device?.middleType, device?.appTypeName,
                device?.controlState, device?.productCode, device?.wifiFreqBrand?.value)
        // Events without a device or with a null or empty devId are ignored, because the cache is
        // keyed by device id.
        if (device == null || device.devId.isNullOrEmpty()) return

        // Shares the add path with onDeviceUpdate, so whether the device is added or updated
        // depends only on whether its id is already cached.
        filterDeviceAndGetResource(device)
    }

    override fun onDeviceUpdate(device: ConfigurableDevice?) {
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager onDeviceUpdate: devId = {}, configStatus = {}, configType = {}, type = {}, " +
                "middleType = {}, appTypeName = {}, controlState = {}, productCode = {}, wifiFreqBrand = {}",
                device?.devId, device?.configStatus, device?.configType, device?.type?.id, device?.middleType, device?.appTypeName,
                device?.controlState, device?.productCode, device?.wifiFreqBrand?.value)
        if (device == null || device.devId.isNullOrEmpty()) return

        filterDeviceAndGetResource(device)
    }

    override fun onDeviceRemove(device: ConfigurableDevice?) {
        Log.logger()?.debug("UPDiscoverDevice DiscoverManager onDeviceRemove: devId = {}, configStatus = {}, configType = {}, type = {}, " +
                "middleType = {}, appTypeName = {}, controlState = {}, productCode = {}, wifiFreqBrand = {}",
                device?.devId, device?.configStatus, device?.configType, device?.type?.id, device?.middleType, device?.appTypeName,
                device?.controlState, device?.productCode, device?.wifiFreqBrand?.value)
        if (device == null || device.devId.isNullOrEmpty()) return

        val currentDiscoverDevInfo = getDiscoverDevInfo(DiscoverSearchInfo(device.devId, null, null, null, null))
        if (currentDiscoverDevInfo.isNotEmpty()) {
            // Removal runs before notification, so onDeviceRemove receives an object that is no
            // longer in discoverList.
            removeDevice(currentDiscoverDevInfo[0])
            notifyDataRemove(currentDiscoverDevInfo[0])
        }
    }

    fun getAppClient() = appClient

    /**
     * Stays DOMESTIC until initialize stores the AppClient passed to it.
     */
    private var appClient: AppClient = AppClient.DOMESTIC

}
