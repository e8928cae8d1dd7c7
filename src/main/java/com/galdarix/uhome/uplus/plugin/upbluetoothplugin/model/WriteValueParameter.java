/*
 * Immutable holder for one characteristic write. The constructor sets all five strings once and
 * the getters only read them back, so a request built from them cannot change after it is passed
 * on.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.model;

/**
 * A write to a characteristic: value in hex; writeType "writeWithoutResponse" writes without
 * the device's answer.
 */
public class WriteValueParameter {
    private final String address;
    private final String serviceUUID;
    private final String characteristicUUID;
    private final String value;
    private final String writeType;

    /**
     * Values are stored as given, with no checks, so any of them may be null or empty.
     */
    public WriteValueParameter(String address, String serviceUUID, String characteristicUUID, String value, String writeType) {
        this.address = address;
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.value = value;
        this.writeType = writeType;
    }

    public String getAddress() {
        return address;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getCharacteristicUUID() {
        return characteristicUUID;
    }

    public String getValue() {
        return value;
    }

    public String getWriteType() {
        return writeType;
    }
}
