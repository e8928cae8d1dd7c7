/*
 * Holds immutable analytics settings that only AnalysisConfig.Builder can create. The builder
 * collects values. build() then replaces an out-of-range report interval, expiry time or clean
 * interval, and a missing log level, with defaults. It logs the final values and passes itself to
 * the private constructor, which copies each field. maximumCount is the one setting that throws
 * when out of range, and it does so at the moment it is set.
 */
package com.galdarix.uhome.uAnalytics;

import android.app.Application;
import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;

public final class AnalysisConfig {

    private static final int MAXIMUM_COUNT_LOWER_LIMIT = 10;
    private static final int MAXIMUM_COUNT_UPPER_LIMIT = 800;

    private static final float SEND_BATCH_DATA_INTERVAL_DEFAULT = 0.5f;
    private final LogLevel level;
    private final float reportIntervalTime;
    private final int expireTime;
    private final int cleanIntervalTime;
    private final int maximumCount; //万字节
    private final AnalyticsIDCArea area;
    private final AnalyticsIDCAreaData analyticsIDCAreaData;
    private final Context context;

    /**
     * reportIntervalTime 发送间隔时间(分钟)，取值范围[0.1, 60],默认0.5
     * expireTime 过期时间（天），取值范围[1,60], 默认7
     * cleanIntervalTime 清理间隔时间（分钟），取值范围[1,30], 默认30
     * maximumCount 上报最大量（万），取值范围[10, 800], 默认100
     */
    private AnalysisConfig(Builder builder) {
        // Only build() calls this, so every value copied here has already passed build()'s range
        // checks.
        context = builder.context;
        reportIntervalTime = builder.reportIntervalTime;
        cleanIntervalTime = builder.cleanIntervalTime;
        expireTime = builder.expireTime;
        level = builder.level;
        maximumCount = builder.maximumCount;
        area = builder.area;
        analyticsIDCAreaData = builder.analyticsIDCAreaData;
    }

    public Context getContext() {
        return context;
    }

    public LogLevel getLogLevel() {
        return level;
    }

    public float getReportIntervalTime() {
        return reportIntervalTime;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public int getCleanIntervalTime() {
        return cleanIntervalTime;
    }

    public int getMaximumCount() {
        return maximumCount;
    }

    public AnalyticsIDCArea getArea() {
        return area;
    }

    public AnalyticsIDCAreaData getAnalyticsIDCAreaData() {
        return analyticsIDCAreaData;
    }

    public static class Builder {
        private float reportIntervalTime;
        private int expireTime;
        /**
         * Defaults apply when a setter is never called. reportIntervalTime and expireTime start at
         * 0, which build() treats as out of range and replaces with 0.5 and 7.
         */
        private int cleanIntervalTime = 30;
        private int maximumCount = 100;
        private LogLevel level;
        private AnalyticsIDCArea area = AnalyticsIDCArea.China;
        private AnalyticsIDCAreaData analyticsIDCAreaData;

        private Context context;

        /**
         * Any non-Application context, such as an Activity, is swapped for its application
         * context. A null context throws NullPointerException here on getApplicationContext().
         */
        public Builder(Context context) {
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }
        }

        /**
         * The int overload widens to float, so reportIntervalTime(2) means 2.0 minutes, while 0
         * falls back to 0.5 in build().
         */
        public Builder reportIntervalTime(int value) {
            this.reportIntervalTime = value;
            return this;
        }

        public Builder reportIntervalTime(float value) {
            this.reportIntervalTime = value;
            return this;
        }

        public Builder cacheExpireTime(int value) {
            this.expireTime = value;
            return this;
        }

        public Builder cleanIntervalTime(int minutes) {
            this.cleanIntervalTime = minutes;
            return this;
        }

        public Builder logLevel(LogLevel level) {
            this.level = level;
            return this;
        }

        public Builder maximumCount(int value) {
            // Both bounds are inclusive: 10 and 800 are accepted, while 9 or 801 throw at once
            // instead of being reset in build().
            if (value < MAXIMUM_COUNT_LOWER_LIMIT || value > MAXIMUM_COUNT_UPPER_LIMIT) {
                throw new IllegalArgumentException("maximumCount must in range [10, 800]!");
            }

            this.maximumCount = value;
            return this;
        }

        /**
         * There is no null check here, so area(null) replaces the China default with null.
         */
        public Builder area(AnalyticsIDCArea area) {
            this.area = area;
            return this;
        }

        public Builder areaData(AnalyticsIDCAreaData analyticsIDCAreaData) {
            this.analyticsIDCAreaData = analyticsIDCAreaData;
            return this;
        }

        public AnalysisConfig build() {
            // Reached only when getApplicationContext() returned null in the Builder constructor.
            if (context == null) {
                throw new IllegalArgumentException("Application context is null!");
            }

            // For example, 0.05 or 61 becomes 0.5, while 0.1 and 60 are kept.
            if (this.reportIntervalTime < 0.1 || this.reportIntervalTime > 60) {
                this.reportIntervalTime = SEND_BATCH_DATA_INTERVAL_DEFAULT;
            }

            if (this.expireTime < 1 || this.expireTime > 60) {
                this.expireTime = 7;
            }

            if (this.cleanIntervalTime < 1 || this.cleanIntervalTime > 30) {
                this.cleanIntervalTime = 30;
            }

            if (level == null) {
                level = LogLevel.INFO;
            }

            // areaData is optional, so its domain is logged as null when none was set.
            uSDKLogger.i("Analytics config reportIntervalTime = %f min, expireTime = %d days, cleanIntervalTime = %d min, area = %s, maximumCount = %d w, areaData = %s",
                    reportIntervalTime, expireTime, cleanIntervalTime, area, maximumCount, analyticsIDCAreaData != null ? analyticsIDCAreaData.getAnalyticsDomain() : null);
            return new AnalysisConfig(this);
        }
    }
}
