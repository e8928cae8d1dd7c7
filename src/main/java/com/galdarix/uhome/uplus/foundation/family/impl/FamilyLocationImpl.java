/*
 * Mutable bean behind FamilyLocation. Longitude, latitude and city code are kept as the strings
 * they were set to, with no parsing or range check, and each is null until its setter runs.
 */
package com.galdarix.uhome.uplus.foundation.family.impl;

import com.galdarix.uhome.uplus.foundation.family.FamilyLocation;

/**
 * Where a family is.
 */
public class FamilyLocationImpl implements FamilyLocation {
    /**
     * Text, not a number, so whatever format the caller supplies comes back unchanged.
     */
    private String longitude;
    private String latitude;
    private String cityCode;

    @Override
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
