/*
 * Lists connection kinds, each with a one-bit code from 1 (bit 0) up to 4096 (bit 12), so several
 * kinds can be ORed into one int mask, plus a text label.
 */
package app.device.session;

public enum ConnectionType {
    BLE(1 << 0, "Ble"),
    PureBLE(1 << 1, "PureBle"),
    HiRouter(1 << 2, "HIRouter"),
    SoftAp(1 << 3, "SoftAp"),
    NewDirectLink(1 << 4, "NewDirectLink"),
    BleMesh(1 << 5, "BleMesh"),
    BleADV(1 << 6, "BleADV"),
    SmartLink(1 << 7, "Smartlink"),
    WithoutWifi(1 << 8, "WithoutWifi"),
    Other(1 << 9, "Other"),
    ManageFrame(1 << 10, "ManageFrame"),
    UMesh(1 << 11, "UMesh"),
    CloudDirectLink(1 << 12, "CloudDirectLink"),
    ;

    public final int code;
    public final String label;

    ConnectionType(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
