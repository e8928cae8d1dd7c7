/*
 * Holds fixed module identifier strings, one per appliance category, as constants that code can
 * compare against or pass along without creating an instance.
 */
package com.galdarix.uhome.uplus.bind.domain.model;

public interface AllDevModule {

    /**
     * Interface fields are implicitly public, static and final, so each value is a compile-time
     * constant read as AllDevModule.AIR_CONDITIONER.
     */
    String AIR_CONDITIONER = "alldev_aircondition";
    String COOKER = "alldev_gas_cooker";
    String WASHING_MACHINE = "test_wash";
    String SWEEPING_ROBOT = "alldev_dust_proof";
    String RANGHOOD = "alldev_cooker_hood";
    String DEHUMIDIFIER = "alldev_dehumidifier";
    String BATH_HEATER = "alldev_air_heater";
    String CLOSESTOOL = "alldev_pc";
    String FOLDINGMACHINE = "alldev_clothesFold";
    String STEAMER_BOX = "alldev_steamer";
    String OVEN = "alldev_oven";
    String DISH_WASHING_MACHINE = "alldev_dishwasher";
    String COMMERCIAL_AIR_CONDITIONER = "alldev_comm_air";
    String LIGHTING = "alldev_light";
    String SECURITY_EQUIPMENT = "alldev_security";
    String STERILIZER = "alldev_sterilizer";
}
