/*
 * Device categories, each wrapping the DeviceType of the same name, with getId and getValue
 * delegating to it. Lookups by abbreviation or integer go through DeviceType and map back by
 * constant name, so names in both enums must match. A DeviceType name missing here ends in
 * UNKNOWN. Adding a category means adding it in both places under one name.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.DeviceType;

public enum uSDKDeviceTypeConst {
    ALL_TYPE(DeviceType.ALL_TYPE),

    FRIDGE(DeviceType.FRIDGE),
    SPLIT_AIRCONDITION(DeviceType.SPLIT_AIRCONDITION),
    PACKAGE_AIRCONDITION(DeviceType.PACKAGE_AIRCONDITION),
    PULSATOR_WASHING_MACHINE(DeviceType.PULSATOR_WASHING_MACHINE),
    DRUM_WASHING_MACHINE(DeviceType.DRUM_WASHING_MACHINE),
    WATER_HEATER(DeviceType.WATER_HEATER),
    MICRO_WAVE_OVEN(DeviceType.MICRO_WAVE_OVEN),
    WINE_CABINET(DeviceType.WINE_CABINET),
    RANGE_HOOD(DeviceType.RANGE_HOOD),
    DISH_WASHING_MACHINE(DeviceType.DISH_WASHING_MACHINE),
    DISINFECTION_CABINET(DeviceType.DISINFECTION_CABINET),
    RESERVE(DeviceType.RESERVE),
    COMMERCIAL_AIRCONDITION(DeviceType.COMMERCIAL_AIRCONDITION),
    TV(DeviceType.TV),
    HOME_ENTERTAINMENT_EQUIPMENT(DeviceType.HOME_ENTERTAINMENT_EQUIPMENT),
    LIGHTING(DeviceType.LIGHTING),
    SECURITY_EQUIPMENT(DeviceType.SECURITY_EQUIPMENT),
    VIDEO_SURVEILLANCE(DeviceType.VIDEO_SURVEILLANCE),
    SENSOR(DeviceType.SENSOR),
    SMART_HOME(DeviceType.SMART_HOME),
    MEDICAL_CARE(DeviceType.MEDICAL_CARE),
    REFRIDGERATOR(DeviceType.REFRIDGERATOR),
    MEDICAL_CABINET(DeviceType.MEDICAL_CABINET),
    GAS_WATER_HEATER(DeviceType.GAS_WATER_HEATER),
    HEATING_FURNACE(DeviceType.HEATING_FURNACE),
    STEAM_BOX(DeviceType.STEAM_BOX),
    COFFEE_MAKER(DeviceType.COFFEE_MAKER),
    WATER_MACHINE(DeviceType.WATER_MACHINE),
    COOKING(DeviceType.COOKING),
    OVEN(DeviceType.OVEN),
    SOLAR_WATER_HEATER(DeviceType.SOLAR_WATER_HEATER),
    HEAT_PUMP(DeviceType.HEAT_PUMP),
    AIR_CONDITIONING_DEVICE(DeviceType.AIR_CONDITIONING_DEVICE),
    AIR_PURIFIER(DeviceType.AIR_PURIFIER),
    WATER_TREATMENT_DEVICE(DeviceType.WATER_TREATMENT_DEVICE),
    WATER_PURIFIER(DeviceType.WATER_PURIFIER),
    KETTLE(DeviceType.KETTLE),
    NEW_WIND_DEVICE(DeviceType.NEW_WIND_DEVICE),
    FLOOR_HEATING_DEVICE(DeviceType.FLOOR_HEATING_DEVICE),
    PUBLIC_SERVICE(DeviceType.PUBLIC_SERVICE),
    DUST_PROOF(DeviceType.DUST_PROOF),
    KITCHEN_APPLIANCE(DeviceType.KITCHEN_APPLIANCE),
    ENV_MONITOR(DeviceType.ENV_MONITOR),
    CABINET(DeviceType.CABINET),
    SHOE_WASHER(DeviceType.SHOE_WASHER),
    GATEWAY(DeviceType.GATEWAY),
    DRYER(DeviceType.DRYER),
    WEARABLE_DEVICE(DeviceType.WEARABLE_DEVICE),
    AIR_CUBE(DeviceType.AIR_CUBE),
    AIR_HEATER(DeviceType.AIR_HEATER),
    OTHER_DEVICE(DeviceType.OTHER_DEVICE),
    PERSONAL_CLEANER(DeviceType.PERSONAL_CLEANER),
    ELECTRIC_FAN(DeviceType.ELECTRIC_FAN),
    FITNESS_EQUIPMENT(DeviceType.FITNESS_EQUIPMENT),
    WINDOW_AIR_CONDITIONER(DeviceType.WINDOW_AIR_CONDITIONER),
    ICE_BAR(DeviceType.ICE_BAR),
    SMART_SPEAKER(DeviceType.SMART_SPEAKER),
    KITCHEN_WATER_HEATER(DeviceType.KITCHEN_WATER_HEATER),
    SHOWER(DeviceType.SHOWER),
    INTEGRATED_OVEN_AND_STEAM_BOX(DeviceType.INTEGRATED_OVEN_AND_STEAM_BOX),
    INTEGRATED_STOVE(DeviceType.INTEGRATED_STOVE),
    ROBOT(DeviceType.ROBOT),
    ROUTING_MODULE(DeviceType.ROUTING_MODULE),
    SMART_ROUTER(DeviceType.SMART_ROUTER),
    CONTROL_TERMINAL(DeviceType.CONTROL_TERMINAL),

    /**
     * Fallback returned by every lookup here when nothing matches.
     */
    UNKNOWN(DeviceType.UNKNOWN)
    ;


    /**
     * Source of this constant's id and value text.
     */
    private DeviceType deviceType;

    uSDKDeviceTypeConst(DeviceType deviceType) {
        this.deviceType = deviceType;
    }
    /**
     * Never returns null: an unknown or null name makes valueOf throw, and the catch gives
     * UNKNOWN.
     */
    static public uSDKDeviceTypeConst getInstance(String value){
        try{
            return uSDKDeviceTypeConst.valueOf(value);
        } catch(Exception e) {
            //ignore
        }
        return UNKNOWN;
    }

    /**
     * DeviceType decides what the abbreviation means, and only its constant name is used here. For
     * example, if it returns a constant named FRIDGE, the result is FRIDGE here, and an unmatched
     * name gives UNKNOWN.
     */
    static public uSDKDeviceTypeConst getInstanceByAb(String value){
        DeviceType deviceType = DeviceType.getInstanceByAb(value);
        uSDKDeviceTypeConst instance = uSDKDeviceTypeConst.getInstance(deviceType.name());
        if(instance == null){
            return UNKNOWN;
        }
        return instance;
    }

    /**
     * Numeric id comes from the wrapped DeviceType, not from this enum's ordinal.
     */
    public int getId() {
        return deviceType.getId();
    }
    public String getValue() {
        return deviceType.getValue();
    }

    /**
     * The int is interpreted by DeviceType.getInstance, not as an index into this enum, unlike the
     * int lookup of uSDKDeviceStatusConst.
     */
    static public uSDKDeviceTypeConst getInstance(int value){
        DeviceType deviceType = DeviceType.getInstance(value);
        uSDKDeviceTypeConst instance = uSDKDeviceTypeConst.getInstance(deviceType.name());
        if(instance == null){
            return UNKNOWN;
        }
        return instance;
    }
}
