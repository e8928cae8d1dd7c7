/*
 * Callbacks for per-device frames, either parsed or raw bytes.
 */
package app.localdevice;

public interface FrameListener {
    void onFrame(String devId, int type, int length, byte[] value);

    void onRawFrame(String devId, byte[] value);
}
