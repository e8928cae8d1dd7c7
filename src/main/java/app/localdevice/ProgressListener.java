/*
 * Single callback reporting progress for a device's session id.
 */
package app.localdevice;

public interface ProgressListener {
    void onProgress(String devId, int sessionId);
}
