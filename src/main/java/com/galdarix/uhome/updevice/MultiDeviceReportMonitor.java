/*
 * Collects device reports from any thread into a queue and, on one background consumer thread,
 * drains them in batches that are passed to the BatchDeviceStatusManager. Each batch starts with a
 * blocking take and then gathers more items until a time window or a size cap of 50 is hit; the
 * window is 100 ms in high-frequency mode and 200 ms in low-frequency mode. The mode is recomputed
 * after each batch from when the last extra item arrived. Batches are discarded while no manager
 * has been set.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.device.UpDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description: 多设备状态上报监听类
 */
public class MultiDeviceReportMonitor {
    private BatchDeviceStatusManager batchDeviceStatusManager;
    /**
     * No capacity is given, so the deque is bounded only by Integer.MAX_VALUE and offer in report
     * effectively always succeeds.
     */
    private final BlockingQueue<UpDevice> queue = new LinkedBlockingDeque<>();
    private static final int MAX_BATCH_SIZE = 50; // 最大批次大小
    private static final long HIGH_FREQ_TIMEOUT_MS = 100; // 高频模式下的超时时间（毫秒）
    private static final long LOW_FREQ_TIMEOUT_MS = 200; // 低频模式下的超时时间（毫秒）
    private final AtomicBoolean inHighFreqMode = new AtomicBoolean(true);
    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    public void setBatchDeviceStatusManager(BatchDeviceStatusManager batchDeviceStatusManager) {
        this.batchDeviceStatusManager = batchDeviceStatusManager;
    }

    public void report(UpDevice device) {
        if (!queue.offer(device)) {
            UpDeviceLog.logger().warn("队列已满，丢弃数据: {}", device);
        }
    }

    public void startConsuming() {
        // Ensures at most one consumer thread is started per instance.
        if (!isRunning.compareAndSet(false, true)) {
            return; // 如果已经在运行，则不再启动新的线程
        }

        new Thread(() -> {
            long lastReportTime = System.currentTimeMillis();
            while (true) {
                try {
                    UpDevice firstDevice = queue.take(); // 阻塞等待第一个元素
                    List<UpDevice> batch = new ArrayList<>();
                    batch.add(firstDevice);

                    // 开始计时并尝试收集更多数据
                    long startTime = System.currentTimeMillis();
                    long timeoutMillis = getCurrentTimeoutWindow();
                    // Each poll waits up to 10 ms, so a batch may close up to about 10 ms after
                    // the window ends; reaching 50 items closes it at once.
                    while (System.currentTimeMillis() - startTime < timeoutMillis && batch.size() < MAX_BATCH_SIZE) {
                        UpDevice nextDevice = queue.poll(10, TimeUnit.MILLISECONDS); // 尝试获取下一个元素
                        if (nextDevice != null) {
                            batch.add(nextDevice);
                            // Only items gathered after the first one update this time, so a
                            // stream of lone reports does not keep high-frequency mode on.
                            lastReportTime = System.currentTimeMillis(); // 更新最后一次上报时间
                        }
                    }

                    // 处理批量数据
                    if (batchDeviceStatusManager != null) {
                        UpDeviceLog.logger().info("[mango]设备批量流控，{}批量上报：batch.size() = {}",
                                inHighFreqMode.get() ? "高频" : "低频", batch.size());
                        batchDeviceStatusManager.batchNotify(batch);
                    }

                    // 更新频率模式
                    updateFreqMode(lastReportTime);
                } catch (InterruptedException e) {
                    UpDeviceLog.logger().error("MultiDeviceReportMonitor interrupted", e);
                    break;
                }
            }
        }).start();
    }

    private long getCurrentTimeoutWindow() {
        return inHighFreqMode.get() ? HIGH_FREQ_TIMEOUT_MS : LOW_FREQ_TIMEOUT_MS;
    }

    private void updateFreqMode(long lastReportTime) {
        // High mode holds if an extra item arrived within the last 1000 ms. Example: a last extra
        // item 1500 ms ago gives low mode and a 200 ms window for the next batch.
        boolean currentMode = System.currentTimeMillis() - lastReportTime <= 1000;
        if (inHighFreqMode.getAndSet(currentMode) != currentMode) {
            UpDeviceLog.logger().info("切换频率模式: {}", currentMode ? "HIGH" : "LOW");
        }
    }
}
