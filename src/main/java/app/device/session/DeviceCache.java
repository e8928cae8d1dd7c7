/*
 * Keeps a process-wide map from device temp id to device info that only topic messages change: the
 * update topic stores or replaces an entry, and the delete and in-configure topics remove one. The
 * single instance subscribes in its constructor, on the first getInstance call.
 */
package app.device.session;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceCache {
    /**
     * A ConcurrentHashMap lets topic listeners write while getDevice reads; it rejects null keys,
     * so an update whose device has a null temp id throws in put.
     */
    private final Map<String, UHomeDeviceInfo> devices = new ConcurrentHashMap<>();

    private static class DeviceCacheHolder {
        private final static DeviceCache instance = new DeviceCache();
        public static DeviceCache getInstance() {
            return instance;
        }
    }

    public static DeviceCache getInstance() {
        return DeviceCacheHolder.getInstance();
    }

    private DeviceCache() {
        subscribeTopics();
    }

    private void subscribeTopics() {
        UHomeMq.instance().subscribeTopic("Control_Update", (eventId, obj) -> {
            if (!(obj.obj instanceof UHomeDeviceInfo)) {
                return;
            }
            UHomeDeviceInfo d = (UHomeDeviceInfo) obj.obj;
            devices.put(d.getDeviceTmpId(), d);
        });

        // one listener removes the device for both topics
        OnTopicListener removeListener = (eventId, obj) -> {
            if (!(obj.obj instanceof String)) {
                return;
            }
            String tmpId = (String) obj.obj;
            devices.remove(tmpId);
        };

        UHomeMq.instance().subscribeTopic("Control_Delete", removeListener);

        UHomeMq.instance().subscribeTopic("Control_IN_CONFIGURE", removeListener);
    }

    /**
     * Returns null when no update arrived for this id or the entry was removed.
     */
    public UHomeDeviceInfo getDevice(String devTmpId) {
        return devices.get(devTmpId);
    }
}
