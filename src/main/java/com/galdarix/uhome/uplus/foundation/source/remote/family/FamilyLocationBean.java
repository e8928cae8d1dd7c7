/*
 * Holds longitude, latitude and city code as three Strings, with no parsing or range checks.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Where a family is.
 */
public class FamilyLocationBean {
    /**
     * Because coordinates are text, a value such as "120.5" must be converted with
     * Double.parseDouble before it can be used as a number.
     */
    private String longitude;
    private String latitude;
    private String cityCode;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
