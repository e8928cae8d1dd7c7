/*
 * Loads a gateway's device list from the cloud and converts it into one MainDeviceGroupInfo
 * holding product models and the user's own devices. An Rx chain checks the response, builds the
 * model list, splits the result into one emission per product and adds each product's devices to a
 * shared list. The group object and that list are fields reused across calls. Success and error
 * both report through the callback.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.asia.data.cloud.BindRepository
import com.galdarix.uhome.uplus.bind.protocol.BindGateWayDevicesCallback
import com.galdarix.uhome.uplus.bind.protocol.IBindGwLinkDevices
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceGroupInfo
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceModelInfo
import com.galdarix.uhome.uplus.bind.protocol.model.MainDeviceRealInfo
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class BindGateWayDevicesImpl : IBindGwLinkDevices {

    /**
     * The same instance is changed in place and handed to the callback on every call.
     */
    val mainDeviceGroupInfo = MainDeviceGroupInfo()

    /**
     * Assigned by reference as realDeviceList, so devices added later by the filter appear in the
     * group. It is cleared at the start of each successful response.
     */
    private val realList = mutableListOf<MainDeviceRealInfo>()

    override fun getGateWayDevices(
        proNo: String,
        callback: BindGateWayDevicesCallback
    ) {
        BindRepository
            .getInstance()
            .getGatewayDeviceList(proNo)
            .map {
                // A response without data becomes an error carrying its retInfo, which goes to the
                // error consumer.
                val deviceInfos = it.data?.getDeviceInfos() ?: throw Exception(it.getRetInfo())
                deviceInfos
            }.flatMap {
                val modelList = mutableListOf<MainDeviceModelInfo>()
                for (info in it) {
                    val model = MainDeviceModelInfo()
                    model.productNo = info.getProdNo()
                    model.model = info.getModel()
                    model.brand = info.getBrand()
                    model.appTypeName = info.getAppTypeName()
                    model.image1 = info.getImageAddr1()
                    model.bindType = info.getBindType()
                    modelList.add(model)
                }
                realList.clear()
                mainDeviceGroupInfo.modelDeviceList = modelList
                mainDeviceGroupInfo.realDeviceList = realList

                // Each product is emitted on its own so its devices can be handled one product at
                // a time.
                Observable.fromIterable(it)
            }.filter {
                !it.getDevices().isNullOrEmpty()
            }.filter {
                // The previous filter ensures the list is non-null and non-empty. This filter
                // always passes; it runs only to fill realList.
                for (device in it.getDevices()!!) {
                    // If the user's data does not contain the device, deviceInfo is null and the
                    // device is kept.
                    val deviceModel = UpUserDomainInjection.provideUserDomain().user.getDeviceById(
                        device.getDeviceId()
                    )
                    val deviceInfo = deviceModel?.info
                    // Devices shared with the user are not listed
                    if (deviceInfo?.authType() == VALUE_SHARE) {
                        continue
                    }
                    val real = MainDeviceRealInfo()
                    real.deviceId = device.getDeviceId()
                    real.deviceName = device.getDeviceName()
                    real.room = device.getRoom()
                    real.deviceRole = device.getDeviceRole()

                    // The image comes from the parent product entry, not from the device.
                    real.image1 = it.getImageAddr1()

                    realList.add(real)
                }
                true
            }.toList().observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The collected list is ignored; completion only signals that the group is filled.
                callback.callback(mainDeviceGroupInfo)
            }, Consumer {
                // If the request or the map step fails, the group still holds the previous call's
                // lists.
                callback.callback(mainDeviceGroupInfo)
            })
    }

    companion object {
        const val VALUE_SHARE = "share"
    }
}
