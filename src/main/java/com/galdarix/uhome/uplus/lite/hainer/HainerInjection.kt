/*
 * Holds one process-wide Hainer container setup: the H5Container config data, the Application
 * context, the provider, the plugin creator and the page trace cache. Callers get the shared
 * instance with getInstance(). They call initialize() once; that call loads the config and swaps
 * the VirtualDomain default launchers for HainerLauncher. The prepare and load methods write the
 * resource name and type into ResourceNameManager before calling DownResourceManager. The
 * jsFileName and configAppFileName getters read those shared values back, so one of those methods
 * must run before the getters are used.
 */
package com.galdarix.uhome.uplus.lite.hainer

import android.annotation.SuppressLint
import android.app.Application

import com.galdarix.uhome.upconfig.UpConfigManager
import com.galdarix.uhome.uplus.lite.hainer.bean.HainerConfigData
import com.galdarix.uhome.uplus.lite.hainer.bean.HainerUrlConfigData
import com.galdarix.uhome.uplus.lite.hainer.business.HainerLauncher
import com.galdarix.uhome.uplus.lite.hainer.business.compat.CompatPluginCreator
import com.galdarix.uhome.uplus.lite.hainer.down.DownResourceManager
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.view.HainerProvider
import com.galdarix.uhome.uplus.resource.domain.UpResourceType
import com.galdarix.uhome.vdn.VirtualDomain
import com.galdarix.uhome.vdn.exception.PageLauncherExistException

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @ClassName: HainerInjection
 * @Description: 初始化
 */
@SuppressLint("StaticFieldLeak")
class HainerInjection private constructor() {

    /**
     * Flipped once by onInit, so every initialize call after the first does nothing.
     */
    private val initialized = AtomicBoolean()
    /**
     * Stays null until initialize runs, and also if UpConfigManager returns nothing for
     * "H5Container".
     */
    var config: HainerConfigData? = null
    var hainerUrlConfigData: HainerUrlConfigData? = null
    var configForResHideStatusBar: Array<String>? = null

    /**
     * Set only by the first initialize call, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Application
    //业务信息，自定义信息
    private var provider: HainerProvider? = null

    var creator: CompatPluginCreator? = null

    companion object {

        /**
         * The volatile write in getInstance makes the new object visible to threads that skip the
         * synchronized block.
         */
        @Volatile
        private var instance: HainerInjection? = null


        /**
         * Uses double-checked locking: only the first callers to find it null take the lock, and
         * the second check stops a second object being built.
         */
        fun getInstance(): HainerInjection {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = HainerInjection()
                    }
                }
            }
            return instance!!
        }
    }

    //启动开关， true 启动的时候检测 网络
    var checkNetworkWhenContainerCreate = true

    var tracePageCache = hashMapOf<String, ArrayList<String>>()

    //初始化
    fun initialize(contex: Application) {
        onInit(contex)
    }

    fun getProvider(): HainerProvider? {
        return provider
    }

    fun setProvider(provider: HainerProvider) {
        this.provider = provider
    }

    //准备 js 资源文件
    fun prepareJsFile(
        resourceType: UpResourceType,
        resourceName: String
    ) {
        // The name and type are stored in shared state before the download starts, and the last
        // call wins for the whole process.
        ResourceNameManager.JS_FILE_NAME = resourceName
        ResourceNameManager.JS_FILE_TYPE = resourceType
        DownResourceManager.downResource(resourceType, resourceName)
    }

    //准备 配置文件
    fun prepareConfigRoute(
        resourceType: UpResourceType,
        resourceName: String
    ) {
        ResourceNameManager.CONFIG_APP_FILE_NAME = resourceName
        ResourceNameManager.CONFIG_APP_FILE_TYPE = resourceType
        DownResourceManager.downResource(resourceType, resourceName)
    }

    //加载js 文件
    fun loadJsFile(resourceType: UpResourceType, resourceName: String) {
        ResourceNameManager.JS_FILE_NAME = resourceName
        ResourceNameManager.JS_FILE_TYPE = resourceType
        // Records the name the same way as prepareJsFile, but passes it to getLastInstall instead
        // of downResource.
        DownResourceManager.getLastInstall(resourceType, resourceName)
    }

    //加载 特殊资源文件
    fun loadConfigAppFile(resourceType: UpResourceType, resourceName: String) {
        ResourceNameManager.CONFIG_APP_FILE_NAME = resourceName
        ResourceNameManager.CONFIG_APP_FILE_TYPE = resourceType
        DownResourceManager.getLastInstall(resourceType, resourceName)
    }

    //获取js 文件名称
    val jsFileName: String
        get() {
            // The name starts out empty, so this throws until prepareJsFile or loadJsFile has set
            // it.
            if (ResourceNameManager.JS_FILE_NAME.isEmpty()) {
                throw IllegalArgumentException(" JS_FILE_NAME 需要赋值为内置文件名称 ")
            }
            return ResourceNameManager.JS_FILE_NAME
        }

    //获取js 资源类型
    val jsFileType: UpResourceType
        get() = ResourceNameManager.JS_FILE_TYPE

    //获取资源文件名称
    val configAppFileName: String
        get() {
            if (ResourceNameManager.CONFIG_APP_FILE_NAME.isEmpty()) {
                throw IllegalArgumentException(" CONFIG_APP_FILE_NAME 需要赋值为内置文件名称 ")
            }
            return ResourceNameManager.CONFIG_APP_FILE_NAME
        }

    //获取配置资源 资源类型
    val configAppFileType: UpResourceType
        get() = ResourceNameManager.CONFIG_APP_FILE_TYPE


    private fun onInit(contex: Application) {
        // A later call with a different Application is ignored, and the first context is kept.
        if (initialized.compareAndSet(false, true)) {
            context = contex
            config = UpConfigManager.getInstance().optConfigData(
                "H5Container",
                HainerConfigData::class.java
            )
            //删除默认的注册Launcher
            val settings = VirtualDomain.getInstance().getSettings()
            // Clears the default launchers for these four schemes and then enables HainerLauncher
            // as the default. If the launcher is already registered, the exception is only logged.
            settings.removeDefaultLauncherByScheme("file")
            settings.removeDefaultLauncherByScheme("http")
            settings.removeDefaultLauncherByScheme("https")
            settings.removeDefaultLauncherByScheme("mpaas")
            settings.setDefaultLauncherEnabled(true)
            try {
                settings.setDefaultLauncher(HainerLauncher())
            } catch (e: PageLauncherExistException) {
                HainerLog.logger().info("error$e")
            }
        }
    }


    //是否打印日志，debug 包需要配置
    fun isDebugEnable(): Boolean {
        val key = "HAINER_DEBUG_ENABLE"
        var result = "HAINER_DEBUG_FALSE"
        try {
            // Reads a static field from the app's BuildConfig by reflection, which is why the
            // value is fetched with null. A missing class or field, or a context that was never
            // set, is caught here and leaves the default in place, so the result is false.
            val clazz = Class.forName(context.packageName + ".BuildConfig")
            val build = clazz.getField(key)
            val mt = build[null]
            if (null != mt) {
                val value = mt.toString()
                if (null != value) {
                    result = value
                }
            }
        } catch (e: Exception) {
            HainerLog.logger().error("Hainer getAppBuildConfigByKey error", e)
        }
        // Runs on every call and logs at error level even when nothing failed.
        HainerLog.logger().error("$key is $result")
        // Only the exact string matches; for example, a Boolean field true becomes "true" and
        // gives false.
        return "HAINER_DEBUG_TRUE" == result
    }
}
