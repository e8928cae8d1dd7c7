/*
 * Collects resource-loaded events in a concurrent queue and sends them to the data source in
 * batches of at most 50. reportIfNeed sends a batch only when the network is available, no batch
 * is in flight and the cache holds something. When a batch finishes, whether it succeeds or fails,
 * reportIfNeed runs again to send the next one. debounceHandle decides whether an event for one of
 * four resource types arrives within 3 seconds of the last accepted event with the same type, id
 * and version.
 */
package com.galdarix.uhome.uplus.resource.loadreport;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceScheduler;
import com.galdarix.uhome.uplus.resource.delegate.connection.ConnectionDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceLoadedInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSource;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpLoadReporterImpl implements UpResourceReporter {
    //两次上报防抖的时间差
    private static final long DEBOUNCE_LIMIT_TIME_MILLIS = 3000;
    //每次上报数量最多50
    public static final int REPORT_LIMIT_COUNT = 50;
    /**
     * Maps a key of the form type@id@version to the time in milliseconds of the last event that
     * debounceHandle let through; this class never removes entries.
     */
    Map<String, Long> debounceMap = new ConcurrentHashMap<>();
    //用来缓存待上报的事件
    Queue<UpResourceLoadedInfo> cache = new ConcurrentLinkedQueue<>();
    /**
     * Set just before a batch is sent and cleared in both callbacks, so reportIfNeed returns early
     * while a batch is in flight.
     */
    AtomicBoolean isReporting = new AtomicBoolean(false);
    private ConnectionDelegate connectionDelegate;
    private TimeDelegate timeDelegate;
    UpResourceDataSource dataSource;
    private UpResourceScheduler scheduler;

    public UpLoadReporterImpl(UpResourceDataSource dataSource, ConnectionDelegate connectionDelegate, TimeDelegate timeDelegate, UpResourceScheduler scheduler) {
        this.connectionDelegate = connectionDelegate;
        this.timeDelegate = timeDelegate;
        this.dataSource = dataSource;
        this.scheduler = scheduler;
    }

    @Override
    public void track(String id, UpResourceType type, String version) {
    }

    /**
     * Checks run in this order: network, in-flight flag, empty cache, empty batch. Any failed
     * check logs the reason and returns without touching the flag.
     */
    private void reportIfNeed() {
        //1.是否可以上报
        if (!connectionDelegate.isAvailable()) {
            UpResourceLog.logger().info("reportIfNeed network is not Available");
            return;
        }
        //2.是否已经在上报 或者 缓存已经为空
        if (isReporting.get()) {
            UpResourceLog.logger().info("reportIfNeed now is reporting.");
            return;
        }
        if (cache.isEmpty()) {
            UpResourceLog.logger().info("reportIfNeed cache infolist is empty");
            return;
        }
        //3.获取数据
        final List<UpResourceLoadedInfo> reportData = prepareReportData();
        if (UpResourceHelper.isBlank(reportData)) {
            UpResourceLog.logger().info("获取到的待上传数据为空。");
            return;
        }
        //4.上报
        isReporting.set(true);
        UpResourceLog.logger().info("reportIfNeed call reportDelegate reportResLoadedInfo reportData = {}", reportData);
        // The request and both callbacks run on the scheduler's report single-thread pool. Each
        // callback clears the flag before calling reportIfNeed again, so a cache of 120 drains as
        // batches of 50, 50 and 20.
        dataSource.reportResLoadedInfo(reportData).subscribeOn(scheduler.reportSingleThreadPool()).observeOn(scheduler.reportSingleThreadPool()).subscribe(new Consumer<UpResourceResult>() {
            @Override
            public void accept(UpResourceResult resourceResult) throws Exception {
                UpResourceLog.logger().info("reportIfNeed call reportDelegate onResult  resourceResult = {}, reportData = {}", resourceResult, reportData);
                isReporting.set(false);
                reportIfNeed();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                UpResourceLog.logger().warn("dataSource.reportResLoadedInfo throwable = ", throwable);
                isReporting.set(false);
                reportIfNeed();
            }
        });
    }

    /**
     * With 50 or fewer cached events it copies the whole queue and clears it. With more, it polls
     * exactly REPORT_LIMIT_COUNT events from the head and leaves the rest queued.
     */
    private List<UpResourceLoadedInfo>prepareReportData() {
        List<UpResourceLoadedInfo> tempReportList = new ArrayList<>();
        if (cache.size() <= REPORT_LIMIT_COUNT) {
            tempReportList.addAll(cache);
            cache.clear();
            return tempReportList;
        }
        // Keeps polling until the list holds 50 items. A null poll adds nothing and the loop tries
        // again.
        for (; tempReportList.size() < REPORT_LIMIT_COUNT; ) {
            try {
                UpResourceLoadedInfo info = cache.poll();
                if (info != null) {
                    tempReportList.add(info);
                }
            } catch (Throwable e) {
                UpResourceLog.logger().info("add item to report list error ", e);
            }
        }
        UpResourceLog.logger().info("after prepareReportData cache size = {}", cache.size());
        return tempReportList;
    }

    /**
     * A return of true means the event falls inside the debounce window and should be dropped.
     * Types other than VIDEO, DEVICE_CONFIG, LUA_DEVICE and CONFIG_FILE always return false and
     * are never recorded.
     */
    private boolean debounceHandle(String id, UpResourceType type, String version) {
        if (!UpResourceType.VIDEO.equals(type) &&
                !UpResourceType.DEVICE_CONFIG.equals(type) &&
                !UpResourceType.LUA_DEVICE.equals(type) &&
                !UpResourceType.CONFIG_FILE.equals(type)) {
            return false;
        }
        String key = type + "@" + id + "@" + version;
        Long lastTimeStamp = debounceMap.get(key);
        long currentTimeStamp = timeDelegate.currentTimeMillis();
        // A missing or non-positive timestamp counts as a first sighting and falls through to be
        // recorded.
        if (lastTimeStamp == null || lastTimeStamp <= 0) {
            //没有上次的时间就直接入缓存
        } else {
            long timePass = currentTimeStamp - lastTimeStamp;
            // The window is measured from the last accepted event, because a suppressed call does
            // not update the map. Example: accepted at 10000 ms, then a call at 12500 gives 2500
            // <= 3000 and returns true; a call at 13001 gives 3001 and is accepted, storing 13001.
            if (timePass <= DEBOUNCE_LIMIT_TIME_MILLIS) {
                //没超过时间，直接返回
                return true;
            }
        }
        debounceMap.put(key, currentTimeStamp);
        return false;
    }
}
