package standin.usdk;

import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): the decoded BLE adverts of appliances waiting
 * for BLE config (configMode ble) that the native BLE search also reports as ble_gb_device_add_notify
 * (the SDK's BleGbDeviceAddNotify, which the scanner v2 takes), next to their device_update_notify.
 */
final class BleGbAdverts {

    private BleGbAdverts() {
    }

    static void report(Object link, Appliance a) {
        String mac = a.mac == null ? "" : a.mac.replace(":", "");
        NativeCore.send(link, "ble_gb_device_add_notify", DeviceCore.fields("name", a.name, "bleDevId", a.bleDevId,
                "dev_id", a.devId, "wifi_mac", mac, "ble_mac", mac, "RSSI", -50, "isConfigurable", 1, "isControllable", 0,
                "isConnected", 0, "APConnected", 0, "accessoryWifi", 0, "selfBind", a.bound() ? 1 : 0,
                "protocol_ver", a.protVers, "Protocol", a.linkProtocol, "product_code", a.productCode,
                "isLocalkeyValid", a.localKey != null ? 1 : 0, "isNeedAuth", 0));
    }
}
