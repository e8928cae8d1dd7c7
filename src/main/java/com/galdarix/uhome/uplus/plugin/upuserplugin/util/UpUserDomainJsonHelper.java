/*
 * Converts between the user domain's objects and the plugin's JSON: auth data, user info and
 * address lists go out as JSONObject or JSONArray, and one address JSON comes back in as
 * UserAddrArgs. String fields pass through putString, which writes an empty string for null, so
 * each listed key appears in the output. Keys come from the nested groups of UpUserDomainJsonKeys,
 * which this class implements so they can be named without qualification. Address JSON uses the
 * same AddressMapKeys in both directions, so an entry written by convertUserAddrList can be read
 * back by parseJsonToUserAddrArgs.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.util;

import com.galdarix.uhome.upbase.util.JsonUtils;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import com.galdarix.uhome.uplus.foundation.user.AddrInfo;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.impl.UserAddrImpl;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpUserDomain Json Helper.
 */
public class UpUserDomainJsonHelper implements UpUserDomainJsonKeys {

    // not instantiated
    private UpUserDomainJsonHelper() {
    }

    /**
     * Returns null for null auth data; otherwise it writes eight string keys. The access token
     * goes under user_center_access_token, not under the access_token key.
     */
    public static JSONObject authDataToJsonObject(AuthData authData) throws JSONException {
        if (authData == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        putString(jsonObject, AuthDataKeys.USER_CENTER_ACCESS_TOKEN, authData.getAccessToken());
        putString(jsonObject, AuthDataKeys.EXPIRATION_IN_SECONDS, authData.getExpirationInSeconds());
        putString(jsonObject, AuthDataKeys.REFRESH_TOKEN, authData.getRefreshToken());
        putString(jsonObject, AuthDataKeys.UHOME_TOKEN, authData.getUHomeToken());
        putString(jsonObject, AuthDataKeys.UHOME_USER_ID, authData.getUHomeUserId());
        putString(jsonObject, AuthDataKeys.UC_USER_ID, authData.getUcUserId());
        putString(jsonObject, AuthDataKeys.IDENTIFY, authData.getIdentify());
        putString(jsonObject, AuthDataKeys.ZONEINFO, authData.getZoneInfo());
        return jsonObject;
    }

    /**
     * Builds a flat user profile from both sources: userId and the uhome token come from authData,
     * offUserId from userInfo's own user id, realName from the given name and phoneNumber from the
     * mobile. Both arguments are read directly, so callers must pass non-null values.
     */
    public static JSONObject nebulaUserInfoToJsonObj(AuthData authData, UserInfo userInfo) throws Exception {
        JSONObject jsonObject = new JSONObject();
        putString(jsonObject, UpUserKeys.USER_ID, authData.getUHomeUserId());
        putString(jsonObject, UpUserKeys.NICKNAME, userInfo.getNickname());
        putString(jsonObject, UpUserKeys.AVATAR, userInfo.getAvatarUrl());
        putString(jsonObject, UpUserKeys.OFF_USER_ID, userInfo.getUserId());
        putString(jsonObject, AuthDataKeys.UHOME_TOKEN, authData.getUHomeToken());
        putString(jsonObject, AuthDataKeys.USER_CENTER_ACCESS_TOKEN, authData.getAccessToken());
        putString(jsonObject, UpUserKeys.EMAIL, userInfo.getEmail());
        putString(jsonObject, UpUserKeys.USERNAME, userInfo.getUsername());
        putString(jsonObject, UpUserKeys.REAL_NAME, userInfo.getGivenName());
        putString(jsonObject, UpUserKeys.PHONE, userInfo.getMobile());
        putString(jsonObject, UpUserKeys.IDENTIFY, userInfo.getIdentify());
        putString(jsonObject, UpUserKeys.ZONEINFO, userInfo.getZoneInfo());
        return jsonObject;
    }

    /**
     * Maps a null value to "" before storing, so a consumer sees "nickname": "" rather than a
     * missing key; the method declares JSONException, which it leaves for its callers.
     */
    private static void putString(JSONObject jsonObject, String key, String value) throws JSONException {
        JsonUtils.put(jsonObject, key, value == null ? "" : value);
    }

    /**
     * Returns null for null info; otherwise it writes sixteen string keys under the same
     * UserExtraKeys names that UpdateUserInfoAction reads from its request.
     */
    public static JSONObject userInfoToJsonObject(UserInfo userInfo) throws Exception {
        if (userInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // Of these keys, userId, mobile, identify and zoneInfo are not set by
        // UpdateUserInfoAction; the other twelve are.
        putString(jsonObject, UserExtraKeys.USER_ID, userInfo.getUserId());
        putString(jsonObject, UserExtraKeys.MOBILE, userInfo.getMobile());
        putString(jsonObject, UserExtraKeys.NICKNAME, userInfo.getNickname());
        putString(jsonObject, UserExtraKeys.GIVEN_NAME, userInfo.getGivenName());
        putString(jsonObject, UserExtraKeys.AVATAR_URL, userInfo.getAvatarUrl());

        putString(jsonObject, UserExtraKeys.BIRTHDAY, userInfo.getBirthday());
        putString(jsonObject, UserExtraKeys.EDUCATION, userInfo.getEducation());
        putString(jsonObject, UserExtraKeys.EXTRA_PHONE, userInfo.getExtraPhone());
        putString(jsonObject, UserExtraKeys.FAMILY_NUM, userInfo.getFamilyNum());
        // Marriage is written as whatever string getMarriage returns, while the update action
        // turns its input into a boolean, with "1" meaning true.
        putString(jsonObject, UserExtraKeys.MARRIAGE, userInfo.getMarriage());
        putString(jsonObject, UserExtraKeys.GENDER, userInfo.getGender());
        putString(jsonObject, UserExtraKeys.HEIGHT, userInfo.getHeight());
        putString(jsonObject, UserExtraKeys.WEIGHT, userInfo.getWeight());
        putString(jsonObject, UserExtraKeys.INCOME, userInfo.getIncome());

        putString(jsonObject, UserExtraKeys.IDENTIFY, userInfo.getIdentify());
        putString(jsonObject, UserExtraKeys.ZONEINFO, userInfo.getZoneInfo());
        return jsonObject;
    }

    /**
     * Seeds the args from a UserAddrImpl that carries only the address id, then sets every other
     * field directly on the args; isDefault and isService are read with optBoolean, and the rest
     * with optString.
     */
    public static UserAddrArgs parseJsonToUserAddrArgs(JSONObject json) {
        UserAddrImpl userAddr = new UserAddrImpl();
        userAddr.setAddrId(JsonUtil.optString(json, AddressMapKeys.ADDRESS_ID));
        UserAddrArgs userAddrArgs = UserAddrArgs.create(userAddr);
        userAddrArgs.setCountryCode(JsonUtil.optString(json, AddressMapKeys.COUNTRY_CODE));
        userAddrArgs.setProvince(JsonUtil.optString(json, AddressMapKeys.PROVINCE));
        userAddrArgs.setProvinceId(JsonUtil.optString(json, AddressMapKeys.PROVINCE_ID));
        userAddrArgs.setCity(JsonUtil.optString(json, AddressMapKeys.CITY));
        userAddrArgs.setCityId(JsonUtil.optString(json, AddressMapKeys.CITY_ID));
        userAddrArgs.setDistrict(JsonUtil.optString(json, AddressMapKeys.DISTRICT));
        userAddrArgs.setDistrictId(JsonUtil.optString(json, AddressMapKeys.DISTRICT_ID));
        userAddrArgs.setLine1(JsonUtil.optString(json, AddressMapKeys.LINE1));
        userAddrArgs.setLine2(JsonUtil.optString(json, AddressMapKeys.LINE2));
        userAddrArgs.setTown(JsonUtil.optString(json, AddressMapKeys.TOWN));
        userAddrArgs.setTownId(JsonUtil.optString(json, AddressMapKeys.TOWN_ID));
        userAddrArgs.setUserId(JsonUtil.optString(json, AddressMapKeys.USER_ID));
        userAddrArgs.setEmail(JsonUtil.optString(json, AddressMapKeys.EMAIL));
        userAddrArgs.setDefault(JsonUtil.optBoolean(json, AddressMapKeys.IS_DEFAULT));
        userAddrArgs.setPostcode(JsonUtil.optString(json, AddressMapKeys.POSTCODE));
        userAddrArgs.setReceiverMobile(JsonUtil.optString(json, AddressMapKeys.RECEIVER_MOBILE));
        userAddrArgs.setReceiverName(JsonUtil.optString(json, AddressMapKeys.RECEIVER_NAME));
        userAddrArgs.setService(JsonUtil.optBoolean(json, AddressMapKeys.IS_SERVICE));
        userAddrArgs.setSource(JsonUtil.optString(json, AddressMapKeys.SOURCE));
        userAddrArgs.setTag(JsonUtil.optString(json, AddressMapKeys.TAG));
        return userAddrArgs;
    }

    /**
     * Writes one object per non-null address, so a list [a, null, b] gives a two-element array; a
     * null list throws NullPointerException when the loop starts.
     */
    public static JSONArray convertUserAddrList(List<UserAddr> userAddrList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (UserAddr userAddr : userAddrList) {
            if (userAddr != null) {
                JSONObject json = new JSONObject();
                putString(json, AddressMapKeys.ADDRESS_ID, userAddr.getAddrId());
                putString(json, AddressMapKeys.USER_ID, userAddr.getUserId());
                putString(json, AddressMapKeys.EMAIL, userAddr.getEmail());
                putString(json, AddressMapKeys.TAG, userAddr.getTag());
                putString(json, AddressMapKeys.SOURCE, userAddr.getSource());
                // The two flags are stored as JSON booleans, not strings, which matches the
                // optBoolean reads in parseJsonToUserAddrArgs.
                JsonUtils.put(json, AddressMapKeys.IS_DEFAULT, userAddr.isDefault());
                JsonUtils.put(json, AddressMapKeys.IS_SERVICE, userAddr.isService());
                putString(json, AddressMapKeys.RECEIVER_MOBILE, userAddr.getReceiverMobile());
                putString(json, AddressMapKeys.RECEIVER_NAME, userAddr.getReceiverName());
                AddrInfo addrInfo = userAddr.getAddrInfo();
                // When an address has no AddrInfo, its twelve location keys are left out entirely
                // rather than written as empty strings.
                if (addrInfo != null) {
                    putString(json, AddressMapKeys.COUNTRY_CODE, addrInfo.getCountryCode());
                    putString(json, AddressMapKeys.POSTCODE, addrInfo.getPostcode());
                    putString(json, AddressMapKeys.PROVINCE, addrInfo.getProvince());
                    putString(json, AddressMapKeys.PROVINCE_ID, addrInfo.getProvinceId());
                    putString(json, AddressMapKeys.CITY, addrInfo.getCity());
                    putString(json, AddressMapKeys.CITY_ID, addrInfo.getCityId());
                    putString(json, AddressMapKeys.TOWN, addrInfo.getTown());
                    putString(json, AddressMapKeys.TOWN_ID, addrInfo.getTownId());
                    putString(json, AddressMapKeys.LINE1, addrInfo.getLine1());
                    putString(json, AddressMapKeys.LINE2, addrInfo.getLine2());
                    putString(json, AddressMapKeys.DISTRICT, addrInfo.getDistrict());
                    putString(json, AddressMapKeys.DISTRICT_ID, addrInfo.getDistrictId());
                }
                jsonArray.put(json);
            }
        }
        return jsonArray;
    }
}
