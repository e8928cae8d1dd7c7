package app.scanner;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.sumhttp.bean.dto.ServiceDeviceFindResultDto;
import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.ServiceDeviceFindResultResponse;
import com.galdarix.uhome.search.json.notify.UnconnectedDevInfo;
import com.galdarix.uhome.search.service.entity.MeshDeviceUUIDInfo;
import com.galdarix.uhome.usdk.base.json.dto.SlaveInfoDTO;

import app.discovery.request.BleDeviceAdapter;
import app.discovery.request.BleEbDeviceAdapter;
import app.discovery.request.BleMeshAdapter;
import app.discovery.request.LanWifiAdapter;
import app.discovery.request.NullDeviceAdapter;
import app.discovery.request.SoftApWifiAdapter;
import app.discovery.request.WifiApAdapter;
import app.discovery.request.ZigBeeAdapter;
import device.BleAdvUnboundInfo;
import device.BleDeviceAddInfo;
import device.NewDirectSearchDto;
import device.WifiApInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 发现设备的通道. Each channel keeps the entries it has bound to a device session, keyed by the
 * entry key, and the cloud "find" answers for them. The ordinal is the slot of the channel in a
 * DeviceSession.
 */
public enum ConnectChannel {
    BLE("Scan_BLE_Res", "BLE_", 10_000L),
    ADV("Scan_ADV_Res", "ADV_", 10_000L),
    Mesh("Scan_Mesh_Res", "MESH_", 10_000L),
    SoftAp("Scan_WiFi_Res", "AP_", -1L),
    LAN("Scan_LAN_Res", "LAN_", 10_000L),
    Local("Scan_Local_Res", "LOCAL_", -1L),
    Zigbee("Scan_Zigbee_Res", "ZIGBEE_", -1L),
    Unknown("", "UNKNOWN_", -1L);

    public final String topic;
    /**
     * Put before a tmp id to make the key of its delayed delete message.
     */
    public final String prefix;
    /**
     * How long a lost entry stays before its delete is published, in ms; negative for channels
     * whose devices are removed by other means.
     */
    public final long delay;

    public final Map<String, DeviceEntry2<?>> entries = new ConcurrentHashMap<>();
    public final Map<String, ServiceDeviceFindResultDto> findResults = new ConcurrentHashMap<>();
    public final Map<String, ServiceDeviceFindResultResponse> cloudResponses = new ConcurrentHashMap<>();
    public final Set<String> requesting = ConcurrentHashMap.newKeySet();

    ConnectChannel(String topic, String prefix, long delay) {
        this.topic = topic;
        this.prefix = prefix;
        this.delay = delay;
    }

    public static ConnectChannel fromTopic(String topic) {
        for (ConnectChannel channel : values()) {
            if (channel != Unknown && channel.topic.equals(topic)) {
                return channel;
            }
        }
        return Unknown;
    }

    /**
     * Forgets every entry, answer and request of every channel.
     */
    public static void clearAll() {
        for (ConnectChannel channel : values()) {
            channel.entries.clear();
            channel.findResults.clear();
            channel.cloudResponses.clear();
            channel.requesting.clear();
        }
    }

    /**
     * The entries go with the scan; the cloud answers are kept for the next one.
     */
    public static void onScanStopped() {
        for (ConnectChannel channel : values()) {
            channel.entries.clear();
        }
    }

    public static void removeSession(DeviceSession session) {
        for (ConnectChannel channel : values()) {
            DeviceEntry2<?> entry = session.getChannel(channel.ordinal());
            if (entry != null) {
                channel.removeEntry(entry);
                session.clearChannel(channel.ordinal());
            }
        }
    }

    public long getDelay() {
        return delay;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Wraps a scan result of this channel; null when raw is not of the channel's kind or names no
     * device.
     */
    public DeviceEntry2<?> createEntry(Object raw) {
        DeviceEntry2<?> entry = null;
        switch (this) {
            case BLE:
                if (raw instanceof BleDeviceAddInfo) entry = new BleDeviceAdapter((BleDeviceAddInfo) raw);
                break;
            case ADV:
                if (raw instanceof BleAdvUnboundInfo) entry = new BleEbDeviceAdapter((BleAdvUnboundInfo) raw);
                break;
            case Mesh:
                if (raw instanceof MeshDeviceUUIDInfo) entry = new BleMeshAdapter((MeshDeviceUUIDInfo) raw);
                break;
            case SoftAp:
                if (raw instanceof WifiApInfo) entry = new WifiApAdapter((WifiApInfo) raw);
                break;
            case LAN:
                if (raw instanceof UnconnectedDevInfo) entry = new SoftApWifiAdapter((UnconnectedDevInfo) raw);
                break;
            case Local:
                if (raw instanceof NewDirectSearchDto) entry = new LanWifiAdapter((NewDirectSearchDto) raw);
                break;
            case Zigbee:
                if (raw instanceof SlaveInfoDTO) entry = new ZigBeeAdapter((SlaveInfoDTO) raw);
                break;
            default:
                if (raw instanceof String) entry = new NullDeviceAdapter((String) raw);
                break;
        }
        if (entry == null || !entry.isValid()) {
            uSDKLogger.d("ConnectChannel %s drops %s", this, raw);
            return null;
        }
        return entry;
    }

    public DeviceEntry2<?> getEntry(String key) {
        return key == null ? null : entries.get(key);
    }

    public Collection<DeviceEntry2<?>> getEntries() {
        return new ArrayList<>(entries.values());
    }

    public void removeEntry(DeviceEntry2<?> entry) {
        if (entry != null && entry.getKey() != null) {
            entries.remove(entry.getKey(), entry);
        }
    }

    /**
     * Puts the entry into the session's slot of this channel, fills the session's device info
     * from it and keeps it under its key.
     */
    public DeviceSession bind(DeviceSession session, DeviceEntry2<?> entry) {
        session.setChannel(ordinal(), entry);
        entry.updateFrom(session.getDeviceInfo());
        entries.put(entry.getKey(), entry);
        return session;
    }

    /**
     * Records that the session has been published through this channel.
     */
    public void markPublished(DeviceSession session) {
        DeviceEntry2<?> entry = session.getChannel(ordinal());
        if (entry != null) {
            entry.status = 1;
        }
    }

    /**
     * Keeps a prepared entry under its key, so a scan hit before its delayed delete finds it.
     */
    public void prepare(DeviceEntry2<?> entry) {
        if (entry != null && entry.getKey() != null) {
            entries.put(entry.getKey(), entry);
        }
    }

    public boolean shouldIgnore(DeviceEntry2<?> entry) {
        return !entry.isValid();
    }

    /**
     * An entry whose device reports itself as no longer configurable.
     */
    public boolean isLost(DeviceEntry2<?> entry) {
        return entry.configurable == 0;
    }

    public boolean isLocalDevice(String devId) {
        return devId != null && entries.containsKey(devId);
    }

    public ServiceDeviceFindResultDto getFindResult(DeviceEntry2<?> entry) {
        return entry == null || entry.getKey() == null ? null : findResults.get(entry.getKey());
    }

    public ServiceDeviceFindResultResponse getCloudResponse(DeviceEntry2<?> entry) {
        return entry == null || entry.getKey() == null ? null : cloudResponses.get(entry.getKey());
    }

    public boolean isRequesting(DeviceEntry2<?> entry) {
        return entry != null && entry.getKey() != null && requesting.contains(entry.getKey());
    }

    /**
     * Asks the cloud what device the entry is (/dcs/device-service-2c/get/device/find/info). The
     * answer is kept for the entry's key; the listener gets the found device, or onFailure.
     */
    public void requestFindResult(DeviceEntry2<?> entry, ResultListener<ServiceDeviceFindResultDto> listener) {
        final String key = entry.getKey();
        FindRequestVo request = entry.buildFindRequest();
        if (request == null) {
            listener.onFailure("-1", "no find request for " + key);
            return;
        }
        if (!requesting.add(key)) {
            listener.onFailure("-1", "find request already running for " + key);
            return;
        }
        HttpRequestManager.getInstance().findDeviceInfo(request, null, new IResponseCallback<ServiceDeviceFindResultResponse>() {
            @Override
            public void onSuccess(ServiceDeviceFindResultResponse response) {
                requesting.remove(key);
                cloudResponses.put(key, response);
                ServiceDeviceFindResultDto result = response.getPayload();
                if (result != null) {
                    findResults.put(key, result);
                }
                listener.onResult(result);
            }

            @Override
            public void onError(Exception e) {
                requesting.remove(key);
                listener.onFailure("-1", String.valueOf(e));
            }
        });
    }
}
