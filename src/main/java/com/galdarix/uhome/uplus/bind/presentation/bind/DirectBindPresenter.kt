/*
 * Runs direct binding: the init block registers two progress steps, then startBind loads the
 * user's bound devices, reads the cached type ids, picks a scanned device whose uplusId matches
 * one of them, builds a bind code from it and binds through BindByScanCode. Work runs on io
 * threads and switches to the main thread only to update progress, bindingInfo and the view. The
 * flatMap order makes sure userDeviceList is filled before getDevice classifies devices. Failures
 * go to handleUnitException, which retries, stops or shows a not-found dialog.
 */
package com.galdarix.uhome.uplus.bind.presentation.bind

import android.content.Context
import android.text.TextUtils
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.domain.usecase.BindByScanCode
import com.galdarix.uhome.uplus.bind.domain.usecase.UnitException
import com.galdarix.uhome.uplus.bind.protocol.BindDeviceListCallback
import com.galdarix.uhome.uplus.bind.protocol.deviceListClient
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.protocol.model.DeviceInfo
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.usdk.api.uSDKDevice
import com.galdarix.uhome.usdk.api.uSDKDeviceManager
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @describe:直连绑定Presenter
 */

class DirectBindPresenter(view :BindContract.View,context :Context): BindPresenter(view,context) {

    //用户已经绑定的设备列表
    private var userDeviceList = mutableListOf<DeviceInfo>()
    //扫描到的设备中已经绑定过的设备列表
    private val repDeviceList = mutableListOf<uSDKDevice>()
    //扫描到的设备中未绑定过的设备列表
    private val newDeviceList = mutableListOf<uSDKDevice>()

    init {
        //初始化绑定进度条数据
        val rateInfo = BindRateInfo()
        // Ids 1 and 2 are what executeRate receives through rateList[0] and rateList[1] in
        // startBind and on retry.
        rateInfo.rateId = 1
        rateInfo.text = LanguageManager.getHintText("device_connecting",R.string.device_connecting,context)
        rateInfo.bindRateType = BindRateInfo.BindRateType.CONNECT_DEVICE
        rateList.add(rateInfo)

        val rateInfo1 = BindRateInfo()
        rateInfo1.rateId = 2
        rateInfo1.text = LanguageManager.getHintText("device_connecting_network",R.string.device_connecting_network,context)
        rateInfo1.bindRateType = BindRateInfo.BindRateType.CONNECT_NETWORK
        rateList.add(rateInfo1)

        currentBindType = DB_BIND
    }


    override fun startBind() {
        super.startBind()
        loggerClient.info("BindingDevice.Direct START")

        executeRate(rateList[0].rateId)
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap {
                // The empty string only seeds the chain, so the user device list loads first and
                // getDevice can tell bound devices from unbound ones.
                getUserDeviceList()
            }
            .flatMap {
                getTypeIdList()
            }.flatMap {
                getDevice(it)
            }.observeOn(AndroidSchedulers.mainThread())
            .map {
                loggerClient.info("BindingDevice.Direct DeviceId={}",it.deviceId)
                // The network step is shown only once a device has been chosen.
                executeRate(rateList[1].rateId)
                val typeIds = ArrayList<String>()
                typeIds.add(it.uplusId)
                productInfo.typeIds = typeIds
                // The bind code is uplusId followed by deviceId, following the QR code rule. For
                // example, uplusId "A1" and deviceId "D9" give "A1D9".
                val bindCode = "${it.uplusId}${it.deviceId}"//二维码规则
                bindingInfo.bindCode = bindCode
                bindCode
            }.observeOn(Schedulers.io())
            .flatMap {
                BindByScanCode().executeUseCase(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                addDisposable(it)
            }.subscribe({
                setCacheParameter(it.deviceId,it.typeId)
                handleSuccess()
            },{
                handleUnitException(it)
            })
    }

    override fun handleUnitException(throwable: Throwable) {
        super.handleUnitException(throwable)
        if (throwable is UnitException) {
            val err = throwable.error
            // Only error 16018 leads to another attempt, with progress set back to the network
            // step. Every other UnitException stops binding.
            if (err == UnitException.Error.BIND_16018_ERROR) {
                //16018错误时进行重新绑定
                executeRate(rateList[1].rateId)
                retryBind()
            }else{
                stopBind()
            }
        }else{
            //如果没有获取到设备，弹出提示弹窗
            bindingInfo.errorCode = "-30001"
            // Any other throwable is reported as device not found with code -30001. Examples are
            // an empty type id list, no scanned devices, or no device that passes the filters.
            view.showDeviceNoFoundDialog()
        }
    }

    /**
     * 获取类型列表
     */
    private fun getTypeIdList() :Observable<List<String>>{
        // Type ids come from the shared DeviceBindDataCache product info. A null or empty list
        // fails the chain before any scan lookup.
        val typeIds = DeviceBindDataCache.getInstance().productInfo.typeIds
        if (!typeIds.isNullOrEmpty()){
            loggerClient.info("BindingDevice.Direct getTypeIdList TypeIds={}",typeIds.toString())
        }else{
            loggerClient.info("BindingDevice.Direct getTypeIdList is empty")
            return Observable.error<List<String>>(Exception("TypeId is empty"))
        }
        return Observable.just(typeIds)
    }

    /**
     * 获取用户已经绑定过的设备列表
     */
    private fun getUserDeviceList() :Observable<List<DeviceInfo>>{
        // The callback only calls onNext and never completes, so startBind continues once per list
        // delivered by deviceListClient.
        return Observable.create<List<DeviceInfo>> {
            deviceListClient.getDeviceList(object :BindDeviceListCallback{
                override fun callback(deviceList: List<DeviceInfo>) {
                    it.onNext(deviceList)
                }
            })
        }.filter {
            // This filter is used for its side effect and always passes: it replaces
            // userDeviceList with the latest list.
            userDeviceList.clear()
            userDeviceList.addAll(it)
            loggerClient.info("BindingDevice.Direct getUserDeviceList devices={}",it.toString())
            true
        }
    }

    private fun getDevice(typeIdList: List<String>) :Observable<uSDKDevice>{
        //扫描到的全部设备
        return Observable.just(uSDKDeviceManager.getSingleInstance().deviceList)
            .filter {
                if (!it.isNullOrEmpty()){
                    loggerClient.info("BindingDevice.Direct getAllDeviceList devices={}",it.toString())
                }else{
                    loggerClient.info("BindingDevice.Direct getAllDeviceList is empty")
                    // Throwing inside filter becomes onError, which reaches handleUnitException as
                    // a non-UnitException.
                    throw Exception("allDevices is empty")
                }
                true
            }
            .flatMap {
                Observable.fromIterable(it)
            }.filter {
                val deviceTypeId = it.uplusId
                typeIdList.contains(deviceTypeId)
            }.filter {
                // A device in remote net type is dropped unless its deviceId matches one in
                // userDeviceList. Devices in any other net type pass.
                val isRepDevice = userDeviceList.any {userDevice -> //已经绑定过的设备
                    TextUtils.equals(userDevice.deviceId,it.deviceId)
                }
                //远程模式下的设备只保留已经绑定过的
                (it.netType != uSDKDeviceNetTypeConst.NET_REMOTE
                        || isRepDevice
                        )
            }.filter {
                //对设备列表进行分类
                val isRepDevice = userDeviceList.any {userDevice ->//已经绑定过的设备
                    TextUtils.equals(userDevice.deviceId,it.deviceId)
                }
                // Each surviving device goes into newDeviceList or repDeviceList, and this filter
                // always passes.
                if (isRepDevice){
                    repDeviceList.add(it)
                }else{
                    newDeviceList.add(it)
                }
                true
            }.toList().toObservable().map {
                // toList waits for all candidates. The first unbound device wins over bound ones.
                // If both lists are empty, repDeviceList[0] throws, and the error takes the
                // not-found path.
                if (newDeviceList.isNotEmpty()){//优先返回未绑定设备
                    newDeviceList[0]
                }else{//返回已绑定设备
                    repDeviceList[0]
                }
            }
    }
}
