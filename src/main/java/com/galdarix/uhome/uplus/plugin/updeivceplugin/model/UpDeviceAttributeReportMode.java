package com.galdarix.uhome.uplus.plugin.updeivceplugin.model;

/**
 * How attribute changes reach Dart: one by one at once, or gathered and sent once a second.
 */
public enum UpDeviceAttributeReportMode {
    REPORT_IN_REAL_TIME,
    REPORT_IN_BATCH
}
