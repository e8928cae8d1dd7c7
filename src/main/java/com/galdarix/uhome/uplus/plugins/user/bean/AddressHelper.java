/*
 * Converts a user address between the UserAddr object model and a flat map with string keys, in
 * both directions. userAddrToMap flattens UserAddr and its nested AddrInfo into twenty-one keys.
 * mapToUserAddrArgs reads those same twenty-one keys back into a UserAddrArgs built around a fresh
 * UserAddrImpl, so a map produced by one method can be fed to the other. The private readers turn
 * a missing, null or wrongly typed entry into an empty string or false, so neither direction
 * passes null text along.
 */
package com.galdarix.uhome.uplus.plugins.user.bean;

import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import com.galdarix.uhome.uplus.foundation.user.AddrInfo;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.impl.UserAddrImpl;

import java.util.HashMap;
import java.util.Map;

public class AddressHelper {

    /**
     * Returns an empty map, never null, for a null address. Text values go through makeNotNull, so
     * a UserAddr with a null email yields "email" -> "" rather than a null value. The two flags
     * are stored as boxed Booleans, which getBooleanFromMap later accepts.
     */
    public static Map<String, Object> userAddrToMap(UserAddr userAddr) {
        Map<String, Object> map = new HashMap<>();
        if(userAddr == null) {
            return map;
        }
        map.put("addressId", makeNotNull(userAddr.getAddrId()));
        map.put("userId", makeNotNull(userAddr.getUserId()));
        map.put("email", makeNotNull(userAddr.getEmail()));
        map.put("tag", makeNotNull(userAddr.getTag()));
        map.put("source", makeNotNull(userAddr.getSource()));
        map.put("isDefault", userAddr.isDefault());
        map.put("isService", userAddr.isService());
        map.put("receiverMobile", makeNotNull(userAddr.getReceiverMobile()));
        map.put("receiverName", makeNotNull(userAddr.getReceiverName()));
        AddrInfo addrInfo = userAddr.getAddrInfo();
        // Without AddrInfo the map holds only the nine top-level keys; the twelve address keys are
        // then absent rather than present and empty.
        if(addrInfo != null) {
            map.put("countryCode", makeNotNull(addrInfo.getCountryCode()));
            map.put("postcode", makeNotNull(addrInfo.getPostcode()));
            map.put("province", makeNotNull(addrInfo.getProvince()));
            map.put("provinceId", makeNotNull(addrInfo.getProvinceId()));
            map.put("city", makeNotNull(addrInfo.getCity()));
            map.put("cityId", makeNotNull(addrInfo.getCityId()));
            map.put("town", makeNotNull(addrInfo.getTown()));
            map.put("townId", makeNotNull(addrInfo.getTownId()));
            map.put("line1", makeNotNull(addrInfo.getLine1()));
            map.put("line2", makeNotNull(addrInfo.getLine2()));
            map.put("district", makeNotNull(addrInfo.getDistrict()));
            map.put("districtId", makeNotNull(addrInfo.getDistrictId()));
        }

        return map;
    }

    /**
     * A null map gives null. Any other map, even an empty one, yields fully populated args: each
     * absent or non-string text key becomes "" and each absent or non-Boolean flag becomes false.
     */
    public static UserAddrArgs mapToUserAddrArgs(Map<String, Object> map) {
        if(map == null) {
            return null;
        }
        // Only the address id goes onto the impl before create; every other value is set on the
        // args afterwards.
        UserAddrImpl userAddr = new UserAddrImpl();
        userAddr.setAddrId(getStringFromMap(map, "addressId"));

        UserAddrArgs args = UserAddrArgs.create(userAddr);
        args.setCountryCode(getStringFromMap(map, "countryCode"));
        args.setProvince(getStringFromMap(map, "province"));
        args.setProvinceId(getStringFromMap(map, "provinceId"));
        args.setCity(getStringFromMap(map, "city"));
        args.setCityId(getStringFromMap(map, "cityId"));
        args.setDistrict(getStringFromMap(map, "district"));
        args.setDistrictId(getStringFromMap(map, "districtId"));
        args.setLine1(getStringFromMap(map, "line1"));
        args.setLine2(getStringFromMap(map, "line2"));
        args.setTown(getStringFromMap(map, "town"));
        args.setTownId(getStringFromMap(map, "townId"));
        args.setUserId(getStringFromMap(map, "userId"));
        args.setEmail(getStringFromMap(map, "email"));
        args.setDefault(getBooleanFromMap(map, "isDefault"));
        args.setPostcode(getStringFromMap(map, "postcode"));
        args.setReceiverMobile(getStringFromMap(map, "receiverMobile"));
        args.setReceiverName(getStringFromMap(map, "receiverName"));
        args.setService(getBooleanFromMap(map, "isService"));
        args.setSource(getStringFromMap(map, "source"));
        args.setTag(getStringFromMap(map, "tag"));

        return args;
    }

    private static String makeNotNull(String s) {
        if(s == null) {
            return "";
        }
        return s;
    }

    /**
     * Only a String value is returned as is. An Integer 5 stored under the key, or a null value,
     * both produce "".
     */
    private static String getStringFromMap(Map<String, Object> map, String key) {
        if(map == null) {
            return "";
        }
        if(!map.containsKey(key)) {
            return "";
        }
        Object obj = map.get(key);
        if(obj instanceof String) {
            return (String) obj;
        }

        return "";
    }

    /**
     * Only a value equal to Boolean.TRUE gives true, so the String "true" or the number 1 read as
     * false.
     */
    private static boolean getBooleanFromMap(Map<String, Object> map, String key) {
        if(map == null) {
            return false;
        }
        if(!map.containsKey(key)) {
            return false;
        }
        Object obj = map.get(key);
        if(obj == null) {
            return false;
        }

        return Boolean.TRUE.equals(obj);
    }
}
