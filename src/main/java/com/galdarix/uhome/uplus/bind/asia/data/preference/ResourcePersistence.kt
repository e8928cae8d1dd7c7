/*
 * Caches three cloud responses as JSON strings in BindPreference, each under a fixed prefix joined
 * by an underscore to the app's current language, so each language keeps its own copy. A setter
 * serializes with Gson, and a getter reads the key for whatever language is current at read time.
 * If the language changes between a write and a read, the read looks up a different key.
 * clearAppTypeNames works beside this scheme by deleting the category entries for every language
 * at once.
 */
package com.galdarix.uhome.uplus.bind.asia.data.preference

import android.text.TextUtils
import com.google.gson.Gson
import com.galdarix.uhome.uplus.bind.asia.data.cloud.CategoryListResponse
import com.galdarix.uhome.uplus.bind.asia.data.cloud.GetHotNameResponse
import com.galdarix.uhome.uplus.bind.asia.data.cloud.GetMiddleTypeResponse
import com.galdarix.uhome.uplus.bind.util.getAppCurrentLan

object ResourcePersistence {

    // 设备类型对应名称
    private const val DEV_CATEGORY_MID_TYPE_RESPONSE = "dev_category_mid_type_response"
    fun setMiddleTypeData(response: GetMiddleTypeResponse) {
        val currentLan = getAppCurrentLan()
        // If the current language is "en", the key becomes dev_category_mid_type_response_en.
        BindPreference.getInstance().putString("${DEV_CATEGORY_MID_TYPE_RESPONSE}_$currentLan", Gson().toJson(response))
    }
    fun getMiddleTypeData(): GetMiddleTypeResponse? {
        val currentLan = getAppCurrentLan()
        val string = BindPreference.getInstance().getString("${DEV_CATEGORY_MID_TYPE_RESPONSE}_$currentLan")
        // An empty stored string, such as one never written, yields null instead of being parsed.
        return if(TextUtils.isEmpty(string)) null else Gson().fromJson(string, GetMiddleTypeResponse::class.java)
    }

    // 产品配网关键字对应设备型号
    private const val DEV_AP_INFO = "dev_ap_info"
    fun setHotNameData(response: GetHotNameResponse) {
        val currentLan = getAppCurrentLan()
        BindPreference.getInstance().putString("${DEV_AP_INFO}_$currentLan", Gson().toJson(response))
    }
    fun getHotNameData(): GetHotNameResponse? {
        val currentLan = getAppCurrentLan()
        val string = BindPreference.getInstance().getString("${DEV_AP_INFO}_$currentLan")
        return if(TextUtils.isEmpty(string)) null else Gson().fromJson(string, GetHotNameResponse::class.java)
    }
    // 设备组名称
    private const val DEV_CATEGORY_RESPONSE = "asia_dev_category_response"
    fun setAppTypeNames(response: CategoryListResponse) {
        val currentLan = getAppCurrentLan()
        BindPreference.getInstance().putString("${DEV_CATEGORY_RESPONSE}_$currentLan", Gson().toJson(response))
    }
    fun getAppTypeNames(): CategoryListResponse? {
        val currentLan = getAppCurrentLan()
        val string = BindPreference.getInstance().getString("${DEV_CATEGORY_RESPONSE}_$currentLan")
        return if(TextUtils.isEmpty(string)) null else Gson().fromJson(string, CategoryListResponse::class.java)
    }

    /**
     * The prefix match removes every language's copy of the category list, not only the current
     * one. Nothing is applied unless at least one key matched, so clearing an empty cache writes
     * nothing.
     */
    fun clearAppTypeNames() {
        val sp = BindPreference.getInstance().pref
        val all = sp.all
        val edit = sp.edit()
        var hasChanged = false
        all?.entries?.forEach {
            if(it.key.startsWith(DEV_CATEGORY_RESPONSE)) {
                edit.remove(it.key)
                hasChanged = true
            }
        }
        if(hasChanged) {
            edit.apply()
        }
    }
}
