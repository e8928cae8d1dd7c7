/*
 * Loads translated strings from an installed resource package named by LANGUAGE_RES_NAME and
 * answers lookups by module name and key. initialize turns the feature on, registers a local
 * broadcast receiver, copies the preset package, reads langs.json into the supported list, settles
 * on a language code, reads that language's JSON file, and then asks the resource manager for a
 * newer package. When that request succeeds, its callback rereads both files. The chosen code is
 * kept in persistent storage under CURRENT_LANGUAGE. currentLanguage holds the in-process module
 * maps and the supported list, and the two readers share it. Modules whose names end in _native go
 * into that map, and all other modules are written to memory storage as JSON text. Until
 * initialize runs with true, the lookup methods return an empty string, null or the caller's
 * default, and localizationChange does nothing.
 */
package com.galdarix.uhome.uplanguage

import android.content.IntentFilter
import android.os.LocaleList
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galdarix.uhome.upbase.AppContext
import com.galdarix.uhome.uplanguage.data.CurrentLanguage
import com.galdarix.uhome.uplanguage.data.SupportLanguage
import com.galdarix.uhome.uplanguage.log.Log
import com.galdarix.uhome.uplanguage.receiver.MessageReceiver
import com.galdarix.uhome.uplus.resource.UpResourceCallback
import com.galdarix.uhome.uplus.resource.UpResourceHelper
import com.galdarix.uhome.uplus.resource.UpResourceInjection
import com.galdarix.uhome.uplus.resource.UpResourceListener
import com.galdarix.uhome.uplus.resource.UpResourcePrompter
import com.galdarix.uhome.uplus.resource.UpResourceResult
import com.galdarix.uhome.uplus.resource.UpResourceSelector
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo
import com.galdarix.uhome.uplus.resource.domain.UpResourceType
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

object UpLanguageInjection {
    private const val TAG = "UpLanguageInjection"
    private const val CURRENT_LANGUAGE = "app_current_lan_key"
    private const val USER_SET_LANGUAGE = "user_setted_lan_key"
    private const val LANGUAGE_RES_NAME = "uplanguage"
    private const val LANGUAGE_DEFAULT = "en"

    private const val SUPPORT_LAN_IN = "in"
    private const val SUPPORT_LAN_ZH = "zh"
    private const val SUPPORT_LAN_ZH_TW = "zh-TW"
    private const val SUPPORT_LAN_ZH_MO = "zh-MO"
    private const val SUPPORT_LAN_ZH_HK = "zh-HK"
    private const val SUPPORT_LAN_ZH_HANT = "zh-Hant"

    private const val SUPPORT_LAN_ID = "id"

    /**
     * Stays English until initSystemLocale replaces it with the first entry of the device's
     * default LocaleList.
     */
    private var systemLocale = Locale.ENGLISH
    /**
     * Stays null until one of the two readers parses its file. Both readers then reuse the same
     * instance, and each clears only its own part: the module map or the supported list.
     */
    private var currentLanguage: CurrentLanguage? = null
    /**
     * Only this flag is atomic. currentLanguage and its maps are plain fields with no locking.
     */
    private val languageTranslationFlag = AtomicBoolean(false)

    var languageTranslation: Boolean
        get() = languageTranslationFlag.get()
        set(value) = languageTranslationFlag.set(value)

    fun initialize(languageTranslation: Boolean) {
        // Passing false skips all setup and leaves the flag as it was, so a later call with false
        // does not turn off a feature that is already on.
        if (!languageTranslation) {
            return
        }
        this.languageTranslation = languageTranslation
        //注册常用资源Event事件广播
        registerMessageReceiver()
        //内置多语言资源
        syncPresetLanguageRes()
        //尝试自更新支持语言
        updateSupportLanguage()

        initLanguageCode()
        // Uses the code just persisted by initLanguageCode, or the code stored on an earlier run.
        updateCurrentLanguage(getLanguageCode())
        getCommonResource()
    }

    private fun registerMessageReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE")
        //注册广播
        LocalBroadcastManager.getInstance(AppContext.getContext())
            .registerReceiver(MessageReceiver(), filter)
    }

    fun localization(moduleName: String, key: String): String {
        if (!languageTranslation) return ""
        // Yields "" when the module, the key or currentLanguage is missing, and also when the
        // stored value is empty. For example, a missing key "title" in module "home_native" gives
        // "".
        return currentLanguage?.getLanguageMap()?.get(moduleName)?.get(key)?.let {
            if (it.isNotEmpty()) {
                it
            } else {
                ""
            }
        } ?: let {
            ""
        }
    }

    fun localization(moduleName: String, key: String, defaultValue: String): String {
        val value = localization(moduleName, key)
        // A key mapped to "" counts as missing here, so the caller's default wins.
        if (value.isEmpty()) {
            return defaultValue
        }
        return value
    }

    fun localizationMap(moduleName: String): HashMap<String, String>? {
        if (!languageTranslation) return null
        // Returns the live HashMap held by currentLanguage, not a copy, so a caller's changes
        // alter later lookups.
        return currentLanguage?.getLanguageMap()?.get(moduleName)
    }

    fun localizationChange(languageCode: String) {
        if (!languageTranslation) return
        // The code is stored before its file is read. If the file is missing or bad, the read only
        // logs an error and the previous module map stays loaded.
        val code = if (languageCode.isEmpty()) LANGUAGE_DEFAULT else languageCode
        setLanguageCode(code)
        updateCurrentLanguage(code)
    }

    fun localizationSupport(): List<SupportLanguage>? {
        if (!languageTranslation) return null
        // Returns the live list, which the next read of langs.json clears and refills.
        return currentLanguage?.supportLanguage
    }

    //同步预置多语言资源
    private fun syncPresetLanguageRes() {
        // 同步预置多语言文件
        val result = UpResourceInjection.syncPresetResPkg(
            AppContext.getContext(),
            UpResourceType.MPAAS,
            LANGUAGE_RES_NAME
        )
        // A null result from the sync is only skipped, not logged.
        result?.apply {
            Log.logger().debug("UpLanguageInjection preset $LANGUAGE_RES_NAME isSuccess=${isSuccessful}" + " ,info=${extraInfo}")
        }
    }

    private fun initLanguageCode() {
        var languageCode = getLanguageCode()
        //处理用户是否手动设置语言
        if (languageCode.isEmpty() || getUserSetLanguageCode().isEmpty()) {
            initSystemLocale()
            val systemLanguage = getSystemLanguage()
            //判断当前系统语言是否在支持列表里
            var isContainSystemLanguage = false
            currentLanguage?.supportLanguage?.takeIf { it.isNotEmpty() }
                ?.forEach { support ->
                    if (support.langId == systemLanguage) {
                        isContainSystemLanguage = true
                        languageCode = systemLanguage
                        // This return only moves on to the next element and does not stop the
                        // loop. A later entry with the same langId would just set the same value
                        // again.
                        return@forEach
                    }
                }
            // Falls back to "en" whenever the system language is not in the list. For example,
            // system "in" maps to "id", and if "id" is missing from langs.json the code is "en".
            languageCode = if (languageCode.isEmpty() || !isContainSystemLanguage) {
                LANGUAGE_DEFAULT
            } else {
                languageCode
            }
            Log.logger().debug("UpLanguageInjection initLanguageCode currentLanguageCode=$languageCode")
            //设置当前语言
            setLanguageCode(languageCode)
        }
    }

    //设置当前使用语言
    fun updateCurrentLanguage(languageCode: String) {
        val languageResFilePath = getLanguageResPath()
        // With no installed package nothing is read, and currentLanguage keeps whatever it already
        // had.
        if (languageResFilePath.isEmpty()) {
            return
        }
        // For example, an install path "/p" with code "zh-Hant" gives
        // "/p/uplanguage/zh-Hant.json".
        val languageCodeFilePath =
            languageResFilePath +
                    "/" +
                    LANGUAGE_RES_NAME +
                    "/" +
                    languageCode +
                    ".json"
        readCurrentLanguageJson(languageCodeFilePath)
    }

    //更新支持的语言文件
    fun updateSupportLanguage() {
        val languageResFilePath = getLanguageResPath()
        if (languageResFilePath.isEmpty()) {
            return
        }
        val languageCodeFilePath =
            languageResFilePath +
                    "/" +
                    LANGUAGE_RES_NAME +
                    "/" +
                    "langs.json"
        readSupportLanguageJson(languageCodeFilePath)
    }

    private fun getLanguageResPath(): String {
        UpResourceInjection.provideManager()
            .getLatestInstalledInfo(
                UpResourceType.MPAAS,
                LANGUAGE_RES_NAME
            )
            ?.apply {
                if (path.isNullOrEmpty().not()) {
                    // This return leaves getLanguageResPath itself, because apply is inline. The
                    // path of the latest installed package wins, and null or empty paths fall
                    // through to "".
                    return path!!
                }
            }
        return ""
    }

    //读取当前语言的json文件
    private fun readCurrentLanguageJson(jsonPath: String) {
        Log.logger().debug("UpLanguageInjection readCurrentLanguageJson begin=${System.currentTimeMillis()}")
        var reader: BufferedReader? = null
        val file = File(jsonPath)
        val build = StringBuilder()
        try {
            reader = BufferedReader(FileReader(file))
            var line: String? = null
            // readLine drops line breaks and the lines are joined with no separator. JSON still
            // parses unless a string value spans lines.
            while (reader.readLine().also { line = it } != null) {
                build.append(line)
            }
            val jsonObject = JSONObject(build.toString())
            //modules
            val keys = jsonObject.keys()
            //初始化容器
            if (currentLanguage == null) {
                currentLanguage = CurrentLanguage()
            } else {
                // Clears only the module map. The supported list is left untouched.
                currentLanguage?.getLanguageMap()?.clear()
            }
            while (keys.hasNext()) {
                val key = keys.next()
                Log.logger().debug("UpLanguageInjection readCurrentLanguageJson key=$key")
                // Throws if a module's value is not a JSON object. The catch below then stops the
                // loop and leaves the map partly refilled.
                val jsonItem: JSONObject = jsonObject.opt(key) as JSONObject
                //_native 模块写入map,不写内存
                if (key.endsWith("_native")) {
                    saveCurrentToMap(key, jsonItem)
                } else {
                    //写入内存
                    saveCurrentToMemory(key, jsonItem)
                }
            }
            Log.logger().debug("UpLanguageInjection readCurrentLanguageJson end=${System.currentTimeMillis()}")
        } catch (e: Exception) {
            Log.logger().error("UpLanguageInjection readCurrentLanguageJson error=$e")
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //_native 模块写map
    private fun saveCurrentToMap(key: String, jsonItem: JSONObject) {
        val langs = jsonItem.keys()
        val langMap: HashMap<String, String> = HashMap()
        while (langs.hasNext()) {
            val langKey = langs.next()
            // Every value inside a _native module must be a string. A number or nested object
            // throws and ends the whole read.
            val langValue = jsonItem.opt(langKey) as String
            langMap[langKey] = langValue
        }
        // A module read again replaces its earlier map as a whole.
        currentLanguage?.getLanguageMap()?.put(key, langMap)
    }

    //写入内存
    private fun saveCurrentToMemory(key: String, jsonItem: JSONObject) {
        //写入内存
        UpStorageInjection.getStorage().putMemoryString(
            "uplanguage_" + key,
            jsonItem.toString()
        )
    }

    private fun readSupportLanguageJson(jsonPath: String) {
        Log.logger().debug("UpLanguageInjection readSupportLanguageJson begin=${System.currentTimeMillis()}")
        var reader: BufferedReader? = null
        val file = File(jsonPath)
        val build = StringBuilder()
        try {
            reader = BufferedReader(FileReader(file))
            var line: String? = null
            while (reader.readLine().also { line = it } != null) {
                build.append(line)
            }
            val jsonArray = JSONArray(build.toString())
            //初始化容器
            if (currentLanguage == null) {
                currentLanguage = CurrentLanguage()
            } else {
                // Clears only the supported list, leaving the module map untouched.
                currentLanguage?.supportLanguage?.clear()
            }
            //写入列表和内存
            saveSupportToList(jsonArray)
            saveSupportToMemory(jsonArray)
            Log.logger().debug("UpLanguageInjection readSupportLanguageJson end=${System.currentTimeMillis()}")
        } catch (e: Exception) {
            Log.logger().debug("UpLanguageInjection readSupportLanguageJson error=$e")
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun saveSupportToList(jsonArray: JSONArray) {
        val length = jsonArray.length()
        for (index in 0 until length) {
            val jsonObject = jsonArray.getJSONObject(index)
            val langId = jsonObject.getString("langId")
            val langName = jsonObject.getString("langName")
            currentLanguage?.supportLanguage?.add(SupportLanguage(langId, langName))
        }
    }

    private fun saveSupportToMemory(jsonArray: JSONArray) {
        //写入内存
        UpStorageInjection.getStorage().putMemoryString(
            "uplanguage_langs",
            jsonArray.toString()
        )
    }

    //获取当前语言
    fun getLanguageCode(): String {
        val code = UpStorageInjection.getStorage()
            .getStringValue(
                CURRENT_LANGUAGE,
                ""
            )
        Log.logger().debug("UpLanguageInjection getLanguageCode=$code")
        // Storage is given "" as its default. If it still returned null, the !! would throw.
        return code!!
    }

    //获取用户手动设置语言
    private fun getUserSetLanguageCode(): String {
        val code = UpStorageInjection.getStorage()
            .getStringValue(
                USER_SET_LANGUAGE,
                ""
            )
        Log.logger().debug("UpLanguageInjection getUserSetLanguageCode=$code")
        return code!!
    }

    //获取系统语言
    private fun initSystemLocale() {
        //获取系统语言
        systemLocale = LocaleList.getDefault()[0]
    }

    private fun getSystemLanguage(): String {
        var language = systemLocale.language
        // Java reports Indonesian with the legacy code "in", which is mapped here to "id" to match
        // the supported ids.
        if (SUPPORT_LAN_IN == language) {
            language = SUPPORT_LAN_ID
        } else if (SUPPORT_LAN_ZH == language) {
            // ISO 639-2:zho、ISO 639-1:zh、Chinese (Simplified) 、
            // ISO 639-2:zho、ISO 639-1:zh、Chinese (Traditional)
            val systemLang = systemLocale.toLanguageTag()
            // For example, "zh-Hant-TW" or "zh-HK" becomes "zh-Hant", while "zh-CN" stays "zh".
            if (systemLang.contains(SUPPORT_LAN_ZH_HANT) ||
                systemLang.contains(SUPPORT_LAN_ZH_TW) ||
                systemLang.contains(SUPPORT_LAN_ZH_HK) ||
                systemLang.contains(SUPPORT_LAN_ZH_MO)
            ) {
                language = SUPPORT_LAN_ZH_HANT
            }
        }
        return language
    }

    private fun setLanguageCode(languageCode: String) {
        UpStorageInjection.getStorage().putStringValue(
            CURRENT_LANGUAGE,
            languageCode
        )
    }

    //更新JSON文件
    internal fun getCommonResource() {
        // 更新缓存的时间
        UpStorageInjection.getStorage()
            .putLongValue("language-last-update-time", System.currentTimeMillis())
        // 选择器设置
        val selector = UpResourceSelector { infoList ->
            infoList?.let {
                // Picks the first entry whose type matches the MPAAS text and whose name is
                // LANGUAGE_RES_NAME. A null list or no match gives null.
                for (info in infoList) {
                    if (UpResourceHelper.equals(info?.type, UpResourceType.MPAAS.text) &&
                        UpResourceHelper.equals(info?.name, LANGUAGE_RES_NAME)
                    ) {
                        return@UpResourceSelector info
                    }
                }
            }
            null
        }
        // 结果回调
        val callback = object : UpResourceCallback {
            override fun onPrompt(promptAction: UpResourcePrompter.PromptAction) {
                // 取消下载提示
                promptAction.cancel()
            }

            override fun onResult(result: UpResourceResult<UpResourceInfo>) {
                Log.logger().debug("UpLanguageInjection getCommonResource result=${result}")
                //查询成功，更新支持语言 和当前语言
                if (result.isSuccessful) {
                    updateSupportLanguage()
                    updateCurrentLanguage(getLanguageCode())
                }
            }
        }
        // 进度监听器
        val listener = object : UpResourceListener {
            override fun onProgressChanged(info: UpResourceInfo, procName: String, prog: Int) {
                // Progress is only logged.
                Log.logger().debug("UpLanguageInjection onProgressChanged procName=${procName} progress=${prog}")
            }
        }
        // The selector, the callback and the listener are all handed to the resource manager for
        // this one request.
        UpResourceInjection.provideManager()
            .getCommonResource(
                UpResourceType.MPAAS, LANGUAGE_RES_NAME, selector, callback, listener
            )
    }
}
