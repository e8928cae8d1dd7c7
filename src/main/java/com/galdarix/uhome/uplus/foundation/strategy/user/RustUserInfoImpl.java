/*
 * Adapts a Rust-side user profile to the UserInfo interface. fromRustUserInfo copies the profile
 * strings once into a new instance and rejects a null record or one whose user id is empty.
 * Addresses are not stored. getAddrList and getDefaultAddress query RustUserDomain.INSTANCE on
 * every call and convert the result through RustAddressImpl, so two calls can return different
 * data and each call pays for the lookup.
 */
package com.galdarix.uhome.uplus.foundation.strategy.user;

import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;
import com.galdarix.uhome.uplus.rust.userdomain.RustUserDomain;
import com.galdarix.uhome.uplus.rust.userdomain.UserDomainResult;
import com.galdarix.uhome.uplus.rust.userdomain.model.AddressInfo;

import java.util.Collections;
import java.util.List;

/**
 * There are no setters, so profile fields change only inside fromRustUserInfo.
 */
public class RustUserInfoImpl implements UserInfo {

    private String           userId;
    private String           mobile; // 手机号
    private String           email;
    private String           username;
    private String           nickname; // 昵称
    private String           givenName; // 名字
    private String           familyNum; // 姓氏
    private String           gender; // 性别
    private String           marriage; // 婚姻状况
    private String           birthday; // 生日
    private String           education;
    private String           avatarUrl; // 头像
    private String           extraPhone;
    private String           income;
    private String           height;
    private String           weight;
    private String           countryCode; // 国家码
    private String privacyCountryCode;
    private String           signature;
    private String           regClientId;
    private String           identify;
    private String           zoneInfo;

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyNum() {
        return familyNum;
    }

    public String getGender() {
        return gender;
    }

    public String getMarriage() {
        return marriage;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEducation() {
        return education;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getExtraPhone() {
        return extraPhone;
    }

    public String getIncome() {
        return income;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPrivacyCountryCode() {
        return privacyCountryCode;
    }

    /**
     * The lookup takes no user id, so the list comes from whatever the domain singleton holds, not
     * from this object's userId field.
     */
    public List<UserAddr> getAddrList() {
        UserDomainResult<List<AddressInfo>> result = RustUserDomain.INSTANCE.getAddressList();
        // Failure is checked before getValue is read. A failed lookup gives an immutable empty
        // list, the same as a successful one whose value is null or empty.
        if (!result.isSuccess()) {
            return Collections.emptyList();
        }
        return RustAddressImpl.fromRustAddressInfos(result.getValue());
    }

    /**
     * Uses the same live lookup as getAddrList. A failed result and a null value both come back as
     * null, so callers must check for null.
     */
    public UserAddr getDefaultAddress() {
        UserDomainResult<AddressInfo> result = RustUserDomain.INSTANCE.getDefaultAddress();
        if (!result.isSuccess()) {
            return null;
        }
        return RustAddressImpl.fromRustAddressInfo(result.getValue());
    }

    /**
     * Returns null rather than an empty list, so callers that iterate the result must check for
     * null first.
     */
    public List<UserTerm> getTermList() {
        return null;
    }

    public String getSignature() {
        return signature;
    }

    public String getRegClientId() {
        return regClientId;
    }

    public String getIdentify() {
        return identify;
    }

    public String getZoneInfo() {
        return zoneInfo;
    }

    /**
     * Returns null for a null record or an empty user id. Otherwise it returns a new instance with
     * the profile strings copied as they are.
     */
    public static UserInfo fromRustUserInfo(com.galdarix.uhome.uplus.rust.userdomain.model.UserInfo rustUserInfo) {
        if (rustUserInfo == null) {
            return null;
        }
        RustUserInfoImpl userInfo = new RustUserInfoImpl();
        // The source user id must be non-null, because isEmpty is called on it directly. An empty
        // id makes the whole conversion return null and discards the instance created above.
        if (rustUserInfo.getUserId().isEmpty()) {
            return null;
        }
        // Values are copied without trimming or null checks, so empty strings from the source
        // reach callers unchanged.
        userInfo.userId = rustUserInfo.getUserId();
        userInfo.mobile = rustUserInfo.getMobile();
        userInfo.email = rustUserInfo.getEmail();
        userInfo.username = rustUserInfo.getUsername();
        userInfo.nickname = rustUserInfo.getNickname();
        userInfo.givenName = rustUserInfo.getGivenName();
        userInfo.familyNum = rustUserInfo.getFamilyNum();
        userInfo.gender = rustUserInfo.getGender();
        userInfo.marriage = rustUserInfo.getMarriage();
        userInfo.birthday = rustUserInfo.getBirthday();
        userInfo.education = rustUserInfo.getEducation();
        userInfo.avatarUrl = rustUserInfo.getAvatarUrl();
        userInfo.extraPhone = rustUserInfo.getExtraPhone();
        userInfo.income = rustUserInfo.getIncome();
        userInfo.height = rustUserInfo.getHeight();
        userInfo.weight = rustUserInfo.getWeight();
        userInfo.countryCode = rustUserInfo.getCountryCode();
        userInfo.privacyCountryCode = rustUserInfo.getPrivacyCountryCode();
        userInfo.signature = rustUserInfo.getSignature();
        userInfo.regClientId = rustUserInfo.getRegClientId();
        return userInfo;
    }

}
