/*
 * Exposes the resource operations of the native library lib_resource to Kotlin. Each call becomes
 * a string map whose "action" entry names the operation, and that map is handed to RustChannel.
 * Synchronous calls go through getRustBuffer and parseResourceResult and return a ResourceResult.
 * Listener calls go through useChannelListener and report through the given listener, and
 * asynchronous calls go through userRustChannelAsync and deliver a ResourceResult to a callback.
 * Every buffer RustChannel hands back is passed to RustChannel.releaseBuffer once the wrapper is
 * done with it. init is the only method that sends the root path, platform, app version, test mode
 * and environment.
 */
package com.galdarix.uhome.uplus.rust.resource

import android.util.Log
import com.galdarix.uhome.uplus.rust.channels.RustChannel
import com.galdarix.uhome.uplus.rust.channels.RustChannelListener
import com.galdarix.uhome.uplus.rust.resource.model.ResourceInfo
import java.nio.ByteBuffer

/**
 * Holds no mutable state of its own: each call builds its own parameter map and keeps nothing
 * between calls, so whatever state exists lives behind RustChannel.
 */
object RustResource {
    private const val TAG = "RustResource"
    /**
     * Passed as the first argument to every RustChannel call in this object, so all actions here
     * are routed under the same library name.
     */
    private const val LIB_NAME: String = "lib_resource"

    /**
     * These strings are sent as the value of the "action" entry; this object only sends them and
     * never checks them, so changing a value changes the operation requested while the Kotlin
     * method keeps its name.
     */
    private const val INIT_ACTION: String = "init"
    private const val PRESET_RESOURCE_ACTION: String = "preset_resource"
    private const val PRESET_RESOURCE_LIST_ACTION: String = "preset_resource_list"
    private const val
            SEARCH_NORMAL_RESOURCE_LIST_ACTION: String = "search_normal_resource_list"
    private const val
            SEARCH_DEVICE_RESOURCE_LIST_ACTION: String = "search_device_resource_list"
    private const val
            QUERY_AND_INSTALL_NORMAL_RESOURCE_ACTON: String = "query_and_install_normal_resource"
    private const val
            QUERY_AND_INSTALL_DEVICE_RESOURCE_ACTON: String = "query_and_install_device_resource"
    private const val
            /**
             * Used as action values for the asynchronous list requests, the same way as the
             * *_ACTION constants.
             */
            REQUEST_NORMAL_RESOURCE_LIST: String = "request_normal_resource_list"
    private const val
            REQUEST_DEVICE_RESOURCE_LIST: String = "request_device_resource_list"
    private const val CANCEL_ACTION: String = "cancel"
    private const val INSTALL_ACTION: String = "install"
    private const val UNINSTALL_ACTION: String = "uninstall"
    private const val
            GET_LATEST_INSTALLED_RESOURCE_ACTION: String = "get_latest_installed_resource"
    private const val
            GET_RESOURCE_INSTALL_PATH_ACTION: String = "get_resource_install_path"
    private const val GET_RESOURCE_ACTION: String = "get_resource"
    private const val GET_LATEST_RESOURCE_ACTION: String = "get_latest_resource"
    private const val
            GET_ENTIRE_RESOURCE_LIST_ACTION: String = "get_entire_resource_list"
    private const val
            UPDATE_RESOURCE_TO_DATABASE_ACTION: String = "update_resource_to_database"
    private const val
            AUTO_UPGRADE_LOCAL_RESOURCES_ACTION: String = "auto_upgrade_local_resources"
    private const val
            CLEAN_LOCAL_RESOURCES_ACTION: String = "clean_local_resources"
    private const val
            DELETE_SHADOW_RESOURCES_ACTION: String = "delete_shadow_resources"

    //参数key
    private const val RESOURCE_INFO_JSON_KEY: String = "resource_info_json"
    /**
     * Searches and queries send the resource name under NAME_KEY ("name"), while getResource,
     * getLatestResource, getLatestInstalledResource, install and unInstall send it under
     * RESOURCE_NAME_KEY ("res_name"); keep the key each action already uses when adding
     * parameters.
     */
    private const val RESOURCE_ROOT_PATH_KEY: String = "resource_root_path"
    private const val PLATFORM_KEY: String = "platform"
    private const val APP_VERSION_KEY: String = "app_version"
    private const val TEST_MODE_KEY: String = "test_mode"
    private const val ENVIRONMENT_KEY: String = "request_environment"
    private const val RESOURCE_TYPE_KEY: String = "res_type"
    private const val RESOURCE_NAME_KEY: String = "res_name"
    private const val RESOURCE_VERSION_KEY: String = "res_version"
    private const val PID_KEY: String = "pid"
    private const val MODEL_KEY: String = "model"
    private const val TYPE_ID_KEY: String = "type_id"
    private const val PRODUCT_NO_KEY: String = "prod_no"
    private const val DEVICE_TYPE_KEY: String = "device_type"
    private const val DEVICE_NET_TYPE_KEY: String = "device_net_type"
    private const val NAME_KEY: String = "name"
    private const val TASK_ID_KEY: String = "task_id"
    private const val PRESET_BUNDLE_DIR_KEY: String = "preset_bundle_dir"
    private const val DOWNLOAD_PRIORITY_KEY: String = "download_priority"
    private const val KEEP_RESOURCE_JSON_KEY: String = "keep_resource_json"
    private const val SHADOW_RESOURCES_JSON_KEY: String = "shadow_resources_json"
    private const val DELETE_TEMP_KEY: String = "delete_temp"

    /**
     * 初始化库
     * @param rootPath 设置资源存储的根路径
     * @param appVersion app的version
     * @param testMode 测试模式
     * @param platform 平台
     * @param environment 请求环境
     */
    fun init(
        rootPath: String,
        appVersion: String,
        testMode: String,
        platform: String,
        environment: String
    ) {
        // Unlike the other methods, init calls RustChannel.getRustBuffer directly instead of the
        // private getRustBuffer, so an exception from the native call is not caught here and
        // reaches the caller; only the release is wrapped.
        val params = mutableMapOf<String, String>()
        params[RESOURCE_ROOT_PATH_KEY] = rootPath
        params[PLATFORM_KEY] = platform
        params[APP_VERSION_KEY] = appVersion
        params[TEST_MODE_KEY] = testMode
        params[ENVIRONMENT_KEY] = environment
        // The action entry is set by hand here; every other method gets it from getRustBuffer,
        // useChannelListener or userRustChannelAsync.
        params["action"] = INIT_ACTION
        val buffer = RustChannel.getRustBuffer(LIB_NAME, params)
        kotlin.runCatching {
            // The reply is never read, only released, and a release failure is logged under the
            // RustMainFbs tag instead of being thrown.
            buffer?.let { RustChannel.releaseBuffer(it) }
        }.onFailure {
            Log.w("RustMainFbs", "use: ", it)
        }
    }

    /**
     * 同步接口，返回预置资源信息
     * @param resourceType 资源类型
     * @param name 资源名称
     * @param dir 预置资源目录
     */
    fun presetResource(
        resourceType: String,
        name: String,
        dir: String
    ): ResourceResult<ResourceInfo> {
        val params: HashMap<String, String> = HashMap()
        params[RESOURCE_TYPE_KEY] = resourceType
        params[NAME_KEY] = name
        params[PRESET_BUNDLE_DIR_KEY] = dir
        // Declared outside the try so that finally can release whatever buffer was obtained,
        // whether parsing returned normally or threw.
        var buffer: ByteBuffer? = null
        // Three outcomes: the parsed result; (null, JNI_RETURN_NULL) when parseResourceResult
        // gives null; or (null, JNI_ENV_ERROR, stack trace) when an IllegalStateException escapes
        // the try. The synchronous methods below repeat this pattern.
        return try {
            // getRustBuffer turns any exception from the native call into null, so a failed call
            // does not reach the catch below; it arrives at parseResourceResult as a null buffer.
            buffer = getRustBuffer(PRESET_RESOURCE_ACTION, params)
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "preset_resource" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            // This runs after the return value has been computed; an exception thrown by
            // releaseBuffer here is not caught and would propagate in place of the result.
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 预置资源列表，结果通过监听回调
     */
    fun presetResourceList(dir: String, listListener: ResourceInfoListListener) {
        val params: HashMap<String, String> = HashMap()
        params[PRESET_BUNDLE_DIR_KEY] = dir
        // The immediate reply is released without being parsed, so the caller gets nothing back
        // and results come only through listListener; when useChannelListener returns null,
        // nothing is released.
        useChannelListener(PRESET_RESOURCE_LIST_ACTION, params, listListener)?.let {
            RustChannel.releaseBuffer(it)
        }
    }

    /**
     * 查询并安装普通资源，结果通过监听回调
     */
    fun queryAndInstallNormalResource(
        resourceType: String,
        name: String,
        listListener: ResourceInfoListener
    ) {
        val params: HashMap<String, String> = HashMap()
        params[RESOURCE_TYPE_KEY] = resourceType
        params[NAME_KEY] = name
        // Same flow as presetResourceList: the outcome goes to listListener and the immediate
        // reply is only released.
        useChannelListener(QUERY_AND_INSTALL_NORMAL_RESOURCE_ACTON, params, listListener)?.let {
            RustChannel.releaseBuffer(it)
        }
    }

    /**
     * 本接口类似与 `queryAndInstallNormalResource`
     * @param pid pid
     * @param resourceType 资源类型
     * @param model model
     * @param typeId typeId
     * @param prodNo  产品id
     * @param deviceType 设备类型
     * @param deviceNetType 设备网络类型
     * @param listListener 监听
     */
    fun queryAndInstallDeviceResource(
        pid: String,
        resourceType: String,
        model: String,
        typeId: String,
        prodNo: String,
        deviceType: String,
        deviceNetType: String,
        listListener: ResourceInfoListener
    ) {
        // Sends seven device fields and no name entry; apart from the action, this is what
        // separates it from queryAndInstallNormalResource.
        val params: HashMap<String, String> = HashMap()
        params[PID_KEY] = pid
        params[RESOURCE_TYPE_KEY] = resourceType
        params[MODEL_KEY] = model
        params[TYPE_ID_KEY] = typeId
        params[PRODUCT_NO_KEY] = prodNo
        params[DEVICE_TYPE_KEY] = deviceType
        params[DEVICE_NET_TYPE_KEY] = deviceNetType
        useChannelListener(QUERY_AND_INSTALL_DEVICE_RESOURCE_ACTON, params, listListener)?.let {
            RustChannel.releaseBuffer(it)
        }
    }

    /**
     * 同步接口，若返回数据解析异常，构造错误码返回
     */
    fun searchNormalResourceList(
        resourceType: String,
        name: String
    ): ResourceResult<ArrayList<ResourceInfo>?> {
        var buffer: ByteBuffer? = null
        return try {
            val params: HashMap<String, String> = HashMap()
            params[RESOURCE_TYPE_KEY] = resourceType
            params[NAME_KEY] = name
            buffer = getRustBuffer(SEARCH_NORMAL_RESOURCE_LIST_ACTION, params)
            // parseResourceResult is generic, and its type argument is inferred from this method's
            // return type, here ResourceResult<ArrayList<ResourceInfo>?>, so one helper serves
            // every result type in this object.
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "search_normal_resource_list" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }

    }

    /**
     * 同步接口，若返回数据解析异常，构造错误码返回
     * @param pid pid
     * @param resourceType 资源类型
     * @param model model
     * @param typeId typeId
     * @param prodNo  产品id
     * @param deviceType 设备类型
     * @param deviceNetType 设备网络类型
     */
    fun searchDeviceResourceList(
        pid: String,
        resourceType: String,
        model: String,
        typeId: String,
        prodNo: String,
        deviceType: String,
        deviceNetType: String
    ): ResourceResult<ArrayList<ResourceInfo>?> {
        var returnByteBuffer: ByteBuffer? = null
        return try {
            val params: HashMap<String, String> = HashMap()
            params[PID_KEY] = pid
            params[RESOURCE_TYPE_KEY] = resourceType
            params[MODEL_KEY] = model
            params[TYPE_ID_KEY] = typeId
            params[PRODUCT_NO_KEY] = prodNo
            params[DEVICE_TYPE_KEY] = deviceType
            params[DEVICE_NET_TYPE_KEY] = deviceNetType
            returnByteBuffer = getRustBuffer(SEARCH_DEVICE_RESOURCE_LIST_ACTION, params)
            parseResourceResult(returnByteBuffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "search_device_resource_list" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            // Same release as in the other synchronous methods, written as an explicit null check.
            if (returnByteBuffer != null) {
                RustChannel.releaseBuffer(returnByteBuffer)
            }
        }
    }

    /**
     * cancel接口，根据taskId取消任务
     */
    fun cancel(taskId: String): ResourceResult<Boolean> {
        // The Boolean comes only from parsing the reply; when parsing yields nothing, the result
        // is (null, JNI_RETURN_NULL) rather than false.
        val params: HashMap<String, String> = HashMap()
        params[TASK_ID_KEY] = taskId
        var buffer: ByteBuffer? = null
        return try {
            buffer = getRustBuffer(CANCEL_ACTION, params)
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "cancel" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 同步接口，查询最新版本资源
     */
    fun getLatestResource(resourceType: String, name: String): ResourceResult<ResourceInfo> {
        // No version entry is sent, in contrast to getResource, which adds RESOURCE_VERSION_KEY to
        // ask for one exact version.
        var buffer: ByteBuffer? = null
        return try {
            val params: HashMap<String, String> = HashMap()
            params[RESOURCE_TYPE_KEY] = resourceType
            params[RESOURCE_NAME_KEY] = name
            buffer = getRustBuffer(GET_LATEST_RESOURCE_ACTION, params)
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "get_latest_resource" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 同步接口，查询最新已安装资源
     */
    fun getLatestInstalledResource(resourceType: String, name: String): ResourceResult<ResourceInfo> {
        // Sends the same two entries as getLatestResource; only the action value tells the two
        // apart.
        var buffer: ByteBuffer? = null
        return try {
            val params: HashMap<String, String> = HashMap()
            params[RESOURCE_TYPE_KEY] = resourceType
            params[RESOURCE_NAME_KEY] = name
            buffer = getRustBuffer(GET_LATEST_INSTALLED_RESOURCE_ACTION, params)
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "get_latest_installed_resource" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 同步接口，查询指定版本的资源
     */
    fun getResource(resourceType: String, name: String, version: String): ResourceResult<ResourceInfo> {
        var buffer: ByteBuffer? = null
        return try {
            val params: HashMap<String, String> = HashMap()
            params[RESOURCE_TYPE_KEY] = resourceType
            params[RESOURCE_NAME_KEY] = name
            // The version is forwarded as a plain string; no format is checked on this side.
            params[RESOURCE_VERSION_KEY] = version
            buffer = getRustBuffer(GET_RESOURCE_ACTION, params)
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "get_resource" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 同步接口，报错则返回包含错误信息的结果
     */
    fun getResourceInstallPath(resourceType: String): ResourceResult<String> {
        var buffer: ByteBuffer? = null
        return try {
            val params: HashMap<String, String> = HashMap()
            // Only the type is sent, so the returned path is asked for by resource type alone,
            // with no name or version.
            params[RESOURCE_TYPE_KEY] = resourceType
            buffer = getRustBuffer(GET_RESOURCE_INSTALL_PATH_ACTION, params)
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "get_resource_install_path" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 同步接口，获取全部资源
     */
    fun getEntireResourceList(): ResourceResult<ArrayList<ResourceInfo>?> {
        var buffer: ByteBuffer? = null
        return try {
            // An empty map is passed and getRustBuffer adds the action, so the native side
            // receives a map holding only "action".
            buffer = getRustBuffer(GET_ENTIRE_RESOURCE_LIST_ACTION, HashMap())
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "get_entire_resource_list" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 同步接口，自动升级本地资源
     */
    fun autoUpgradeLocalResources(): ResourceResult<Boolean> {
        return try {
            // Returns (false, JNI_RETURN_NULL) when no buffer comes back, which includes a native
            // call that threw, since getRustBuffer turns that into null.
            val buffer: ByteBuffer? = getRustBuffer(AUTO_UPGRADE_LOCAL_RESOURCES_ACTION, HashMap())
            if (buffer == null) return ResourceResult(false, ResourceResult.JNI_RETURN_NULL)
            buffer?.let {
                kotlin.runCatching {
                    RustChannel.releaseBuffer(it)
                }.onFailure { releaseError ->
                    Log.w("RustMainFbs", "use: ", releaseError)
                }
            }
            // The reply buffer is never parsed, so any call that does not throw and yields a
            // buffer returns (true, 0).
            ResourceResult(true, ResourceResult.SUCCESS)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "auto_upgrade_local_resources" + " exception: ", e)
            ResourceResult(false, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        }
    }

    /**
     * 同步接口，更新数据库
     * @param jsonData 资源信息json串
     */
    fun updateResourceToBase(jsonData: String): ResourceResult<Any?> {
        var buffer: ByteBuffer? = null
        return try {
            val params: HashMap<String, String> = HashMap()
            // jsonData is forwarded as one string under resource_info_json; it is not parsed or
            // validated here.
            params[RESOURCE_INFO_JSON_KEY] = jsonData
            buffer = getRustBuffer(UPDATE_RESOURCE_TO_DATABASE_ACTION, params)
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "update_resource_to_database" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 安装资源，进度通过监听回调
     */
    fun install(
        resourceType: String,
        name: String,
        version: String,
        downloadPriority: String,
        listListener: ResourceInfoListener
    ): ResourceResult<String> {
        // Unlike presetResourceList and the two queryAndInstall methods, install also parses the
        // immediate reply into a ResourceResult<String>. The caller gets a direct answer, while
        // progress arrives on listListener.
        var buffer: ByteBuffer? = null
        return try {
            val params: HashMap<String, String> = HashMap()
            params[RESOURCE_TYPE_KEY] = resourceType
            params[RESOURCE_NAME_KEY] = name
            params[RESOURCE_VERSION_KEY] = version
            // The priority travels as a string, like every other value in these maps.
            params[DOWNLOAD_PRIORITY_KEY] = downloadPriority
            // useChannelListener returns null on failure, and that null reaches
            // parseResourceResult just as a null buffer does in the synchronous methods.
            buffer = useChannelListener(INSTALL_ACTION, params, listListener)
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "install" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 卸载资源，结果通过监听回调
     */
    fun unInstall(
        resourceType: String,
        name: String,
        version: String,
        listListener: ResourceInfoListener
    ): ResourceResult<String> {
        // Same shape as install, without a download priority: the immediate reply is parsed and
        // released, and the rest goes to listListener.
        var buffer: ByteBuffer? = null
        return try {
            val params: HashMap<String, String> = HashMap()
            params[RESOURCE_TYPE_KEY] = resourceType
            params[RESOURCE_NAME_KEY] = name
            params[RESOURCE_VERSION_KEY] = version
            buffer = useChannelListener(UNINSTALL_ACTION, params, listListener)
            parseResourceResult(buffer) ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "uninstall" + "exception : ", e)
            ResourceResult(null, ResourceResult.JNI_ENV_ERROR, e.stackTraceToString())
        } finally {
            buffer?.let { RustChannel.releaseBuffer(it) }
        }
    }

    /**
     * 异步接口，通过回调返回结果
     */
    fun requestNormalResourceList(
        resourceType: String,
        name: String,
        callback: (ResourceResult<ArrayList<ResourceInfo>?>) -> Unit
    ) {
        // Returns at once; callback runs later, inside RustChannel's async callback, with the
        // parsed list result or an error result built in userRustChannelAsync.
        val params: MutableMap<String, String> = HashMap()
        params[RESOURCE_TYPE_KEY] = resourceType
        params[NAME_KEY] = name
        userRustChannelAsync(REQUEST_NORMAL_RESOURCE_LIST, params, callback)
    }

    /**
     * 异步接口，通过回调返回结果
     * @param pid pid
     * @param resourceType 资源类型
     * @param model model
     * @param typeId typeId
     * @param prodNo  产品id
     * @param deviceType 设备类型
     * @param deviceNetType 设备网络类型
     */
    fun requestDeviceResourceList(
        pid: String,
        resourceType: String,
        model: String,
        typeId: String,
        prodNo: String,
        deviceType: String,
        deviceNetType: String,
        callback: (ResourceResult<ArrayList<ResourceInfo>?>) -> Unit
    ) {
        // Same seven device entries as searchDeviceResourceList, delivered through the
        // asynchronous path.
        val params: MutableMap<String, String> = HashMap()
        params[PID_KEY] = pid
        params[RESOURCE_TYPE_KEY] = resourceType
        params[MODEL_KEY] = model
        params[TYPE_ID_KEY] = typeId
        params[PRODUCT_NO_KEY] = prodNo
        params[DEVICE_TYPE_KEY] = deviceType
        params[DEVICE_NET_TYPE_KEY] = deviceNetType

        userRustChannelAsync(REQUEST_DEVICE_RESOURCE_LIST, params, callback)
    }

    /**
     * Sends the JSON of resources to keep and the deleteTemp flag, both as strings; the Boolean
     * outcome arrives only through callback.
     */
    fun cleanLocalResources(
        jsonData: String,
        deleteTemp: String,
        callback: (result: ResourceResult<Boolean>) -> Unit
    ) {
        val params: MutableMap<String, String> = HashMap()
        params[KEEP_RESOURCE_JSON_KEY] = jsonData
        params[DELETE_TEMP_KEY] = deleteTemp
        userRustChannelAsync(CLEAN_LOCAL_RESOURCES_ACTION, params, callback)
    }

    /**
     * Sends only the shadow-resource JSON; T becomes Boolean from the callback type, so
     * parseResourceResult is asked for a ResourceResult<Boolean>.
     */
    fun deleteShadowResources(
        jsonData: String,
        callback: (result: ResourceResult<Boolean>) -> Unit
    ) {
        val params: MutableMap<String, String> = HashMap()
        params[SHADOW_RESOURCES_JSON_KEY] = jsonData
        userRustChannelAsync(DELETE_SHADOW_RESOURCES_ACTION, params, callback)
    }

    /**
     * Writes the action into the caller's map, so the map passed in is changed and keeps the
     * "action" entry afterwards. Any Exception from RustChannel is logged and turned into null, so
     * callers see a failure only as a missing buffer.
     */
    private fun getRustBuffer(actionName: String, params: HashMap<String, String>): ByteBuffer? {
        return try {
            params["action"] = actionName
            RustChannel.getRustBuffer(LIB_NAME, params)
        } catch (e: Exception) {
            Log.e(TAG, "action is " + actionName + "callback2Sync, exception: ", e)
            null
        }
    }

    /**
     * Sets the action, starts the request with RustChannel.getRustBufferAsync and returns without
     * waiting. When a reply arrives, it is parsed into ResourceResult<T> and handed to callback,
     * and the buffer is then released. T is not checked against the reply; it is fixed only by the
     * callback's type at the call site.
     */
    private fun <T> userRustChannelAsync(
        actionName: String,
        params: MutableMap<String, String> = mutableMapOf(),
        callback: (ResourceResult<T>) -> Unit = {}
    ) {
        params["action"] = actionName
        Log.i(TAG, "userRustChannelAsync start action is :" + actionName)
        // A parse that throws reaches the callback as code 300. The outer runCatching stops an
        // exception from the callback or from logging from propagating into RustChannel's
        // callback; it is only logged.
        RustChannel.getRustBufferAsync(LIB_NAME, params) { bys: ByteBuffer ->
            kotlin.runCatching {
                try {
                    // Any Throwable from parsing is turned into a result here, not only
                    // IllegalStateException as in the synchronous methods.
                    val resourceResult = kotlin.runCatching { parseResourceResult<T>(bys) }
                        .getOrElse { ResourceResult<T>(null, ResourceResult.JNI_ENV_ERROR, it.stackTraceToString()) }
                    // If the callback throws, the end log line is skipped, but the finally block
                    // still releases the buffer.
                    callback(resourceResult ?: ResourceResult(null, ResourceResult.JNI_RETURN_NULL))
                    Log.i(TAG, "userRustChannelAsync end action is :" + actionName)
                } finally {
                    // Release is wrapped on its own, so a release failure is only logged and does
                    // not replace an exception already thrown by the callback.
                    kotlin.runCatching {
                        RustChannel.releaseBuffer(bys)
                    }.onFailure {
                        Log.w("RustMainFbs", "use: ", it)
                    }
                }

            }.onFailure { Log.w(TAG, "userRustChannelAsync: ", it) }
        }
    }

    /**
     * Registers listListener through RustChannel.manageRustDataListener under lib_resource and
     * returns the immediate reply buffer, or null if RustChannel throws; each caller in this
     * object releases that buffer itself.
     */
    private fun useChannelListener(
        action: String,
        param: HashMap<String, String>,
        listListener: RustChannelListener
    ): ByteBuffer? {
        // Set before the try, so the caller's map keeps the action entry even when the call fails.
        param["action"] = action
        return try {
            RustChannel.manageRustDataListener(LIB_NAME, param, listListener)
        } catch (e: Exception) {
            Log.w(TAG, "useChannelListener: ", e)
            null
        }
    }
}
