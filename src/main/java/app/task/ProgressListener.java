package app.task;

/**
 * Reports progress as an amount done so far out of a total.
 */
public interface ProgressListener {
    void onProgress(long current, long all);
}
