/*
 * Maps each device configuration method the discovery flow knows to the scanner's ConfigType bit
 * mask, an optional new-direct-link verification method and a display label. The last three
 * constants split the single NEW_DIRECT_LINK mask by how the device is verified, so the mask alone
 * does not identify a constant.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.model;

import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.NewDirectLinkVerificationMethod;

public enum DiscoverDeviceConfigType {
    BLE(ConfigType.BLE.getMask(), null, "蓝牙"),
    PURE_BLE(ConfigType.PURE_BLE.getMask(), null, "纯蓝牙"),
    HI_ROUTER(ConfigType.HI_ROUTER.getMask(), null, "极路由"),
    SOFT_AP(ConfigType.SOFT_AP.getMask(), null, "SoftAP"),
    NEW_DIRECT_LINK(ConfigType.NEW_DIRECT_LINK.getMask(), null, "新直连设备"),
    BLE_MESH(ConfigType.BLE_MESH.getMask(), null, "MESH"),
    BLE_ADV(ConfigType.BLE_ADV.getMask(), null, "蓝牙广播设备"),
    SMARTLINK(ConfigType.SMARTLINK.getMask(), null, "SmartLink"),
    BIND_WITHOUT_WIFI(ConfigType.BIND_WITHOUT_WIFI.getMask(), null, "先绑后配"),
    /**
     * Same mask as NEW_DIRECT_LINK; only method differs, and it is null for the nine constants
     * above.
     */
    NEW_DIRECT_LINK_CODE(ConfigType.NEW_DIRECT_LINK.getMask(), NewDirectLinkVerificationMethod.VERIFICATION_CODE, "NewDirectLink@code"),
    NEW_DIRECT_LINK_KEY(ConfigType.NEW_DIRECT_LINK.getMask(), NewDirectLinkVerificationMethod.MANUAL_CONFIRM, "NewDirectLink@key"),
    NEW_DIRECT_LINK_WITHOUT_VERIFICATION(ConfigType.NEW_DIRECT_LINK.getMask(),
            NewDirectLinkVerificationMethod.WITHOUT_VERIFICATION, "NewDirectLink@withoutVerification");

    private final int mask;
    private final String name;
    private final NewDirectLinkVerificationMethod method;

    DiscoverDeviceConfigType(int mask, NewDirectLinkVerificationMethod method, String name) {
        this.mask = mask;
        this.name = name;
        this.method = method;
    }

    /**
     * Returns the label, not the constant name: BLE.name() gives BLE, while getName() gives the
     * label passed to the constructor.
     */
    public String getName() {
        return name;
    }

    public int getMask() {
        return mask;
    }

    public NewDirectLinkVerificationMethod getMethod() {
        return method;
    }

}
