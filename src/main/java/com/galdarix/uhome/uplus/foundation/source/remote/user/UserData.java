/*
 * Holds the user record that UserApi.queryUserInfo emits directly, without the RespBody wrapper.
 * All eighteen fields are Strings, including ones that read like numbers such as familyNum,
 * height, weight and income. Callers therefore parse them and must handle null or non-numeric
 * text.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * The user as the user centre sends it.
 */
public class UserData {
    private String userId;
    /**
     * username, givenName and nickname are three separate fields; nothing here falls back from one
     * to another when one is null.
     */
    private String username;
    private String mobile;
    private String email;
    private String givenName;
    private String nickname;
    /**
     * Text, not an int. For example "3" must go through Integer.parseInt before any arithmetic,
     * and a null would throw there.
     */
    private String familyNum;
    /**
     * gender, marriage and education are free strings, with no check against a fixed set of values
     * in this class.
     */
    private String gender;
    private String marriage;
    /**
     * Stored as received; no date parsing or format check happens here.
     */
    private String birthday;
    private String education;
    /**
     * Has the same name as RespBody.getAvatarUrl, but this one belongs to the user record itself.
     */
    private String avatarUrl;
    private String extraPhone;
    private String income;
    /**
     * height and weight carry no unit in this code and stay strings until a caller converts them.
     */
    private String height;
    private String weight;
    private String signature;
    /**
     * Nothing here links it to the clientId values of TerminalData or LoginLogData.
     */
    private String regClientId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFamilyNum() {
        return familyNum;
    }

    public void setFamilyNum(String familyNum) {
        this.familyNum = familyNum;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getExtraPhone() {
        return extraPhone;
    }

    public void setExtraPhone(String extraPhone) {
        this.extraPhone = extraPhone;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getRegClientId() {
        return regClientId;
    }

    public void setRegClientId(String regClientId) {
        this.regClientId = regClientId;
    }
}
