/*
 * Copies the twelve location fields of a Rust-side Address into an AddrInfo object: country code,
 * postcode, the province, city, district and town names each with its id, and two free-text lines.
 * Values are copied as they are, with no trimming or validation, so empty or null strings pass
 * through unchanged.
 */
package com.galdarix.uhome.uplus.foundation.strategy.user;

import com.galdarix.uhome.uplus.foundation.user.AddrInfo;
import com.galdarix.uhome.uplus.rust.userdomain.model.Address;

/**
 * There are no setters, so instances are filled only by fromRustAddress and their values are fixed
 * once it returns.
 */
public class RustAddressInfoImpl implements AddrInfo {

    private String           countryCode; // 国家码
    private String postcode; // 邮编
    private String           province; // 省份名
    private String provinceId; // 省份id
    private String           city; // 城市名
    private String cityId; // 城市id
    private String           district; // 地区(县级市/区县)名
    private String districtId; // 地区(县级市/区县)id
    private String           town; // 街道乡镇名
    private String townId; // 乡镇街道id
    private String           line1; // 地址第一行
    private String           line2; // 地址第二行

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getTown() {
        return town;
    }

    public String getTownId() {
        return townId;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    /**
     * Returns null for a null address and otherwise a new instance per call. RustAddressImpl
     * relies on this null result to leave its addrInfo null.
     */
    public static AddrInfo fromRustAddress(Address address) {
        if (address == null) {
            return null;
        }
        RustAddressInfoImpl addrInfo = new RustAddressInfoImpl();
        // Assignment order has no effect, because each line copies one getter into its matching
        // field.
        addrInfo.city = address.getCity();
        addrInfo.cityId = address.getCityId();
        addrInfo.countryCode = address.getCountryCode();
        addrInfo.district = address.getDistrict();
        addrInfo.districtId = address.getDistrictId();
        addrInfo.line1 = address.getLine1();
        addrInfo.line2 = address.getLine2();
        addrInfo.postcode = address.getPostcode();
        addrInfo.province = address.getProvince();
        addrInfo.provinceId = address.getProvinceId();
        addrInfo.town = address.getTown();
        addrInfo.townId = address.getTownId();
        return addrInfo;
    }
}
