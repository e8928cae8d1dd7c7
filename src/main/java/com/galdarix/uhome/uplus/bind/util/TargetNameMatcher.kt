/*
 * Resolves a device typeId to a target module name. The typeId is split into primary and middle
 * classification codes by DeviceTypeClassify. The "primary#middle" pair is tried in a table of
 * special cases first. If that gives nothing, the lookup falls back to a table keyed by the
 * primary code alone. Both tables are filled once when the singleton object initializes, shared by
 * all callers, and each lookup is logged.
 */
package com.galdarix.uhome.uplus.bind.util

import android.text.TextUtils
import android.util.SparseArray

import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst.*

object TargetNameMatcher {

    // Keys have the form "primary#middle". An empty value is treated like a missing one, so it
    // defers to the primary-code table.
    private val specialAllDeviceToModuleMap: MutableMap<String, String> = HashMap()
    // Keyed by the Int primary code; a second put with the same key replaces the first.
    private val typeIndexToModuleMap = SparseArray<String>()

    init {
        // Both tables are filled during object initialization, before any lookup can run.
        prepareTypeIndexMatcher()
        prepareSpecialAllDeviceMatcher()
    }

    fun getAllDevTargetNameByTypeId(typeId: String): String? {
        val primaryType = DeviceTypeClassify.getDeviceClassifyCodeByTypeId(typeId)
        val midType = DeviceTypeClassify.getDeviceClassifyMiddleCodeByTypeId(typeId)
        // For example, primary 42 and middle 3 give "42#3", which maps to "alldev_clothesFold".
        val phaseKey = "$primaryType#$midType"
        var targetName = specialAllDeviceToModuleMap[phaseKey]
        // For example, "33#1" holds an empty value, so the lookup falls back to key 33 and returns
        // "alldev_dehumidifier". A pair in neither table yields null.
        if (TextUtils.isEmpty(targetName)) {
            targetName = typeIndexToModuleMap[primaryType]
        }
        loggerClient.info(
            "matchTargetNameByTypeId,typeId={},first#mid: {}, targetName = {}",
            typeId,
            phaseKey,
            targetName
        )
        // May be null or empty; callers must handle both.
        return targetName
    }


    private fun prepareSpecialAllDeviceMatcher() {
        specialAllDeviceToModuleMap["33#1"] = ""//除湿机主模
        specialAllDeviceToModuleMap["13#18"] = ""
        specialAllDeviceToModuleMap["42#3"] = "alldev_clothesFold"//机器人助手
        specialAllDeviceToModuleMap["42#1"] = "alldev_shoebox"//烘鞋器
        specialAllDeviceToModuleMap["43#1"] = "alldev_washshoes"//洗鞋机
        specialAllDeviceToModuleMap["20#22"] = "alldev_rinseguard"//内衣洗护机
        specialAllDeviceToModuleMap["54#2"] = "alldev_pc"//净化器
    }

    private fun prepareTypeIndexMatcher() {
        // Several type ids share one module, for example both washing machine types and 49 map to
        // "test_wash".
        typeIndexToModuleMap.put(PULSATOR_WASHING_MACHINE.id, "test_wash")
        typeIndexToModuleMap.put(DRUM_WASHING_MACHINE.id, "test_wash")
        typeIndexToModuleMap.put(49, "test_wash")
        typeIndexToModuleMap.put(COOKING.id, "alldev_gas_cooker")
        typeIndexToModuleMap.put(RANGE_HOOD.id, "alldev_cooker_hood")
        typeIndexToModuleMap.put(OVEN.id, "alldev_oven")
        typeIndexToModuleMap.put(SECURITY_EQUIPMENT.id, "alldev_security")
        typeIndexToModuleMap.put(DISH_WASHING_MACHINE.id, "alldev_dishwasher")
        typeIndexToModuleMap.put(COMMERCIAL_AIRCONDITION.id, "alldev_comm_air")
        typeIndexToModuleMap.put(STEAM_BOX.id, "alldev_steamer")
        typeIndexToModuleMap.put(LIGHTING.id, "alldev_light")
        typeIndexToModuleMap.put(SPLIT_AIRCONDITION.id, "alldev_aircondition")
        typeIndexToModuleMap.put(PACKAGE_AIRCONDITION.id, "alldev_aircondition")
        typeIndexToModuleMap.put(39, "alldev_dust_proof")
        typeIndexToModuleMap.put(52, "alldev_air_heater")
        typeIndexToModuleMap.put(33, "alldev_dehumidifier") //除湿机
        typeIndexToModuleMap.put(DISINFECTION_CABINET.id, "alldev_sterilizer") //消毒柜
    }
}
