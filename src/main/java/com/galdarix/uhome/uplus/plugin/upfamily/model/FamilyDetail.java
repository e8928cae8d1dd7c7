/*
 * Holds the family-level fields that FamilyPluginHelper.toFamilyDetail copies out of FamilyInfo,
 * with an optional nested Location. Only setters are defined, and each one stores its argument as
 * given.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.model;

/**
 * The family's own data in the family models (name, position, location, invite code …).
 */
public class FamilyDetail {
    private String familyName;
    private String familyPosition;
    /**
     * Stays null when FamilyInfo has no location, because toFamilyDetail only calls the setter
     * when one exists.
     */
    private Location familyLocation;
    private String appId;
    private String inviteCode;
    /**
     * Held as a string, because FamilyInfo.getFamilyDeviceCount is copied straight in without
     * conversion.
     */
    private String familyDeviceCount;

    /**
     * Longitude, latitude and city code are strings copied unchanged from FamilyLocation.
     */
    public static class Location {
        private String longitude;
        private String latitude;
        private String cityCode;

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setFamilyPosition(String familyPosition) {
        this.familyPosition = familyPosition;
    }

    public void setFamilyLocation(Location familyLocation) {
        this.familyLocation = familyLocation;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setFamilyDeviceCount(String familyDeviceCount) {
        this.familyDeviceCount = familyDeviceCount;
    }
}
