/*
 * Routes every BLE operation for a device address to that address's BleRequestQueue, creating the
 * queue on first use and keeping it in this manager's map. Callers usually reach the shared
 * manager through getInstance. Each public operation obtains the session through getSession and
 * forwards its arguments unchanged, so ordering, limits and completion are decided by the queue.
 */
package app.ble.hal;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.HashMap;

public class BleDeviceManager {

    /**
     * Keyed by device address string. Nothing in this class removes an entry, so a queue outlives
     * a disconnect and is reused by later calls for the same address.
     */
    public final HashMap<String, BleRequestQueue> sessions;

    public static class InstanceHolder {

        /**
         * Created when InstanceHolder is initialised. The field is not final, so assigning it
         * changes what later getInstance calls return.
         */
        public static BleDeviceManager INSTANCE = new BleDeviceManager();

        public static BleDeviceManager get() {
            return INSTANCE;
        }
    }

    public static BleDeviceManager getInstance() {
        return InstanceHolder.get();
    }

    public BleDeviceManager() {
        sessions = new HashMap<>();
    }

    public void connect(String address, ICallback<Bundle> callback) {
        this.getSession(address).connect(callback);
    }

    /**
     * Also goes through getSession, so disconnecting an address never seen before first creates a
     * queue and GattConnection for it.
     */
    public void disconnect(String address, ICallback<Bundle> callback) {
        this.getSession(address).disconnect(callback);
    }

    /**
     * descriptorUuid is passed through to the queue's writeDescriptor, which builds a
     * descriptor write request.
     */
    public void writeDescriptor(String address, String serviceUuid, String characteristicUuid, String descriptorUuid, byte[] payload, ICallback<Bundle> callback) {
        this.getSession(address).writeDescriptor(serviceUuid, characteristicUuid, descriptorUuid, payload, callback);
    }

    /**
     * Lookup and creation both run under the manager's monitor, since the method is synchronized
     * and the inner block takes the same lock. Two callers racing on a new address therefore get
     * the same queue rather than two.
     */
    public final synchronized BleRequestQueue getSession(String address) {
        BleRequestQueue queue = sessions.get(address);
        if (queue == null) {
            synchronized (this) {
                queue = sessions.get(address);
                if (queue == null) {
                    queue = BleRequestQueue.create(address);
                    sessions.put(address, queue);
                }
            }
        }
        return queue;
    }

    public void enableSubscription(String address, String serviceUuid, String characteristicUuid, ICallback<Bundle> callback) {
        this.getSession(address).enableSubscription(serviceUuid, characteristicUuid, callback);
    }

    public void readDescriptor(String address, String serviceUuid, String characteristicUuid, String descriptorUuid, ICallback<Bundle> callback) {
        this.getSession(address).readDescriptor(serviceUuid, characteristicUuid, descriptorUuid, callback);
    }

    public void writeCharacteristicNoRsp(String address, String serviceUuid, String characteristicUuid, byte[] payload, ICallback<Bundle> callback) {
        this.getSession(address).writeCharacteristicNoRsp(serviceUuid, characteristicUuid, payload, callback);
    }

    public void unsubscribe(String address, String serviceUuid, String characteristicUuid, ICallback<Bundle> callback) {
        this.getSession(address).unsubscribe(serviceUuid, characteristicUuid, callback);
    }

    /**
     * Here uuid is the characteristic UUID, passed in that position to the queue.
     */
    public void writeCharacteristic(String address, String serviceUuid, String uuid, byte[] payload, ICallback<Bundle> callback) {
        this.getSession(address).writeCharacteristic(serviceUuid, uuid, payload, callback);
    }

    public void subscribe(String address, String serviceUuid, String uuid, ICallback<Bundle> callback) {
        this.getSession(address).subscribe(serviceUuid, uuid, callback);
    }

    public void subscribeNotify(String address, String serviceUuid, String characteristicUuid, ICallback<Bundle> callback) {
        this.getSession(address).subscribeNotify(serviceUuid, characteristicUuid, callback);
    }

    public void read(String address, String serviceUuid, String characteristicUuid, ICallback<Bundle> callback) {
        this.getSession(address).read(serviceUuid, characteristicUuid, callback);
    }
}
