package com.galdarix.uhome.uplus.foundation.family;

/**
 * Where a family is.
 */
public interface FamilyLocation {
    String getLongitude();

    String getLatitude();

    String getCityCode();
}
