/*
 * An immutable description of one BLE operation. It holds a RequestType, the target address,
 * service, characteristic and descriptor, an optional payload, and a Bundle callback. One static
 * factory per type chooses how many fields to fill and leaves the rest null. Every factory passes
 * through the constructor chain into the seven-argument constructor, which logs and assigns. The
 * getters return the same values as the public final fields.
 */
package app.ble2;

import android.os.Bundle;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ICallback;

public class BleRequest2 {
    /**
     * Which fields a request carries depends on the factory used. SEARCH and SEARCH_STOP carry
     * only the callback. CONNECT and DISCONNECT add an address. Characteristic reads, writes and
     * notify/indicate toggles add service and character. The descriptor types also set descriptor,
     * and the write types set value.
     */
    public enum RequestType {
        SEARCH,
        SEARCH_STOP,
        CONNECT,
        DISCONNECT,
        READ_CHARACTERISTIC,
        WRITE_CHARACTERISTIC,
        WRITE_CHARACTERISTIC_NO_RSP,
        READ_DESCRIPTOR,
        WRITE_DESCRIPTOR,
        ENABLE_NOTIFICATION,
        ENABLE_INDICATION,
        DISABLE_NOTIFICATION,
        DISABLE_INDICATION
    }

    /**
     * Null for SEARCH and SEARCH_STOP, which are built by the two-argument constructor.
     */
    public final String address;
    public final String service;
    public final String character;
    /**
     * Set only by requestReadDescriptor and requestWriteDescriptor. Every other path passes null
     * here.
     */
    public final String descriptor;
    public final ICallback<Bundle> callback;
    public final byte[] value;
    public final RequestType type;

    /**
     * Used by the two search factories. Address, service, character, descriptor and value all end
     * up null.
     */
    public BleRequest2(RequestType type, ICallback<Bundle> callback) {
        this(type, null, null, null, callback);
    }

    /**
     * Descriptor and value are null. Connect and disconnect also pass null service and character.
     * Reads and the four notification or indication toggles fill them.
     */
    public BleRequest2(RequestType type, String address, String service,
                        String character, ICallback<Bundle> callback) {
        this(type, address, service, character, null, null, callback);
    }

    /**
     * Used by both characteristic write types. Descriptor is null and value carries the payload.
     */
    public BleRequest2(RequestType type, String address, String service,
                        String character, byte[] value, ICallback<Bundle> callback) {
        this(type, address, service, character, null, value, callback);
    }

    /**
     * Every constructor and factory ends here, so the debug line is logged exactly once per
     * request. The address shows as null for search requests.
     */
    public BleRequest2(RequestType type, String address,
                        String service, String character, String descriptor, byte[] value, ICallback<Bundle> callback) {

        uSDKLogger.d("BLE","HAL","BleRequestMode init(%s,%s)", type, address);

        this.type = type;
        this.address = address;
        this.service = service;
        this.character = character;
        this.descriptor = descriptor;
        // The array is kept by reference. getValue() and the public field both return the caller's own
        // array, so later changes to it show through.
        this.value = value;
        this.callback = callback;
    }

    public static BleRequest2 requestSearch(ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.SEARCH, callback);
    }

    public static BleRequest2 requestSearchStop(ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.SEARCH_STOP, callback);
    }

    public static BleRequest2 requestConnect(String address, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.CONNECT, address, null, null, callback);
    }

    public static BleRequest2 requestDisconnect(String address, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.DISCONNECT, address, null, null, callback);
    }

    public static BleRequest2 requestReadCharacteristic(String address, String service, String character, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.READ_CHARACTERISTIC, address, service, character, callback);
    }

    public static BleRequest2 requestWriteCharacteristic(String address, String service, String character, byte[] value, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.WRITE_CHARACTERISTIC, address, service, character, value, callback);
    }

    public static BleRequest2 requestWriteCharacteristicNoRsp(String address, String service, String character, byte[] value, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.WRITE_CHARACTERISTIC_NO_RSP, address, service, character,
                value, callback);
    }

    /**
     * A descriptor read passes an explicit null value, because it needs the descriptor argument
     * that only this constructor takes.
     */
    public static BleRequest2 requestReadDescriptor(String address, String service, String character, String descriptor, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.READ_DESCRIPTOR, address, service, character, descriptor, null, callback);
    }

    public static BleRequest2 requestWriteDescriptor(String address, String service, String character, String descriptor, byte[] value, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.WRITE_DESCRIPTOR, address, service, character, descriptor, value, callback);
    }

    public static BleRequest2 requestEnableNotification(String address, String service, String character, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.ENABLE_NOTIFICATION, address, service, character, callback);
    }

    public static BleRequest2 requestEnableIndication(String address, String service, String character, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.ENABLE_INDICATION, address, service, character, callback);
    }

    public static BleRequest2 requestDisableNotification(String address, String service, String character, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.DISABLE_NOTIFICATION, address, service, character, callback);
    }

    public static BleRequest2 requestDisableIndication(String address, String service, String character, ICallback<Bundle> callback) {
        return new BleRequest2(RequestType.DISABLE_INDICATION, address, service, character, callback);
    }

    public String getAddress() {
        return address;
    }

    public RequestType getType() {
        return type;
    }

    public String getService() {
        return service;
    }

    public String getCharacter() {
        return character;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * The payload bytes and the callback are left out of the text, so log lines show the target of
     * a request but never its data.
     */
    @Override
    public String toString() {
        return "BleRequestMode{" +
                "type=" + type +
                ", address=" + address +
                ", service=" + service +
                ", character=" + character +
                ", descriptor=" + descriptor +
                '}';
    }

    public ICallback<Bundle> getCallback() {
        return callback;
    }
}
