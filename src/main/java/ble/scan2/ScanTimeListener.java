package ble.scan2;

/**
 * Notifies of a timeout and of a time range given as start and end.
 */
public interface ScanTimeListener {
    void onTimeout();
    void onTimeRange(long start, long end);
}
