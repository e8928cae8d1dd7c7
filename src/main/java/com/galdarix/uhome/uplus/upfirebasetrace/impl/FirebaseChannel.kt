/*
 * Sends analytics events to Firebase Analytics and keeps its user properties and default event
 * parameters in step with app state. initializeTrace must run first: it creates the
 * FirebaseAnalytics instance that the other calls reach through safe calls, so before it they do
 * nothing. setGlobalParam is the shared refresh point. It reruns when the app instance id arrives,
 * when the user id is set or cleared, and whenever the stored country code changes. executeTrace
 * checks each event through FirebaseUtil, converts its extra data into a Bundle by runtime type,
 * logs the event and reports failures as a TraceResult.
 */
package com.galdarix.uhome.uplus.upfirebasetrace.impl

import android.app.Application
import android.os.Bundle
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.galdarix.uhome.upbase.util.AppUtils
import com.galdarix.uhome.uplus.storage.OnDataChangeListener
import com.galdarix.uhome.uplus.storage.UpStorage
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.upfirebasetrace.log.FirebaseLog
import com.galdarix.uhome.uplus.upfirebasetrace.util.FirebaseUtil
import com.galdarix.uhome.uplus.uptrace.UpEventTrace
import java.util.EnumMap
import java.util.UUID

class FirebaseChannel : UpEventTrace.TraceChannel {

    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Filled asynchronously by the completion callback in initializeTrace; until then it is null
     * and setGlobalParam skips h_cid.
     */
    private var appInstanceId: String? = null

    /**
     * Drives the is_login flag; clearUserId sets it to an empty string rather than null, and both
     * values count as logged out.
     */
    private var currentUserId: String? = null

    override fun initializeTrace(application: Application?) {
        if (application == null)
            return

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application)
        // The id task completes later, so setGlobalParam is called again from the callback to
        // attach h_cid once the id is known.
        mFirebaseAnalytics?.appInstanceId?.addOnCompleteListener(object :
            OnCompleteListener<String?> {
            override fun onComplete(task: Task<String?>) {
                appInstanceId = task.result
                FirebaseLog.logger().debug("onComplete appInstanceId=$appInstanceId")
                setGlobalParam()
            }
        })
        //监听国家码注册
        registerCountryCodeChangeListener()
    }

    override fun disableDataCollect() {
        mFirebaseAnalytics?.setAnalyticsCollectionEnabled(false)
    }

    override fun enableDataCollect() {
        //开启数据收集
        mFirebaseAnalytics?.setAnalyticsCollectionEnabled(true)

        //设置同意
        val consent: MutableMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> =
            EnumMap(FirebaseAnalytics.ConsentType::class.java)
        // All four consent types are granted together, right after collection is switched on.
        consent[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] =
            FirebaseAnalytics.ConsentStatus.GRANTED
        consent[FirebaseAnalytics.ConsentType.AD_STORAGE] = FirebaseAnalytics.ConsentStatus.GRANTED
        consent[FirebaseAnalytics.ConsentType.AD_USER_DATA] = FirebaseAnalytics.ConsentStatus.GRANTED
        consent[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION] =
            FirebaseAnalytics.ConsentStatus.GRANTED
        mFirebaseAnalytics?.setConsent(consent)
    }

    override fun setUserId(userId: String?) {
        currentUserId = userId
        // A null or empty id is stored but not sent to Firebase, yet setGlobalParam still runs and
        // marks is_login as N.
        if (userId?.isNotEmpty() == true) {
            mFirebaseAnalytics?.setUserId(currentUserId)
            mFirebaseAnalytics?.setUserProperty("h_uid", currentUserId)
        }
        setGlobalParam()
    }

    override fun clearUserId() {
        currentUserId = ""
        setGlobalParam()
    }

    override fun getSessionId(): String {
        // A new random id is made on each call; nothing is kept between calls.
        return UUID.randomUUID().toString()
    }

    override fun trace(eventName: String?) {
    }

    override fun trace(eventName: String?, extraData: MutableMap<String, Any> ?) {
    }

    override fun executeTrace(eventName: String?, extraData: MutableMap<String, Any>?): UpEventTrace.TraceResult {
        val traceResult: UpEventTrace.TraceResult = FirebaseUtil.verification(eventName, extraData)
        FirebaseLog.logger().debug(
            "executeTrace eventName=$eventName, extraData=$extraData, traceResult=$traceResult"
        )
        // Only events that pass verification are sent; a failed verification result is returned
        // unchanged.
        if (traceResult.isSuccess) {
            try {
                val bundle = Bundle()
                extraData?.entries?.forEach { entry ->
                    val key = entry.key
                    val value = entry.value
                    // Each value keeps its exact runtime type, so 3 goes in as an int and 3L as a
                    // long. Any other type is cast to String, so a value such as a List throws
                    // ClassCastException, which the catch below turns into a failure result.
                    when (value) {
                        is Int -> {
                            bundle.putInt(key, value)
                        }
                        is Byte -> {
                            bundle.putByte(key, value)
                        }
                        is Char -> {
                            bundle.putChar(key, value)
                        }
                        is Long -> {
                            bundle.putLong(key, value)
                        }
                        is Float -> {
                            bundle.putFloat(key, value)
                        }
                        is Double -> {
                            bundle.putDouble(key, value)
                        }
                        is Short -> {
                            bundle.putShort(key, value)
                        }
                        is Boolean -> {
                            bundle.putBoolean(key, value)
                        }
                        else -> {
                            bundle.putString(key, value as String)
                        }
                    }
                }
                // With a null eventName the bundle is built but nothing is logged.
                eventName?.let { mFirebaseAnalytics?.logEvent(it, bundle) }
            } catch (e: Exception) {
                FirebaseLog.logger().debug("executeTrace eventName=$eventName error=$e")
                return FirebaseUtil.createFailureResult("errorInfo=$e")
            }
        }
        return traceResult
    }

    /**
     * Rebuilds all user properties and the default-parameter bundle from the current fields and
     * storage on every call, so callers need no order beyond initializeTrace.
     */
    private fun setGlobalParam() {
        //用以标识不同的设备。
        if (appInstanceId?.isNotEmpty() == true) {
            mFirebaseAnalytics?.setUserProperty("h_cid", appInstanceId)
        }

        val clientId: String? = AppUtils.getClientId()
        if (clientId.isNullOrEmpty().not()) {
            mFirebaseAnalytics?.setUserProperty("haismart_cid", clientId)
        }

        //以下字段需要根据用户操作进行调整。
        val bundle = Bundle()
        // The stored login method is added only while a user id is set.
        if (currentUserId?.isNotEmpty() == true) {
            bundle.putString("is_login", "Y")
            val loginType =
                UpStorageInjection.storage.getStringValue("sea-login-type", "")
            if (loginType.isNullOrEmpty().not()) {
                bundle.putString("method", loginType)
            }
        } else {
            bundle.putString("is_login", "N")
        }

        //当前用户使用的国家码
        val countryCode =
            UpStorageInjection.storage.getStringValue("sea_country_code", "")
        if (countryCode.isNullOrEmpty().not()) {
            bundle.putString("country", countryCode)
        }
        mFirebaseAnalytics?.setDefaultEventParameters(bundle)
    }

    private fun registerCountryCodeChangeListener() {
        UpStorageInjection.storage.registerNodeChangeListener(
            "sea_country_code",
            object : OnDataChangeListener {
                // Any change to the country code node reruns the whole refresh, not just the
                // country parameter.
                override fun onDataChanged(upStorage: UpStorage, action: String, key: String) {
                    setGlobalParam()
                }
            })
    }

}
