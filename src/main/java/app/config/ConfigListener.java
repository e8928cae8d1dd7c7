/*
 * Callback contract for the configuration events that ConfigNotifier fans out: process updates,
 * state changes and per-device progress.
 */
package app.config;

public interface ConfigListener {

    void onProcessUpdate(int reason, int error);

    void onStateChanged(int sn, int state, int error);

    void onDeviceStateChanged(String devId, int progress, int result, int error);
}
