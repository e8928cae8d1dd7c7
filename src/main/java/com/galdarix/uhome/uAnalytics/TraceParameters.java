package com.galdarix.uhome.uAnalytics;

/**
 * How traces are reported (MobEvent.initTrace). Policy 1 sends each trace at once and a catcher
 * resends the ones kept after a failed send every report interval; policy 2 caches traces in memory,
 * writes them to the database and sends them in batches, on the two timers (seconds).
 */
public class TraceParameters {

    private final int traceReportPolicy;
    private final double traceMemoryCacheWriteDbTimerInterval;
    private final double traceBatchReportTimerInterval;

    public TraceParameters(int traceReportPolicy, double traceMemoryCacheWriteDbTimerInterval,
                           double traceBatchReportTimerInterval) {
        this.traceReportPolicy = traceReportPolicy;
        this.traceMemoryCacheWriteDbTimerInterval = traceMemoryCacheWriteDbTimerInterval;
        this.traceBatchReportTimerInterval = traceBatchReportTimerInterval;
    }

    /**
     * Policy 1; 10 s write and 60 s report intervals for policy 2.
     */
    public static TraceParameters getDefaultTraceParameters() {
        return new TraceParameters(1, 10, 60);
    }

    public int getTraceReportPolicy() {
        return traceReportPolicy;
    }

    public double getTraceMemoryCacheWriteDbTimerInterval() {
        return traceMemoryCacheWriteDbTimerInterval;
    }

    public double getTraceBatchReportTimerInterval() {
        return traceBatchReportTimerInterval;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TraceParameters)) {
            return false;
        }
        TraceParameters other = (TraceParameters) o;
        return traceReportPolicy == other.traceReportPolicy
                && traceMemoryCacheWriteDbTimerInterval == other.traceMemoryCacheWriteDbTimerInterval
                && traceBatchReportTimerInterval == other.traceBatchReportTimerInterval;
    }

    @Override
    public int hashCode() {
        return traceReportPolicy * 31 + Double.hashCode(traceBatchReportTimerInterval);
    }

    @Override
    public String toString() {
        return "TraceParameters{policy=" + traceReportPolicy + ", writeDbInterval="
                + traceMemoryCacheWriteDbTimerInterval + ", batchReportInterval=" + traceBatchReportTimerInterval + "}";
    }
}
