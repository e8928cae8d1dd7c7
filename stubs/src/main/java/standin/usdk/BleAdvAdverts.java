package standin.usdk;

import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): the decoded adverts of a broadcast-only BLE
 * appliance (link bleAdv, e.g. a scale: it advertises, nothing connects to it). While not bound to a
 * user it broadcasts its unbound form, which the native BLE search reports as
 * device_ble_adv_unbound_notify (the SDK's DeviceBleAdvUnboundNotify): its machine id (its device id),
 * company id, BLE device id and the short product code it names as protocol (and product code); once
 * bound, nothing (its bound form is not simulated).
 */
final class BleAdvAdverts {

    private BleAdvAdverts() {
    }

    static void report(Object link, Appliance a) {
        if (a.bound()) {
            return;
        }
        NativeCore.send(link, "device_ble_adv_unbound_notify", DeviceCore.fields("name", a.name, "machineID", a.devId,
                "companyId", a.companyId, "bleDevId", a.bleDevId, "protocol", a.linkProtocol, "protVers", a.protVers,
                "productCode", a.linkProtocol));
    }
}
