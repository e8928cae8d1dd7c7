/*
 * Keeps one process-wide sliding window of report timestamps and uses it to choose between batched
 * and real-time reporting. recordDeviceReport adds the current time. checkAttributeReportMode
 * reads the size of the window. Both first prune entries older than one second and are
 * synchronized on the single instance. init empties the window.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin;

import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.UpDeviceAttributeReportMode;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Flow control of attribute reports to Dart. For the first seconds of monitoring, and whenever
 * more than MAX_REAL_TIME_REPORTS real-time reports went out within the last second, changes are
 * batched; otherwise they are sent at once.
 */
public class UpDeviceFlowManager {
    static final int MONITOR_SECONDS = 10;
    static final int MAX_REAL_TIME_REPORTS = 10;
    private static final long WINDOW_MS = 1000L;

    /**
     * Times are added at the tail in arrival order, so the oldest is always at the head and
     * pruning only needs to look there.
     */
    private final Deque<Long> reportTimes = new ArrayDeque<>();

    private UpDeviceFlowManager() {
    }

    private static final class Singleton {
        private static final UpDeviceFlowManager INSTANCE = new UpDeviceFlowManager();
    }

    public static UpDeviceFlowManager getInstance() {
        return Singleton.INSTANCE;
    }

    public synchronized void init() {
        reportTimes.clear();
    }

    /**
     * Below 10 monitoring seconds the answer is always batch. Otherwise, with 10 reports in the
     * last second, 10 >= 10 gives batch, while 9 gives real time.
     */
    public synchronized UpDeviceAttributeReportMode checkAttributeReportMode(int monitorWaitingSeconds) {
        if (monitorWaitingSeconds < MONITOR_SECONDS) {
            return UpDeviceAttributeReportMode.REPORT_IN_BATCH;
        }
        dropOld(System.currentTimeMillis());
        return reportTimes.size() >= MAX_REAL_TIME_REPORTS
                ? UpDeviceAttributeReportMode.REPORT_IN_BATCH
                : UpDeviceAttributeReportMode.REPORT_IN_REAL_TIME;
    }

    public synchronized void recordDeviceReport(String deviceId) {
        long now = System.currentTimeMillis();
        reportTimes.addLast(now);
        dropOld(now);
        Log.logger().info("UpDeviceFlowManager recordDeviceReport deviceId={}, reports in window={}", deviceId, reportTimes.size());
    }

    private void dropOld(long now) {
        // A report exactly 1000 ms old stays in the window; only strictly older ones are removed.
        while (!reportTimes.isEmpty() && now - reportTimes.peekFirst() > WINDOW_MS) {
            reportTimes.pollFirst();
        }
    }
}
