/*
 * Keeps a cache of discovered devices keyed by device temporary id and turns scan reports from
 * several connection channels into add, update and delete messages on the UHomeMq bus. start
 * subscribes listeners for the channel scan topics, Bluetooth state, bound-device deletion and
 * control-state changes, and release unsubscribes the same set and clears the cache. Each report
 * passes through onDeviceFound, which either fetches or reuses a cloud find result and merges it
 * into a DeviceSession via publishFound, or schedules a delayed delete. A delayed delete is a
 * keyed bus message that comes back through handleDelete, which drops one channel from the session
 * and then either republishes through another live channel or publishes a delete. ADV and Mesh
 * devices may wait for a type id fetched from the cloud before they publish, and BLE quick-connect
 * devices may start or clear authorization.
 */
package app.scanner;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.sumhttp.bean.dto.ServiceDeviceFindResultDto;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.ProductInfo;
import com.galdarix.library.sumhttp.response.ShortCodeToLongCodeResponse;
import com.galdarix.uhome.search.json.SearchProtocol;
import com.galdarix.uhome.search.json.notify.UnconnectedDevInfo;
import com.galdarix.uhome.search.service.entity.MeshDeviceUUIDInfo;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.json.dto.SlaveInfoDTO;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.library.mq.OnMsgCallback;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import device.ApScanResult;
import device.BleAdvUnboundInfo;
import device.BleDeviceAddInfo;
import device.UnconnectedDevResult;
import device.WifiApInfo;

import softap.parse.DeviceIdUtils;
import app.discovery.request.BleDeviceAdapter;
import app.device.session.QcAuthController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanDispatcher {

    public static final String TAG = "UHomeDispatcher";

    /**
     * Sessions keyed by device temporary id. A session holds channel entries indexed by the
     * channel ordinal. handleDelete takes a session out of this map and puts it back on the
     * branches that keep the device.
     */
    public final ConcurrentHashMap<String, DeviceSession> devices = new ConcurrentHashMap<>();
    /**
     * Type-id lookups keyed by product code. An entry marked requesting is a placeholder that
     * stops getTypeId from sending a second request for the same code. Failed or invalid responses
     * remove the placeholder, so a later call retries.
     */
    public final Map<String, ProductInfo> productInfos = new ConcurrentHashMap<>();

    /**
     * All four topics go to scanResultListener, which maps each topic to its channel with
     * ConnectChannel.fromTopic. The remaining scan topics have their own listeners.
     */
    public final String[] scanTopics = {
            "Scan_BLE_Res", "Scan_ADV_Res", "Scan_Mesh_Res",
            "Scan_Local_Res"
    };

    /**
     * Set by start and cleared by release, so a second start without a release in between
     * subscribes nothing.
     */
    public boolean running = false;

    /**
     * Gives the anonymous HTTP callback in getTypeId access to the product cache through the outer
     * instance.
     */
    public static Map getProductInfos(ScanDispatcher p) {
        return p.productInfos;
    }

    public static ScanDispatcher create() {
        return new ScanDispatcher();
    }

    /**
     * Registers the BLE v2 search protocol on every construction, before any listener is
     * subscribed.
     */
    public ScanDispatcher() {
        SearchProtocol.registerBleV2();
    }

    /**
     * 释放工作
     */
    public void release() {
        // Clears the session cache and all channel entries without publishing any delete message,
        // then unsubscribes exactly the listeners that start subscribed.
        running = false;
        uSDKLogger.d("%s release", TAG);
        devices.clear();
        ConnectChannel.clearAll();
        UHomeMq mq = UHomeMq.instance();

        for (String topic : scanTopics) {
            mq.unsubscribeTopic(topic, scanResultListener);
        }
        mq.unsubscribeTopic("Scan_WiFi_Res", softApListener);
        mq.unsubscribeTopic("Scan_LAN_Res", lanListener);
        mq.unsubscribeTopic("Scan_Local_Remove_Res", localRemoveListener);
        mq.unsubscribeTopic("Scan_Zigbee_Res", zigbeeListener);
        mq.unsubscribeTopic("TopicBLEState", bleStateListener);
        mq.unsubscribeTopic("BOUND_DELETE", boundDeleteListener);
        mq.unsubscribeTopic("deviceControlState", deviceControlListener);
    }

    /**
     * 周期扫描
     */
    public void startScan() {
        // Replays the cache. A session is published again as Configure_Add if it is online over
        // BLE while the adapter is on, or if it is in the available state. Other sessions stay
        // cached and get no message.
        if (devices.isEmpty()) {
            uSDKLogger.d("%s start scan with empty caches", TAG);
        } else {
            uSDKLogger.d("%s start scan with publish cache", TAG);
            boolean isBleEnable = BluetoothUtils.isBluetoothIsEnable();
            for (Map.Entry<String, DeviceSession> entry : devices.entrySet()) {
                DeviceSession info = entry.getValue();
                if ((isBleEnable && info.isBleOnline()) || info.isDeviceAvailable()) {
                    publish("Configure_Add", info.getDeviceInfo());
                }
            }
        }
    }

    public void stopScan() {
        uSDKLogger.d("%s stop scan", TAG);
        // Only sessions in the available state that have a known connection channel are dropped.
        // Their keys are collected first and removed afterwards. A pending delayed delete is
        // cancelled only for channels with a positive delay. Sessions that are not available stay
        // cached.
        List<String> removeItems = new CopyOnWriteArrayList<>();
        for (Map.Entry<String, DeviceSession> entry : devices.entrySet()) {
            DeviceSession entity = entry.getValue();
            if (!entity.isDeviceAvailable()) {
                continue;
            }
            ConnectChannel channel = entity.getConnectionType();
            if (channel == null) {
                continue;
            }
            long delay = channel.getDelay();
            String key = entry.getKey();
            if (delay > 0) {
                String delayKey = buildKey(key, channel);
                UHomeMq.instance().remove(delayKey);
            }
            // 阶段扫描结束清除数据
            removeItems.add(key);
        }
        for (String k : removeItems) {
            // Removed sessions have their config type cleared, and no delete message is published
            // for them.
            DeviceSession entity = devices.remove(k);
            if (entity != null) {
                entity.clearConfigType();
            }
        }

        ConnectChannel.onScanStopped();
    }

    /**
     * 启动
     */
    public void start() {
        if (running) {
            uSDKLogger.d("%s initialize with isRunning!", TAG);
            return;
        }
        running = true;

        uSDKLogger.d("%s initialize", TAG);
        UHomeMq mq = UHomeMq.instance();

        // Each subscription here has a matching unsubscribe in release, so topics must be added or
        // removed in both places.
        for (String topic : scanTopics) {
            mq.subscribeTopic(topic, scanResultListener);
        }
        mq.subscribeTopic("Scan_WiFi_Res", softApListener);
        mq.subscribeTopic("Scan_LAN_Res", lanListener);
        mq.subscribeTopic("Scan_Local_Remove_Res", localRemoveListener);
        mq.subscribeTopic("Scan_Zigbee_Res", zigbeeListener);
        mq.subscribeTopic("TopicBLEState", bleStateListener);
        mq.subscribeTopic("BOUND_DELETE", boundDeleteListener);
        mq.subscribeTopic("deviceControlState", deviceControlListener);
    }

    // -----------------------------------------------------------------
    // region ### LISTENERS ###

    public final OnMsgCallback delayedDeleteCallback = message -> handleDelete(message.key, (ConnectChannel) message.obj);
    /**
     * Looks up the Local channel entry by the MAC in the message and deletes its device at once
     * through handleDelete, with no delay. Unknown MACs and entries without a temporary id are
     * ignored.
     */
    public final OnTopicListener localRemoveListener = (topic, message) -> {
        String mac = (String) message.obj;
        ConnectChannel channel = ConnectChannel.Local;

        DeviceEntry2<?> device = channel.getEntry(mac);
        if (device == null) {
            return;
        }
        String tmpId = device.getTmpId();
        if (TextUtils.isEmpty(tmpId)) {
            return;
        }

        String k = buildKey(tmpId, channel);
        handleDelete(k, channel);
    };
    /**
     * Feeds each unconnected LAN device through onDeviceFound. Payloads of another type and empty
     * lists are dropped.
     */
    public final OnTopicListener lanListener = (topic, message) -> {
        Object obj = message.obj;
        if (!(obj instanceof UnconnectedDevResult)) {
            return;
        }
        List<UnconnectedDevInfo> devs = ((UnconnectedDevResult) obj).getDevices();
        if (devs == null || devs.size() <= 0) {
            return;
        }
        for (UnconnectedDevInfo dev : devs) {
            onDeviceFound(ConnectChannel.LAN, dev);
        }
    };
    /**
     * Each report is a full snapshot. Every listed access point goes through onDeviceFound, then
     * removeSoftAp deletes cached SoftAp entries missing from the list. A null list is treated as
     * empty, so every cached SoftAp entry is removed.
     */
    public final OnTopicListener softApListener = (topic, message) -> {
        ApScanResult result = (ApScanResult) message.obj;
        List<WifiApInfo> foundList = result.getApList();
        if (foundList == null) {
            foundList = new ArrayList<>();
        }
        for (WifiApInfo info : foundList) {
            onDeviceFound(ConnectChannel.SoftAp, info);
        }

        this.removeSoftAp(foundList);
    };
    /**
     * Expects message.obj to be a non-null list of SlaveInfoDTO, and sends each item through
     * onDeviceFound on the Zigbee channel.
     */
    public final OnTopicListener zigbeeListener = (topic, message) -> {
        uSDKLogger.d("%s zigbee scan found %s %s", TAG, topic, message.obj);
        List<SlaveInfoDTO> devs = (List<SlaveInfoDTO>) message.obj;
        for (SlaveInfoDTO dev : devs) {
            onDeviceFound(ConnectChannel.Zigbee, dev);
        }
    };
    /**
     * Topics that map to no channel, and messages without a payload, are dropped before
     * onDeviceFound.
     */
    public final OnTopicListener scanResultListener = (topic, message) -> {
        if (message == null) {
            return;
        }

        ConnectChannel channel = ConnectChannel.fromTopic(topic);
        if (channel == ConnectChannel.Unknown) {
            return;
        }

        Object data = message.obj;
        if (data == null) {
            return;
        }

        onDeviceFound(channel, data);
    };
    // 检测蓝牙关闭时，清除蓝牙发现的设备缓存
    public final OnTopicListener bleStateListener = (topic, message) -> {
        // Only STATE_OFF acts. Removal of the BLE, ADV and Mesh channels goes through
        // handleDelete, so an authorized session survives, and other sessions fall back to another
        // live channel or get a delete message.
        int status = (int) message.obj;
        if (status == BluetoothAdapter.STATE_OFF) {
            removeAll(ConnectChannel.BLE);
            removeAll(ConnectChannel.ADV);
            removeAll(ConnectChannel.Mesh);
        }
    };

    /**
     * The payload is the device temporary id sent by publishBoundDelete. removeDevice drops that
     * session at once, without the authorization check handleDelete makes.
     */
    public final OnTopicListener boundDeleteListener = (topic, message) -> {
        if (message == null) {
            return;
        }
        removeDevice((String) message.obj);
    };

    /**
     * Republishes a cached session as Configure_Update when publishControlState names its
     * temporary id. Ids that are not cached are ignored.
     */
    public final OnTopicListener deviceControlListener = (topic, message) -> {
        if (message == null) {
            return;
        }
        String tmpId = (String) message.obj;
        if (TextUtils.isEmpty(tmpId)) {
            return;
        }
        DeviceSession devInfo = devices.get(tmpId);
        if (devInfo == null) {
            return;
        }
        publish("Configure_Update", devInfo.getDeviceInfo());
    };

    // endregion ### LISTENERS ###

    public static void publishBoundDelete(String deviceId) {
        // Posts to the topic boundDeleteListener handles, so the device is removed from the cache
        // through the bus rather than by a direct call.
        UHomeMq.obtainTopic("BOUND_DELETE").obj(deviceId).send();
    }

    public static void publishControlState(String deviceId) {
        // The device id is sent both as the sub-topic and as the payload. deviceControlListener
        // reads only the payload.
        UHomeMq.obtainTopic("deviceControlState").subTopic(deviceId).obj(deviceId).send();
    }


    // region ### 核心方法 ###

    public final void onScanResult(ConnectChannel channel, DeviceEntry2<?> entry) {
        // Uses a find result the channel already holds for this entry. If there is none and no
        // request for the entry is in flight, it asks for one, so repeated reports of one entry
        // never overlap requests.
        ServiceDeviceFindResultDto result = channel.getFindResult(entry);
        if (result != null) {
            // 已有结果，直接合并发布
            publishFound(channel, entry, result);
        } else if (!channel.isRequesting(entry)) {
            // 无论get成功与否都会进入回调，只是当get返回成功时，值才非空
            channel.requestFindResult(entry, callback -> {
                if (callback == null) {
                    return;
                }
                // 统一放到同步队列里处理
                UHomeMq.obtain(c -> publishFound(channel, entry, callback)).send();
            });
        }
    }

    public void onDeviceFound(ConnectChannel channel, Object raw) {
        // Each channel converts its own raw payload type into an entry. Null entries, entries
        // without a key and entries the channel ignores go no further.
        DeviceEntry2<?> entry = channel.createEntry(raw);
        if (entry == null) {
            return;
        }

        String tmpId = entry.getKey();
        if (TextUtils.isEmpty(tmpId)) {
            return;
        }

        if (channel.shouldIgnore(entry)) {
            //ignored
            return;
        }

        // A reusable entry removes the device cached under the same key and stops here, so nothing
        // is published for it in this pass.
        if (entry.isReusable()) {
            DeviceEntry2<?> local = channel.getEntry(tmpId);
            if (local != null) {
                removeDevice(local.getTmpId());
            }
            return;
        }

        // isBound returns true when the key, temporary id or session is not cached. A lost entry
        // is therefore removed only when its session exists and its connection on this channel has
        // not changed. In every other case the report is handled as a find.
        boolean shouldRemove = channel.isLost(entry) && !isBound(channel, entry);

        if (shouldRemove) {
            handleRemoval(tmpId, channel, entry);
        } else {
            onScanResult(channel, entry);
        }
    }

    public final void publishFound(ConnectChannel routeNew, DeviceEntry2<?> entry, ServiceDeviceFindResultDto result) {
        // The key into devices comes from the cloud find result, not from the entry. Entries from
        // different channels that resolve to the same temporary id therefore merge into one
        // session.
        String tmpId = result.getDeviceTmpId();
        if (TextUtils.isEmpty(tmpId)) {
            uSDKLogger.d("%s empty deviceTmpId, so ignored", TAG);
            return;
        }

        int ruleNewLevel = entry.getRank();

        // needAuth = 1 的BLE设备，必须是QC类型
        if (ruleNewLevel == 1 && routeNew == ConnectChannel.BLE && !DeviceIdUtils.isQuickConnection(tmpId, result.getExperience())) {
            uSDKLogger.d("%s combine2Publish return with needAuth=1 and not qc device %s", TAG, result);
            return;
        }

        // 获取数据模型
        DeviceSession session = null,
                local = devices.get(tmpId);
        // A new session is created, bound to this channel and stored before validation. An
        // existing session is rebound, and the new result is merged into what earlier channels
        // supplied.
        boolean isAdd = local == null;
        if (isAdd) {
            session = entry.createSession(tmpId);
            routeNew.bind(session, entry);
            session.applyDiscoveryResult(routeNew, result);
            devices.put(tmpId, session);
        } else {
            session = routeNew.bind(local, entry);
            session.mergeDiscoveryResult(routeNew, result);
        }

        // 校验类型：若校验失败，放弃发布
        if (!session.normalizeConfigType()) {
            uSDKLogger.d("%s %s %s config type is invalid", TAG, routeNew.getPrefix(), entry.getKey());
            return;
        }

        // Marked before publishing. publishByState can still hold the message back when a type id
        // is missing or quick-connect asks to wait.
        routeNew.markPublished(session);

        // 进入到这里的设备都是可以发布
        publishByState(isAdd, routeNew, session);
    }

    public final void handleRemoval(String tmpId, ConnectChannel channel, DeviceEntry2<?> entry) {
        // tmpId here is the channel key of the entry and is used to find the cached channel entry;
        // deletion uses the device temporary id that entry holds. The delete is deferred:
        // scheduleDelayDelete restarts the channel's timer, so each further lost report pushes it
        // back until one timer expires and reaches handleDelete.
        DeviceEntry2<?> local = channel.getEntry(tmpId);
        if (local == null) {
            return;
        }

        String deviceTmpId = local.getTmpId();
        if (TextUtils.isEmpty(deviceTmpId)) {
            return;
        }

        // 仅BLE协议：更新最新的BLE Channel
        if (ConnectChannel.BLE == channel) {
            // The entry is cast to BleDeviceAdapter, so BLE channel entries must be of that type.
            // The session keeps the newest BLE entry while its delete is pending.
            DeviceSession session = devices.get(deviceTmpId);
            if (session != null) {
                session.updateBleConnection((BleDeviceAdapter) entry);
            }
        }

        scheduleDelayDelete(deviceTmpId, channel);
    }

    /**
     * 处理设备消失
     */
    public final void handleDelete(String key, ConnectChannel route) {
        // Keys not built by buildKey for this channel are ignored. Example: with channel prefix P
        // and temporary id abc, the key Pabc yields abc once the prefix is stripped.
        String prefix = route.getPrefix();
        if (!key.startsWith(prefix)) {
            return;
        }

        String tmpId = key.replace(prefix, "");
        // The session is taken out of the cache first. Each branch that keeps the device puts it
        // back; the final branches leave it removed.
        DeviceSession session = devices.remove(tmpId);
        if (session == null) {
            return;
        }

        // 已认证完成，保留设备并重新准备发布
        UHomeDeviceInfo proxy = session.getDeviceInfo();
        QCDeviceInfo model = proxy.getQCDeviceInfo();
        // An authorized session keeps all its channels. publishPrepared schedules this channel's
        // delay again, so the check repeats each time the delay expires while the session stays
        // authorized.
        if (model.isAuthCompleted()) {
            devices.put(tmpId, session);
            publishPrepared(route, session);
            return;
        }

        // --------------------------------未认证的---------------------------

        // 指定通道离线
        int channel = route.ordinal();
        DeviceEntry2<?> channelValue = session.getChannel(channel);
        route.removeEntry(channelValue);
        session.clearChannel(channel);

        String publishTag = null;
        // 优先检测是否有其他通道可用
        ConnectChannel current = session.getActiveConnection();
        if (current != null) {
            // 其他通道可用，重新发布该通道设备信息
            uSDKLogger.d("publishDelete currentModule %s %s %s", session.getKey(), current.getPrefix(), tmpId);
            devices.put(tmpId, session);
            DeviceEntry2<?> channelEntry = session.getChannel(current.ordinal());
            // The republish uses the find result the remaining channel holds for its own entry.
            publishFound(current, channelEntry, current.getFindResult(channelEntry));
            return;
        }

        // 其他通道都无效
        UHomeMq.instance().remove(key);
        if (session.isDeviceAvailable()) {
            // case 1：可用态，清除认证并删除Configure
            QCDeviceController controller = model.getQCDeviceController();
            // An available session that has a controller gets Control_Delete before
            // Configure_Delete. Without a controller, only Configure_Delete is sent.
            if (controller != null) {
                controller.cleanAuth();
                publish("Control_Delete", tmpId);
            }

            publishTag = "Configure_Delete";
        } else {
            // case 2：删除Control
            publishTag = "Control_Delete";
        }

        publish(publishTag, tmpId);
    }

    // ------------------- core publish -------------------

    public final void publishByState(boolean isAdd, ConnectChannel channel, DeviceSession session) {
        // A session online over BLE always publishes its configuration and bypasses canPublish.
        // Otherwise canPublish may hold it back until a type id arrives or a SoftAp quick-connect
        // delay finishes.
        if (session.isBleOnline()) {
            publishConfig(isAdd, channel, session);
        } else {
            if (!canPublish(channel, session)) {
                return;
            }

            if (session.isDeviceAvailable()) {
                // 当可用态，需要处理control的快取
                publishWithControl(isAdd ? "Configure_Add" : "Configure_Update", channel, session);
            } else if (session.isConfigured()) {
                // A configured session that is no longer available has its control data updated
                // and its configuration deleted.
                publishControlDelete(channel, session);
            } else {
                uSDKLogger.d("%s &s isConfig=0 && isControl=0", session.getKey(), session.getDeviceTmpId());
            }
        }
    }

    public final void publishWithControl(String topic, ConnectChannel channel, DeviceSession session) {
        // An empty temporary id publishes nothing and schedules nothing.
        String tmpId = session.getDeviceTmpId();
        if (TextUtils.isEmpty(tmpId)) {
            return;
        }

        // Schedules this channel's delayed delete again and prepares the entry before any message
        // goes out.
        publishPrepared(channel, session);

        // 先发布状态，再发布Control或Configure
        if ("Configure_Add".equals(topic)) {
            publish("Control_IN_CONFIGURE", tmpId);
        }

        publish(topic, session.getDeviceInfo());
    }

    public final void publishPrepared(ConnectChannel channel, DeviceSession session) {
        // Every publish path calls this, so the delete for a device that stops being reported
        // fires one channel delay after its last publication or lost report. If the session has no
        // entry for this channel, nothing is scheduled or prepared.
        DeviceEntry2<?> entry = session.getChannel(channel.ordinal());
        if (entry == null) {
            uSDKLogger.d("%s publish prepare parse null, route = %s, proxy = %s", TAG, channel, session);
            return;
        }

        // 组装Delay消息
        scheduleDelayDelete(session.getDeviceTmpId(), channel);
        channel.prepare(entry);
    }

    public final void publishConfig(boolean isAdd, ConnectChannel channel, DeviceSession session) {
        // Unlike publishWithControl, the Configure message goes first and the control message
        // follows. An added available session then gets Control_IN_CONFIGURE. Otherwise a
        // configured session gets Control_Update with the device prepared for this channel, and
        // any other session gets nothing more.
        String tmpId = session.getDeviceTmpId();
        if (TextUtils.isEmpty(tmpId)) {
            return;
        }

        publishPrepared(channel, session);

        String topic = isAdd ? "Configure_Add" : "Configure_Update";
        publish(topic, session.getDeviceInfo());

        // 新增的可用态设备用Control_IN_CONFIGURE更新，否则发布Control数据
        if (session.isDeviceAvailable() && isAdd) {
            publish("Control_IN_CONFIGURE", tmpId);
        } else if (session.isConfigured()) {
            // 组装Control数据
            UHomeDeviceInfo proxy = session.prepareBleDevice(channel);
            publish("Control_Update", proxy);
        }
    }

    /**
     * 发布控制删除，需要严格的时序
     */
    public final void publishControlDelete(ConnectChannel channel, DeviceSession session) {
        // Authorization is cleared before Control_Update is sent, and Control_Update goes out
        // before Configure_Delete.
        String tmpId = session.getDeviceTmpId();
        if (TextUtils.isEmpty(tmpId)) {
            return;
        }

        publishPrepared(channel, session);

        UHomeDeviceInfo proxy = session.prepareBleDevice(channel);
        QCDeviceController controller = proxy.getQCDeviceInfo().getQCDeviceController();
        if (controller != null) {
            controller.cleanAuth();
        }

        publish("Control_Update", proxy);
        publish("Configure_Delete", tmpId);
    }

    // endregion ### 核心方法 ###

    // region ### 辅助方法 ###

    /**
     * 延迟发布删除消息，重复时先移除旧的
     */
    public final void scheduleDelayDelete(String tmpId, ConnectChannel channel) {
        // A delay of zero still schedules a message.
        long delay = channel.getDelay();

        // 小于0，说明不用发布消息
        if (delay < 0) {
            return;
        }

        // The key is the channel prefix plus the temporary id. Removing any queued message with
        // that key first leaves at most one pending delete per device and channel. When the
        // message fires, delayedDeleteCallback passes its key and the channel it carries to
        // handleDelete.
        String key = buildKey(tmpId, channel);
        UHomeMq mq = UHomeMq.instance();
        mq.remove(key);
        UHomeMq.obtainDelay(delay, delayedDeleteCallback).obj(channel).key(key).send();
    }

    public final void publish(String topic, Object data) {
        // Sends with no key and no delay.
        publishTopic(topic, null, 0, data);
    }

    public final void publishTopic(String topic, String k, long delay, Object data) {
        uSDKLogger.d("%s publish %s %s %s %s", TAG, k, topic, delay, data);
        // Null data is logged but never sent.
        if (data == null) {
            return;
        }
        UHomeMq.obtainTopic(topic).obj(data).key(k).delay(delay).send();
    }

    public final String buildKey(String tmp, ConnectChannel channel) {
        // handleDelete strips this same prefix to recover the temporary id, and the key also names
        // the delayed message in UHomeMq.
        String prefix = channel.getPrefix();
        return prefix + tmp;
    }
    /**
     * 检测此时设备是否可以被发布
     */
    public final boolean canPublish(ConnectChannel channel, DeviceSession session) {
        // 不缺typeId，且快连校验不阻断时，可发布
        if (needsTypeId(channel, session)) {
            uSDKLogger.d("%s typeId is required", TAG);
            return false;
        } else {
            // quickConnect returns 1 only to hold back a SoftAp report until its delay completes.
            return quickConnect(channel, session) != 1;
        }
    }

    /**
     * 检测是否缺少typeId，缺少时尝试获取
     */
    public final boolean needsTypeId(ConnectChannel channel, DeviceSession session) {
        // 1. 只有ADV/Mesh设备需要：校验typeId是否存在
        if (ConnectChannel.ADV != channel && ConnectChannel.Mesh != channel) {
            return false;
        }

        // 如果已经有了typeId，就不需要了
        if (!TextUtils.isEmpty(session.getTypeId())) {
            return false;
        }

        // 2. 获取typeId
        int index = channel.ordinal();
        String typeId = null;

        // The channel value is read only when the session has an entry for this channel. Without
        // an entry, typeId stays null and the type id counts as missing.
        if (ConnectChannel.Mesh == channel && session.getChannel(index) != null) {
            MeshDeviceUUIDInfo model = (MeshDeviceUUIDInfo) session.getChannelValue(index);
            if (model == null) {
                return true;
            }

            // getTypeId returns null while a cloud request is pending. The first call for a new
            // product code therefore blocks publication, and the request's success path publishes
            // the session later.
            typeId = getTypeId(model.getProductCode(), channel, session);
        } else if (ConnectChannel.ADV == channel && session.getChannel(index) != null) {
            BleAdvUnboundInfo model = (BleAdvUnboundInfo) session.getChannelValue(index);
            if (model == null) {
                return true;
            }

            typeId = getTypeId(model.getProductCode(), channel, session);
        }

        // A found type id is stored on the session, so later calls return at the earlier check
        // without a lookup.
        if (!TextUtils.isEmpty(typeId)) {
            session.setTypeId(typeId);
            return false;
        }

        return true;
    }


    // -------------------

    public final String getTypeId(String productId, ConnectChannel channel, final DeviceSession session) {
        // 先从缓存获取
        ProductInfo cachedInfo = productInfos.get(productId);
        // A cached entry answers at once: null while its request is in flight, otherwise the type
        // id stored on it.
        if (cachedInfo != null) {
            if (cachedInfo.isRequesting()) {
                return null;
            } else {
                return cachedInfo.getTypeId();
            }
        }

        String key = session.getKey();
        uSDKLogger.d("%s getTypeIdFromCloud start %s %s", TAG, key, productId);

        // 请求typeId
        ProductInfo info = new ProductInfo();
        // The placeholder is stored before the request, so further reports with the same product
        // code do not send duplicate requests.
        info.setRequesting(true);
        productInfos.put(productId, info);
        HttpRequestManager.getInstance().shortCodeToLongCode(productId, new IResponseCallback<ShortCodeToLongCodeResponse>() {
            @Override
            public void onError(Exception error) {
                uSDKLogger.d("%s getTypeIdFromCloud error %s", TAG, key);
                // On error the placeholder is dropped, so the next call for this product code
                // sends a new request.
                info.setRequesting(false);
                getProductInfos(ScanDispatcher.this).remove(productId);
            }

            @Override
            public void onSuccess(ShortCodeToLongCodeResponse response) {
                uSDKLogger.d("%s getTypeIdFromCloud success %s %s", TAG, key, response);
                info.setRequesting(false);
                // Only the session that triggered the request gets the type id directly; other
                // sessions with the same product code read it from the cache on their next check.
                // The session is then published as an add, directly from this callback rather than
                // through the UHomeMq queue that onScanResult uses.
                if (response != null && response.validate()) {
                    ProductInfo respInfo = response.getData();
                    String typeId = respInfo.getTypeId();
                    info.setAppTypeCode(respInfo.getAppTypeCode());
                    info.setMidTypeCode(respInfo.getMidTypeCode());
                    info.setProductCode(respInfo.getProductCode());
                    info.setTypeId(typeId);

                    session.setTypeId(typeId);
                    publishCombined(ScanDispatcher.this, true, channel, session);
                } else {
                    getProductInfos(ScanDispatcher.this).remove(productId);
                }
            }
        });
        // A fresh request's result arrives only through the callback, so this path returns null.
        return null;
    }

    /**
     * Static bridge that lets the anonymous HTTP callback reach publishByState on the outer
     * instance.
     */
    public static void publishCombined(ScanDispatcher p, boolean isAdd, ConnectChannel channel, DeviceSession session) {
        p.publishByState(isAdd, channel, session);
    }

    // -------------------

    public final int quickConnect(ConnectChannel route, DeviceSession session) {
        // Returns 1 to hold back publication and 0 otherwise. An unconfirmed session never blocks.
        if (!session.isConfirmed()) {
            return 0;
        }

        String tmpId = session.getKey();
        String key = "QuickConn_" + tmpId;

        // 快连
        // 获取各模块类
        UHomeDeviceInfo proxy = session.getDeviceInfo();
        QCDeviceInfo model = proxy.getQCDeviceInfo();
        BleDeviceAddInfo icCache = (BleDeviceAddInfo) session.getChannelValue(ConnectChannel.BLE.ordinal());
        QCDeviceController controller = model.getQCDeviceController();

        // When the device has no controller, a new QcAuthController is built for this call. Its
        // message callback publishes Configure_Add, and its auth listener republishes as
        // Configure_Update through this route.
        if (controller == null) {
            controller = QcAuthController.newBuilder(proxy)
                    .setMsgCallback(msg -> publish("Configure_Add", proxy))
                    .setAuthListener(info -> publishWithControl("Configure_Update", route, session))
                    .build();
        }

        // SoftAp 且无蓝牙数据时，等待SoftAp延迟完成
        if (route == ConnectChannel.SoftAp && icCache == null && !controller.isSoftApDelayCompleted()) {
            return 1;
        }

        // Without BLE advertisement data, nothing more happens for any route.
        if (icCache == null) {
            uSDKLogger.d("QuickConnIn with BLE is empty %s %s", key, route);
            return 0;
        }

        // Only a BLE report drives authorization: configurable 1 starts it, 0 clears it, and any
        // other value leaves it unchanged.
        if (route == ConnectChannel.BLE) {
            controller.whenBleIn();

            int qcEnable = icCache.getConfigurable();

            if (qcEnable == 1) {
                controller.auth();
            } else if (qcEnable == 0) {
                controller.cleanAuth();
            }
        }

        return 0;
    }

    // endregion ### 辅助方法 ###

    // region ### SoftApRemove ###

    /**
     * 移除本地缓存中不在当前扫描列表里的SoftAp设备
     */
    public final void removeSoftAp(List<WifiApInfo> foundList) {
        // Membership is checked with WifiApInfo equality through List.contains. Temporary ids are
        // collected first, so handleDelete, which removes channel entries, does not run while
        // those entries are being iterated.
        ConnectChannel route = ConnectChannel.SoftAp;
        List<String> removeList = new ArrayList<>();
        for (DeviceEntry2<?> local : route.getEntries()) {
            if (!(local.getTarget() instanceof WifiApInfo)) {
                continue;
            }

            if (!foundList.contains((WifiApInfo) local.getTarget())) {
                removeList.add(local.getTmpId());
            }
        }

        if (removeList.size() > 0) {
            uSDKLogger.d("%s SoftAp foundList<%s> removeList<%s>", TAG, Arrays.toString(foundList.toArray()), Arrays.toString(removeList.toArray()));
            // Deletion is immediate and skips the channel delay that handleRemoval uses.
            for (String ssid : removeList) {
                String tmpId = buildKey(ssid, route);
                handleDelete(tmpId, route);
            }
        } else {
            uSDKLogger.d("%s SoftAp foundList<%s> removeList is empty", TAG, Arrays.toString(foundList.toArray()));
        }
    }

    /**
     * 移除所有
     */
    public final void removeAll(ConnectChannel route) {
        // Entries without a temporary id are skipped. The rest are deleted at once through
        // handleDelete, so authorized sessions survive.
        List<String> removeList = new ArrayList<>();
        for (DeviceEntry2<?> local : route.getEntries()) {
            String mac = local.getTmpId();

            if (TextUtils.isEmpty(mac)) {
                continue;
            }

            removeList.add(mac);
        }

        if (removeList.isEmpty()) {
            return;
        }

        for (String mac : removeList) {
            String tmpId = buildKey(mac, route);
            handleDelete(tmpId, route);
        }
    }

    // endregion ### SoftApRemove ###

    public final void removeDevice(String tmpId) {
        // Unlike handleDelete, this drops the session whatever its authorization or other
        // channels. It clears authorization, hands the session to ConnectChannel.removeSession and
        // publishes Configure_Delete.
        if (TextUtils.isEmpty(tmpId)) {
            return;
        }

        DeviceSession session = devices.remove(tmpId);
        if (session == null) {
            uSDKLogger.d("%s device %s already remove", TAG, tmpId);
            return;
        }

        UHomeDeviceInfo proxy = session.getDeviceInfo();
        if (proxy != null) {
            QCDeviceInfo qcDeviceInfo = proxy.getQCDeviceInfo();
            QCDeviceController controller = qcDeviceInfo.getQCDeviceController();
            if (controller != null) {
                controller.cleanAuth();
            }
        }

        ConnectChannel.removeSession(session);
        publish("Configure_Delete", tmpId);
    }

    public final boolean isBound(ConnectChannel route, DeviceEntry2<?> readyRemoveEntry) {
        // A true result keeps the entry. Missing cache data lets onDeviceFound handle the report
        // as a find. For a cached session, the result is whether its connection changed on this
        // route.
        DeviceEntry2<?> cache = route.getEntry(readyRemoveEntry.getKey());
        if (cache == null) {
            return true; //交给下面逻辑处理
        }

        String tmpId = cache.getTmpId();
        if (TextUtils.isEmpty(tmpId)) {
            return true; //交给下面逻辑处理
        }

        DeviceSession session = devices.get(tmpId);
        if (session == null) {
            return true; //交给下面逻辑处理
        }

        // 判断连接方式是否改变
        return session.isConnectionChanged(route);
    }

    /**
     * Integer forms of the add/update choice that the publish methods here take as the boolean
     * isAdd.
     */
    public interface ConfigType2 {
        int ADD = 0;
        int UPDATE = 1;
    }
}
