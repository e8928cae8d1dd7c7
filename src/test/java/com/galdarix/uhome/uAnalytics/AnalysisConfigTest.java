/*
 * Builds two AnalysisConfig instances and checks that values in range are kept, while out-of-range
 * ones and an unset log level come back as the builder's defaults.
 */
package com.galdarix.uhome.uAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalysisConfigTest {

    @Test
    public void deviceStartConfigKeepsItsValuesAndOutOfRangeOnesFallBack() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsIDCAreaData areaData = new AnalyticsIDCAreaData.Builder().analyticsDomain("analytics.test").build();
        AnalysisConfig config = new AnalysisConfig.Builder(app).reportIntervalTime(5).cacheExpireTime(10)
                .logLevel(LogLevel.DEBUG).area(AnalyticsIDCArea.Custom).areaData(areaData).build();
        // 5 and 10 are accepted as given.
        assertEquals(5f, config.getReportIntervalTime(), 0f);
        assertEquals(10, config.getExpireTime());
        assertSame(LogLevel.DEBUG, config.getLogLevel());
        assertSame(AnalyticsIDCArea.Custom, config.getArea());

        // 90, 0 and 45 are expected to be rejected: the report interval falls back to 0.5, the
        // cache expiry to 7, the clean interval to 30, and the unset log level to INFO.
        AnalysisConfig reset = new AnalysisConfig.Builder(app).reportIntervalTime(90).cacheExpireTime(0)
                .cleanIntervalTime(45).build();
        assertEquals(0.5f, reset.getReportIntervalTime(), 0f);
        assertEquals(7, reset.getExpireTime());
        assertEquals(30, reset.getCleanIntervalTime());
        assertSame(LogLevel.INFO, reset.getLogLevel());
    }
}
