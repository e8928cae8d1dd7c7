/*
 * Callback told when the given device reports an attribute change.
 */
package app.cloud;

public interface DeviceAttributeListener {
    void onAttributeChanged(String deviceId, String attribute);
}
