/*
 * Maps the device type codes that devices announce to enum constants, in both the numeric form and
 * the two-character hex form. Each constant pairs an int id with the same number written as two
 * uppercase hex digits. Both lookups scan values() in declaration order and fall back to UNKNOWN
 * instead of returning null, so callers never need a null check.
 */
package com.galdarix.uhome.usdk.base.api;

/**
 * Main device types with their numeric code and its two-digit hex abbreviation, as devices
 * announce them (newer devices send the code, older ones the abbreviation).
 */
public enum DeviceType {
    /**
     * Ids 0 to 65 run without gaps, and each value is the id in two-digit uppercase hex with a
     * leading zero, e.g. 10 is "0A" and 65 is "41"; a new type needs both forms set consistently,
     * since each lookup consults only one of them.
     */
    ALL_TYPE(0, "00"),
    FRIDGE(1, "01"),
    SPLIT_AIRCONDITION(2, "02"),
    PACKAGE_AIRCONDITION(3, "03"),
    PULSATOR_WASHING_MACHINE(4, "04"),
    DRUM_WASHING_MACHINE(5, "05"),
    WATER_HEATER(6, "06"),
    MICRO_WAVE_OVEN(7, "07"),
    WINE_CABINET(8, "08"),
    RANGE_HOOD(9, "09"),
    DISH_WASHING_MACHINE(10, "0A"),
    DISINFECTION_CABINET(11, "0B"),
    RESERVE(12, "0C"),
    COMMERCIAL_AIRCONDITION(13, "0D"),
    TV(14, "0E"),
    HOME_ENTERTAINMENT_EQUIPMENT(15, "0F"),
    LIGHTING(16, "10"),
    SECURITY_EQUIPMENT(17, "11"),
    VIDEO_SURVEILLANCE(18, "12"),
    SENSOR(19, "13"),
    SMART_HOME(20, "14"),
    MEDICAL_CARE(21, "15"),
    REFRIDGERATOR(22, "16"),
    MEDICAL_CABINET(23, "17"),
    GAS_WATER_HEATER(24, "18"),
    HEATING_FURNACE(25, "19"),
    STEAM_BOX(26, "1A"),
    COFFEE_MAKER(27, "1B"),
    WATER_MACHINE(28, "1C"),
    COOKING(29, "1D"),
    OVEN(30, "1E"),
    SOLAR_WATER_HEATER(31, "1F"),
    HEAT_PUMP(32, "20"),
    AIR_CONDITIONING_DEVICE(33, "21"),
    AIR_PURIFIER(34, "22"),
    WATER_TREATMENT_DEVICE(35, "23"),
    WATER_PURIFIER(36, "24"),
    KETTLE(37, "25"),
    NEW_WIND_DEVICE(38, "26"),
    FLOOR_HEATING_DEVICE(39, "27"),
    PUBLIC_SERVICE(40, "28"),
    DUST_PROOF(41, "29"),
    KITCHEN_APPLIANCE(42, "2A"),
    ENV_MONITOR(43, "2B"),
    CABINET(44, "2C"),
    SHOE_WASHER(45, "2D"),
    GATEWAY(46, "2E"),
    DRYER(47, "2F"),
    WEARABLE_DEVICE(48, "30"),
    AIR_CUBE(49, "31"),
    AIR_HEATER(50, "32"),
    OTHER_DEVICE(51, "33"),
    PERSONAL_CLEANER(52, "34"),
    ELECTRIC_FAN(53, "35"),
    FITNESS_EQUIPMENT(54, "36"),
    WINDOW_AIR_CONDITIONER(55, "37"),
    ICE_BAR(56, "38"),
    SMART_SPEAKER(57, "39"),
    KITCHEN_WATER_HEATER(58, "3A"),
    SHOWER(59, "3B"),
    INTEGRATED_OVEN_AND_STEAM_BOX(60, "3C"),
    INTEGRATED_STOVE(61, "3D"),
    ROBOT(62, "3E"),
    ROUTING_MODULE(63, "3F"),
    SMART_ROUTER(64, "40"),
    CONTROL_TERMINAL(65, "41"),
    /**
     * Fallback of both lookups; its own code 255 or "FF" also resolves here, so a caller cannot
     * tell an announced 255 from an unknown code.
     */
    UNKNOWN(255, "FF");

    private final int id;
    private final String value;

    DeviceType(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * The type of a numeric code, UNKNOWN for an unknown code.
     */
    public static DeviceType getInstance(int id) {
        // Linear scan where the first constant with a matching id wins, e.g. 34 gives
        // AIR_PURIFIER, while 66 matches nothing and falls through to UNKNOWN.
        for (DeviceType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return UNKNOWN;
    }

    /**
     * The type of a hex abbreviation such as "0A" (either case), UNKNOWN for an unknown or null
     * one.
     */
    public static DeviceType getInstanceByAb(String ab) {
        if (ab != null) {
            for (DeviceType t : values()) {
                // Only surrounding whitespace is trimmed and case ignored, so " 0a " gives
                // DISH_WASHING_MACHINE, but "A" without its leading zero, or a longer string,
                // gives UNKNOWN.
                if (t.value.equalsIgnoreCase(ab.trim())) {
                    return t;
                }
            }
        }
        return UNKNOWN;
    }
}
