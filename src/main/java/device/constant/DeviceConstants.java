/*
 * Shared string and numeric constants for device handling: mode names, on, off and error state
 * strings, action codes, timeouts in milliseconds, a topic name, and nested groups of connect
 * types, link types, network modes and capability bit flags.
 */
package device.constant;

import com.galdarix.uhome.usdk.base.Const;

public class DeviceConstants extends Const {

    public static final String SEARCH_MODE = "SEARCH";
    public static final String SCK_MODE = "SCK";
    public static final String LO_MODE = "LO";

    public static final String SCA_MODE = "SCA";
    public static final String CFG_MODE = "CFG";

    public static final String BLE_MODE = "BLE";
    public static final String LAN_MODE = "LAN";
    public static final String OFFLINE_MODE = "OFFLINE";
    public static final String HRDP_MODE = "HRDP";

    /**
     * States are strings, not ints, so they must be compared with equals.
     */
    public static final String STATE_OFF = "0";
    public static final String STATE_ON = "1";
    public static final String STATE_ERROR = "2";

    public static final int ACTION_CODE_A = 0x2001;
    public static final int ACTION_CODE_B = 0x2002;
    public static final int ACTION_CODE_C = 0x2003;

    /**
     * 15000 ms is 15 seconds; SEARCH_TIMEOUT_MS is 30 seconds and PING_TIMEOUT_MS 10 seconds.
     */
    public static final long CONNECT_TIMEOUT_MS = 15000L;

    public static final long SEARCH_TIMEOUT_MS = 30000L;

    /**
     * Negative, unlike the real durations; passed to Deadline it would set expireAt one
     * millisecond in the past, so isTimeout would be true at once.
     */
    public static final long NO_TIMEOUT = -1L;

    public static final long PING_TIMEOUT_MS = 10000L;


    public static final String TOPIC_QUICK_CREATE = "TOPIC_QUICK_CREATE";

    //connect type
    public interface ConnectTypes {
        String WIFI = "Wifi";
        String BLE = "Ble";
        String ZIGBEE = "ZigBee";
    }

    //device control type
    public interface DeviceLinkType {
        public static final String BLE_GB = "BLE-GB";
        public static final String BLE_PB = "BLE-PB";
        public static final String BLE_EB = "BLE-EB";
        public static final String BLE_MB = "BLE-MB";
        public static final String WIFI_AP = "WIFI-AP";
        public static final String WIFI_AG = "WIFI-AG";
        public static final String WIFI_LC = "WIFI-LC";
        public static final String OTHER = "OTHER";
    }

    //network mode
    public interface NetworkMode {
        public static final String BLE = "Ble";
        public static final String PURE_BLE = "PureBle";
        public static final String HI_ROUTER = "HIRouter";
        public static final String SOFT_AP = "SoftAp";
        public static final String NEW_DIRECT_LINK = "NewDirectLink";
        public static final String BLE_MESH = "BleMesh";
        public static final String BLE_ADV = "BleADV";
        public static final String SMART_LINK = "Smartlink";
        public static final String WITHOUT_WIFI = "WithoutWifi";
        public static final String OTHER_MODE = "Other";
        public static final String MANAGE_FRAME = "ManageFrame";
        public static final String U_MESH = "UMesh";
        public static final String CLOUD_DIRECT_LINK = "CloudDirectLink";
    }

    //capability flags
    public interface CapabilityFlags {
        /**
         * Each flag is one distinct bit whose value equals the number in its name, so flags
         * combine with OR and are tested with AND; for example FLAG_1 | FLAG_4 is 0x0005, and
         * 0x0005 & FLAG_4 is nonzero.
         */
        public static final int FLAG_1 = 0x0001;
        public static final int FLAG_2 = 0x0002;
        public static final int FLAG_4 = 0x0004;
        public static final int FLAG_8 = 0x0008;
        public static final int FLAG_16 = 0x0010;
        public static final int FLAG_32 = 0x0020;
        public static final int FLAG_64 = 0x0040;
        public static final int FLAG_128 = 0x0080;
        public static final int FLAG_256 = 0x0100;
        public static final int FLAG_512 = 0x0200;
        public static final int FLAG_1024 = 0x0400;
        public static final int FLAG_2048 = 0x0800;
        public static final int FLAG_4096 = 0x1000;
    }

}
