/*
 * Holds a request payload as plain mutable state: a source string and a list of per-family
 * entries, each pairing a family ID with six string-valued settings. Fields are package-private
 * with no defaults, so anything never set stays null. No method validates or converts the values.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

public class AggregationSwitchReqBody {

    String source;
    /**
     * The setter stores the caller's list reference without copying, so later edits to that list
     * also change this body.
     */
    List<FamilyAgg> familyAgg;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<FamilyAgg> getFamilyAgg() {
        return familyAgg;
    }

    public void setFamilyAgg(List<FamilyAgg> familyAgg) {
        this.familyAgg = familyAgg;
    }

    /**
     * Static nested, so entries are built without an outer instance. The six settings are
     * free-form strings, and nothing checks their values or keeps family IDs unique across the
     * list.
     */
    public static class FamilyAgg {
        String familyId;
        String lightAgg;
        String curtainAgg;
        String envAgg;
        String offlineAgg;
        String nonnetAgg;
        String cameraAgg;

        public String getFamilyId() {
            return familyId;
        }

        public void setFamilyId(String familyId) {
            this.familyId = familyId;
        }

        public String getLightAgg() {
            return lightAgg;
        }

        public void setLightAgg(String lightAgg) {
            this.lightAgg = lightAgg;
        }

        public String getCurtainAgg() {
            return curtainAgg;
        }

        public void setCurtainAgg(String curtainAgg) {
            this.curtainAgg = curtainAgg;
        }

        public String getEnvAgg() {
            return envAgg;
        }

        public void setEnvAgg(String envAgg) {
            this.envAgg = envAgg;
        }

        public String getOfflineAgg() {
            return offlineAgg;
        }

        public void setOfflineAgg(String offlineAgg) {
            this.offlineAgg = offlineAgg;
        }

        public String getNonnetAgg() {
            return nonnetAgg;
        }

        public void setNonnetAgg(String nonnetAgg) {
            this.nonnetAgg = nonnetAgg;
        }

        public String getCameraAgg() {
            return cameraAgg;
        }

        public void setCameraAgg(String cameraAgg) {
            this.cameraAgg = cameraAgg;
        }
    }

}
