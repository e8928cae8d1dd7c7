/*
 * Works around a Bundle class-loader mismatch on Android P and Q (API 28 and 29). It sets a
 * Bundle's class loader, and that of each child Bundle under the AndroidX saved-state registry
 * key, to the loader of the context's class. The remote "binding" toggle can switch this off. A
 * missing toggle, a non-JSON value, a missing key or a JSONException all count as on.
 */
package com.galdarix.uhome.uplus.bind.util

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.galdarix.uhome.upconfig.UpConfigManager
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import org.json.JSONException
import org.json.JSONObject

/**
 *  修复 Android Q & P 加载 Bundle 数据的时候 classLoader 不一致的问题，
 *  通过配置项动态控制，配置项key"binding" value{"fixBundleClassLoader": true}时为控制开关，未配置时默认开启
 * */
private fun isFixBundleClassLoaderConfigOn(): Boolean {
    // The toggle value is cast with as?, so a non-JSONObject value falls through to the default
    // true.
    val bindingObj = UpConfigManager.getInstance().optFunctionToggle("binding")
    loggerClient.debug("BindingDevice isFixBundleClassLoaderConfigOn bindingObj = $bindingObj")
    if (bindingObj != null) {
        val bindingJson = bindingObj as? JSONObject
        try {
            if (bindingJson != null && bindingJson.has("fixBundleClassLoader")) {
                // getBoolean throws JSONException when the value is not a boolean; the catch below
                // then leads to the default true.
                val config = bindingJson.getBoolean("fixBundleClassLoader")
                loggerClient.debug("BindingDevice isFixBundleClassLoaderConfigOn = $config")
                return config
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    return true
}

fun fixBundleClassLoader(context: Context, bundle: Bundle?, currentUrl: String?) {

    // On every other API level the function returns without touching the bundle.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) return

    if (!isFixBundleClassLoaderConfigOn()) return

    try {
        // A null bundle is skipped; every step inside runs only on a non-null bundle.
        bundle?.run {
            loggerClient.debug("BindingDevice fixBundleClassLoader currentUrl = $currentUrl")
            loggerClient.debug("BindingDevice fixBundleClassLoader context.javaClass.classLoader = ${context.javaClass.classLoader}")
            // 获取 bundle 的 classLoader
            val classLoader = this.classLoader
            // Compares the classes of the two loaders, not the instances, so a different loader of
            // the same class is left in place.
            if (classLoader.javaClass != context.javaClass.classLoader.javaClass) {
                // 将 bundle 的 ClassLoader 设置为父容器的 context.javaClass.classLoader，
                this.classLoader = context.javaClass.classLoader
            }

            // 上面操作可以处理一层 bundle 的 classLoader，但是如果存在两层 bundle，则 value 里面的 bundle 的 classLoader 是不一致的，也需要处理
            // 获取 androidx.lifecycle.BundlableSavedStateRegistry.key 的层级的 bundle
            val value = getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")
            // Only this single key is walked; bundles nested deeper or under other keys are not
            // changed.
            value?.run {
                val classNames = this.keySet()
                if (classNames != null) {
                    for (key in classNames) {
                        // Values that are not Bundles are skipped by the safe cast.
                        val childBundle = this.get(key) as? Bundle
                        childBundle?.run {
                            childBundle.classLoader?.let { childBundleClassLoader ->
                                if (childBundleClassLoader.javaClass != context.javaClass.classLoader.javaClass) {

                                    loggerClient.debug("BindingDevice fixBundleClassLoader $key.classLoader::class = ${childBundleClassLoader.javaClass.kotlin}")

                                    //  二级 bundle 的 classLoader 不一致时，这里将其进行替换
                                    (value.get(key) as? Bundle)?.classLoader = context.javaClass.classLoader

                                } else {
                                    // 已经正确加载了对应 classLoader
                                    loggerClient.debug("BindingDevice fixBundleClassLoader classLoader equal")
                                }
                            }
                        }
                    }
                }
            }

        }
    } catch (e: Exception) {
        // Any exception stops the walk; loaders already replaced stay replaced.
        e.printStackTrace()
    }
}
