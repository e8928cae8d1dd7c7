/*
 * Maps network-configuration type strings to position strings. The string constants are the keys,
 * and the nested ConfigType enum pairs each key with a position. ConfigType.getPosition(String)
 * scans the enum in declaration order, matches the key ignoring case, and returns "0" when nothing
 * matches. The outer class carries only these constants and the enum.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model;

import java.io.Serializable;

public class ProductInfo implements Serializable {

    /**
     * Each constant is matched whole, with no prefix match and no split on "@" or "&":
     * "gatewayLink" gives "14" but "gatewayLink@safety_Risco" gives "29".
     */
    public static final String CONFIG_TYPE_IR = "InfraredLink";
    public static final String CONFIG_TYPE_SMARTLINK = "SmartLink";
    public static final String CONFIG_TYPE_SOFTAP = "SoftAP";
    public static final String CONFIG_TYPE_SMARTAP = "SmartAP";
    public static final String CONFIG_TYPE_SCAN = "Scancode";
    public static final String CONFIG_TYPE_DIRECT = "DirectLink";
    public static final String CONFIG_TYPE_BLE_SOFTAP = "BLE&SoftAP";
    public static final String CONFIG_TYPE_BLE = "BLE";
    public static final String CONFIG_TYPE_BLE_ADV = "BLEBroadcast";
    public static final String CONFIG_TYPE_QROAUTH = "QrOauth";
    public static final String CONFIG_TYPE_NH = "ScanCode_NH";
    public static final String CONFIG_TYPE_DEVSCAN = "DevScan";
    public static final String CONFIG_TYPE_DEVSCAN_WITHOUT_AP = "DevScanWithoutAP";
    public static final String CONFIG_TYPE_DEVSCAN_BOTH = "DevScanBoth";
    public static final String CONFIG_TYPE_BLE_MESH = "BLEMesh";
    public static final String CONFIG_TYPE_SAFETY_TUYA_EZ = "safety_tuya_ez";
    public static final String CONFIG_TYPE_GATEWAY = "gatewayLink";
    public static final String CONFIG_TYPE_BT = "BT";
    public static final String CONFIG_TYPE_NEW_DIRECT_LINK_KEY = "NewDirectLink@key";
    public static final String CONFIG_TYPE_NEW_DIRECT_LINK_CODE = "NewDirectLink@code";
    public static final String CONFIG_TYPE_SOFTAP_NEW_DIRECT_LINK_KEY = "SoftAP@NewDirectLink@key";
    public static final String CONFIG_TYPE_NEW_DIRECT_LINK_WITHOUT_VERIFICATION = "NewDirectLink@withoutVerification";
    public static final String CONFIG_TYPE_SOFTAP_ONLY = "SoftAPOnly";
    public static final String CONFIG_TYPE_SAFETY_DIRECTLINK_BLE = "safety_Directlink_ble";
    public static final String CONFIG_TYPE_NBIOT = "NB_IOT@softAP";
    public static final String CONFIG_TYPE_4G = "4G@softAP";
    public static final String CONFIG_TYPE_RISCO = "gatewayLink@safety_Risco";
    public static final String CONFIG_TYPE_BOSHENG_MUSIC = "gatewayLink@safety_bosheng_music";

    // 配网类型和配网方式
    public enum ConfigType {
        SMARTLINK(CONFIG_TYPE_SMARTLINK, "1"),
        SOFTAP(CONFIG_TYPE_SOFTAP, "2"),
        SMARTAP(CONFIG_TYPE_SMARTAP, "3"),
        SCAN_CODE(CONFIG_TYPE_SCAN, "5"),
        DIRECTLINK(CONFIG_TYPE_DIRECT, "6"),
        /**
         * The key here is "BLE&SoftAP", so getPosition("BLE") resolves to BLE_PURE and returns
         * "8", not "7".
         */
        BLE(CONFIG_TYPE_BLE_SOFTAP, "7"),
        BLE_PURE(CONFIG_TYPE_BLE, "8"),
        QROAUTH(CONFIG_TYPE_QROAUTH, "9"),
        /**
         * Shares its key with QROAUTH, and the scan stops at the first match, so
         * getPosition("QrOauth") returns "9"; "9.2" is reachable only through
         * QROAUTH_BIND.getPosition().
         */
        QROAUTH_BIND(CONFIG_TYPE_QROAUTH, "9.2"),
        SCANCODE_NH(CONFIG_TYPE_NH, "31"),
        DEV_SCAN(CONFIG_TYPE_DEVSCAN, "10"),
        BLE_MESH(CONFIG_TYPE_BLE_MESH, "11"),
        SAFETY_TUYA_EZ(CONFIG_TYPE_SAFETY_TUYA_EZ, "13"),
        GATEWAYLINK(CONFIG_TYPE_GATEWAY, "14"),
        BT_PURE(CONFIG_TYPE_BT, "15"),
        NEW_DIRECT_LINK_KEY(CONFIG_TYPE_NEW_DIRECT_LINK_KEY, "16"),
        NEW_DIRECT_LINK_CODE(CONFIG_TYPE_NEW_DIRECT_LINK_CODE, "17"),
        BLE_ADV(CONFIG_TYPE_BLE_ADV, "18"),
        DEV_SCAN_WITHOUT_AP(CONFIG_TYPE_DEVSCAN_WITHOUT_AP, "20"),
        SOFTAP_NEW_DIRECT_LINK_CODE(CONFIG_TYPE_SOFTAP_NEW_DIRECT_LINK_KEY, "21"),
        NEW_DIRECT_LINK_WITHOUT_VERIFICATION(CONFIG_TYPE_NEW_DIRECT_LINK_WITHOUT_VERIFICATION, "22"),
        QUICKLY_LINK("", "23"),
        SOFTAP_ONLY(CONFIG_TYPE_SOFTAP_ONLY, "24"),
        DEV_SCAN_BOTH(CONFIG_TYPE_DEVSCAN_BOTH, "25"),
        SAFETY_DIRECTLINK_BLE(CONFIG_TYPE_SAFETY_DIRECTLINK_BLE,"26"),
        NBIOT(CONFIG_TYPE_NBIOT, "27"),
        FOUR_G(CONFIG_TYPE_4G, "28"),
        RISCO(CONFIG_TYPE_RISCO, "29"),
        BOSHENG_MUSIC(CONFIG_TYPE_BOSHENG_MUSIC, "30"),
        IR(CONFIG_TYPE_IR, "100");

        /**
         * configType is the lookup key and position is the value returned; neither has a setter.
         */
        private String configType;
        private String position;

        ConfigType(String configType, String position) {
            this.configType = configType;
            this.position = position;
        }

        public String getPosition() {
            return position;
        }

        /**
         * Linear scan over values() in declaration order that returns on the first
         * case-insensitive match, so "smartlink" yields "1". A null key matches nothing because
         * equalsIgnoreCase returns false for null, so it falls through to "0" like any unknown
         * key.
         */
        public static String getPosition(String key) {
            for (ConfigType configType : values()) {
                if (configType.configType.equalsIgnoreCase(key)) {
                    return configType.position;
                }
            }
            // No enum constant uses "0", so this value tells a miss apart from a hit.
            return "0";
        }
    }
}
