/*
 * Makes sure a device's MPAAS resource is installed, working only through callbacks and debug
 * logs. downloadSingleResourceByWiFi is the entry point. It cancels the install tracked in taskId,
 * then asks the resource manager for a resource list, by name when one is given and by a device
 * condition built from model, type id and product number otherwise. Both query callbacks run the
 * same steps: on a successful, non-empty list, selectFrom picks the first MPAAS entry, and
 * installResource starts an install only if that entry is not active. taskId is the only shared
 * state: installResource sets it, onResult clears it, and the next entry call reads it.
 */
package com.galdarix.uhome.uplus.bind.util

import com.galdarix.uhome.uplus.bind.domain.model.Category
import com.galdarix.uhome.uplus.bind.domain.model.ResourceLoaderInfo
import com.galdarix.uhome.uplus.bind.protocol.LoggerClient
import com.galdarix.uhome.uplus.resource.UpResourceCallback
import com.galdarix.uhome.uplus.resource.UpResourceCondition
import com.galdarix.uhome.uplus.resource.UpResourceInjection
import com.galdarix.uhome.uplus.resource.UpResourcePrompter
import com.galdarix.uhome.uplus.resource.UpResourceResult
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo
import com.galdarix.uhome.uplus.resource.domain.UpResourceType

object UpResourceLoader {
    /**
     * Id of the install last started by installResource, or null once its onResult has run.
     */
    private var taskId: String? = null

    fun downloadSingleResourceByWiFi(resourceLoaderInfo: ResourceLoaderInfo) {
        LoggerClient.debug("BindingDevice UpResourceLoader downloadSingleResourceByWiFi  ")
        // Cancelling first means a new request supersedes an install that is still running, so two
        // installs started by this object do not overlap.
        if (taskId != null) {
            UpResourceInjection.provideManager().cancel(taskId)
        }
        // A null or blank name falls back to the device-condition query; any other name is passed
        // to the manager unchanged.
        if (resourceLoaderInfo.resourceName.isNullOrBlank()) {
            LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResource getDeviceResource ")
            getDeviceResource(resourceLoaderInfo)
        } else {
            LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResourceByName resourceName={} ", resourceLoaderInfo.resourceName)
            getDeviceResourceByName(resourceLoaderInfo.resourceName)
        }
    }

    private fun getDeviceResourceByName(resourceName: String?) {
        // An empty list, a list with no MPAAS entry, an already active entry, or a failed request
        // each end in a log line with nothing installed.
        UpResourceInjection.provideManager().requestNormalResList(UpResourceType.MPAAS, resourceName, { result ->
            val list = result.extraData
            if (result.isSuccessful) {
                if (list.isNullOrEmpty()) {
                    LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResourceByName result : 100001")
                    return@requestNormalResList
                }
                val info = selectFrom(list)
                if (info == null) {
                    LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResourceByName result={} ",
                        "从列表中筛选信息失败：" + result.extraInfo)
                } else if (!info.isActive) {
                    //未安装，安装资源
                    LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResourceByName installResource")
                    installResource(info)
                } else {
                    LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResourceByName result : 资源已安装")
                }
            } else {
                LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResourceByName result={} ",
                    "更新设备资源信息出错：" + result.extraInfo)
            }
        }, false)
    }

    private fun getDeviceResource(resourceLoaderInfo: ResourceLoaderInfo) {
        // Type id comes from getTypeId, so a missing typeIds list yields "" in the condition
        // rather than a null.
        val deviceCondition = UpResourceCondition.DeviceCondition(
            UpResourceType.MPAAS,
            resourceLoaderInfo.model,
            getTypeId(resourceLoaderInfo),
            resourceLoaderInfo.prodNo,
            "",
            ""
        )
        UpResourceInjection.provideManager().requestDeviceResList(
            deviceCondition,
            { result ->
                val list = result.extraData
                if (result.isSuccessful) {
                    if (list.isNullOrEmpty()) {
                        LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResource result : 100001")
                        return@requestDeviceResList
                    }
                    val info = selectFrom(list)
                    if (info == null) {
                        LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResource result={} ",
                            "从列表中筛选信息失败：" + result.extraInfo)
                    } else if (!info.isActive) {
                        //未安装，安装资源
                        LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResource installResource")
                        installResource(info)
                    } else {
                        LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResource result : 资源已安装")
                    }
                } else {
                    LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResource result={} ",
                        "更新设备资源信息出错：" + result.extraInfo)
                }
            }, false
        )
    }

    /**
     * Takes only the first type id: ["T1", "T2"] gives "T1", and a null or empty list gives "".
     */
    private fun getTypeId(resourceLoaderInfo: ResourceLoaderInfo): String {
        if (resourceLoaderInfo.typeIds.isNullOrEmpty()) {
            return ""
        }
        return resourceLoaderInfo.typeIds!![0]
    }

    /**
     * Classifies the device by category: NON_NET gives "nonNetDevice", every other category gives
     * "device".
     */
    private fun getDeviceNetType(resourceLoaderInfo: ResourceLoaderInfo): String {
        return if (isNonNetDevice(resourceLoaderInfo)) {
            "nonNetDevice"
        } else {
            "device"
        }
    }

    /**
     * Linear scan returning the first entry whose type string equals the MPAAS text, so list order
     * decides between duplicates; null, empty or no match gives null.
     */
    private fun selectFrom(list: List<UpResourceInfo>?): UpResourceInfo? {
        if (list.isNullOrEmpty()) {
            return null
        }
        for (info in list) {
            if (UpResourceType.MPAAS.text == info.type) {
                return info
            }
        }
        return null
    }

    private fun installResource(info: UpResourceInfo) {
        // The returned task id is kept so a later downloadSingleResourceByWiFi call can cancel
        // this install; prompt and progress callbacks only log.
        taskId = UpResourceInjection.provideManager()
            .install(info, object : UpResourceCallback {
                override fun onPrompt(action: UpResourcePrompter.PromptAction?) {
                    LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResource onPrompt={} ", action.toString())
                }

                override fun onResult(result: UpResourceResult<UpResourceInfo>?) {
                    // Cleared on completion so the next entry call does not cancel a task that has
                    // already finished.
                    taskId = null
                    LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResource onResult={} ", result.toString())
                }
            }, { taskInfo, stage, progress ->
                LoggerClient.debug("BindingDevice UpResourceLoader getDeviceResource onProgressChanged={}", progress)
            })
    }

    private fun isNonNetDevice(resourceLoaderInfo: ResourceLoaderInfo): Boolean {
        return Category.getCategoryByValue(resourceLoaderInfo.category) == Category.NON_NET
    }

}
