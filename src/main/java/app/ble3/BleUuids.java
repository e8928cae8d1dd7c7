/*
 * Shared constants for the BLE layer: module tags, numeric codes, connection-state values, action
 * and extra key strings, and one descriptor UUID. The class holds only constants and has no
 * behaviour.
 */
package app.ble3;

import java.util.UUID;

public class BleUuids {

    public static final String MODULE_BLE = "BLE";
    public static final String MODULE_HAL = "HAL";
    public static final String MODULE_USER = "USER";
    public static final String MODULE_API = "API";
    public static final String MODULE_UTIL = "UTIL";

    /**
     * The numeric codes 92 to 99 are declared out of order and spread across the class, so check
     * the full set before adding a code to avoid reusing a value.
     */
    public static final int CODE_97 = 97;

    public static final int CODE_96 = 96;

    public static final int CODE_95 = 95;
    //--监听连接状态
    public static final int STATE_IDLE = 0;
    /**
     * The connection states are the consecutive integers 0 to 5, each distinct, with STATE_IDLE as
     * 0.
     */
    public static final int STATE_CONNECTING= 1;
    public static final int STATE_CONNECTED= 2;
    public static final int STATE_DISCOVERING= 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ERROR = 5;
    /**
     * The action names and extra keys are plain strings matched by value, so two constants with
     * equal text could not be told apart.
     */
    public static final String ACTION_CONNECT_STATE_CHANGED = "action.connect_state_changed";
    public static final String ACTION_CHARACTER_CHANGED = "action.character_changed";

    public static final String EXTRA_CODE = "extra.code";
    public static final String EXTRA_NAME = "extra.name";
    public static final String EXTRA_RSSI = "extra.rssi";
    public static final String EXTRA_SCAN_RECORD = "extra.scan.record";
    public static final String EXTRA_ADDRESS = "extra.address";
    public static final String EXTRA_SERVICE_UUID  = "extra.service.uuid";
    public static final String EXTRA_CHARACTER_UUID = "extra.character.uuid";
    public static final String EXTRA_BYTE_VALUE = "extra.byte.value";
    public static final String EXTRA_STATE = "extra.state";
    public static final String EXTRA_GATT_PROFILE = "extra.gatt.profile";
    public static final String EXTRA_GATT_MTU = "extra.gatt.mtu";

    public static final int CODE_98 = 98;

    public static final int CODE_99 = 99;
    public static final int CODE_94 = 94;
    public static final int CODE_93 = 93;
    public static final int CODE_92 = 92;

    /**
     * This is the 16-bit descriptor value 0x2902 placed in the standard Bluetooth base UUID;
     * UUID.fromString parses it once, when the class initialises.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
