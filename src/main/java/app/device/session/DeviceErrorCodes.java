package app.device.session;

/**
 * Numeric code constants plus two handlers that each take a code: function disabled and permission
 * invalid.
 */
public interface DeviceErrorCodes {

    int CODE_10 = 10;

    int CODE_11 = 11;

    int CODE_12 = 12;

    int CODE_13 = 13;

    int CODE_20 = 20;

    int CODE_21 = 21;

    int CODE_30 = 30;

    void funDisable(int code);

    void permissionInvalid(int code);
}
