package app.device.session;

/**
 * Binding modes by the config version a device announces ("3", "H", …). Modes up to BindPrior
 * carry a plain version number as code; the later ones carry the set of ConnectionType bits they
 * can be bound by.
 */
public enum ConfigBindingMode {
    UnKnown("", 0),
    SmartAPV3("3", 3),
    SmartAPV4("4", 4),
    BindPrior("5", 5),
    SoftAP_BLE("6", ConnectionType.SoftAp.code | ConnectionType.BLE.code),
    NewDirectLink("7", ConnectionType.NewDirectLink.code),
    bind5G("8", ConnectionType.SoftAp.code | ConnectionType.BLE.code | ConnectionType.WithoutWifi.code),
    CLoudDirectLink("H", ConnectionType.CloudDirectLink.code),
    CLoudDirectLinkV1("I", ConnectionType.CloudDirectLink.code | ConnectionType.WithoutWifi.code);

    public final String name;
    public final int code;

    ConfigBindingMode(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getIndex() {
        return ordinal();
    }

    /**
     * The mode of a config version such as "H"; UnKnown for null and for versions no mode has.
     */
    public static ConfigBindingMode fromName(String name) {
        for (ConfigBindingMode mode : values()) {
            if (mode != UnKnown && mode.name.equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return UnKnown;
    }

    public static ConfigBindingMode fromCode(int code) {
        for (ConfigBindingMode mode : values()) {
            if (mode != UnKnown && mode.code == code) {
                return mode;
            }
        }
        return UnKnown;
    }
}
