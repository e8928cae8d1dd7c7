/*
 * Adapts UpDownloader to the resource module's download delegate. It runs each download with
 * retries and records timing, network, background and per-attempt block details on its handle.
 * create builds a handle and runs retryDownload on the calling thread. That loop returns only once
 * the task succeeds, is cancelled, fails with error code 400 or uses up its attempts. Each attempt
 * puts the handle in the link-keyed map and creates a downloader record whose listener updates the
 * loop flags and passes chosen events to a shared listener, which finds the handle by the record's
 * source URI and calls the user's callback. Connection and background listeners registered in the
 * constructor append info to every handle in the map, and success or a final failure removes the
 * handle.
 */
package com.galdarix.uhome.uplus.resource.delegate.download.impl;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.downloader.UpDownloadException;
import com.galdarix.uhome.uplus.downloader.UpDownloadListener;
import com.galdarix.uhome.uplus.downloader.UpDownloadRecord;
import com.galdarix.uhome.uplus.downloader.UpDownloader;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.delegate.connection.ConnectionDelegate;
import com.galdarix.uhome.uplus.resource.delegate.connection.impl.UpConnectionListener;
import com.galdarix.uhome.uplus.resource.delegate.connection.impl.UpConnectionMonitor;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadBackgroundRunInfo;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadBlockInfo;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadCallback;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadDelegate;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadHandle;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadNetInfo;
import com.galdarix.uhome.uplus.resource.delegate.system.impl.UpResourceRunInBackgroundListener;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dns;
import okhttp3.logging.HttpLoggingInterceptor;

@SuppressWarnings("java:S6548")
public class UpDownloaderDelegate implements UpDownloadDelegate {

    //重试默认参数设置
    private static final int MIN_RETRY_COUNT = 0;
    /**
     * Bounds for setDownloadRetryCount; the count is of extra attempts after the first, so the top
     * value allows six attempts in all.
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Delays are in seconds: retryDelay multiplies by 1000 before sleeping, and
     * setDownloadRetryDelay keeps the value within 0 to 60.
     */
    private static final int DEFAULT_RETRY_DELAY = 5; //初始重试间隔
    private static final int MAX_RETRY_DELAY = 60;
    private static final int MIN_RETRY_DELAY = 0;

    private final UpDownloader downloader;

    //任务句柄列表
    private final Map<String /* link */, UpDownloaderHandle> handles = new ConcurrentHashMap<>();

    /**
     * create copies this into a fresh counter for each download, and retryDownload compares the
     * remaining count with it to spot the first attempt.
     */
    private final AtomicInteger requestRetryCount;

    private final AtomicInteger requestRetryDelay;

    /**
     * Set by the background listener and read by create to stamp each new handle with the current
     * state.
     */
    private boolean isInBackground;

    /**
     * Instance field initializers run before this body, so both listener fields are already set
     * when registered here; the connection listener is added only when the injected delegate is an
     * UpConnectionMonitor.
     */
    public UpDownloaderDelegate(Context context, Dns httpDns) {
        downloader = UpDownloader.initialize(context, httpDns, HttpLoggingInterceptor.Level.BASIC);
        requestRetryCount = new AtomicInteger(0);
        requestRetryDelay = new AtomicInteger(DEFAULT_RETRY_DELAY);
        ConnectionDelegate connectionDelegate = UpResourceInjection.getInstance().getConnectionDelegate();
        if (connectionDelegate instanceof UpConnectionMonitor) {
            ((UpConnectionMonitor) connectionDelegate).addConnectionListener(upConnectionListener);
        }
        UpResourceInjection.getInstance().getRunInBackgroundMonitor().addListener(runInBackgroundListener);
    }

    /**
     * Returns null for any other connection delegate, and putHandle still passes that null on to
     * the handle.
     */
    private UpDownloadNetInfo getCurrentDownloadNetInfo() {
        ConnectionDelegate connectionDelegate = UpResourceInjection.getInstance().getConnectionDelegate();
        if (connectionDelegate instanceof UpConnectionMonitor) {
            return ((UpConnectionMonitor) connectionDelegate).getCurrentDownloadNetInfo();
        }

        return null;
    }

    private final UpConnectionListener upConnectionListener = new UpConnectionListener() {

        @Override
        public void onConnectionChanged(Context context, boolean connect, NetworkInfo info) {
            // Keys are read first and each handle looked up after, so a handle removed in between
            // comes back null and is skipped.
            for (String link : handles.keySet()) {
                UpDownloaderHandle handle = handles.get(link);
                if (handle != null) {
                    handle.addUpDownloadNetInfo(getCurrentDownloadNetInfo());
                }
            }
        }

    };

    /**
     * One info object is built per change and the same instance is appended to every handle in the
     * map.
     */
    private final UpResourceRunInBackgroundListener runInBackgroundListener = new UpResourceRunInBackgroundListener() {

        @Override
        public void onInBackgroundStateChanged(boolean background) {
            isInBackground = background;
            UpDownloadBackgroundRunInfo info = new UpDownloadBackgroundRunInfo();
            info.setIfBackgroundRun(isInBackground);
            info.setBackgroundRunTime(System.currentTimeMillis());
            for (String link : handles.keySet()) {
                UpDownloaderHandle handle = handles.get(link);
                if (handle != null) {
                    handle.addUpDownloadBackgroundRunInfo(info);
                }
            }
        }
    };

    /**
     * Lets each event share invokeCallback's lookup and null checks, varying only which callback
     * method is called.
     */
    private interface CallbackFunction {
        void call(final UpDownloadRecord record, final UpDownloaderHandle handle, final UpDownloadCallback callback);
    }

    /**
     * Per-attempt listeners in retryDownload decide what reaches this one: a start only from the
     * first attempt, and a failure only when no further attempt will run.
     */
    private UpDownloadListener listener = new UpDownloadListener() {
        @Override
        public void onTaskStart(UpDownloadRecord record) {
            UpResourceLog.logger().info("record='{}'", record);
            invokeCallback(record, new CallbackFunction() {
                @Override
                public void call(UpDownloadRecord record, UpDownloaderHandle handle, UpDownloadCallback callback) {
                    callback.onTaskStart(handle);
                }
            });
        }

        @Override
        public void onTaskPause(UpDownloadRecord record) {

        }

        @Override
        public void onTaskCancel(UpDownloadRecord record) {
            UpResourceLog.logger().info("record='{}'", record);
            invokeCallback(record, new CallbackFunction() {
                @Override
                public void call(UpDownloadRecord record, UpDownloaderHandle handle, UpDownloadCallback callback) {
                    callback.onTaskCancel(handle);
                }
            });
        }

        @Override
        public void onTaskFailure(UpDownloadRecord record, final Throwable throwable) {
            UpResourceLog.logger().info("record='{}'", record);
            invokeCallback(record, new CallbackFunction() {
                @Override
                public void call(UpDownloadRecord record, UpDownloaderHandle handle, UpDownloadCallback callback) {
                    callback.onTaskFailure(handle, throwable);
                }
            });
            // Removed after the callback, so any later event for this source URI finds no handle
            // and is dropped.
            removeHandle(record.getSourceUri());
        }

        @Override
        public void onTaskSuccess(UpDownloadRecord record) {
            UpResourceLog.logger().info("record='{}'", record);
            invokeCallback(record, new CallbackFunction() {
                @Override
                public void call(UpDownloadRecord record, UpDownloaderHandle handle, UpDownloadCallback callback) {
                    callback.onTaskSuccess(handle);
                }
            });
            removeHandle(record.getSourceUri());
        }

        @Override
        public void onProgressChanged(UpDownloadRecord record, final int progress) {
            UpResourceLog.logger().info("record='{}'", record);
            invokeCallback(record, new CallbackFunction() {
                @Override
                public void call(UpDownloadRecord record, UpDownloaderHandle handle, UpDownloadCallback callback) {
                    callback.onProgressChanged(handle, progress);
                }
            });
        }
    };

    @Override
    public UpDownloadHandle create(final String link, final String dirPath, final String fileName, final UpDownloadCallback callback) {
        final UpDownloaderHandle handle = new UpDownloaderHandle(link, callback);
        UpDownloadBackgroundRunInfo info = new UpDownloadBackgroundRunInfo();
        info.setIfBackgroundRun(isInBackground);
        info.setBackgroundRunTime(System.currentTimeMillis());
        handle.addUpDownloadBackgroundRunInfo(info);
        // Runs on the calling thread, so the handle is returned only after the download has ended.
        // With a configured count of 2, the copy starts at 2 and allows three attempts.
        retryDownload(new AtomicInteger(requestRetryCount.get()), dirPath, fileName, handle);
        return handle;
    }

    @Override
    public void start(UpDownloadHandle handle) {
        //empty implementation
    }

    @Override
    public void cancel(UpDownloadHandle handle) {
        // Removes the record from the downloader and the handle from the map, so later events for
        // its link no longer reach the callback.
        if (handle instanceof UpDownloaderHandle) {
            UpDownloaderHandle theHandle = (UpDownloaderHandle) handle;
            UpDownloadRecord record = theHandle.getRecord();
            downloader.removeRecord(record);
            removeHandle(theHandle.getLink());
        }
    }

    @Override
    public void setDownloadRetryCount(int retryCount) {
        // Clamped to 0..5: 9 becomes 5 and -2 becomes 0.
        retryCount = Math.max(retryCount, MIN_RETRY_COUNT);
        retryCount = Math.min(retryCount, MAX_RETRY_COUNT);
        requestRetryCount.set(retryCount);
    }

    @Override
    public void setDownloadRetryDelay(int retryDelay) {
        // Clamped to 0..60 seconds: 100 becomes 60, which gives a 60000 ms sleep before each
        // retry.
        retryDelay = Math.max(retryDelay, MIN_RETRY_DELAY);
        retryDelay = Math.min(retryDelay, MAX_RETRY_DELAY);
        requestRetryDelay.set(retryDelay);
    }

    private void putHandle(String link, UpDownloaderHandle handle) {
        // Every put appends a network entry, so a handle gains one per attempt.
        handle.addUpDownloadNetInfo(getCurrentDownloadNetInfo());
        handles.put(link, handle);
    }

    private void removeHandle(String link) {
        handles.remove(link);
    }

    private UpDownloaderHandle getHandleByLink(String link) {
        return handles.get(link);
    }

    private void invokeCallback(final UpDownloadRecord record, final CallbackFunction function) {
        // With no handle for the URI, or no callback on it, the event is dropped.
        UpDownloaderHandle handle = getHandleByLink(record.getSourceUri());
        if (handle != null) {
            UpDownloadCallback callback = handle.getCallback();
            if (callback != null) {
                function.call(record, handle, callback);
            }
        }
    }

    private void invokeDownloadRecordToHandle(UpDownloadRecord record) {
        if (record == null) {
            UpResourceLog.logger().error("invokeDownloadRecord is null!");
            return;
        }
        // Stamps the end time and takes the file size from the record, for success, cancel and
        // reported failures.
        UpDownloaderHandle handle = getHandleByLink(record.getSourceUri());
        if (handle != null) {
            handle.setEndDownloadTime(System.currentTimeMillis());
            handle.setFileSize(record.getSourceSize());
        }
    }

    private void retryDelay() {
        try {
            // An interrupt is logged and the retry then runs at once, without the rest of the
            // delay.
            Thread.sleep(requestRetryDelay.get() * 1000);
        } catch (InterruptedException e) {
            UpResourceLog.error(e);
        }
    }

    /**
     * 重试下载
     *
     * @param retryTime 重试次数
     * @param dirPath   文件路径
     * @param fileName  文件名称
     * @param handle    回调HANDLE
     */
    private void retryDownload(AtomicInteger retryTime, String dirPath, String fileName,
                               final UpDownloaderHandle handle) {

        // downloading marks an attempt in flight; completed means no further attempt should run.
        // Both are set from listener callbacks that may run on other threads.
        final AtomicBoolean downloading = new AtomicBoolean();
        final AtomicBoolean completed = new AtomicBoolean();
        handle.setStartDownloadTime(System.currentTimeMillis());
        // Number of retries made, stored on the handle: the second attempt sets it to 1.
        AtomicInteger reTryCount = new AtomicInteger(0);
        // The host is resolved once per download, before any attempt.
        recordResourceIP(handle);
        // Runs at most retryTime + 1 attempts: with 2, attempts run at 2, 1 and 0, and the last
        // leaves it at -1. While an attempt is in flight the loop spins until a callback clears
        // downloading; its end and count are read again then, as a callback may come between the checks.
        while (!completed.get() && (downloading.get() || retryTime.get() >= 0)) {
            if (downloading.get() || completed.get() || retryTime.get() < 0) {
                continue;
            }
            downloading.set(true);
            UpResourceLog.logger().info("retryDownload--retryTime:{},filename:{}", retryTime, fileName);
            // With a configured count of 2, only the attempt made while retryTime is still 2
            // counts as first; later ones wait the delay first.
            final boolean firstDownload = retryTime.get() == requestRetryCount.get();
            if (!firstDownload) {
                handle.setReTryCount(reTryCount.incrementAndGet());
                retryDelay();
                // A cancel during the delay has already ended the task.
                if (completed.get()) {
                    break;
                }
            }
            final UpDownloadBlockInfo upDownloadBlockInfo = new UpDownloadBlockInfo();
            upDownloadBlockInfo.setBlockStartTime(System.currentTimeMillis());
            // Each attempt appends its own block, which its listener completes on success, failure
            // or cancel.
            handle.addUpDownloadBlockInfo(upDownloadBlockInfo);
            // The count left after this attempt: with a count of 1, the first attempt gets 0 and
            // the second gets -1.
            final int finalRetryTime = retryTime.decrementAndGet();
            // Re-put on every attempt, which also appends the current network info to the handle.
            // It is put before the record starts, so events of a quickly ending download find it.
            putHandle(handle.getLink(), handle);
            handle.setRecord(downloader.createRecord(Uri.parse(handle.getLink()), new File(dirPath), fileName,
                    null, new UpDownloadListener() {
                @Override
                public void onTaskStart(UpDownloadRecord record) {
                    // Only the first attempt reports a start, so the callback sees a single start
                    // across retries.
                    if (firstDownload) {
                        listener.onTaskStart(record);
                    }
                }

                @Override
                public void onTaskPause(UpDownloadRecord record) {
                    listener.onTaskPause(record);
                }

                @Override
                public void onTaskCancel(UpDownloadRecord record) {
                    // Ending the task here makes the loop exit, or break after a pending retry
                    // delay.
                    completed.set(true);
                    downloading.set(false);
                    invokeDownloadRecordToHandle(record);
                    updateDownloadBlockInfo(upDownloadBlockInfo, false, "task canceled", record);
                    listener.onTaskCancel(record);
                }

                @Override
                public void onTaskFailure(UpDownloadRecord record, Throwable throwable) {
                    updateDownloadBlockInfo(upDownloadBlockInfo, false, throwable.getMessage(), record);
                    // A 400 error ends retrying at once, whatever count remains.
                    if (throwable instanceof UpDownloadException
                            && ((UpDownloadException) throwable).getErrorCode() == 400) {
                        completed.set(true);
                    }
                    downloading.set(false);
                    // With a count of 1, a failure when finalRetryTime is 0 stays silent and the
                    // loop retries; at -1, or after a 400, it is reported and the handle removed.
                    if (completed.get() || finalRetryTime < 0) {
                        invokeDownloadRecordToHandle(record);
                        listener.onTaskFailure(record, throwable);
                    }
                }

                @Override
                public void onTaskSuccess(UpDownloadRecord record) {
                    // Setting completed before clearing downloading keeps the loop from starting
                    // another attempt in between.
                    completed.set(true);
                    downloading.set(false);
                    updateDownloadBlockInfo(upDownloadBlockInfo, true, "", record);
                    invokeDownloadRecordToHandle(record);
                    listener.onTaskSuccess(record);
                }

                @Override
                public void onProgressChanged(UpDownloadRecord record, int progress) {
                    listener.onProgressChanged(record, progress);
                }
            }));
        }
    }

    private void updateDownloadBlockInfo(UpDownloadBlockInfo upDownloadBlockInfo,
                                         boolean blockResult, String failedReason, UpDownloadRecord record) {
        // Closes this attempt's block with its result, reason, end time and the record's block
        // size.
        upDownloadBlockInfo.setBlockResult(blockResult);
        upDownloadBlockInfo.setBlockFailedReason(failedReason);
        upDownloadBlockInfo.setBlockEndTime(System.currentTimeMillis());
        upDownloadBlockInfo.setBlockSize(record.getBlockSize());
    }

    private void recordResourceIP(UpDownloaderHandle handle) {
        // Looks up the link's host through UpCloud's HTTP DNS and keeps the first address; an
        // empty result or any exception leaves the resource IP unset.
        Uri uri = Uri.parse(handle.getLink());
        String host = uri.getHost();
        UpResourceLog.logger().info("host:{}", host);
        try {
            Dns httpDns = UpCloud.getInstance().getHttpDns();
            if (httpDns != null) {
                List<InetAddress> addressList = httpDns.lookup(host);
                if (addressList.size() > 0) {
                    handle.setResourceIP(addressList.get(0).getHostAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
