package com.galdarix.uhome.search.json;

import com.galdarix.uhome.search.json.notify.BleGbDeviceAddNotify;
import com.galdarix.uhome.search.json.notify.DeviceBleAdvBoundNotify;
import com.galdarix.uhome.search.json.notify.DeviceBleAdvUnboundNotify;
import com.galdarix.uhome.search.json.notify.DeviceBleEventNotify;
import com.galdarix.uhome.search.json.notify.DeviceDeleteNotify;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;
import com.galdarix.uhome.search.json.notify.SmartConfigAckNotify;
import com.galdarix.uhome.search.json.notify.UnconnectedDevSearchNotify;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * Registers the notifies of the native search library by search feature. Search has no
 * request/response pairs, so no checker is registered. The delete notify has its own name, as
 * "device_delete_notify" is the cloud control's.
 */
public class SearchProtocol {

    /**
     * Device updates and removals found by any search, BLE events, the BLE adverts of bound and
     * unbound devices (the BLE search of BaseSearchCallback takes them too), and the smart-link ACK.
     */
    public static void register() {
        ProtocolProcessor.registerProtocol("device_update_notify", DeviceUpdateNotify.class);
        ProtocolProcessor.registerProtocol("device_ble_adv_bound_notify", DeviceBleAdvBoundNotify.class);
        ProtocolProcessor.registerProtocol("device_ble_adv_unbound_notify", DeviceBleAdvUnboundNotify.class);
        ProtocolProcessor.registerProtocol("local_device_delete_notify", DeviceDeleteNotify.class);
        ProtocolProcessor.registerProtocol("device_ble_event_notify", DeviceBleEventNotify.class);
        ProtocolProcessor.registerProtocol("smart_config_ack_notify", SmartConfigAckNotify.class);
    }

    /**
     * LAN search: updates and removals of devices on the network, and the devices found that are
     * not connected yet.
     */
    public static void registerLAN() {
        ProtocolProcessor.registerProtocol("device_update_notify", DeviceUpdateNotify.class);
        ProtocolProcessor.registerProtocol("local_device_delete_notify", DeviceDeleteNotify.class);
        ProtocolProcessor.registerProtocol("unconnected_dev_search_notify", UnconnectedDevSearchNotify.class);
    }

    /**
     * BLE search: advertising of bound and unbound devices, devices found by their broadcast, and
     * BLE events.
     */
    public static void registerBleV2() {
        ProtocolProcessor.registerProtocol("device_ble_adv_bound_notify", DeviceBleAdvBoundNotify.class);
        ProtocolProcessor.registerProtocol("device_ble_adv_unbound_notify", DeviceBleAdvUnboundNotify.class);
        ProtocolProcessor.registerProtocol("ble_gb_device_add_notify", BleGbDeviceAddNotify.class);
        ProtocolProcessor.registerProtocol("device_ble_event_notify", DeviceBleEventNotify.class);
    }
}
