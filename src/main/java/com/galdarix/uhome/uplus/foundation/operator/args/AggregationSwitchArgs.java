/*
 * Carries the parameters of an aggregation-switch operation as a plain mutable bean: one source
 * string plus a list of per-family entries, each with a family id and six string settings. Callers
 * fill it through setters and pass it on wherever an OperatorArgs is expected. Nothing here
 * validates or converts the values, so null and empty strings pass through unchanged.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import java.util.List;

public class AggregationSwitchArgs implements OperatorArgs{

    String source;
    /**
     * Holds the caller's list object itself, not a copy, so later edits to that list show up here;
     * it stays null until setFamilyAgg is called.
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
     * Builds a debug string by concatenation: null fields print as the text null, and the list
     * prints through its own toString, which calls FamilyAgg.toString for each entry.
     */
    @Override
    public String toString() {
        return "AggregationSwitchArgs{" +
                "source = " + source +
                ", familyAgg = " + familyAgg +
                '}';
    }

    /**
     * One family's entry: familyId names the family, and the other six fields are free-form
     * strings kept exactly as set, with no check that they are present or well formed.
     */
    public static class FamilyAgg{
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

        @Override
        public String toString() {
            return "FamilyAgg{" +
                    "familyId = " + familyId +
                    ", lightAgg = " + lightAgg +
                    ", curtainAgg = " + curtainAgg +
                    ", envAgg = " + envAgg +
                    ", offlineAgg = " + offlineAgg +
                    ", nonnetAgg = " + nonnetAgg +
                    ", cameraAgg = " + cameraAgg +
                    '}';
        }
    }
}
