package com.galdarix.uhome.upcloud;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Values shared by the interceptors and request executors.
 */
public final class UpCloudConstants {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * Format of the "timestamp" header (milliseconds, local time).
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private UpCloudConstants() {
    }
}
