/*
 * Serialises GATT operations for one device address. Each operation wraps its arguments in a
 * BleRequest and enqueues it, and startNext runs waiting requests one at a time in FIFO order. A
 * request gives back the slot through onRequestCompleted, and every request shares the queue's
 * single GattConnection. Disconnect and the IntPair event with second equal to 10 bypass the
 * queue: runRequest fails the running and waiting requests, optionally waits, then closes the
 * gatt.
 */
package app.ble.hal;

import android.os.Bundle;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.thread.EventBus;

import app.ble2.BleConnectRequest;
import app.ble2.BleDisconnectRequest;
import app.ble2.BleNotificationRequest;
import app.ble2.BleReadCharacteristicRequest;
import app.ble2.BleReadDescriptorRequest;
import app.ble2.BleRequest;
import app.ble2.BleWriteCharacteristicRequest;
import app.ble2.BleWriteDescriptorRequest;
import app.ble2.BleWriteNoRspRequest;
import pair.IntPair;

import java.util.LinkedList;
import java.util.List;

public class BleRequestQueue {

    /**
     * Bounds only the waiting list, while the running request sits in currentRequest, so 16 may
     * wait plus one running. A 17th waiting request is rejected.
     */
    public final static int MAX_PENDING_REQUESTS = 16;
    public final static int MAX_PAYLOAD_SIZE = 32;
    public GattConnection connection;
    public final List<BleRequest> pendingRequests;
    /**
     * Non-null while a request is running. startNext starts nothing until onRequestCompleted or
     * cancelCurrent clears it or runRequest replaces it.
     */
    public BleRequest currentRequest;

    public BleRequestQueue(String address) {
        connection = new GattConnection(address);
        pendingRequests = new LinkedList<>();
    }

    // Runs startNext through the event bus.
    public final void scheduleNext() {
        // Called after every enqueue and completion. Extra calls are harmless because startNext
        // returns at once while a request is running.
        EventBus.getInstance().sendEvent(this::startNext);
    }

    public final void startNext() {
        if (this.currentRequest != null) {
            return;
        }

        if (!ListUtil.isNullOrBlank(pendingRequests)) {
            // Taking the head keeps requests in enqueue order; connect receives this queue as the
            // request's owner.
            this.currentRequest = pendingRequests.remove(0);
            this.currentRequest.connect(this);
        }
    }

    public static BleRequestQueue create(String address) {
        return new BleRequestQueue(address);
    }

    public void disconnect(ICallback<Bundle> callback) {
        this.runRequest(false, new BleDisconnectRequest(callback));
    }

    public void subscribe(String serviceUuid, String characteristicUuid, ICallback<Bundle> callback) {
        BleRequest bleRequest = new BleNotificationRequest(serviceUuid, characteristicUuid, true, callback);
        enqueue(bleRequest);
    }

    public void subscribeNotify(String serviceUuid, String characteristicUuid, ICallback<Bundle> callback) {
        BleRequest bleRequest = new BleNotificationRequest(serviceUuid, characteristicUuid, true, callback);
        enqueue(bleRequest);
    }

    public void read(String serviceUuid, String characteristicUuid, ICallback<Bundle> callback) {
        BleRequest bleRequest = new BleReadCharacteristicRequest(serviceUuid, characteristicUuid, callback);
        enqueue(bleRequest);
    }

    public void connect(ICallback<Bundle> callback) {
        BleRequest bleRequest = new BleConnectRequest(callback);
        enqueue(bleRequest);
    }

    public final void enqueue(BleRequest request) {

        uSDKLogger.d("BLE", "HAL", "addNewRequest = %s .", request);

        // Example: with 16 already waiting, 16 is not below 16, so the request gets error code 92
        // asynchronously and is never attached to the connection.
        if (pendingRequests.size() < MAX_PENDING_REQUESTS) {
            request.setConnection(connection);
            pendingRequests.add(request);
        } else {
            request.respondAsync(BleRequest.errorFromCode(92));
        }
        scheduleNext();
    }

    public void runRequest(boolean force, BleDisconnectRequest request) {
        // The running request is failed first, then every waiting one, all synchronously, before
        // the disconnect request takes the slot.
        int sleepAfterCancel = this.cancelCurrent();
        this.clearRequests();
        if (request != null) {
            this.currentRequest = request;
            request.setConnection(connection);
            request.connect(this);
        }
        // With no delay the gatt is closed at once. When cancelCurrent returned 300, the calling
        // thread sleeps 300 ms first.
        if (sleepAfterCancel == 0) {
            finishRequest(force, request);
            return;
        }
        try {
            Thread.sleep(sleepAfterCancel);
        } catch (InterruptedException e) {
        } finally {
            // Sits in finally so the gatt is still closed and the caller answered even if the
            // sleep is interrupted.
            finishRequest(force, request);
        }
    }

    public final void finishRequest(boolean force, BleDisconnectRequest request) {
        this.connection.closeGatt(force);
        this.notifySuccess(request);
    }

    public final int cancelCurrent() {
        int delay = 0;
        // Only a connection state of 5 yields the 300 ms wait used by runRequest; every other
        // state yields 0.
        if (this.connection.getState() == 5) {
            delay = 300;
        }
        if (this.currentRequest != null) {
            this.currentRequest.failInternalSync();
            this.currentRequest = null;
        }
        return delay;
    }

    @Subscribe
    public void onEvent(IntPair pair) {
        // Any other value is ignored. For 10 the queue is torn down with force true and no
        // request, so notifySuccess answers no one.
        if (pair.second == 10) {
            this.runRequest(true, null);
        }
    }

    public final void clearRequests() {
        // Every waiting request is failed synchronously, in queue order, before the list is
        // emptied.
        for (BleRequest bleRequest : this.pendingRequests) {
            bleRequest.failInternalSync();
        }
        this.pendingRequests.clear();
    }

    public void onRequestCompleted(BleRequest request) {
        // A mismatch is only logged; the slot is cleared either way and the next waiting request
        // is scheduled.
        if (this.currentRequest != null && request != this.currentRequest) {
            uSDKLogger.w("request not match, current = %s, completed = %s", this.currentRequest, request);
        }
        this.currentRequest = null;
        scheduleNext();
    }

    public final void notifySuccess(BleDisconnectRequest request) {
        if (request == null) {
            return;
        }
        // Answers synchronously with RET_USDK_OK after finishRequest has closed the gatt.
        request.respondSync(uSDKError.RET_USDK_OK);
    }

    public void writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] payload, ICallback<Bundle> callback) {
        BleRequest bleRequest = new BleWriteCharacteristicRequest(serviceUuid, characteristicUuid, payload, callback);
        enqueue(bleRequest);
    }

    public void readDescriptor(String serviceUuid, String characteristicUuid, String descriptorUuid, ICallback<Bundle> callback) {
        BleRequest bleRequest = new BleReadDescriptorRequest(serviceUuid, characteristicUuid, descriptorUuid, callback);
        enqueue(bleRequest);
    }

    public void writeCharacteristicNoRsp(String serviceUuid, String characteristicUuid, byte[] value, ICallback<Bundle> callback) {
        BleRequest bleRequest = new BleWriteNoRspRequest(serviceUuid, characteristicUuid, value, callback);
        enqueue(bleRequest);
    }

    public void writeDescriptor(String serviceUuid, String characteristicUuid, String descriptorUuid, byte[] payload, ICallback<Bundle> callback) {
        BleRequest bleRequest = new BleWriteDescriptorRequest(serviceUuid, characteristicUuid, descriptorUuid, payload, callback);
        enqueue(bleRequest);
    }

    public void unsubscribe(String serviceUuid, String characteristicUuid, ICallback<Bundle> callback) {
        // Same request type as subscribe, but with the enable flag false.
        BleRequest bleRequest = new BleNotificationRequest(serviceUuid, characteristicUuid, false, callback);
        enqueue(bleRequest);
    }

    public void enableSubscription(String serviceUuid, String characteristicUuid, ICallback<Bundle> callback) {
        BleRequest bleRequest = new BleNotificationRequest(serviceUuid, characteristicUuid, true, callback);
        enqueue(bleRequest);
    }
}
