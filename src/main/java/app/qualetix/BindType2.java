package app.qualetix;

/**
 * the type of bind.
 */
public enum BindType2 {

    /**
     * bluetooth
     */
    BLE,

    /**
     * zigbee
     */
    Zigbee
}
