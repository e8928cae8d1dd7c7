/*
 * Mutable AddrInfo implementation with twelve string fields. Each field has a getter from the
 * interface and a public setter here. Values are stored as given, with nothing trimmed or checked,
 * and unset fields read null.
 */
package com.galdarix.uhome.uplus.foundation.user.impl;

import com.galdarix.uhome.uplus.foundation.user.AddrInfo;

/**
 * The place of an address.
 */
public class AddrInfoImpl implements AddrInfo {
    private String countryCode;
    /**
     * A string, so leading zeros in a postcode survive.
     */
    private String postcode;
    /**
     * The name and provinceId are set separately and nothing keeps them in step. The same holds
     * for city, district and town with their ids.
     */
    private String province;
    private String provinceId;
    private String city;
    private String cityId;
    private String district;
    private String districtId;
    private String town;
    private String townId;
    /**
     * Free-text lines with no format or length enforced. Either one may be null or empty.
     */
    private String line1;
    private String line2;

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The setters are not part of AddrInfo, so code that holds only the interface type cannot
     * change an address.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    @Override
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    @Override
    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    @Override
    public String getTownId() {
        return townId;
    }

    public void setTownId(String townId) {
        this.townId = townId;
    }

    @Override
    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    @Override
    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }
}
