/*
 * Declares the BLE operations an implementing HAL must provide, each addressed by string IDs for
 * the device and, where relevant, the service, characteristic and descriptor, with payloads passed
 * as byte arrays. Most operations also take two long values, a response function pointer and a
 * context pointer, which the implementation carries alongside the request.
 */
package app.ble.hal;

/**
 * The BLE operations the native core asks of the Java HAL: connect-state listening, connect and
 * disconnect, characteristic and descriptor read/write, and notification and indication switches.
 */
public interface EventReporter {
    void disconnect(String deviceId, long respFuncPointer, long contextPointer);

    /**
     * The two disable calls, this one and disableNotification, are the only operations that take
     * no response function or context pointer.
     */
    void disableIndication(String deviceId, String serviceId, String characterId);

    void enableIndication(String deviceId, String serviceId, String characterId, long respFuncPointer, long contextPointer);

    void readDescriptor(String deviceId, String serviceId, String characterId, String descriptorId, long respFuncPointer, long contextPointer);

    void writeDescriptor(String deviceId, String serviceId, String characterId, String descriptorId, byte[] data, long respFuncPointer, long contextPointer);

    void writeCharacteristic(String deviceId, String serviceId, String characterId, byte[] data, long respFuncPointer, long contextPointer);

    void setConnectStateListener(String deviceId, long respFuncPointer, long contextPointer);

    void disableNotification(String deviceId, String serviceId, String characterId);

    void enableNotification(String deviceId, String serviceId, String characterId, long respFuncPointer, long contextPointer);

    /**
     * Same parameters as writeCharacteristic; the name marks it as the write-without-response
     * variant.
     */
    void writeCharacteristicNoRsp(String deviceId, String serviceId, String characterId, byte[] data, long respFuncPointer, long contextPointer);

    void connect(String deviceId, long respFuncPointer, long contextPointer);

    void readCharacteristic(String deviceId, String serviceId, String characterId, long respFuncPointer, long contextPointer);

}
