/*
 * Downloads a task's resource link into its download file and checks the MD5. The calling thread
 * blocks until the download delegate reports an outcome or ten minutes pass. The delegate's
 * callbacks may run on another thread and share a latch and a settled flag with process. Only the
 * first of cancel, failure, success, timeout or interrupt records its state code. The handle field
 * is shared with cancel, which can stop a running download from another thread.
 */
package com.galdarix.uhome.uplus.resource.process.download;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadCallback;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadDelegate;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadHandle;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessorBase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * download processor. download the resource link to the task's download file and verify its hash.
 */
public class UpResourceDownloader extends UpResourceProcessorBase {

    private static final String TAG = "UpResourceDownloader";
    /**
     * This is how long process waits for a callback; after that the state becomes 13 and the
     * download is cancelled.
     */
    private static final long WAIT_RESULT_MINUTES = 10;

    private final UpDownloadDelegate downloadDelegate;
    /**
     * The field is volatile because cancel or cancelHandle may read it from another thread while
     * process assigns it; it stays null until create returns.
     */
    private volatile UpDownloadHandle handle;

    public UpResourceDownloader(FileDelegate fileDelegate, UpDownloadDelegate downloadDelegate) {
        super(fileDelegate);
        this.downloadDelegate = downloadDelegate;
    }

    @Override
    public String name() {
        return TAG;
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(final UpResourceTask task, UpResourcePrompter prompter, final UpResourceListener listener) {
        this.setState(2);
        final UpResourceInfo info = task.getResourceInfo();
        String downloadFile = task.getDownloadFile();
        // A blank link or target path fails at once with state 11, before any file is touched.
        if (UpResourceHelper.isBlank(info.getLink()) || UpResourceHelper.isBlank(downloadFile)) {
            this.setState(11);
            return new UpResourceResult<>(getErrorCodeFromState(), info, "下载资源失败");
        }
        // The old file is removed first so the download writes into a fresh file.
        if (fileDelegate.exists(downloadFile)) {
            fileDelegate.delete(downloadFile);
        }
        // Any of the cancel, failure or success callbacks releases the latch. The flag lets only
        // the first outcome, or the timeout, set the state, so a callback that arrives later
        // cannot overwrite it.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean settled = new AtomicBoolean(false);
        UpResourceLog.logger().info("开始下载资源-->{}, link={}", task.getTaskId(), info.getLink());
        handle = downloadDelegate.create(info.getLink(), fileDelegate.getParentPath(downloadFile),
                fileDelegate.getFilename(downloadFile), new UpDownloadCallback() {
                    @Override
                    public void onTaskStart(UpDownloadHandle handle) {
                        if (listener != null) {
                            listener.onProgressChanged(info, task.getTaskId(), 0);
                        }
                    }

                    @Override
                    public void onTaskCancel(UpDownloadHandle handle) {
                        if (settled.compareAndSet(false, true)) {
                            setState(12);
                        }
                        done.countDown();
                    }

                    @Override
                    public void onTaskFailure(UpDownloadHandle handle, Throwable throwable) {
                        UpResourceLog.logger().warn("download failed: {}", throwable.getMessage());
                        if (settled.compareAndSet(false, true)) {
                            setState(11);
                        }
                        done.countDown();
                    }

                    @Override
                    public void onTaskSuccess(UpDownloadHandle handle) {
                        if (settled.compareAndSet(false, true)) {
                            setState(10);
                        }
                        done.countDown();
                    }

                    @Override
                    public void onProgressChanged(UpDownloadHandle handle, int progress) {
                        if (listener != null) {
                            listener.onProgressChanged(info, task.getTaskId(), progress);
                        }
                    }
                });
        try {
            // await returns false when ten minutes pass with no callback; the download is then
            // cancelled, and a cancel callback arriving afterwards finds settled already true.
            if (!done.await(WAIT_RESULT_MINUTES, TimeUnit.MINUTES)) {
                if (settled.compareAndSet(false, true)) {
                    setState(13);
                }
                cancelHandle();
            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to callers; the download
            // is cancelled and recorded as state 11.
            Thread.currentThread().interrupt();
            if (settled.compareAndSet(false, true)) {
                setState(11);
            }
            cancelHandle();
        }
        UpResourceLog.logger().info("结束下载资源-->{}, state={}", task.getTaskId(), getState());
        // When the recorded state is not successful, the file's hash is never checked.
        if (!isSuccessful()) {
            return new UpResourceResult<>(getErrorCodeFromState(), info, "下载资源失败");
        }
        // Even after a successful download, a hash mismatch turns the result into a failure with
        // state 11.
        if (!verify(downloadFile, info.getHashStr())) {
            this.setState(11);
            return new UpResourceResult<>(getErrorCodeFromState(), info, "校验资源失败");
        }
        return new UpResourceResult<>(getErrorCodeFromState(), info, "下载资源成功");
    }

    /**
     * A blank hash is not checked. Otherwise the file's MD5 must match, ignoring case.
     */
    private boolean verify(String file, String hash) {
        if (UpResourceHelper.isBlank(hash)) {
            return true;
        }
        try {
            // For example, hash 'ABC123' matches a computed 'abc123'; an exception while hashing
            // counts as a mismatch.
            return hash.equalsIgnoreCase(fileDelegate.calcMD5(file));
        } catch (Exception e) {
            UpResourceLog.logger().warn("calcMD5 failed: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Used on timeout and interrupt, where the delegate is told to cancel without going through
     * the base class's cancel.
     */
    private void cancelHandle() {
        UpDownloadHandle current = handle;
        if (current != null) {
            downloadDelegate.cancel(current);
        }
    }

    @Override
    public boolean cancel() {
        // The delegate is told to cancel only when the base cancel returns true and a handle has
        // already been created.
        boolean cancel = super.cancel();
        UpDownloadHandle current = handle;
        if (cancel && current != null) {
            downloadDelegate.cancel(current);
        }
        return cancel;
    }
}
