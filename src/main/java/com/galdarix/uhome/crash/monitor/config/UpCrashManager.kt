/*
 * Holds one process-wide crash-reporting configuration and hands upload and user-exception
 * requests to UpCrashConfigHelper. initCrashReportManager records the Application and start time,
 * initializes the helper, merges its arguments into the Builder, and persists the common values.
 * Most setters replace the Builder with a modified copy, persist the value through CrashPrefs, and
 * return the manager so calls can be chained. upload and reportUserException do nothing until
 * initCrashReportManager has run. Setters may be called before or after initialization.
 */
package com.galdarix.uhome.crash.monitor.config

import android.app.Application

import java.util.Date

import repackage.com.haier.uhome.crash.monitor.CrashLog
import repackage.com.haier.uhome.crash.monitor.CrashPrefs
import repackage.com.haier.uhome.crash.monitor.UpCrashConfigHelper

/**
 * 名称: 崩溃上报管理类
 */
object UpCrashManager {
    /**
     * Assigned only in initCrashReportManager; isInitialize treats an unassigned value here as
     * "not initialized".
     */
    internal lateinit var application: Application
    internal lateinit var startTime: Date

    /**
     * Every setter reassigns this with a data-class copy, so a Builder obtained earlier from
     * getBuilder keeps its old values. copy is shallow, so all copies share the same InitConfig
     * instance until initCrashReportManager supplies a new one.
     */
    internal var builder: Builder = Builder()

    //最近一次设置的Crash上报开关
    private var pendingReportCrash: Boolean? = null

    fun getBuilder(): Builder = builder

    /**
     * 是否同意隐私协议
     */
    val privacyAgree: Boolean
        get() = builder.isPrivacyAgree

    data class Builder(
            //设备Id
            var clientId: String = "",
            //用户Id
            var userId: String = "",
            //用户渠道
            var appChannel: String = "",
            //Apm应用Id
            var appId: String = "",
            //Apm应用Key
            var appKey: String = "",
            //Apm应用领域
            @Region var logRegion: String = "China",
            //productFlavors
            @ProductEnvironment var productFlavors: String = "shengchan",
            //用户地区码
            var userAreaCode: String = "",
            //用户地区
            var userArea: String = "",
            //统计平台的appID
            val upmAppID: String = "",
            //灰度模式
            val grayMode: Boolean = false,
            //隐私协议是否同意true:同意,false:不同意
            val isPrivacyAgree: Boolean = false,
            //内部配置
            var initConfig: InitConfig = InitConfig()
    )

    /**
     * 上报启动与崩溃数据
     */
    fun upload(
            enableUploadStartUp: Boolean = true, enableUploadCrash: Boolean = true
    ) {
        /**
         * Upload before initialization is dropped after a warning; nothing is queued for later.
         */
        if (!isInitialize()) {
            return
        }
        UpCrashConfigHelper.updateUpCrashConfig(enableUploadStartUp, enableUploadCrash)
    }

    /**
     * 只上报奔溃信息
     */
    fun uploadException() {
        // Passes false for enableUploadStartUp and leaves enableUploadCrash at its default of
        // true.
        upload(false)
    }

    fun isInitialize(): Boolean {
        // Checks the lateinit backing field directly, because reading an unassigned lateinit
        // property would throw instead of returning false.
        if (!::application.isInitialized) {
            CrashLog.warn("Manager", "警告: UpCrash未初始化. return!")
            return false
        }
        return true
    }

    /**
     * 初始化崩溃上报管理器
     */
    fun initCrashReportManager(application: Application,
                               appId: String,
                               upmAppID: String, @Region logRegion: String,
                               @ProductEnvironment environment: String,
                               initConfig: InitConfig = InitConfig()): UpCrashManager {
        startTime = Date()
        this.application = application
        //初始化UpCrash
        UpCrashConfigHelper.initUpCrash(application)
        // Only the listed fields change, so clientId, userId, appKey and the other values set
        // earlier through setters survive initialization. initConfig is replaced by the argument,
        // which defaults to a fresh InitConfig.
        builder = builder.copy(appId = appId, logRegion = logRegion, productFlavors = environment, upmAppID = upmAppID, initConfig = initConfig)
        pendingReportCrash?.let { builder.initConfig.setReportCrash(it) }

        //存储常用配置
        CrashPrefs.putCommonValue("appId", appId)
        CrashPrefs.putCommonValue("logRegion", logRegion)
        CrashPrefs.putCommonValue("upmAppID", upmAppID)
        return this
    }

    fun setAppKey(appKey: String): UpCrashManager {
        // The other setters below follow the same pattern: copy the builder with one field
        // changed, then persist that field under a fixed CrashPrefs key.
        builder = builder.copy(appKey = appKey)
        //存储常用配置
        CrashPrefs.putCommonValue("appKey", appKey)
        return this
    }

    /**
     * 客户端id
     */
    fun setClientId(clientId: String): UpCrashManager {
        builder =  builder.copy(clientId = clientId)
        //存储常用配置
        CrashPrefs.putCommonValue("clientId", clientId)
        return this
    }

    /**
     * 用户id
     */
    fun setUserId(userId: String): UpCrashManager {
        builder =  builder.copy(userId = userId)
        //存储常用配置
        CrashPrefs.putCommonValue("userId", userId)
        return this
    }

    /**
     * 用户渠道
     */
    fun setAppChannel(appChannel: String): UpCrashManager {
        builder =  builder.copy(appChannel = appChannel)
        //存储常用配置
        CrashPrefs.putCommonValue("appChannel", appChannel)
        return this
    }

    /**
     * 用户地区码
     */
    fun setUserAreaCode(userAreaCode: String): UpCrashManager {
        builder =  builder.copy(userAreaCode = userAreaCode)
        //存储常用配置
        CrashPrefs.putCommonValue("userAreaCode", userAreaCode)
        return this
    }

    /**
     * 用户地区
     */
    fun setUserArea(userArea: String): UpCrashManager {
        builder =  builder.copy(userArea = userArea)
        //存储常用配置
        CrashPrefs.putCommonValue("userArea", userArea)
        return this
    }

    /**
     * 灰度模式
     */
    fun setGrayMode(grayMode: Boolean): UpCrashManager {
        builder =  builder.copy(grayMode = grayMode)
        //存储常用配置
        CrashPrefs.putCommonValue("grayMode", grayMode)
        return this
    }

    /**
     * 是否隐私同意协议
     */
    fun setPrivacyAgree(agree: Boolean):UpCrashManager{
        builder =  builder.copy(isPrivacyAgree = agree)
        //存储常用配置
        CrashPrefs.putCommonValue("privacyAgree", agree)
        return this
    }

    /**
     * 上报异常信息
     */
    fun reportUserException(reportName: String, exceptionInfo: String, stackInfo: String? = null) {
        if (!isInitialize()) {
            return
        }
        // Uses the same initialization guard as upload, so a report made before
        // initCrashReportManager is dropped.
        UpCrashConfigHelper.forwardUserInfo(reportName, exceptionInfo, stackInfo)
    }

    /**
     * 是否上报Crash日志
     */
    fun setReportCrash(reportCrash:Boolean): UpCrashManager{
        // Unlike the other setters, this neither copies the builder nor writes to CrashPrefs.
        // The value is also kept so that initCrashReportManager applies it to its new InitConfig.
        pendingReportCrash = reportCrash
        // This changes the shared InitConfig in place. Because copy is shallow, the change is
        // visible through the current builder and any earlier copies of it.
        builder.initConfig.setReportCrash(reportCrash)
        return this
    }
}
