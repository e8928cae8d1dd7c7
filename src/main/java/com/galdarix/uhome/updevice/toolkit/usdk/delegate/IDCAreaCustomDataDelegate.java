/*
 * Carries one set of custom server domains and ports, a country string and a CA type as an
 * immutable object. Values are collected on the nested Builder through chained setters. build()
 * copies them once into final fields, after which the object offers only getters.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

public class IDCAreaCustomDataDelegate {
    private final String uplugDomain;
    private final int uplugPort;
    private final String userDomain;
    private final int userPort;
    private final String uwsDomain;
    private final String haigeekDomain;
    private final String country;
    private final String profileDomain;
    private final int caType;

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

    public String getProfileDomain() {
        return profileDomain;
    }

    public int getCaType() {
        return caType;
    }

    /**
     * Copies every Builder field at construction, so later setter calls on the same Builder do not
     * affect this object. Strings left unset arrive as null, and ints left unset arrive as 0.
     */
    public IDCAreaCustomDataDelegate(Builder builder) {
        uplugDomain = builder.uplugDomain;
        uplugPort = builder.uplugPort;
        userDomain = builder.userDomain;
        userPort = builder.userPort;
        uwsDomain = builder.uwsDomain;
        haigeekDomain = builder.haigeekDomain;
        country = builder.country;
        profileDomain = builder.profileDomain;
        caType = builder.caType;
    }

    /**
     * Each setter returns this so calls can be chained. A Builder can be reused, and each build()
     * call yields a separate object holding the values set at that moment.
     */
    public static class Builder {
        private String uplugDomain;
        private int uplugPort;
        private String userDomain;
        private int userPort;
        private String uwsDomain;
        private String haigeekDomain;
        private String country;
        private String profileDomain;
        private int caType;

        public Builder setUplugDomain(String domain) {
            uplugDomain = domain;
            return this;
        }

        public Builder setUplugPort(int port) {
            uplugPort = port;
            return this;
        }

        public Builder setUserDomain(String domain) {
            userDomain = domain;
            return this;
        }

        public Builder setUserPort(int port) {
            userPort = port;
            return this;
        }

        public Builder setUwsDomain(String domain) {
            uwsDomain = domain;
            return this;
        }

        public Builder setHaigeekDomain(String domain) {
            haigeekDomain = domain;
            return this;
        }

        public Builder setCountry(String cn) {
            country = cn;
            return this;
        }

        public Builder setProfileDomain(String domain) {
            profileDomain = domain;
            return this;
        }

        public Builder setCaType(int type) {
            caType = type;
            return this;
        }

        /**
         * Passes the Builder itself to the public constructor, which is equally reachable without
         * build().
         */
        public IDCAreaCustomDataDelegate build() {
            return new IDCAreaCustomDataDelegate(this);
        }
    }
}
