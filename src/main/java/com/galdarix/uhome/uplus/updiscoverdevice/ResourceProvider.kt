/*
 * Looks up display resources for a scanned device in the background and hands the result to a
 * callback on the main thread. getResource checks the app client, then subscribes to lookUp.
 * lookUp asks exactly one source, chosen from which device fields are present. The two resourceOf
 * overloads turn entries from the hot-name and middle-type lists into ResourceInfo.
 */
package com.galdarix.uhome.uplus.updiscoverdevice

import com.galdarix.uhome.uplus.bind.protocol.model.HotNameInfo
import com.galdarix.uhome.uplus.bind.protocol.model.MiddleTypeInfo
import com.galdarix.uhome.uplus.updiscoverdevice.model.ResourceInfo
import com.galdarix.uhome.uplus.updiscoverdevice.usecase.seasia.GetHotName
import com.galdarix.uhome.uplus.updiscoverdevice.usecase.seasia.GetMiddleType
import com.galdarix.uhome.uplus.updiscoverdevice.usecase.seasia.SeasiaGetProductInfo
import com.galdarix.uhome.uplus.updiscoverdevice.util.Log
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Finds the resources (category names and icon, product data) of a discovered device: by its
 * product code from the product detail, else by its hotspot name from the hot-name list, else by
 * its middle type from the middle-type list. The callback runs on the main thread, with null when
 * nothing was found.
 */
open class ResourceProvider {

    open fun getResource(device: ConfigurableDevice, callback: (ResourceInfo?) -> Unit) {
        // Only the SEASIA client looks anything up. Other clients get null at once, on the calling
        // thread rather than on the main thread.
        if (DiscoverManager.instance.getAppClient() != AppClient.SEASIA) {
            callback(null)
            return
        }
        // The lookup runs on the IO scheduler. The callback receives the first list entry, so with
        // several matches the earliest in list order wins, and an empty list gives null.
        lookUp(device)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(it.firstOrNull()) }, {
                // A failure from any source also ends in null. The debug line is skipped while Log
                // has no logger, but the callback still runs.
                Log.logger()?.debug("UPDiscoverDevice ResourceProvider getResource devId={} error={}", device.devId, it.message)
                callback(null)
            })
    }

    /**
     * Once a product code is present, the hot-name and middle-type lists are never tried, even if
     * the product request fails.
     */
    private fun lookUp(device: ConfigurableDevice): Observable<List<ResourceInfo>> {
        val productCode = device.productCode
        if (!productCode.isNullOrEmpty()) {
            // The product result always becomes a one-element list, and the product code is taken
            // from the device rather than the response.
            return SeasiaGetProductInfo().executeUseCase(productCode).map { data ->
                listOf(ResourceInfo(
                    appTypeName = data.appTypeName,
                    appTypeNameFl = data.appTypeNameFl,
                    appTypeIcon = data.imageAddr1,
                    appTypeCode = data.appTypeCode,
                    productCode = productCode,
                    fastLinkConf = data.fastLinkConf,
                    proxAuth = data.proxAuth,
                    brand = data.brand,
                    prodNo = data.prodNo,
                    model = data.model,
                    typeId = data.typeId,
                    bindSuccess = data.bindSuccess,
                    bindSuccessImg = data.bindSuccessImg
                ))
            }
        }
        val hotSpotName = device.hotSpotName
        if (!hotSpotName.isNullOrEmpty()) {
            // Every hot-name entry whose wifi name is a prefix of the hotspot name is kept, in
            // list order.
            return GetHotName().executeUseCase(null).map { list ->
                list.filter { matches(it, hotSpotName) }.map { resourceOf(it) }
            }
        }
        // The comparison is on strings: a device middle type that prints as 12 matches an entry
        // whose midTypeCode is "12".
        return GetMiddleType().executeUseCase(null).map { list ->
            list.filter { it.midTypeCode == device.middleType.toString() }.map { resourceOf(it) }
        }
    }

    private fun matches(hotNameInfo: HotNameInfo, hotSpotName: String): Boolean {
        val wifiName = hotNameInfo.wifiName
        // Entries without a wifi name never match. For example, wifiName "AC-" matches hotspot
        // "AC-1F2E".
        return !wifiName.isNullOrEmpty() && hotSpotName.startsWith(wifiName)
    }

    /**
     * Only the four category fields come from the list entry. Product data such as brand or model
     * is not set here.
     */
    private fun resourceOf(info: HotNameInfo) = ResourceInfo(
        appTypeName = info.appTypeName,
        appTypeNameFl = info.appTypeNameFl,
        appTypeIcon = info.appTypeIcon,
        appTypeCode = info.appTypeCode
    )

    private fun resourceOf(info: MiddleTypeInfo) = ResourceInfo(
        appTypeName = info.appTypeName,
        appTypeNameFl = info.appTypeNameFl,
        appTypeIcon = info.appTypeIcon,
        appTypeCode = info.appTypeCode
    )
}
