/*
 * A plain mutable UserInfo that stores every value in a field and sets it through a setter, with
 * no lookup. This includes the address list, the default address and the term list. Getters return
 * exactly what was last set, or null if nothing was, and setters store what they receive without
 * validation or copying. toString lists the scalar profile fields but leaves out the three address
 * and term fields.
 */
package com.galdarix.uhome.uplus.foundation.user.impl;

import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;

import java.util.List;

/**
 * Only the implicit no-argument constructor exists, so a new instance has every field null until
 * its setters are called.
 */
public class UserInfoImpl implements UserInfo {
    private String           userId; // 用户Id
    private String           mobile; // 手机号
    private String           email; // 邮箱
    private String           username; // 用户名
    private String           givenName; // 名
    private String           nickname; // 昵称
    private String           familyNum; // 姓
    private String           gender; // 性别
    private String           marriage;
    private String           birthday; // 生日
    private String           education;
    private String           avatarUrl; // 头像地址
    private String           extraPhone;
    private String           income;
    private String           height;
    private String           weight;
    private String           countryCode;
    private String privacyCountryCode;
    /**
     * Stored by reference, so changes the caller makes to the list after setAddrList show up
     * through getAddrList.
     */
    private List<UserAddr>   addrList; // 地址列表
    /**
     * Set independently of addrList, and nothing here keeps it equal to an element of that list.
     */
    private UserAddr         defaultAddress; // 默认地址
    private List<UserTerm>   termList; // 用户协议列表
    private String           signature;
    private String           regClientId;
    private String           identify; // 令牌
    private String           zoneInfo; // zoneInfo

    @Override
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
     * Returns null if never set, unlike the Rust-backed implementation, which returns an empty
     * list on failure.
     */
    public List<UserAddr> getAddrList() {
        return addrList;
    }

    public UserAddr getDefaultAddress() {
        return defaultAddress;
    }

    /**
     * Returns null until setTermList is called.
     */
    public List<UserTerm> getTermList() {
        return termList;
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
     * Accepts any value, including an empty id that the Rust-backed factory would reject.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFamilyNum(String familyNum) {
        this.familyNum = familyNum;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setExtraPhone(String extraPhone) {
        this.extraPhone = extraPhone;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Makes no defensive copy, and passing null returns the list to its unset state.
     */
    public void setAddrList(List<UserAddr> addrList) {
        this.addrList = addrList;
    }

    public void setDefaultAddress(UserAddr defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    /**
     * Stores the caller's list as it is, so later edits through either reference affect both.
     */
    public void setTermList(List<UserTerm> termList) {
        this.termList = termList;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setRegClientId(String regClientId) {
        this.regClientId = regClientId;
    }

    /**
     * No setter reads another field, so the order of setter calls never changes the result.
     */
    public void setPrivacyCountryCode(String privacyCountryCode) {
        this.privacyCountryCode = privacyCountryCode;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setZoneInfo(String zoneInfo) {
        this.zoneInfo = zoneInfo;
    }

    /**
     * addrList, defaultAddress and termList are omitted, so logging an instance does not walk the
     * address or term objects.
     */
    @Override
    public String toString() {
        // Null fields print as 'null' inside quotes: an unset mobile gives mobile='null', which
        // cannot be told apart from the text null. The mobile, email and identify values appear
        // verbatim.
        return "UserInfoImpl{" +
                "userId='" + userId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", username='" + username + '\'' +
                ", givenName='" + givenName + '\'' +
                ", nickname='" + nickname + '\'' +
                ", familyNum='" + familyNum + '\'' +
                ", gender='" + gender + '\'' +
                ", marriage='" + marriage + '\'' +
                ", birthday='" + birthday + '\'' +
                ", education='" + education + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", extraPhone='" + extraPhone + '\'' +
                ", income='" + income + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", privacyCountryCode='" + privacyCountryCode + '\'' +
                ", signature='" + signature + '\'' +
                ", regClientId='" + regClientId + '\'' +
                ", identify='" + identify + '\'' +
                ", zoneInfo='" + zoneInfo + '\'' +
                '}';
    }
}
