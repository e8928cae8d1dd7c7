/*
 * Forwards every batch bind event to the wrapped listener and merges per-type completions.
 * register adds a bind type to pending, and completionHandler(type, error) removes it. Overall
 * completion is reported only when that removal empties the list.
 */
package app.qualetix;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProxyBinder implements BatchBindCallback, BindNotifier {

    public final BatchBindCallback listener;

    /**
     * A list, not a set: a type registered twice needs two completions before it leaves.
     */
    public final List<BindType2> pending = new CopyOnWriteArrayList<>();

    public ProxyBinder(BatchBindCallback callback) {
        this.listener = callback;
    }

    public void register(BindType2 type) {
        pending.add(type);
    }

    @Override
    public void boundNotify(ConfigurableDevice bluetoothDevice, uSDKDevice usdkDevice, uSDKError error) {
        listener.boundNotify(bluetoothDevice, usdkDevice, error);
    }

    @Override
    public void completionHandler(uSDKError error) {
        listener.completionHandler(error);
    }

    @Override
    public long remainingSeconds() {
        return listener.remainingSeconds();
    }

    @Override
    public void progressNotify(BindProgress bindProgress, ConfigurableDevice bluetoothDevice) {
        listener.progressNotify(bindProgress, bluetoothDevice);
    }

    @Override
    public void completionHandler(BindType2 type, uSDKError error) {
        uSDKLogger.d("%s: type = %s, error = %s", "UHOMEBatchBindProxyBinder", type, error);
        boolean last;
        // Remove and empty-check run as one step under the lock, so only one completing type can
        // see the list become empty.
        synchronized (pending) {
            last = pending.remove(type) && pending.isEmpty();
        }
        if(last) {
            // Only the last type's error reaches the listener. For example, after registering BLE
            // and Zigbee, BLE completing does nothing, and Zigbee completing with error E calls
            // completionHandler(E). A type that was never registered removes nothing and is
            // ignored.
            completionHandler(error);
        }
    }
}
