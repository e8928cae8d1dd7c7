/*
 * Fluent builder of new values for an existing family, with the family id also kept in the map.
 * Each setter stores its value under its key, with null as an empty string, and returns this so
 * calls chain.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

/**
 * New values of a family: name, position, location.
 */
public class FamilyInfoArgs extends BaseArgs {
    /**
     * Same text as DeviceInfoArgs' family id key, and the name, position and location keys below
     * match CreateFamilyArgs', so maps of these classes share key strings.
     */
    public static final String ARG_FAMILY_ID = "arg-family-id";
    public static final String ARG_FAMILY_NAME = "arg-family-name";
    public static final String ARG_FAMILY_POSITION = "arg-family-position";
    public static final String ARG_FAMILY_LONGITUDE = "arg-family-longitude";
    public static final String ARG_FAMILY_LATITUDE = "arg-family-latitude";
    public static final String ARG_FAMILY_CITY_CODE = "arg-family-city-code";

    public static FamilyInfoArgs create() {
        return new FamilyInfoArgs();
    }

    public String getFamilyId() {
        // Returns null when setFamilyId was never called, and an empty string when it was called
        // with null.
        return argMap.get(ARG_FAMILY_ID);
    }

    public FamilyInfoArgs setFamilyId(String familyId) {
        argMap.put(ARG_FAMILY_ID, makeNoneNull(familyId));
        return this;
    }

    public FamilyInfoArgs setName(String name) {
        argMap.put(ARG_FAMILY_NAME, makeNoneNull(name));
        return this;
    }

    public FamilyInfoArgs setPosition(String position) {
        argMap.put(ARG_FAMILY_POSITION, makeNoneNull(position));
        return this;
    }

    public FamilyInfoArgs setLongitude(String longitude) {
        argMap.put(ARG_FAMILY_LONGITUDE, makeNoneNull(longitude));
        return this;
    }

    public FamilyInfoArgs setLatitude(String latitude) {
        argMap.put(ARG_FAMILY_LATITUDE, makeNoneNull(latitude));
        return this;
    }

    public FamilyInfoArgs setCityCode(String cityCode) {
        argMap.put(ARG_FAMILY_CITY_CODE, makeNoneNull(cityCode));
        return this;
    }
}
