/*
 * Holds an immutable set of server domains and ports, a country and a CA type that describe a
 * custom area. Instances come only from the nested Builder. newBuilder seeds a fresh Builder from
 * an existing instance, so a modified copy can be built while the original stays unchanged.
 * Building performs no checks, so callers run validate separately to learn whether the required
 * domains and the user port are usable.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.library.common.util.StringUtil;

/**
 * IDC区域自定义数据：国家和域名配置
 */
public final class IDCAreaCustomData {

    private final String uplugDomain;
    private final int uplugPort;
    private final String userDomain;
    private final int userPort;
    private final String uwsDomain;
    private final String haigeekDomain;
    private final String profileDomain;
    private final String country;
    private final int caType;

    /**
     * Private, so Builder.build is the only way in; the values are copied out of the builder, so
     * later setter calls on that builder do not reach this instance.
     */
    private IDCAreaCustomData(Builder builder){
        this.uplugDomain = builder.uplugDomain;
        this.uplugPort = builder.uplugPort;
        this.userDomain = builder.userDomain;
        this.userPort = builder.userPort;
        this.uwsDomain = builder.uwsDomain;
        this.haigeekDomain = builder.haigeekDomain;
        this.profileDomain = builder.profileDomain;
        this.country = builder.country;
        this.caType = builder.caType;
    }

    /**
     * An instance method that returns a builder preloaded with this object's values. Build from it
     * after changing fields to get a new object, since this one cannot change.
     */
    public Builder newBuilder(){
        return new Builder(this);
    }

    public String getUplugDomain() {
        return uplugDomain;
    }

    public int getUplugPort() {
        return uplugPort;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public int getUserPort() {
        return userPort;
    }

    public String getUwsDomain() {
        return uwsDomain;
    }

    public String getHaigeekDomain() {
        return haigeekDomain;
    }

    public String getCountry() {
        return country;
    }

    public String getProfileDomain(){
        return profileDomain;
    }

    public int getCaType(){
        return caType;
    }

    /**
     * Checks run in a fixed order: uws, profile, haigeek, then user domain and port, and the first
     * failure returns with its own reason. uplugDomain, uplugPort, country and caType are never
     * checked. userPort 0 passes and -1 fails. A null argument throws a NullPointerException,
     * because its fields are read directly.
     */
    public static uSDKError validate(final IDCAreaCustomData customData) {
        uSDKError uError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        if (StringUtil.isBlank(customData.uwsDomain)) {
            uError.setFailureReason("Uws Domain is empty or null!");
            return uError;
        }
        if (StringUtil.isBlank(customData.profileDomain)) {
            uError.setFailureReason("Profile Domain is empty or null!");
            return uError;
        }
        if (StringUtil.isBlank(customData.haigeekDomain)) {
            uError.setFailureReason("Haigeek Domain is empty or null!");
            return uError;
        }
        if (StringUtil.isBlank(customData.getUserDomain()) || customData.getUserPort() < 0) {
            uError.setFailureReason("UserDomain is empty or userPort is invalid!");
            return uError;
        }
        // Success returns the shared RET_USDK_OK value instead of the invalid-param error built
        // above, so callers tell the outcomes apart by comparing against it.
        return uSDKError.RET_USDK_OK;
    }

    @Override
    public String toString() {
        return "IDCAreaCustomData{" +
                "uplugDomain='" + uplugDomain + '\'' +
                ", uplugPort=" + uplugPort +
                ", userDomain='" + userDomain + '\'' +
                ", userPort=" + userPort +
                ", uwsDomain='" + uwsDomain + '\'' +
                ", haigeekDomain='" + haigeekDomain + '\'' +
                ", profileDomain='" + profileDomain + '\'' +
                ", country='" + country + '\'' +
                ", caType='" + caType + '\'' +
                '}';
    }

    /**
     * The fields start as null and 0, so a bare new Builder().build() produces an object that
     * validate rejects at the uws domain check.
     */
    public static class Builder{
        private String uplugDomain;
        private int uplugPort;
        private String userDomain;
        private int userPort;
        private String uwsDomain;
        private String haigeekDomain;
        private String profileDomain;
        private String country;
        private int caType;

        public Builder(){

        }

        /**
         * Copies every field, including unchecked ones such as country and caType, so a rebuilt
         * object keeps them unless they are set again.
         */
        public Builder(IDCAreaCustomData data){
            this.uplugDomain = data.uplugDomain;
            this.uplugPort = data.uplugPort;
            this.userDomain = data.userDomain;
            this.userPort = data.userPort;
            this.uwsDomain = data.uwsDomain;
            this.haigeekDomain = data.haigeekDomain;
            this.profileDomain = data.profileDomain;
            this.country = data.country;
            this.caType = data.caType;
        }

        public Builder uplugDomain(String uplugDomain) {
            this.uplugDomain = uplugDomain;
            return this;
        }

        public Builder uplugPort(int uplugPort) {
            this.uplugPort = uplugPort;
            return this;
        }

        public Builder userDomain(String userDomain) {
            this.userDomain = userDomain;
            return this;
        }

        public Builder userPort(int userPort) {
            this.userPort = userPort;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder uwsDomain(String uwsDomain) {
            this.uwsDomain = uwsDomain;
            return this;
        }

        public Builder haigeekDomain(String haigeekDomain) {
            this.haigeekDomain = haigeekDomain;
            return this;
        }

        public Builder profileDomain(String profileDomain){
            this.profileDomain = profileDomain;
            return this;
        }

        public Builder caType(int caType){
            this.caType = caType;
            return this;
        }

        /**
         * Accepts any combination of values, including nulls and negative ports; pass the result
         * to validate before relying on it.
         */
        public IDCAreaCustomData build(){
            return new IDCAreaCustomData(this);
        }
    }

}
