/*
 * Holds the JSON key names shared by the user plugin, grouped by payload: auth data, the flat user
 * profile, user info extras and addresses. The same string can appear in more than one group, such
 * as "userId", "identify" and "zoneInfo", so keys from different groups can write the same JSON
 * name.
 */
package com.galdarix.uhome.uplus.plugin.upuserplugin.util;

/**
 * Upuserdomain Json Keys.
 */
public interface UpUserDomainJsonKeys {

    /**
     * Snake-case keys for auth data output. The helper also writes uhome_access_token and
     * user_center_access_token into the flat user profile JSON.
     */
    interface AuthDataKeys {
        String ACCESS_TOKEN = "access_token";
        String TOKEN_TYPE = "token_type";
        String SCOPE = "scope";
        String EXPIRATION_IN_SECONDS = "expires_in";
        String REFRESH_TOKEN = "refresh_token";
        String UHOME_TOKEN = "uhome_access_token";
        String UHOME_USER_ID = "uhome_user_id";
        String UC_USER_ID = "uc_user_id";
        String USER_CENTER_ACCESS_TOKEN = "user_center_access_token";
        String IDENTIFY = "identify";
        String ZONEINFO = "zoneInfo";
    }

    /**
     * Camel-case keys of the profile built from auth data plus user info; phoneNumber and realName
     * differ from the mobile and givenName names used in UserExtraKeys.
     */
    interface UpUserKeys {
        String USER_ID = "userId";
        String OFF_USER_ID = "offUserId";
        String AVATAR = "avatar";
        String NICKNAME = "nickname";
        String IDENTIFY = "identify";
        String ACCESS_TOKEN = "accessToken";
        String REAL_NAME = "realName";
        String PHONE = "phoneNumber";
        String USERNAME = "username";
        String EMAIL = "email";
        String EXTRAS = "extras";
        String ZONEINFO = "zoneInfo";
    }

    /**
     * Keys used both for user info output and for the update request, so JSON produced by
     * userInfoToJsonObject uses the names UpdateUserInfoAction looks up.
     */
    interface UserExtraKeys {
        String AVATAR_URL = "avatarUrl";
        String BIRTHDAY = "birthday";
        String EDUCATION = "education";
        String EXTRA_PHONE = "extraPhone";
        String FAMILY_NUM = "familyNum";
        String GENDER = "gender";
        String GIVEN_NAME = "givenName";
        String HEIGHT = "height";
        String IDENTIFY = "identify";
        String INCOME = "income";
        String MARRIAGE = "marriage";
        String MOBILE = "mobile";
        String NICKNAME = "nickname";
        String USER_ID = "userId";
        String WEIGHT = "weight";
        String ZONEINFO = "zoneInfo";
    }

    /**
     * Keys shared by address output and address parsing; isDefault and isService hold booleans,
     * and all the others hold strings.
     */
    interface AddressMapKeys {

        String ADDRESS_ID = "addressId";
        String USER_ID = "userId";
        String SOURCE = "source";
        String TAG = "tag";
        String IS_DEFAULT = "isDefault";
        String IS_SERVICE = "isService";
        String EMAIL = "email";
        String RECEIVER_MOBILE = "receiverMobile";
        String RECEIVER_NAME = "receiverName";
        String COUNTRY_CODE = "countryCode";
        String PROVINCE = "province";
        String PROVINCE_ID = "provinceId";
        String CITY = "city";
        String CITY_ID = "cityId";
        String TOWN = "town";
        String TOWN_ID = "townId";
        String DISTRICT = "district";
        String DISTRICT_ID = "districtId";
        String LINE1 = "line1";
        String LINE2 = "line2";
        String POSTCODE = "postcode";
    }
}
