/*
 * Wraps a location from the rust.userdomain.model package as a FamilyLocation that holds its
 * coordinates as text; fromRustFamilyLocation returns null for a null source and otherwise copies
 * the city code unchanged.
 */
package com.galdarix.uhome.uplus.foundation.strategy.family;

import com.galdarix.uhome.uplus.foundation.family.FamilyLocation;
import com.galdarix.uhome.uplus.rust.userdomain.model.Location;

/**
 * 家庭位置信息
 *
 */
public class RustFamilyLocationImpl implements FamilyLocation {

    private String longitude;

    private String latitude;

    private String cityCode;

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getCityCode() {
        return cityCode;
    }

    public static FamilyLocation fromRustFamilyLocation(Location rustFamilyLocation) {
        if (rustFamilyLocation == null) {
            return null;
        }
        RustFamilyLocationImpl familyLocation = new RustFamilyLocationImpl();
        // String.valueOf turns each coordinate into text; for example, a longitude of 120.5 is
        // stored as "120.5".
        familyLocation.longitude = String.valueOf(rustFamilyLocation.getLongitude());
        familyLocation.latitude = String.valueOf(rustFamilyLocation.getLatitude());
        familyLocation.cityCode = rustFamilyLocation.getCityCode();
        return familyLocation;
    }

}
