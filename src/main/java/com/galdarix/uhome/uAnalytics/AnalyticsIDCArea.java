/*
 * Region choices for AnalysisConfig's area setting, whose builder defaults to China.
 */
package com.galdarix.uhome.uAnalytics;

public enum AnalyticsIDCArea {
    China,
    SoutheastAsia,
    Custom,
}
