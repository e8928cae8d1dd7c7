/*
 * Wraps the resource manager and the language service behind one singleton, so callers can locate,
 * list, install and open mPaaS resource packages. Lookups depend on two values that are read on
 * every call: whether test data (gray mode) is enabled, and whether the network is up.
 * findResourceInfo uses these values to choose between the record the manager returns and the
 * latest installed copy. getUpResourceInfoList searches synchronously and passes the result
 * through filterResource, while requestNormalResList asks the manager asynchronously through a
 * callback. Once a record is chosen, getLocalPath turns it into a loadable URL and reports the
 * load, and resourceSilentInstall fetches a matching package with every prompt resumed.
 */
package com.galdarix.uhome.uplus.lite.hainer.utils

import android.net.Uri
import android.text.TextUtils

import com.galdarix.uhome.uplanguage.UpLanguageInjection
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.resource.UpResourceCallback
import com.galdarix.uhome.uplus.resource.UpResourceCondition
import com.galdarix.uhome.uplus.resource.UpResourceEnv
import com.galdarix.uhome.uplus.resource.UpResourceHelper
import com.galdarix.uhome.uplus.resource.UpResourceInjection
import com.galdarix.uhome.uplus.resource.UpResourceListCallback
import com.galdarix.uhome.uplus.resource.UpResourcePrompter
import com.galdarix.uhome.uplus.resource.UpResourceResult
import com.galdarix.uhome.uplus.resource.UpResourceSelector
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo
import com.galdarix.uhome.uplus.resource.domain.UpResourceType
import com.galdarix.uhome.vdn.navigator.PageUri

import java.io.File

object UpResourceUtil {
    /**
     * Returns true for the SE_ASIA environment and for its gray variant, and false for any other
     * environment value.
     */
    fun isSeAsia(): Boolean {
        val env = UpResourceInjection.getInstance().upResourceEnv
        return env == UpResourceEnv.SE_ASIA || env == UpResourceEnv.SE_ASIA_GRAY
    }

    /**
     * Looks the key up in the "common_native" namespace and hands defaultValue to the language
     * service together with the key.
     */
    fun localization(key: String, defaultValue: String): String {
        return UpLanguageInjection.localization("common_native", key, defaultValue)
    }

    /**
     * 返回当前的网络连接状态
     *
     * @return boolean true:网络可用 false:网络不可用
     */
    fun isNetworkAvailable(): Boolean {
        // Starts as false, so an exception thrown by the connection delegate is logged and
        // reported as "offline" instead of propagating.
        var available = false
        try {
            available = UpResourceInjection.getInstance().connectionDelegate.isAvailable
        } catch (exception: Exception) {
            HainerLog.logger().warn("Nebula Patch Network is not available:{}", exception.message)
        }
        return available
    }

    /**
     * Returns null when there is no manager, the database is being cleaned, or the name is blank.
     * Otherwise it returns a record, which can itself be null, chosen from the version and the
     * active, network, gray and force-upgrade flags.
     */
    fun findResourceInfo(resPkgName: String?, version: String?): UpResourceInfo? {
        val manager = UpResourceInjection.provideManager()
        if (manager == null || manager.isCleaning || UpResourceHelper.isBlank(
                resPkgName
            )
        ) {
            HainerLog.logger()
                .error("findResourceInfo is not exists, or cleaning DB or resPkgName is blank {}", resPkgName)
            return null
        }
        var resourceInfo: UpResourceInfo? = null
        // A non-empty version asks for that exact version, while a null or empty version asks for
        // the latest record of the package.
        resourceInfo =
            if (!TextUtils.isEmpty(version)) {
                manager.getResourceInfo(UpResourceType.MPAAS, resPkgName, version)
            } else {
                //获取最新版本
                manager.getLatestInfo(UpResourceType.MPAAS, resPkgName)
            }
        val isResourceActive = resourceInfo != null && resourceInfo.isActive
        val isForceUpgrade = resourceInfo != null && resourceInfo.isForceUpgrade
        val isNetworkAvailable = isNetworkAvailable()
        val isGrayMode = UpResourceInjection.isTestDataEnabled()
        HainerLog.logger().error(
            "findResourceInfo isResourceActive={}, isNetworkAvailable={}, isGrayMode={}, isForceUpgrade={}",
            isResourceActive, isNetworkAvailable, isGrayMode, isForceUpgrade
        )
        // An active record is returned at once, so the network check and the installed-version
        // check below are skipped.
        if (isResourceActive) {
            HainerLog.logger()
                .error(
                    "findResourceInfo resName={}, version:{}, final find resInfo={}",
                    resPkgName,
                    version,
                    resourceInfo?.toString() ?: null
                )
            return resourceInfo
        }
        // When the device is online and gray mode or a forced upgrade applies, the record from the
        // lookup above is kept. For example, when offline with force upgrade set, the code falls
        // into the else branch and prefers the installed copy.
        if (isNetworkAvailable && (isGrayMode || isForceUpgrade)) {
            //在线然后测试版或灰度或强制升级，展示后台最新版本
        } else {
            //不可用或正式版或非强制更新，本地最新版
            val installedInfo = manager.getLatestInstalledInfo(UpResourceType.MPAAS, resPkgName)
            ResourceRemoteUrlHelper.canOpenRemoteUrl(resourceInfo)
            //本地有已安装版本时，使用本地版本
            if (installedInfo != null) {
                resourceInfo = installedInfo
            }
        }
        HainerLog.logger().error(
            "findResourceInfo resName={}, version:{}, final find resInfo={}",
            resPkgName,
            version,
            resourceInfo?.toString() ?: null
        )
        return resourceInfo
    }

    /**
     * In gray mode the results come from searches and pass through filterResource. Otherwise the
     * latest record is wrapped in a one-element list, or null is returned when there is no record,
     * and the result skips filtering.
     */
    fun getUpResourceInfoList(
        url: String?, resourceTypeStr: UpResourceType?,
        resourceName: String, isDeviceRes: Boolean
    ): List<UpResourceInfo>? {
        var resourceInfo: List<UpResourceInfo>? = null
        if (UpResourceInjection.isTestDataEnabled()) {
            if (isDeviceRes) {
                try {
                    // Device attributes are read from the query string of url. An exception while
                    // parsing or searching is only logged, and resourceInfo then stays null or
                    // keeps whatever an earlier search already assigned.
                    val remoteUrl = PageUri.create(url)
                    val model = remoteUrl.getQueryAttribute("model")
                    val typeId = remoteUrl.getQueryAttribute("typeid")
                    val prodNo = remoteUrl.getQueryAttribute("prodNo")
                    val deviceType = remoteUrl.getQueryAttribute("deviceType")
                    val deviceNetType = remoteUrl.getQueryAttribute("deviceNetType")
                    //先用全维度的设备资源包匹配，如果查不到，再用非设备资源的匹配，不限制设备属性
                    val condition = UpResourceCondition.DeviceCondition(
                        UpResourceType.MPAAS, model, typeId,
                        prodNo, deviceType, deviceNetType
                    )
                    resourceInfo = UpResourceInjection.provideManager()
                        .searchDeviceResList(condition)
                    // A null device result and an empty device result both trigger the fallback
                    // search by type and name.
                    val isEmpty = resourceInfo == null || resourceInfo.isEmpty()
                    //全维度匹配失败，换普通条件再匹配
                    if (isEmpty) {
                        resourceInfo = UpResourceInjection.provideManager()
                            .searchNormalResList(resourceTypeStr, resourceName)
                    }
                } catch (e: Exception) {
                    HainerLog.logger().error("getUpResourceInfoList Exception=" + e.message)
                }
            } else {
                resourceInfo = UpResourceInjection.provideManager()
                    .searchNormalResList(resourceTypeStr, resourceName)
            }
        } else {
            val resInfo = UpResourceInjection.provideManager()
                .getLatestInfo(resourceTypeStr, resourceName)
            if (resInfo != null) {
                resourceInfo = listOf(resInfo)
            }
            return resourceInfo
        }
        //过滤资源
        return filterResource(resourceInfo, resourceName)
    }

    /**
     * Copies the input so the caller's list is left unchanged. Outside gray mode, more than one
     * entry collapses to the single latest record for resName; for example, three versions become
     * one. In gray mode, or with zero or one entry, the copy is returned unchanged.
     */
    fun filterResource(resourceInfoList: List<UpResourceInfo>?, resName: String): List<UpResourceInfo>? {
        if (resourceInfoList == null) {
            return null
        }
        val list: MutableList<UpResourceInfo> = ArrayList()
        for (resourceInfo in resourceInfoList) {
            list.add(resourceInfo)
        }
        if (list.size > 1 && !UpResourceInjection.isTestDataEnabled()) {
            val latestInfo = UpResourceInjection.provideManager()
                .getLatestInfo(UpResourceType.MPAAS, resName)
            list.clear()
            list.add(latestInfo!!)
        }
        return list
    }

    /**
     * 获取列表中所有版本
     *
     * @return 返回版本集合
     */
    fun getVersionList(infoList: List<UpResourceInfo>): List<String> {
        // Keeps the order in which versions are first seen and drops duplicates by equality, so
        // versions ["2","1","2"] give ["2","1"].
        val versionList: MutableList<String> = ArrayList()
        for (resourceInfo in infoList) {
            val version = resourceInfo.version
            if (!versionList.contains(version)) {
                versionList.add(version!!)
            }
        }
        HainerLog.logger().info("getVersionList versionList=$versionList")
        return versionList
    }

    /**
     * Asynchronous counterpart of getUpResourceInfoList: results arrive through callback, with no
     * device-to-normal fallback and no gray-mode branch. An exception while building the device
     * condition or issuing the request is only logged.
     */
    fun requestNormalResList(
        url: String?, resourceTypeStr: UpResourceType?,
        resourceName: String, isDeviceRes: Boolean, callback: UpResourceListCallback
    ) {
        if (isDeviceRes) {
            try {
                val remoteUrl = PageUri.create(url)
                val model = remoteUrl.getQueryAttribute("model")
                val typeId = remoteUrl.getQueryAttribute("typeid")
                val prodNo = remoteUrl.getQueryAttribute("prodNo")
                val deviceType = remoteUrl.getQueryAttribute("deviceType")
                val deviceNetType = remoteUrl.getQueryAttribute("deviceNetType")
                val condition = UpResourceCondition.DeviceCondition(
                    UpResourceType.MPAAS, model, typeId,
                    prodNo, deviceType, deviceNetType
                )
                UpResourceInjection.provideManager()
                    .requestDeviceResList(condition, callback, false)
            } catch (e: Exception) {
                HainerLog.logger().error("requestNormalResList Exception=" + e.message)
            }
        } else {
            UpResourceInjection.provideManager()
                .requestNormalResList(resourceTypeStr, resourceName, callback, false)
        }
    }

    fun getLocalPath(upResourceInfo: UpResourceInfo): String {
        val resBasePath = upResourceInfo.path.toString()
        val uPResourceDepository = UpResourceInjection.provideManager()
        if (uPResourceDepository != null) {
            // Reports the load before the URL is built, and this step is skipped when no manager
            // is provided.
            uPResourceDepository.reportResourceLoaded(
                upResourceInfo.name, UpResourceType.MPAAS,
                upResourceInfo.version.toString()
            )
        }
        val file = File(resBasePath, upResourceInfo.name)
        val embeddedWeb = File(file, "index.html")
        HainerLog.logger().info("getLocalPath  target = {}", embeddedWeb.absolutePath)
        val uri = Uri.fromFile(embeddedWeb)
        return "https://virtual.host.example/" + uri
    }

    fun resourceSilentInstall(resourceInfo: UpResourceInfo) {
        HainerLog.logger().info("resourceSilentInstall: {}", resourceInfo)
        val upResourceDepository = UpResourceInjection.provideManager()
        // The selector picks the first candidate whose type and name both match resourceInfo. It
        // returns null when the list is null or when no candidate matches.
        val selector = UpResourceSelector { resList ->
            if (resList != null) {
                for (next in resList) {
                    val info = next as UpResourceInfo
                    if (UpResourceHelper.equals(info.type, resourceInfo.type)
                        && UpResourceHelper.equals(info.name, resourceInfo.name)
                    ) {
                        return@UpResourceSelector info
                    }
                }
            }
            null
        }
        upResourceDepository.getCommonResource(
            UpResourceType.fromText(resourceInfo.type), resourceInfo.name, selector, object : UpResourceCallback {
                override fun onPrompt(upResourcePromptAction: UpResourcePrompter.PromptAction) {
                    HainerLog.logger().info("resourceSilentInstall onPrompt: {}", upResourcePromptAction)
                    // Every prompt is resumed immediately, so the install goes ahead without
                    // waiting for the user.
                    upResourcePromptAction.resume()
                }

                override fun onResult(result: UpResourceResult<UpResourceInfo>) {
                    HainerLog.logger().info("resourceSilentInstall onResult: {}", result)
                }
            }) { downloadInfo, procName, progress ->
            HainerLog.logger()
                .info("resourceSilentInstall onProgressChanged: {} for {}", progress, procName)
        }
    }

    /**
     * A resource name listed in the configuration array, compared case-insensitively, returns true
     * without any lookup. Otherwise the result comes from the hide-status-bar flag of the record
     * that findResourceInfo picks, and a missing record gives false.
     */
    fun isOpenWitchTranslucentStatusBar(resName: String, resVersion: String?): Boolean {
        val configResNames: Array<String>? = HainerInjection.getInstance().configForResHideStatusBar
        if (configResNames != null) {
            for (configResName in configResNames) {
                if (configResName.equals(resName, ignoreCase = true)) {
                    return true
                }
            }
        }
        val info = findResourceInfo(resName, resVersion)
        return info != null && info.isHideStatusBar
    }
}
