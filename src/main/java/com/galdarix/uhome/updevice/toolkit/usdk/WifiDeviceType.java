/*
 * Wraps each listed uSDKDeviceTypeConst as a WifiDeviceType and offers three lookups that fall
 * back to UNKNOWN with a logged warning instead of returning null. The static initializer builds
 * two tables once: one keyed by the wrapped constant's numeric id, one keyed by that constant's
 * name. from(String) parses a decimal id, turns it into a uSDKDeviceTypeConst and passes it to the
 * id lookup. parseType reads the name table, so a value from getTypeName maps back to the same
 * entry.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import android.util.SparseArray;

import com.galdarix.uhome.packusdk.util.PackUsdkLogger;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import java.util.HashMap;
import java.util.Map;

/**
 * Usdk:设备类型
 */

public enum WifiDeviceType {

    /**
     * Each constant wraps one uSDKDeviceTypeConst; a type declared here is reachable through both
     * lookup tables because both are filled from values().
     */
    ALL_TYPE(uSDKDeviceTypeConst.ALL_TYPE),

    FRIDGE(uSDKDeviceTypeConst.FRIDGE),
    SPLIT_AIRCONDITION(uSDKDeviceTypeConst.SPLIT_AIRCONDITION),
    PACKAGE_AIRCONDITION(uSDKDeviceTypeConst.PACKAGE_AIRCONDITION),
    PULSATOR_WASHING_MACHINE(uSDKDeviceTypeConst.PULSATOR_WASHING_MACHINE),
    DRUM_WASHING_MACHINE(uSDKDeviceTypeConst.DRUM_WASHING_MACHINE),
    WATER_HEATER(uSDKDeviceTypeConst.WATER_HEATER),
    MICRO_WAVE_OVEN(uSDKDeviceTypeConst.MICRO_WAVE_OVEN),
    WINE_CABINET(uSDKDeviceTypeConst.WINE_CABINET),
    RANGE_HOOD(uSDKDeviceTypeConst.RANGE_HOOD),
    DISH_WASHING_MACHINE(uSDKDeviceTypeConst.DISH_WASHING_MACHINE),
    DISINFECTION_CABINET(uSDKDeviceTypeConst.DISINFECTION_CABINET),
    RESERVE(uSDKDeviceTypeConst.RESERVE),
    COMMERCIAL_AIRCONDITION(uSDKDeviceTypeConst.COMMERCIAL_AIRCONDITION),
    TV(uSDKDeviceTypeConst.TV),
    HOME_ENTERTAINMENT_EQUIPMENT(uSDKDeviceTypeConst.HOME_ENTERTAINMENT_EQUIPMENT),
    LIGHTING(uSDKDeviceTypeConst.LIGHTING),
    SECURITY_EQUIPMENT(uSDKDeviceTypeConst.SECURITY_EQUIPMENT),
    VIDEO_SURVEILLANCE(uSDKDeviceTypeConst.VIDEO_SURVEILLANCE),
    SENSOR(uSDKDeviceTypeConst.SENSOR),
    SMART_HOME(uSDKDeviceTypeConst.SMART_HOME),
    MEDICAL_CARE(uSDKDeviceTypeConst.MEDICAL_CARE),
    REFRIDGERATOR(uSDKDeviceTypeConst.REFRIDGERATOR),
    MEDICAL_CABINET(uSDKDeviceTypeConst.MEDICAL_CABINET),
    GAS_WATER_HEATER(uSDKDeviceTypeConst.GAS_WATER_HEATER),
    HEATING_FURNACE(uSDKDeviceTypeConst.HEATING_FURNACE),//锅炉
    STEAM_BOX(uSDKDeviceTypeConst.STEAM_BOX),
    COFFEE_MAKER(uSDKDeviceTypeConst.COFFEE_MAKER),
    WATER_MACHINE(uSDKDeviceTypeConst.WATER_MACHINE),//制水产品
    COOKING(uSDKDeviceTypeConst.COOKING),
    OVEN(uSDKDeviceTypeConst.OVEN),
    ROUTING_MODULE(uSDKDeviceTypeConst.ROUTING_MODULE),//路由器
    CONTROL_TERMINAL(uSDKDeviceTypeConst.CONTROL_TERMINAL),
    WATER_PURIFIER(uSDKDeviceTypeConst.WATER_PURIFIER),
    SOLAR_WATER_HEATER(uSDKDeviceTypeConst.SOLAR_WATER_HEATER),
    HEAT_PUMP(uSDKDeviceTypeConst.HEAT_PUMP),
    SMART_ROUTER(uSDKDeviceTypeConst.SMART_ROUTER),
    AIR_PURIFIER(uSDKDeviceTypeConst.AIR_PURIFIER),
    AIR_CUBE(uSDKDeviceTypeConst.AIR_CUBE),
    UNKNOWN(uSDKDeviceTypeConst.UNKNOWN),
    KETTLE(uSDKDeviceTypeConst.KETTLE),
    NEW_WIND_DEVICE(uSDKDeviceTypeConst.NEW_WIND_DEVICE),
    FLOOR_HEATING_DEVICE(uSDKDeviceTypeConst.FLOOR_HEATING_DEVICE),
    PUBLIC_SERVICE(uSDKDeviceTypeConst.PUBLIC_SERVICE),
    DUST_PROOF(uSDKDeviceTypeConst.DUST_PROOF),
    KITCHEN_APPLIANCE(uSDKDeviceTypeConst.KITCHEN_APPLIANCE),
    ENV_MONITOR(uSDKDeviceTypeConst.ENV_MONITOR),
    GATEWAY(uSDKDeviceTypeConst.GATEWAY),
    DRYER(uSDKDeviceTypeConst.DRYER),
    WEARABLE_DEVICE(uSDKDeviceTypeConst.WEARABLE_DEVICE),
    AIR_HEATER(uSDKDeviceTypeConst.AIR_HEATER),
    OTHER_DEVICE(uSDKDeviceTypeConst.OTHER_DEVICE),
    PERSONAL_CLEANER(uSDKDeviceTypeConst.PERSONAL_CLEANER),
    ROBOT(uSDKDeviceTypeConst.ROBOT),
    CABINET(uSDKDeviceTypeConst.CABINET),
    ELECTRIC_FAN(uSDKDeviceTypeConst.ELECTRIC_FAN),
    FITNESS_EQUIPMENT(uSDKDeviceTypeConst.FITNESS_EQUIPMENT),
    WINDOW_AIR_CONDITIONER(uSDKDeviceTypeConst.WINDOW_AIR_CONDITIONER),
    ICE_BAR(uSDKDeviceTypeConst.ICE_BAR),
    SMART_SPEAKER(uSDKDeviceTypeConst.SMART_SPEAKER),
    KITCHEN_WATER_HEATER(uSDKDeviceTypeConst.KITCHEN_WATER_HEATER),
    SHOWER(uSDKDeviceTypeConst.SHOWER),
    ;

    /**
     * Id-to-type table, keyed by the int that getId returns on the wrapped constant.
     */
    private static final SparseArray<WifiDeviceType> TYPE_ARRAY;
    /**
     * Name-to-type table, keyed by the wrapped constant's name() and not by this enum's own name.
     */
    private static final Map<String, WifiDeviceType> TYPE_MAP;

    static {
        // Runs after every enum constant is constructed, so each value field is already set when
        // the tables are filled.
        TYPE_ARRAY = new SparseArray<>();
        for (WifiDeviceType deviceType : WifiDeviceType.values()) {
            // Keys are appended in declaration order; if two entries share an id, the later one
            // replaces the earlier, so lookups by that id return the last one declared.
            TYPE_ARRAY.append(deviceType.value.getId(), deviceType);
        }
        TYPE_MAP = new HashMap<>();
        for (WifiDeviceType deviceType : WifiDeviceType.values()) {
            // put also keeps the last entry for a repeated name.
            TYPE_MAP.put(deviceType.getTypeName(), deviceType);
        }
    }

    private final uSDKDeviceTypeConst value;

    WifiDeviceType(uSDKDeviceTypeConst value) {
        this.value = value;
    }

    public int getTypeId() {
        return value.getId();
    }

    /**
     * This is the key format that parseType looks up.
     */
    public String getTypeName() {
        return value.name();
    }

    public String getTypeInfo() {
        return value.getValue();
    }

    public uSDKDeviceTypeConst getValue() {
        return value;
    }

    /**
     * Accepts a decimal integer string: "5" parses to 5 and goes to getInstance. For "abc", null,
     * or any exception thrown by getInstance or the lookup, the error is caught, logged at warn
     * level and UNKNOWN is returned.
     */
    public static WifiDeviceType from(String typeIdStr) {
        try {
            int typeId = Integer.parseInt(typeIdStr);
            uSDKDeviceTypeConst usdkdtc = uSDKDeviceTypeConst.getInstance(typeId);
            return from(usdkdtc);
        } catch (Exception e) {
            PackUsdkLogger.logger().warn(e.getMessage(), e);
        }
        return UNKNOWN;
    }

    public static WifiDeviceType from(uSDKDeviceTypeConst usdkdtc) {
        // Matching is by id only, so a constant that is not wrapped here but shares an id with a
        // wrapped one still maps to that entry.
        WifiDeviceType result = TYPE_ARRAY.get(usdkdtc.getId());
        // An id with no entry logs a warning and yields UNKNOWN rather than null.
        if (result == null) {
            PackUsdkLogger.logger().warn("Not support '" + usdkdtc + "', use UNKNOWN instead.");
            result = UNKNOWN;
        }
        return result;
    }

    /**
     * 根据name解析成DeviceType对象
     *
     * @param typeName DeviceType#getTypeName()
     */
    public static WifiDeviceType parseType(String typeName) {
        // A null or unmatched name finds nothing in the HashMap and falls through to UNKNOWN.
        WifiDeviceType result = TYPE_MAP.get(typeName);
        if (result == null) {
            PackUsdkLogger.logger().warn("Cannot find type by '" + typeName + "', use UNKNOWN instead.");
            result = UNKNOWN;
        }
        return result;
    }
}
