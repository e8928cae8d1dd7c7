/*
 * Fans BLE events out to listeners. Frame and raw-frame data go to the single FrameListener of the
 * matching LocalBLEDevice, which is looked up on each call and invoked on the main thread. OTA
 * progress, OTA state, OTA status and AP-list results go to every registered OtaEventListener
 * through dispatchToThread, keyed by the device id. One shared instance is reached through
 * getInstance, so the notify handlers and all registrants use the same listener list.
 */
package ble.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.ApInfo;
import com.galdarix.uhome.usdk.base.handler.NotifierHandler;

import app.device.LocalBleControlService;
import app.localdevice.FrameListener;
import app.localdevice.LocalBLEDevice;
import app.localdevice.OtaEventListener;
import app.ota.OTAStatusAndDataDto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleNotifier extends NotifierHandler implements FrameListener {

    /**
     * The JVM initializes this holder once and in a thread-safe way on first use, so getInstance
     * creates INSTANCE lazily and needs no locking.
     */
    public static class InstanceHolder {
        public static final BleNotifier INSTANCE = new BleNotifier();

        public static BleNotifier getInstance () {
            return INSTANCE;
        }
    }

    public static BleNotifier getInstance () {
        return BleNotifier.InstanceHolder.getInstance();
    }

    /**
     * A copy-on-write list: each dispatch loop iterates over a snapshot, so adding or removing a
     * listener during delivery neither throws nor changes that delivery.
     */
    public final List<OtaEventListener> listeners;

    public BleNotifier () {
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public void addListener (OtaEventListener listener) {
        // The lock makes the contains check and the add a single step, so two threads registering
        // the same listener cannot both add it. Removal needs no lock because the list's own
        // remove is atomic.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener (OtaEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onFrame (final String devId, final int count, final int total, final byte[] data) {
        final FrameListener listener = getBleDeviceListener(devId);

        if (listener == null) {
            return;
        }

        dispatchToMainThread(() -> listener.onFrame(devId, count, total, data));
    }

    public void notifyProgress (String devId, int step, float progress, int result, String reason) {

        dispatchToThread(devId, () -> {

            for ( OtaEventListener l : listeners) {
                l.onOtaProgress(devId, step, progress, result, reason);
            }
        });
    }

    @Override
    public void onRawFrame (final String devId, final byte[] raw) {

        final FrameListener listener = getBleDeviceListener(devId);

        if (listener == null) {
            return;
        }
        dispatchToMainThread(() -> listener.onRawFrame(devId, raw));
    }

    public void notifySimpleProgress (String devId, float progress) {
        // Fills step and result with -1 and reason with an empty string, so listeners receive a
        // progress-only update.
        notifyProgress(devId, -1, progress, -1, "");
    }

    public void notifyStatus (String devId, int state, int reason, int status) {
        dispatchToThread(devId, () -> {
            for ( OtaEventListener l : listeners) {
                l.onOtaState(devId, state, reason, status);
            }

        });
    }

    public void notifyApList (String devId, List<ApInfo> result) {
        dispatchToThread(devId, () -> {
            for ( OtaEventListener l : listeners) {
                l.onApInfoList(devId, result);
            }
        });
    }

    public void notifyOtaStatus (OTAStatusAndDataDto result) {
        dispatchToThread(result == null ? "" : result.getDevId(), () -> {
            for ( OtaEventListener l : listeners) {
                l.onOtaStatusAndData(result);
            }
        });
    }

    /**
     * Returns null and logs a warning when the device is unknown or has no BLE handler; onFrame
     * and onRawFrame then drop the data.
     */
    public final FrameListener getBleDeviceListener (final String devId) {

        FrameListener listener;

        final LocalBLEDevice device = (LocalBLEDevice) LocalBleControlService.getInstance().getDevice(devId);

        if (device == null) {
            uSDKLogger.w("getBleDeviceListener with null LocalBLEDevice");
            return null;
        }
        else {
            if ((listener = device.getBleHandler()) == null) {
                uSDKLogger.w("getBleDeviceListener with LocalBLEDevice no BleDeviceListener");
                return null;
            }
        }

        return listener;
    }
}
