/*
 * Queues discovered devices and hands one at a time to a registered listener, which opens a
 * reminder page. addDiscovery drops persisted ignores (by device id or product code), hidden
 * entries and duplicates, stores the rest in remindMap and calls doRemind. hide and ignore move an
 * entry into hideMap, which keeps it from being added again while this object lives. doRemind only
 * delivers when the remind flow is open and the should_block_alert memory value is "0", and only
 * after setOnRemindListener has registered a listener.
 */
package com.galdarix.uhome.uplus.bind.domain.discovery

import android.content.Context
import com.galdarix.uhome.uplus.bind.data.preference.DiscoveryPersistence
import com.galdarix.uhome.uplus.bind.domain.config.ConfigType
import com.galdarix.uhome.uplus.bind.domain.model.DiscoveryInfo
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.bind.util.FireBaseTraceTool
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDeviceConfigType

/**
 * @Desc: 发现设备提醒
 **/
object DiscoveryReminder {
    /**
     * Pending reminders keyed by device id; HashMap iteration order decides which entry doRemind
     * delivers.
     */
    private val remindMap = hashMapOf<String, DiscoveryInfo>()
    /**
     * Hidden entries; addDiscovery checks it for both device ids and product codes, and nothing
     * here ever removes from it.
     */
    private val hideMap = hashMapOf<String, DiscoveryInfo>()
    private var onRemindListener: OnRemindListener? = null
    private var ctx: Context?=null
    private var isOpenRemindFlow=false
    /**
     * Held by removeDiscovery and hide while they change remindMap.
     */
    private val lock = Object()
    fun setOnRemindListener(ctx: Context?,onRemindListener: OnRemindListener) {
        this.onRemindListener = onRemindListener
        this.ctx=ctx
    }

    fun addDiscovery(discoveryInfo: DiscoveryInfo?){
        loggerClient.debug("BindingDevice Reminder addDiscovery device = " + discoveryInfo)
        if (discoveryInfo==null){
            loggerClient.debug("BindingDevice Reminder addDiscovery discoveryInfo = null  return")
            return
        }
        if (discoveryInfo.deviceId.isEmpty()){
            loggerClient.debug("BindingDevice Reminder addDiscovery deviceId.isNullOrEmpty = true  return")
            return
        }

        //deviceId忽略
        val deviceId = discoveryInfo.deviceId
        // An ignored device is still counted by analyticPageAppear before it is dropped.
        if (DiscoveryPersistence.isIgnore(deviceId)){
            //已忽略的设备做埋点统计
            analyticPageAppear(discoveryInfo)
            loggerClient.debug("BindingDevice Reminder addDiscovery productCode $deviceId ignore return")
            return
        }
        if (hideMap.containsKey(deviceId)) {
            loggerClient.debug("BindingDevice Reminder addDiscovery hideMap.contains{" + deviceId + "} return")
            return
        }

        //productCode忽略
        val productCode = discoveryInfo.productCode
        if (productCode != null) {
            loggerClient.debug("BindingDevice Reminder addDiscovery productCode= " + productCode)
            if (DiscoveryPersistence.isIgnore(productCode)) {
                loggerClient.debug("BindingDevice Reminder addDiscovery productCode $productCode ignore return")
                return
            }
            //productCode 隐藏
            if (hideMap.containsKey(productCode)) {
                loggerClient.debug("BindingDevice Reminder addDiscovery productCode  $productCode  hideMap return")
                return
            }
        }

        // An id that is already queued is not re-added, so the first DiscoveryInfo seen for that
        // id is kept.
        if (remindMap.containsKey(deviceId)) {
            loggerClient.debug("BindingDevice Reminder addDiscovery remindMap.contains{" + deviceId + "} return")
            return
        }
        remindMap[deviceId] = discoveryInfo

        loggerClient.debug("BindingDevice Reminder addDiscovery add $discoveryInfo")
        doRemind()
    }
    /**
     * 移除
     */
    fun removeDiscovery(deviceId: String?){
        if (!deviceId.isNullOrEmpty() && remindMap.containsKey(deviceId)) {
            synchronized(lock){
                remindMap.remove(deviceId)
            }
        }
    }

    /**
     * Moves the entry from remindMap to hideMap, then calls doRemind so the next queued device, if
     * any, is offered; an id not in remindMap never reaches hideMap.
     */
    fun hide(deviceId: String?){
        if (!deviceId.isNullOrEmpty()) {
            synchronized(lock){
                if (remindMap.containsKey(deviceId)) {
                    remindMap[deviceId]?.let { hideMap[deviceId] = it }
                    remindMap.remove(deviceId)
                }
            }
            doRemind()
        }
    }

    /**
     * 持久化忽略该设备并隐藏
     */
    fun ignore(deviceId: String){
        loggerClient.debug("BindingDevice Reminder ignore $deviceId")
        // The persisted flag blocks this device on later runs, while hide blocks it for the
        // current lifetime of this object.
        DiscoveryPersistence.setIgnore(deviceId,true)
        hide(deviceId)
    }

    fun openRemindFlow(){
        loggerClient.debug("BindingDevice Reminder open")
        isOpenRemindFlow=true
        // Opening the flow at once offers any device queued while it was closed.
        doRemind()
    }

    fun closeRemindFlow(){
        loggerClient.debug("BindingDevice Reminder close")
        isOpenRemindFlow=false
    }

    fun clearDiscovery(){
        remindMap.clear()
    }

    /**
     * Unlike openRemindFlow, this sets the flag without calling doRemind.
     */
    fun updateIsOpenRemindFlow(isOpenRemindFlow:Boolean){
        this.isOpenRemindFlow=isOpenRemindFlow
    }

    /**
     * 查询HashMap即识别设备，通知显示
     */
    private fun doRemind(){
        loggerClient.debug("BindingDevice Reminder doRemind")
        if (!isOpenRemindFlow){
            loggerClient.debug("BindingDevice Reminder doRemind !isOpenRemindFlow return")
            return
        }
        val shouldBlockAlertValue =
            UpStorageInjection.getStorage().getMemoryString("should_block_alert", "0")
        loggerClient.debug("BindingDevice Reminder doRemind shouldBlockAlertValue = $shouldBlockAlertValue")
        // Any value other than "0" suppresses the reminder, but nothing leaves remindMap, so the
        // device can still be offered on a later call.
        if (shouldBlockAlertValue != "0"){
            //shouldBlockAlertValue不为0时屏蔽展示发现设备入口
            return
        }
        val iterator = remindMap.iterator()


        // Only the first entry from the iterator is delivered, because the break makes this loop
        // act as an if; the entry stays in remindMap until removeDiscovery or hide takes it out.
        while (iterator.hasNext()) {
            val next = iterator.next()
            loggerClient.debug("BindingDevice Reminder doRemind  device = " + next.value)
            onRemindListener?.onOpenRemindPage(next.value)
            break
        }
    }

    /**
     * 忽略的设备数埋点
     */
    private fun analyticPageAppear(discoveryInfo: DiscoveryInfo){
        val map = HashMap<String, String>()
        map["category"]="NoShowDiscoveredDevice-POP"
        //设备
        discoveryInfo.appTypeName?.let {
            map["content_type"] = it
        }

        //配网方式 蓝牙：ble wifi：softap
        if (discoveryInfo.configType == DiscoverDeviceConfigType.BLE){
            map["bindtype"] =ConfigType.BLE.type
        }else if (discoveryInfo.configType == DiscoverDeviceConfigType.SOFT_AP){
            map["bindtype"]=ConfigType.SOFTAP.type
        }
        map["info"] = "DiscoveredDevice-POP OFF"
        FireBaseTraceTool.trace(
            "DeviceBind_View",
            map as Map<String, String>?
        )
    }

}
