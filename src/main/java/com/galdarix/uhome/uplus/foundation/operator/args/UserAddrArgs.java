/*
 * Builds an address argument set as string entries in the inherited argMap, one key per field.
 * create copies a UserAddr field by field, and takes the place fields only when its AddrInfo is
 * non-null. The address id is kept in a final field outside the map. Each setter returns this so
 * calls can be chained, and setting the same key again replaces the earlier entry. The two flags
 * are stored as "1" or "0" rather than as booleans.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import com.galdarix.uhome.uplus.foundation.user.AddrInfo;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;

/**
 * An address: receiver, place and flags under "arg-addr-..." keys; the address id is fixed when
 * created from an existing address.
 */
public class UserAddrArgs extends BaseArgs {
    /**
     * Map keys for the setters below; each of the twenty keys is written by exactly one setter,
     * and the strings are the only link between a value and the code that reads argMap.
     */
    public static final String ARG_ADDR_RECEIVER_NAME = "arg-addr-receiver-name";
    public static final String ARG_ADDR_RECEIVER_MOBILE = "arg-addr-receiver-mobile";
    public static final String ARG_ADDR_EMAIL = "arg-addr-email";
    public static final String ARG_ADDR_SOURCE = "arg-addr-source";
    public static final String ARG_ADDR_TAG = "arg-addr-tag";
    public static final String ARG_ADDR_USER_ID = "arg-addr-user-id";
    public static final String ARG_ADDR_COUNTRY_CODE = "arg-addr-country-code";
    public static final String ARG_ADDR_POSTCODE = "arg-addr-postcode";
    public static final String ARG_ADDR_PROVINCE = "arg-addr-province";
    public static final String ARG_ADDR_PROVINCE_ID = "arg-addr-province-id";
    public static final String ARG_ADDR_CITY = "arg-addr-city";
    public static final String ARG_ADDR_CITY_ID = "arg-addr-city-id";
    public static final String ARG_ADDR_DISTRICT = "arg-addr-district";
    public static final String ARG_ADDR_DISTRICT_ID = "arg-addr-district-id";
    public static final String ARG_ADDR_TOWN = "arg-addr-town";
    public static final String ARG_ADDR_TOWN_ID = "arg-addr-town-id";
    public static final String ARG_ADDR_LINE1 = "arg-addr-line-1";
    public static final String ARG_ADDR_LINE2 = "arg-addr-line-2";
    public static final String ARG_ADDR_IS_DEFAULT = "arg-addr-is-default";
    public static final String ARG_ADDR_IS_SERVICE = "arg-addr-is-service";

    /**
     * Held outside argMap, so none of the setters can change it and it never appears among the map
     * entries.
     */
    private final String addrId;

    /**
     * Private, so instances come only from create, and every instance carries the id of an
     * existing UserAddr.
     */
    private UserAddrArgs(String addrId) {
        this.addrId = addrId;
    }

    /**
     * The address's values; setters then change single ones.
     */
    public static UserAddrArgs create(UserAddr userAddr) {
        // userAddr must be non-null, since getAddrId is called on it first; the eight calls below
        // then copy the receiver fields and the two flags.
        UserAddrArgs args = new UserAddrArgs(userAddr.getAddrId());
        args.setReceiverName(userAddr.getReceiverName());
        args.setReceiverMobile(userAddr.getReceiverMobile());
        args.setEmail(userAddr.getEmail());
        args.setSource(userAddr.getSource());
        args.setTag(userAddr.getTag());
        args.setUserId(userAddr.getUserId());
        // The flags go through setDefault and setService, so a default, non-service address stores
        // "1" and "0".
        args.setDefault(userAddr.isDefault());
        args.setService(userAddr.isService());
        AddrInfo info = userAddr.getAddrInfo();
        // With no AddrInfo the twelve place keys are never written, so the map holds only the
        // eight entries set above; a caller can still add place values through the setters
        // afterwards.
        if (info != null) {
            args.setCountryCode(info.getCountryCode());
            args.setPostcode(info.getPostcode());
            args.setProvince(info.getProvince());
            args.setProvinceId(info.getProvinceId());
            args.setCity(info.getCity());
            args.setCityId(info.getCityId());
            args.setDistrict(info.getDistrict());
            args.setDistrictId(info.getDistrictId());
            args.setTown(info.getTown());
            args.setTownId(info.getTownId());
            args.setLine1(info.getLine1());
            args.setLine2(info.getLine2());
        }
        return args;
    }

    public String getAddrId() {
        return addrId;
    }

    /**
     * Each string setter stores makeNoneNull(value) under its own key, overwriting any earlier
     * entry, and returns this; the setters below follow the same pattern.
     */
    public UserAddrArgs setReceiverName(String value) {
        argMap.put(ARG_ADDR_RECEIVER_NAME, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setReceiverMobile(String value) {
        argMap.put(ARG_ADDR_RECEIVER_MOBILE, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setEmail(String value) {
        argMap.put(ARG_ADDR_EMAIL, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setSource(String value) {
        argMap.put(ARG_ADDR_SOURCE, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setTag(String value) {
        argMap.put(ARG_ADDR_TAG, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setUserId(String value) {
        argMap.put(ARG_ADDR_USER_ID, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setCountryCode(String value) {
        argMap.put(ARG_ADDR_COUNTRY_CODE, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setPostcode(String value) {
        argMap.put(ARG_ADDR_POSTCODE, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setProvince(String value) {
        argMap.put(ARG_ADDR_PROVINCE, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setProvinceId(String value) {
        argMap.put(ARG_ADDR_PROVINCE_ID, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setCity(String value) {
        argMap.put(ARG_ADDR_CITY, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setCityId(String value) {
        argMap.put(ARG_ADDR_CITY_ID, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setDistrict(String value) {
        argMap.put(ARG_ADDR_DISTRICT, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setDistrictId(String value) {
        argMap.put(ARG_ADDR_DISTRICT_ID, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setTown(String value) {
        argMap.put(ARG_ADDR_TOWN, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setTownId(String value) {
        argMap.put(ARG_ADDR_TOWN_ID, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setLine1(String value) {
        argMap.put(ARG_ADDR_LINE1, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setLine2(String value) {
        argMap.put(ARG_ADDR_LINE2, makeNoneNull(value));
        return this;
    }

    public UserAddrArgs setDefault(boolean value) {
        // Encodes the flag as "1" for true and "0" for false, unlike VirtualMemberArgs, which
        // stores "true" or "false".
        argMap.put(ARG_ADDR_IS_DEFAULT, value ? "1" : "0");
        return this;
    }

    public UserAddrArgs setService(boolean value) {
        // Same "1"/"0" encoding as setDefault, under the service key.
        argMap.put(ARG_ADDR_IS_SERVICE, value ? "1" : "0");
        return this;
    }
}
