/*
 * Holds string event names in nested groups for device control, LAN bridge scanning, control
 * state, configuration changes and per-transport scan results. Fields of an interface are
 * implicitly public static final, so each is a compile-time constant.
 */
package device.event;

public interface DeviceEvents {
    interface ControlEvents {
        String CONTROL_UPDATE = "Control_Update";
        String CONTROL_DELETE = "Control_Delete";
        String CONTROL_IN_CONFIGURE = "Control_IN_CONFIGURE";
        String BOUND_DELETE = "BOUND_DELETE";
    }

    interface LanBridgeEvents {
        String SCAN_LAN_BRIDGE = "Scan_LAN_Bridge";
    }

    interface ControlStateEvents {
        String DEVICE_CONTROL_STATE = "deviceControlState";
    }

    interface ConfigureEvents {
        String CONFIGURE_ADD = "Configure_Add";
        String CONFIGURE_UPDATE = "Configure_Update";
        String CONFIGURE_DELETE = "Configure_Delete";
    }

    interface ScanResultEvents {
        String SCAN_WIFI_RES = "Scan_WiFi_Res";
        String SCAN_BLE_RES = "Scan_BLE_Res";
        String SCAN_ADV_RES = "Scan_ADV_Res";
        String SCAN_MESH_RES = "Scan_Mesh_Res";
        String SCAN_LAN_RES = "Scan_LAN_Res";
        String SCAN_LOCAL_RES = "Scan_Local_Res";
        String SCAN_LOCAL_REMOVE_RES = "Scan_Local_Remove_Res";
        String SCAN_ZIGBEE_RES = "Scan_Zigbee_Res";
    }

    /**
     * A top-level event name, outside the nested groups.
     */
    String NEW_DIRECT_FOUND = "NewDirectFound";
}
