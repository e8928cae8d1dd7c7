/*
 * Fetches named resources through the resource manager and keeps the chosen UpResourceInfo for
 * each name in a shared map. For the app config resource, it also parses the installed JSON file
 * into HainerUrlConfigData and saves three toggles. downResource sends one request with a selector
 * and a callback, and both the synchronous return value and the callback may update the map. On
 * failure the callback falls back to the latest installed package, then to the preset package.
 * Before each map update for the config name, checkAndSwitchToSubThread compares the new info with
 * the old map entry, which is why every caller reads the map before overwriting it.
 */
package com.galdarix.uhome.uplus.lite.hainer.down

import android.os.Looper
import android.text.TextUtils
import com.google.gson.Gson
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.ResourceNameManager
import com.galdarix.uhome.uplus.lite.hainer.bean.HainerUrlConfigData
import com.galdarix.uhome.uplus.lite.hainer.business.HainerExceptionReporter
import com.galdarix.uhome.uplus.lite.hainer.utils.FileUtil
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.resource.UpResourceCallback
import com.galdarix.uhome.uplus.resource.UpResourceInjection
import com.galdarix.uhome.uplus.resource.UpResourceListener
import com.galdarix.uhome.uplus.resource.UpResourcePrompter
import com.galdarix.uhome.uplus.resource.UpResourceResult
import com.galdarix.uhome.uplus.resource.UpResourceSelector
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo
import com.galdarix.uhome.uplus.resource.domain.UpResourceType
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject

object DownResourceManager {

    /**
     * Holds the synchronous return of the most recent getCommonResource call, whatever the
     * resource name, and is overwritten on every downResource call.
     */
    var syncResult: UpResourceInfo? = null

    /**
     * Keyed by resource name, and values may be null. Each entry is the baseline for the next hash
     * comparison, so callers pass the old entry to checkAndSwitchToSubThread before replacing it.
     */
    var resourceInfoMap: HashMap<String, UpResourceInfo?> = HashMap()

    private val report = HainerExceptionReporter()

    /**
     * An empty name throws before any request is made. Both the callback and the synchronous
     * return below write the same map key, so the entry ends up holding whichever write happens
     * last, and a null syncResult stores null.
     */
    fun downResource(resourceType: UpResourceType, resourceName: String) {
        if (resourceName.isEmpty()) {
            throw IllegalArgumentException("资源名称不可空")
        }
        syncResult = UpResourceInjection.provideManager().getCommonResource(
            resourceType,
            resourceName, object : UpResourceSelector {
                // Returns the first info whose name matches resourceName and whose non-empty type
                // equals resourceType.text. A null list, an empty list or no match yields null.
                override fun selectFrom(infos: MutableList<UpResourceInfo>?): UpResourceInfo? {
                    if (infos != null && infos.isNotEmpty()) {
                        infos.forEach {
                            val name = it.name
                            val type = it.type
                            if (resourceName == name && !TextUtils.isEmpty(type) && type == resourceType.text) {
                                return it
                            }
                        }
                    }
                    return null
                }
            },
            object : UpResourceCallback {
                override fun onResult(result: UpResourceResult<UpResourceInfo>) {
                    HainerLog.logger()
                        .info("DownResourceManager    下载请求返回数据  $result")
                    // Treated as failure when either extraData is null or the error code is not
                    // SUCCESS.
                    if (result.extraData == null || result.errorCode != UpResourceResult.ErrorCode.SUCCESS) {
                        //        不论请求还是下载失败获取上次安装包如果存在则启动，如果上次安装包不存在则安装预置包
                        val upResourceInfo = UpResourceInjection.provideManager()
                            .getLatestInstalledInfo(resourceType, resourceName)
                        HainerLog.logger().info("DownResourceManager 下载请求失败，获取已安装资源：$upResourceInfo")
                        // If there is no installed package and the context is null, or the preset
                        // sync fails, the map entry is left as it was.
                        if (upResourceInfo != null) {
                            if (resourceName == ResourceNameManager.CONFIG_APP_FILE_NAME) {
                                checkAndSwitchToSubThread(upResourceInfo, resourceInfoMap[resourceName])
                            }
                            resourceInfoMap[resourceName] = upResourceInfo
                        } else {
                            //系统预置文件
                            if (HainerInjection.getInstance().context != null) {
                                val obtain =
                                    UpResourceInjection.syncPresetResPkg(
                                        HainerInjection.getInstance().context, resourceType, resourceName
                                    )
                                HainerLog.logger().info("DownResourceManager 同步预置资源：$obtain")
                                if (obtain != null && obtain.isSuccessful && obtain.extraData != null) {
                                    if (resourceName == ResourceNameManager.CONFIG_APP_FILE_NAME) {
                                        checkAndSwitchToSubThread(obtain.extraData!!, resourceInfoMap[resourceName])
                                    }
                                    resourceInfoMap[resourceName] = obtain.extraData
                                }
                            }
                        }
                        // Returning here keeps the success path below from reaching extraData!!
                        // with a null value.
                        return

                    }


                    if (resourceName == ResourceNameManager.CONFIG_APP_FILE_NAME) {
                        checkAndSwitchToSubThread(result.extraData!!, resourceInfoMap[resourceName])
                    }
                    resourceInfoMap[resourceName] = result.extraData

                }

                // Prompt actions are ignored.
                override fun onPrompt(promptAction: UpResourcePrompter.PromptAction?) {

                }
            },
            ResourceListener()
        )

        HainerLog.logger().info("DownResourceManager    同步返回数据   $syncResult")

        // The config check runs only when the synchronous result is non-null, but the map is still
        // written with null below.
        if (resourceName == ResourceNameManager.CONFIG_APP_FILE_NAME){
            syncResult?.apply {
                checkAndSwitchToSubThread(this, resourceInfoMap[resourceName])
            }
        }

        resourceInfoMap[resourceName] = syncResult

    }


    /**
     * Replaces the map entry with the latest installed info even when that info is null. The
     * config check runs only for a non-null result.
     */
    fun getLastInstall(resourceType: UpResourceType, resourceName: String) {
        val upResourceInfo =
            UpResourceInjection.provideManager().getLatestInstalledInfo(resourceType, resourceName)
        HainerLog.logger().info("DownResourceManager    最近安装    $upResourceInfo")
        if (resourceName == ResourceNameManager.CONFIG_APP_FILE_NAME && upResourceInfo != null) {
            checkAndSwitchToSubThread(upResourceInfo, resourceInfoMap[resourceName])
        }
        resourceInfoMap[resourceName] = upResourceInfo

    }

    /**
     * value01 is the new info and value02 the previous one. The flag defaults to true only until
     * the first parse writes it. On the main looper with the flag set, the check runs on the IO
     * dispatcher inside a coroutine and this method returns before the read finishes. Otherwise
     * the read runs on the caller's thread.
     */
    fun checkAndSwitchToSubThread(value01: UpResourceInfo, value02: UpResourceInfo?) {
        val booleanValue = UpStorageInjection.getStorage()
            .getBooleanValue("hainerConfigReadInSubThread", true)
        HainerLog.logger().info("DownResourceManager checkAndSwitchToSubThread threadState = $booleanValue")
        if (booleanValue && Looper.myLooper() == Looper.getMainLooper()) {
            //协程创建默认当前线程则主线程创建默认为主线程
            CoroutineScope(Dispatchers.Main).launch {
                //非阻塞
                withContext(Dispatchers.IO) {
                    checkIsRead(value01, value02)
                }
            }
        } else {
            checkIsRead(value01, value02)
        }
    }

    /**
     * The file is read when there is no previous info or when hashStr differs. Equal hashStr
     * values skip the read, and two null hashStr values also count as equal.
     */
    internal fun checkIsRead(value01: UpResourceInfo, value02: UpResourceInfo?) {
        HainerLog.logger().error("DownResourceManager checkIsRead read on Thread = ${Thread.currentThread().name}")
        value02?.let {
            if (value01.hashStr != it.hashStr) {
                read(value01.path)
            }
        } ?: read(value01.path)
    }

    /**
     * A null or empty path is only logged. Any exception from reading or parsing is caught, logged
     * and reported together with the text read so far.
     */
    private fun read(path: String?) {
        if (!path.isNullOrEmpty()) {
            // Declared outside try so the catch block can report it. It keeps its initial value if
            // the file read itself throws.
            var installStr: String? = ""
            try {
                // runBlocking blocks the calling thread until the file read on the IO dispatcher
                // returns.
                installStr = runBlocking(Dispatchers.IO) {
                    FileUtil.readStrByFilePath(path)
                }
                HainerLog.logger().error("DownResourceManager read installStr=$installStr")
                val gson = Gson()
                val hainerUrlConfigData =
                    gson.fromJson(installStr, HainerUrlConfigData::class.java)
                // Gson returns null for empty input, so an empty file leaves the global config and
                // the stored toggles unchanged.
                if (hainerUrlConfigData != null) {
                    // The global config is replaced before the toggles are saved, so the toggles
                    // are always derived from the newly parsed data.
                    HainerInjection.getInstance().hainerUrlConfigData = hainerUrlConfigData
                    assembleDataForNebula(hainerUrlConfigData)
                    HainerLog.logger().info("DownResourceManager    数据解析结果   ${HainerInjection.getInstance().hainerUrlConfigData}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                HainerLog.logger().error("DownResourceManager read Exception", e)
                val json = JSONObject()
                json.putOpt("JSApiName", "DownResourceManager.read")
                json.putOpt("installStr", installStr)
                report.reportNativeExceptionNoPlugin(json, e)
            }
        } else {
            HainerLog.logger().error("DownResourceManager read path is null")
        }
    }

    /**
     * Each toggle is stored as true only when the setting is explicitly true. A missing
     * exceptionToggle, missing settings or a null value all store false. Storing false for
     * hainerConfigReadInSubThread makes later checkAndSwitchToSubThread calls read synchronously.
     */
    private fun assembleDataForNebula(configData: HainerUrlConfigData) {
        val autoFinishRebuildActivity =
            configData.exceptionToggle?.settings?.autoFinishRebuildActivity
        UpStorageInjection.getStorage().putBooleanValue("autoFinishRebuildActivity", true == autoFinishRebuildActivity)

        val trackingSwitch = configData.exceptionToggle?.settings?.trackingSwitch
        UpStorageInjection.getStorage().putBooleanValue("trackingSwitch", true == trackingSwitch)

        val hainerConfigReadInSubThread =
            configData.exceptionToggle?.settings?.hainerConfigReadInSubThread
        UpStorageInjection.getStorage().putBooleanValue("hainerConfigReadInSubThread", true == hainerConfigReadInSubThread)
    }

    /**
     * Returns null both for a name that was never stored and for a name stored with a null value.
     */
    fun getUpResourceInfo(name: String): UpResourceInfo? {
        return resourceInfoMap[name]
    }

    /**
     * Passed to every request. Progress updates are ignored.
     */
    class ResourceListener : UpResourceListener {
        override fun onProgressChanged(
            upResourceInfo: UpResourceInfo?,
            resourceName: String?,
            percent: Int
        ) {

        }
    }

}
