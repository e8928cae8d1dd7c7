/*
 * Breaks an address into levels, from country code and postcode through province, city, district
 * and town down to two free-form lines. Each level from province down comes as a display name plus
 * a separate id, both plain strings. Nothing here keeps a name and its id in agreement.
 * AddressData holds one of these as its address field.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * The place of an address.
 */
public class AddressUnit {
    private String countryCode;
    private String postcode;
    /**
     * province and provinceId are set on their own, so changing one leaves the other as it was.
     * The same holds for city, district and town.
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
     * Free text, with no length or format check in this class.
     */
    private String line1;
    private String line2;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getTownId() {
        return townId;
    }

    public void setTownId(String townId) {
        this.townId = townId;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }
}
