package app.ble.hal;

/**
 * The BLE operations the native core asks of the Java HAL: connect-state listening, connect and
 * disconnect, characteristic and descriptor read/write, and notification and indication switches.
 */
public interface EventReporter {
    void disconnect(String deviceId, long startTime, long endTime);

    void disableIndication(String deviceId, String serviceId, String characterId);

    void enableIndication(String deviceId, String serviceId, String characterId, long startTime, long endTime);

    void readDescriptor(String deviceId, String serviceId, String characterId, String descriptorId, long startTime, long endTime);

    void writeDescriptor(String deviceId, String serviceId, String characterId, String descriptorId, byte[] data, long startTime, long endTime);

    void writeCharacteristic(String deviceId, String serviceId, String characterId, byte[] data, long startTime, long endTime);

    void setConnectStateListener(String deviceId, long startTime, long endTime);

    void disableNotification(String deviceId, String serviceId, String characterId);

    void enableNotification(String deviceId, String serviceId, String characterId, long startTime, long endTime);

    void writeCharacteristicNoRsp(String deviceId, String serviceId, String characterId, byte[] data, long startTime, long endTime);

    void connect(String deviceId, long startTime, long endTime);

    void readCharacteristic(String deviceId, String serviceId, String characterId, long startTime, long endTime);

}
