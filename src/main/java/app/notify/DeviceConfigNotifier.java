/*
 * Fans out provisioning events to registered ConfigListener objects through one shared instance.
 * Callers register with addListener. Each notify method then hands a loop over the current
 * listeners to the inherited dispatchToThread, which calls onConfigResult for a provisioning
 * result or onDeviceStatus for a scanned advertisement.
 */
package app.notify;

import com.galdarix.uhome.usdk.base.handler.NotifierHandler;

import device.BleAdvUnboundInfo;
import device.BleDeviceAddInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配网消息通知类
 */
public class DeviceConfigNotifier extends NotifierHandler {

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first getInstance call or on direct INSTANCE access.
     */
    public static class ConfigNotifierHolder {
        public static final DeviceConfigNotifier INSTANCE = new DeviceConfigNotifier();

        public static DeviceConfigNotifier getInstance() {
            return INSTANCE;
        }

    }

    public static DeviceConfigNotifier getInstance() {
        return ConfigNotifierHolder.getInstance();
    }

    /**
     * Copy-on-write, so each dispatched loop walks a snapshot and is not disturbed by listeners
     * added or removed while events are delivered. Duplicates are not filtered, so a listener
     * added twice is called twice.
     */
    public final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    public void removeListener(ConfigListener listener) {
        this.listeners.remove(listener);
    }

    public void addListener(ConfigListener l) {
        this.listeners.add(l);
    }

    /**
     * @param info 该设备的配网状态
     */
    public void notifyConfigResult(final BleDeviceAddInfo info) {
        dispatchToThread(() -> {
            for (ConfigListener l : listeners) {
                l.onConfigResult(info);
            }
        });
    }

    public void notifyDeviceStatus(final BleAdvUnboundInfo advInfo) {
        dispatchToThread(() -> {
            for (ConfigListener l : listeners) {
                l.onDeviceStatus(advInfo);
            }
        });
    }

    public interface ConfigListener {
        void onDeviceStatus(final BleAdvUnboundInfo advInfo);

        void onConfigResult(final BleDeviceAddInfo info);
    }
}
