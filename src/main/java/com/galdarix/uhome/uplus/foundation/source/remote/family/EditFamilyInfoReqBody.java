/*
 * Holds a family id plus the name, position and location to write to it. The location uses a
 * nested FamilyLocationBean that is a separate type from the top-level FamilyLocationBean in the
 * same package, although both have the same three String fields.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * Edits a family.
 */
public class EditFamilyInfoReqBody {
    private String familyId;
    private String familyName;
    private String familyPosition;
    /**
     * Inside this class the simple name FamilyLocationBean resolves to the nested class below, not
     * the package-level one, so a location taken from a FamilyBean cannot be passed to
     * setFamilyLocation without copying its fields.
     */
    private FamilyLocationBean familyLocation;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyPosition() {
        return familyPosition;
    }

    public void setFamilyPosition(String familyPosition) {
        this.familyPosition = familyPosition;
    }

    public FamilyLocationBean getFamilyLocation() {
        return familyLocation;
    }

    public void setFamilyLocation(FamilyLocationBean familyLocation) {
        this.familyLocation = familyLocation;
    }

    public static class FamilyLocationBean {
        /**
         * Coordinates are Strings here, unlike the doubles in CreateFamilyReqBody.Location, so no
         * numeric conversion or range check happens.
         */
        private String longitude;
        private String latitude;
        private String cityCode;

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }
    }
}
