/*
 * Packs a user's profile fields into the inherited argMap under fixed keys and holds the user id
 * apart as an immutable field. The only factory, create(UserInfo), rejects input that has no
 * usable user id, then copies sixteen profile fields through the setters in one chain. Each setter
 * returns this, so callers can change more fields afterwards. The constructor is private, so every
 * instance starts from a UserInfo.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;

public class UserInfoArgs extends BaseArgs {

    /**
     * Only setMarriage maps to these two values; create copies whatever marriage string the
     * UserInfo holds.
     */
    public static final String ARG_VALUE_MARRIED = "1";
    public static final String ARG_VALUE_SINGLE = "0";
    public static final String ARG_NICKNAME = "arg-nickname";
    public static final String ARG_GENDER = "arg-gender";
    public static final String ARG_GIVEN_NAME = "arg-given-name";
    public static final String ARG_BIRTHDAY = "arg-birthday";
    public static final String ARG_AVATAR_URL = "arg-avatar-url";
    public static final String ARG_MARRIAGE = "arg-marriage";
    public static final String ARG_EDUCATION = "arg-education";
    public static final String ARG_EXTRA_PHONE = "arg-extra-phone";
    public static final String ARG_INCOME = "arg-income";
    public static final String ARG_HEIGHT = "arg-height";
    public static final String ARG_FAMILY_NUM = "arg-family-num";
    public static final String ARG_WEIGHT = "arg-weight";
    public static final String ARG_SIGNATURE = "arg-signature";
    public static final String ARG_REG_CLIENT_ID = "arg-reg-client-id";
    /**
     * These have the same key strings as ARG_IDENTIFY and ARG_ZONEINFO in AuthDataArgs.
     */
    public static final String ARG_IDENTIFY = "arg-identify";
    public static final String ARG_ZONEINFO = "arg-zoneInfo";
    /**
     * Identifies whose profile the arguments describe; it is final and never placed in argMap.
     */
    private final String userId;

    private UserInfoArgs(String userId) {
        this.userId = userId;
    }

    public static UserInfoArgs create(UserInfo userInfo) {
        // Returns null, not a partial instance, when userInfo is null or UpBaseHelper.isBlank
        // reports the user id as blank, so no instance exists without an id.
        if (userInfo == null || UpBaseHelper.isBlank(userInfo.getUserId())) {
            return null;
        }
        // Marriage goes through the private setMarriageValue, so the raw string from UserInfo is
        // kept as is instead of being forced to 1 or 0 by the public boolean setter.
        return new UserInfoArgs(userInfo.getUserId())
                .setNickname(userInfo.getNickname())
                .setGender(userInfo.getGender())
                .setGivenName(userInfo.getGivenName())
                .setBirthday(userInfo.getBirthday())
                .setAvatarUrl(userInfo.getAvatarUrl())
                .setMarriageValue(userInfo.getMarriage())
                .setEducation(userInfo.getEducation())
                .setExtraPhone(userInfo.getExtraPhone())
                .setIncome(userInfo.getIncome())
                .setHeight(userInfo.getHeight())
                .setFamilyNum(userInfo.getFamilyNum())
                .setWeight(userInfo.getWeight())
                .setSignature(userInfo.getSignature())
                .setRegClientId(userInfo.getRegClientId())
                .setIdentify(userInfo.getIdentify())
                .setZoneInfo(userInfo.getZoneInfo());
    }

    public String getUserId() {
        return userId;
    }

    public UserInfoArgs setNickname(String value) {
        argMap.put(ARG_NICKNAME, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setGender(String value) {
        argMap.put(ARG_GENDER, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setGivenName(String value) {
        argMap.put(ARG_GIVEN_NAME, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setBirthday(String value) {
        argMap.put(ARG_BIRTHDAY, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setAvatarUrl(String value) {
        argMap.put(ARG_AVATAR_URL, value);
        return this;
    }

    /**
     * Example: setMarriage(false) calls setMarriageValue with ARG_VALUE_SINGLE, so argMap holds 0
     * under arg-marriage.
     */
    public UserInfoArgs setMarriage(boolean value) {
        return setMarriageValue(value ? ARG_VALUE_MARRIED : ARG_VALUE_SINGLE);
    }

    /**
     * Private, so outside callers can set marriage only through the boolean form; the value still
     * passes through makeNoneNull.
     */
    private UserInfoArgs setMarriageValue(String value) {
        argMap.put(ARG_MARRIAGE, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setEducation(String value) {
        argMap.put(ARG_EDUCATION, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setExtraPhone(String value) {
        argMap.put(ARG_EXTRA_PHONE, makeNoneNull(value));
        return this;
    }

    /**
     * Income, height, weight and family count are all kept as strings; nothing here parses them or
     * checks their range.
     */
    public UserInfoArgs setIncome(String value) {
        argMap.put(ARG_INCOME, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setHeight(String value) {
        argMap.put(ARG_HEIGHT, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setWeight(String value) {
        argMap.put(ARG_WEIGHT, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setFamilyNum(String value) {
        argMap.put(ARG_FAMILY_NUM, makeNoneNull(value));
        return this;
    }

    public UserInfoArgs setSignature(String signature) {
        argMap.put(ARG_SIGNATURE, makeNoneNull(signature));
        return this;
    }

    public UserInfoArgs setRegClientId(String regClientId) {
        argMap.put(ARG_REG_CLIENT_ID, makeNoneNull(regClientId));
        return this;
    }

    public UserInfoArgs setIdentify(String identify) {
        argMap.put(ARG_IDENTIFY, makeNoneNull(identify));
        return this;
    }

    public UserInfoArgs setZoneInfo(String zoneInfo) {
        argMap.put(ARG_ZONEINFO, makeNoneNull(zoneInfo));
        return this;
    }
}
