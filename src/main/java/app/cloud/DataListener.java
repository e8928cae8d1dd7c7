/*
 * Callback for data from a device, given either as raw bytes or as text.
 */
package app.cloud;

public interface DataListener {
    void onBinaryData(String deviceId, byte[] data);

    void onStringData(String deviceId, String data);
}
