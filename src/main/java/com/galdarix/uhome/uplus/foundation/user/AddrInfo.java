/*
 * Read-only view of an address: country code, postcode, each region level as a name plus an id,
 * and two free-text lines.
 */
package com.galdarix.uhome.uplus.foundation.user;

/**
 * The place of an address.
 */
public interface AddrInfo {
    String getCountryCode();

    String getPostcode();

    String getProvince();

    String getProvinceId();

    String getCity();

    String getCityId();

    String getDistrict();

    String getDistrictId();

    String getTown();

    String getTownId();

    String getLine1();

    String getLine2();
}
