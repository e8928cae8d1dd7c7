/*
 * Singleton that fans configuration events out to registered ConfigListener instances and forwards
 * progress and state DTOs to the shared EventBus. Notify handlers in this package call the notify
 * methods. Each of those methods wraps a loop over the listener list in a runnable and hands it to
 * a NotifierHandler dispatch helper: state changes go through dispatchToThread, and process
 * updates and device progress go through dispatchToMainThread.
 */
package app.config;

import com.galdarix.uhome.usdk.base.handler.NotifierHandler;
import com.galdarix.uhome.usdk.base.thread.EventBus;

import ble.config.ConfigProgressDTO;
import ble.config.ConfigStateDTO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigNotifier extends NotifierHandler {

    //有多个监听配网过程的地方
    private List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Holder idiom: the instance is created when this nested class is first loaded, which happens
     * on the first getInstance call.
     */
    private static class ConfigNotifierHolder {

        private static ConfigNotifier instance = new ConfigNotifier();

        static ConfigNotifier getInstance() {
            return instance;
        }
    }

    public static ConfigNotifier getInstance() {
        return ConfigNotifierHolder.getInstance();
    }

    private ConfigNotifier() {
        super();
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * A null listener is ignored. The same listener can be added twice and is then called twice
     * per event, and each removeListener call drops only one copy.
     */
    public void addListener(ConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    void notifyStateChanged(int sn, int state, int error) {
        dispatchToThread(() -> {
            // The copy-on-write list iterates over a snapshot, so a callback that adds or removes
            // listeners does not disturb this loop.
            for (ConfigListener listener : listeners) {
                listener.onStateChanged(sn, state, error);
            }
        });
    }

    public void notifyProcessUpdate(int reason, int error) {
        dispatchToMainThread(() -> {
            for (ConfigListener listener : listeners) {
                listener.onProcessUpdate(reason, error);
            }
        });
    }

    void notifyDeviceStateChanged(String devId, int progress, int result, int error) {
        dispatchToMainThread(() -> {
            for (ConfigListener listener : listeners) {
                listener.onDeviceStateChanged(devId, progress, result, error);
            }
        });
    }

    /**
     * Progress and state DTOs go only to the EventBus; registered ConfigListeners never see them.
     */
    void publishProcessEvent(ConfigProgressDTO dto) {
        EventBus.getInstance().sendEvent(dto);
    }

    void publishStateEvent(ConfigStateDTO dto) {
        EventBus.getInstance().sendEvent(dto);
    }
}
