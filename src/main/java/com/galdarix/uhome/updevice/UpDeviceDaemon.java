/*
 * Keeps device instances registered by unique ID and drives each through prepare and release in
 * the background, one queued ID per handler run. Two parallel pipelines exist: the connected one
 * (deviceMap, prepareDeviceQueue with its priority list, releaseQueue, deviceReleaseMap,
 * disposables) and the scanner one (deviceScannerMap, the two without-connect queues,
 * deviceReleaseScannerMap, scannerDisposables). Registering or removing a device queues its ID and
 * calls a send method; only while both running and connected are set, that method schedules a
 * handler that polls one ID, starts the device operation and schedules the next run from its
 * callback. Sub-devices reported through a parent's listener event get composite IDs and are
 * resolved through subDevCarrier. Callers must call start and then setConnected before any queue
 * drains.
 */
package com.galdarix.uhome.updevice;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.common.UpDeviceCarrier;
import com.galdarix.uhome.updevice.common.UpDeviceGIOManager;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.device.UpDeviceState;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceException;
import com.galdarix.uhome.uplus.resource.UpResourceException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpDeviceDaemon {

    /**
     * Delay in milliseconds used by the send methods before a queue handler runs, and between
     * prepare retries.
     */
    private static final int SEND_MESSAGE_DELAY = 100;

    /**
     * Supplies the daemon and scanner prepare schedulers; when null, start, stop and every handler
     * return early through checkScheduler.
     */
    private final UpDeviceScheduler scheduler;

    /**
     * Ordered IDs of connected-path devices waiting for prepare; duplicates are refused on insert,
     * and the head is taken first unless a priority entry is picked instead.
     */
    private final List<String> prepareDeviceQueue;
    /**
     * Registered connected-path devices by unique ID; put replaces an entry and queues the
     * replaced instance for release.
     */
    private final Map<String, UpDevice> deviceMap;
    /**
     * Scanner-path devices by unique ID, filled by putScannerDevice; an ID found here when put
     * registers it is moved onto the priority list.
     */
    private final Map<String, UpDevice> deviceScannerMap;

    /**
     * Devices removed from deviceMap or replaced there, kept until their release succeeds, because
     * checkAndDetach looks them up here and not in deviceMap.
     */
    private final Map<String, UpDevice> deviceReleaseMap;
    /**
     * Scanner-path devices removed or replaced, kept until checkAndDetachWithoutConnect releases
     * them successfully.
     */
    private final Map<String, UpDevice> deviceReleaseScannerMap;


    /**
     * IDs to prepare ahead of the ordinary queue; checkAndAttach takes from here only the first
     * entry also found in usdkAddDeviceSet.
     */
    private final List<String> priorityPrepareDeviceQueue;

    /**
     * IDs that were put on the priority list; addAttachFailureDevice uses it to return a failed
     * device to the front of the priority list.
     */
    private final Set<String> priorityDeviceSet;
    /**
     * IDs of the current family's devices not yet prepared, plus devices whose prepare failed
     * within three seconds of the first scheduling; its size sets the reinsertion index in
     * addAttachFailureDevice.
     */
    private final Set<String> currentFamilyDeviceSet;
    /**
     * Last non-empty family ID passed in; a prepare error for a device whose extras name this
     * family gets the fast-retry handling in prepareDevice.
     */
    private String currentFamilyId = null;

    /**
     * Connected-path IDs waiting for release; queueRelease does not check for duplicates, so one
     * ID can appear more than once.
     */
    private final Queue<String> releaseQueue;
    /**
     * In-flight release operations of the connected path by ID; an entry makes checkAndDetach skip
     * that ID and move on.
     */
    private final Map<String, Disposable> disposables;


    /**
     * Last reported sub-device lists keyed by parent unique ID; findDeviceByMap and
     * obtainSubDevice resolve sub-device IDs through it.
     */
    private final UpDeviceCarrier<UpDevice> subDevCarrier;
    /**
     * Set by start and cleared by stop; every send method returns early while it is false.
     */
    private final AtomicBoolean running;
    /**
     * Set by setConnected and cleared by stop; the send methods also require it, so queues fill
     * but do not drain before the first setConnected.
     */
    private final AtomicBoolean connected;
    private final AtomicReference<Disposable> prepareCallerRef;
    /**
     * Pending delayed release handler; non-null means one is already scheduled, so
     * sendReleaseMessage does not schedule a second.
     */
    private final AtomicReference<Disposable> releaseCallerRef;

    /**
     * Scanner-path IDs waiting for prepare; an ID stays here while its prepare runs and is removed
     * only on success.
     */
    private final Queue<String> prepareWithoutConnectQueue;
    private final Queue<String> releaseWithoutConnectQueue;

    /**
     * Pending delayed handlers for the two scanner queues; each keeps its send method from
     * scheduling a second handler, like releaseCallerRef.
     */
    private final AtomicReference<Disposable> prepareWithoutConnectCallerRef;
    private final AtomicReference<Disposable> releaseWithoutConnectCallerRef;


    /**
     * In-flight scanner prepare or release operations by ID; one entry blocks both a new prepare
     * and a release of that ID.
     */
    private final Map<String, Disposable> scannerDisposables;

    /**
     * The priority pick in checkAndAttach requires an ID to be in this set.
     */
    private final Set<String> usdkAddDeviceSet; // usdk 加入的发现列表

    /**
     * Every queue, map and flag starts empty or false; nothing drains until start and setConnected
     * have both been called.
     */
    UpDeviceDaemon(UpDeviceScheduler scheduler) {
        this.scheduler = scheduler;
        this.prepareDeviceQueue = Collections.synchronizedList(new LinkedList<>());
        this.deviceMap = new ConcurrentHashMap<>();
        this.deviceScannerMap = new HashMap<>();

        this.deviceReleaseMap = new HashMap<>();
        this.deviceReleaseScannerMap = new HashMap<>();
        this.priorityPrepareDeviceQueue = Collections.synchronizedList(new ArrayList<>());
        this.priorityDeviceSet = Collections.synchronizedSet(new HashSet<>());
        this.currentFamilyDeviceSet = Collections.synchronizedSet(new HashSet<>());
        this.releaseQueue = new LinkedBlockingQueue<>();
        this.disposables = new ConcurrentHashMap<>();
        this.subDevCarrier = new UpDeviceCarrier<>();
        this.running = new AtomicBoolean(false);
        this.connected = new AtomicBoolean(false);
        this.prepareCallerRef = new AtomicReference<>();
        this.releaseCallerRef = new AtomicReference<>();

        this.prepareWithoutConnectQueue = new LinkedBlockingQueue<>();
        this.releaseWithoutConnectQueue = new LinkedBlockingQueue<>();
        this.prepareWithoutConnectCallerRef = new AtomicReference<>();
        this.releaseWithoutConnectCallerRef = new AtomicReference<>();
        this.scannerDisposables = new HashMap<>();
        this.usdkAddDeviceSet = Collections.synchronizedSet(new HashSet<>());
    }

    synchronized UpDeviceScheduler getScheduler() {
        return this.scheduler;
    }

    /**
     * Marks the daemon running and tries both prepare loops; nothing drains until connected is
     * also set, and setConnected repeats these two calls for that case.
     */
    synchronized void start() {
        if (!checkScheduler()) return;
        this.running.set(true);
        UpDeviceLog.logger().info("UpDeviceDaemon has already started.");
        loopPrepareQueue();
        loopPrepareWithoutConnectQueue(); //启动的时候离线扫描需要自动连接
    }

    /**
     * Cancels pending handlers and in-flight device operations and clears both flags, but keeps
     * the queues and device maps, so a later start and setConnected resume from the remaining IDs.
     * Disposing an in-flight operation drops its callbacks, so they do not re-queue its ID.
     */
    synchronized void stop() {
        if (!checkScheduler()) return;

        tryDispose(this.prepareCallerRef.getAndSet(null));
        tryDispose(this.releaseCallerRef.getAndSet(null));
        tryDispose(this.prepareWithoutConnectCallerRef.getAndSet(null));
        tryDispose(this.releaseWithoutConnectCallerRef.getAndSet(null));


        for (Disposable d : this.disposables.values()) tryDispose(d);
        for (Disposable d : this.scannerDisposables.values()) tryDispose(d);

        this.disposables.clear();
        this.scannerDisposables.clear();

        this.running.set(false);
        this.connected.set(false);

        UpDeviceLog.logger().info("UpDeviceDaemon has already stopped.");
    }

    /**
     * A repeated call leaves the flag set and only kicks both prepare loops again. Release loops
     * are not kicked here; they start when an ID is queued for release.
     */
    synchronized void setConnected() {

        if (this.connected.compareAndSet(false, true)) {
            UpDeviceLog.logger().info("UpDeviceDaemon set connected={}", this.connected.get());
        } else {
            UpDeviceLog.logger().info("UpDeviceDaemon connected flag has already been set.connected={}", this.connected.get());
        }

        loopPrepareQueue();
        loopPrepareWithoutConnectQueue();
    }

    /**
     * Each loop method only forwards to its send method, which does nothing unless running,
     * connected and its queue has work.
     */
    synchronized void loopPrepareQueue() {
        sendPrepareMessage();
    }

    synchronized void loopPrepareWithoutConnectQueue() {
        sendPrepareWithoutConnectMessage();
    }

    synchronized void loopReleaseQueue() {
        sendReleaseMessage();
    }

    synchronized void loopReleaseWithoutConnectQueue() {
        sendReleaseWithoutConnectMessage();
    }

    /**
     * Ignores blank IDs and null devices. Prepare queueing runs before the replaced instance's
     * release is queued, because addToPrepare removes any pending release of the same ID and would
     * otherwise cancel it. A replaced instance is released only if it is a different object;
     * putting the same instance again just re-queues the ID.
     */
    synchronized void put(String uniqueId, UpDevice device) {
        if (UpDeviceHelper.isBlank(uniqueId) || device == null) return;

        UpDevice oldDevice = this.deviceMap.put(uniqueId, device);
        //离线设备的发现
        if (deviceScannerMap != null && deviceScannerMap.containsKey(uniqueId)) {
            // An ID already known from the scanner path jumps ahead: it is put on the priority
            // list and remembered in priorityDeviceSet.
            UpDeviceLog.logger().info("deviceScannerMap to priorityPrepareList uniqueId = " + uniqueId);
            priorityPrepareDeviceQueue.add(uniqueId);
            priorityDeviceSet.add(uniqueId);
        }

        addToPrepare(uniqueId);

        //增加删除oldDevice的逻辑
        if (oldDevice != null) {
            if (device != oldDevice) {
                UpDeviceLog.logger().info("put and addToRelease");
                deviceReleaseMap.put(oldDevice.uniqueId(), oldDevice);
                queueRelease(oldDevice.uniqueId());
                sendReleaseMessage();
            }
        }
    }

    /**
     * Scanner-path counterpart of put: the new entry is queued for prepare without connect, and a
     * different replaced instance is parked in deviceReleaseScannerMap and queued for scanner
     * release. It does not touch the priority list.
     */
    synchronized void putScannerDevice(String uniqueId, UpDevice device) {
        if (UpDeviceHelper.isBlank(uniqueId) || device == null) return;
        UpDevice oldDevice = this.deviceScannerMap.put(uniqueId, device);
        addToPrepareWithoutConnect(uniqueId);
        if (oldDevice != null) {
            if (device != oldDevice) {
                UpDeviceLog.logger().info("put and addToReleaseWithoutConnect");
                deviceReleaseScannerMap.put(oldDevice.uniqueId(), oldDevice);
                queueReleaseWithoutConnect(oldDevice.uniqueId());
                sendReleaseWithoutConnectMessage();
            }
        }
    }

    /**
     * Looks only in deviceMap, then falls back to a sub-device lookup for IDs with exactly three
     * dash-separated parts, registering the found sub-device through put so it is queued for
     * prepare. The fallback can yield null, which put ignores and which is returned.
     */
    synchronized UpDevice getOwnerDevice(String uniqueId) {
        UpDevice ownerDevice = this.deviceMap.get(uniqueId);
        if (ownerDevice != null) {
            UpDeviceLog.logger().info("uniqueId = {}, deviceMap.get(uniqueId) != null, return device ", uniqueId);
            return ownerDevice;
        }
        //判断子设备类型
        String subDevNo = obtainSubDevNo(uniqueId);
        UpDeviceLog.logger().info("upDevice.get(), uniqueId = {}, subDevId = {}", uniqueId, subDevNo);
        if (subDevNo != null && subDevNo.length() > 0) {
            ownerDevice = obtainSubDevice(uniqueId, subDevNo);
            put(uniqueId, ownerDevice);
        }
        return ownerDevice;
    }

    /**
     * Looks only in deviceScannerMap, with no sub-device fallback; null when absent.
     */
    synchronized UpDevice getScannerDevice(String uniqueId) {
        UpDevice ownerDevice = this.deviceScannerMap.get(uniqueId);
        if (ownerDevice != null) {
            UpDeviceLog.logger().info("uniqueId = {}, deviceScannerMap.get(uniqueId) != null, return device ", uniqueId);
            return ownerDevice;
        }
        UpDeviceLog.logger().info("uniqueId = {},  return null ", uniqueId);
        return null;
    }

    //得到具体设备信息
    synchronized UpDevice get(String uniqueId) {
        UpDevice ownerDevice = this.deviceMap.get(uniqueId);
        if (ownerDevice != null) {
            UpDeviceLog.logger().info("uniqueId = {}, deviceMap.get(uniqueId) != null, return device ", uniqueId);
            return ownerDevice;
        }
        ownerDevice = this.deviceScannerMap.get(uniqueId);

        if (ownerDevice != null) {
            UpDeviceLog.logger().info("uniqueId = {}, deviceScannerMap.get(uniqueId) != null, return device ", uniqueId);
            return ownerDevice;
        }

        UpDeviceLog.logger().error("deviceScannerMap.get(uniqueId) is  null, uniqueId = {}, ", uniqueId);

        //判断子设备类型
        String subDevNo = obtainSubDevNo(uniqueId);
        UpDeviceLog.logger().info("upDevice.get(), uniqueId = {}, subDevId = {}", uniqueId, subDevNo);
        if (subDevNo != null && subDevNo.length() > 0) {
            ownerDevice = obtainSubDevice(uniqueId, subDevNo);
            put(uniqueId, ownerDevice);
        }
        return ownerDevice;
    }

    /**
     * Returns the third part when the ID splits on '-' into exactly three parts: "a-b-c" gives
     * "c", while "a-b" or "a-b-c-d" give null.
     */
    private String obtainSubDevNo(String uniqueId) {
        String[] split = uniqueId.split("-");
        if (split.length == 3) {
            String subDevNo = split[2];
            UpDeviceLog.logger().info("obtainSubDevNo No = {}", subDevNo);
            return subDevNo;
        }
        return null;
    }

    /**
     * Takes the text before the first '_' as the parent ID (the whole ID when there is none) and
     * searches that parent's recorded sub-devices for one whose uniqueId equals subDevNo; returns
     * null when none matches.
     */
    private UpDevice obtainSubDevice(String uniqueId, String subDevNo) {
        String[] split = uniqueId.split("_");
        String parentId = null;
        UpDevice cacheDevice = null;
        if (split.length > 0) {
            parentId = split[0];
        }
        UpDeviceLog.logger().info("obtainSubDevice uniqueId = {}, parentId = {}, subDevId = {}", uniqueId, parentId, subDevNo);
        List<UpDevice> upDevices = subDevCarrier.get(parentId);
        for (UpDevice upDevice : upDevices) {
            if (upDevice != null && upDevice.uniqueId() != null) {
                if (upDevice.uniqueId().equals(subDevNo)) {
                    cacheDevice = upDevice;
                    UpDeviceLog.logger().info("obtainSubDevice 缓存中取出设备 uniqueId = {}, parentId = {}, subDevId = {}", uniqueId, parentId, subDevNo);
                    break;
                }
            }
        }
        return cacheDevice;
    }

    /**
     * Moves the device from deviceMap to deviceReleaseMap and queues its release; addToRelease
     * first drops the ID from the prepare queue so it is not prepared again. Returns null and
     * changes nothing for an unknown ID.
     */
    synchronized UpDevice remove(String uniqueId) {
        UpDeviceLog.logger().info("remove uniqueId={}", uniqueId);
        UpDevice ownerDevice = this.deviceMap.remove(uniqueId);
        if (ownerDevice != null) {
            deviceReleaseMap.put(uniqueId, ownerDevice);
            addToRelease(ownerDevice.uniqueId());
        }

        return ownerDevice;
    }

    /**
     * Scanner counterpart of remove: parks the device in deviceReleaseScannerMap, drops it from
     * the scanner prepare queue and queues its scanner release.
     */
    synchronized UpDevice removeScannerDevice(String uniqueId) {
        UpDeviceLog.logger().info("releaseWithoutConnect remove uniqueId={}", uniqueId);
        UpDevice ownerDevice = this.deviceScannerMap.remove(uniqueId);
        if (ownerDevice != null) {
            deviceReleaseScannerMap.put(uniqueId, ownerDevice);
            addToReleaseWithoutConnect(ownerDevice.uniqueId());
        }
        return ownerDevice;
    }

    /**
     * With a null filter only deviceMap is returned; with a filter, accepted devices from
     * deviceMap come first, then accepted ones from deviceScannerMap. The result is always a new
     * list.
     */
    synchronized List<UpDevice> list(UpDeviceFilter filter) {
        List<UpDevice> result = new ArrayList<>();

        if (filter == null) {
            result.addAll(this.deviceMap.values());
        } else {
            for (UpDevice d : this.deviceMap.values()) {
                if (filter.accept(d)) result.add(d);
            }
            for (UpDevice d : this.deviceScannerMap.values()) {
                if (filter.accept(d)) result.add(d);
            }
        }

        return result;
    }

    /**
     * Returns a copy of deviceMap's keys, so callers can iterate it while devices are added or
     * removed.
     */
    synchronized Set<String> getUniqueIds() {
        synchronized (this.deviceMap) {
            return new HashSet<>(deviceMap.keySet());
        }
    }

    /**
     * Composite sub-device ID: parent "p1" and sub "s2" give "p1(s2)"; tryParseParentId and
     * tryParseSubDevId split it back.
     */
    private String genSubUniqueId(UpDevice parentDev, UpDevice subDev) {
        return String.format("%s(%s)", parentDev.uniqueId(), subDev.uniqueId());
    }

    /**
     * Lazily matches the text before the first '(': "p1(s2)" gives "p1". An ID without '(' has no
     * match and is returned unchanged.
     */
    private String tryParseParentId(String uniqueId) {
        final String pattern = "(.+?)(?=\\()";
        Matcher matcher = Pattern.compile(pattern).matcher(uniqueId);
        String parentId = uniqueId;
        while (matcher.find()) {
            String group = matcher.group();
            if (UpDeviceHelper.isNotBlank(group)) {
                parentId = group;
                break;
            }
        }

        return parentId;
    }

    /**
     * Keeps the last text between a '(' and the next ')': "p1(s2)" gives "s2" and "a(b)(c)" gives
     * "c"; null when there is no parenthesized part.
     */
    private String tryParseSubDevId(final String uniqueId) {
        final String pattern = "(?<=\\()(.+?)(?=\\))";
        Matcher matcher = Pattern.compile(pattern).matcher(uniqueId);
        String subId = null;
        while (matcher.find()) {
            subId = matcher.group();
        }

        return subId;
    }

    private synchronized void addToPrepare(String uniqueId) {
        this.dequeueRelease(uniqueId); // 如果队列中存在待释放该ID，需要将其从待释放队列中删除
        addToPrepareQueue(uniqueId);

        sendPrepareMessage();
    }

    private synchronized void addToPrepareQueue(String uniqueId) {
        if (!this.prepareDeviceQueue.contains(uniqueId)) {
            UpDeviceLog.logger().info("addToPrepare uniqueId={}", uniqueId);
            this.prepareDeviceQueue.add(uniqueId);
        }
    }

    /**
     * Inserts at index only when it is an existing position; an index equal to or past the size
     * appends instead, so a large index never throws. An ID already queued stays where it is.
     */
    private synchronized void addToPrepareQueue(String uniqueId, int index) {
        if (!this.prepareDeviceQueue.contains(uniqueId)) {
            if (index >= 0 && index < prepareDeviceQueue.size()) {
                UpDeviceLog.logger().info("addToPrepare uniqueId={}, index={}", uniqueId, index);
                this.prepareDeviceQueue.add(index, uniqueId);
            } else {
                UpDeviceLog.logger().info("addToPrepare uniqueId={}", uniqueId);
                this.prepareDeviceQueue.add(uniqueId);
            }
        }
    }

    /**
     * Takes the head of the ordinary prepare queue, or null when it is empty.
     */
    private synchronized String pollFromPrepareQueue() {
        if (!this.prepareDeviceQueue.isEmpty()) {
            String uniqueId = this.prepareDeviceQueue.remove(0);
            UpDeviceLog.logger().info("pollFromPrepareList uniqueId={}", uniqueId);
            return uniqueId;
        }
        return null;
    }

    private void removeFromPrepareQueue(String uniqueId) {
        UpDeviceLog.logger().info("removeFromPrepareList uniqueId={}", uniqueId);
        this.prepareDeviceQueue.remove(uniqueId);
    }

    private synchronized void addToPrepareWithoutConnect(String uniqueId) {
        this.dequeueReleaseWithoutConnect(uniqueId); // 如果队列中存在待释放该ID，需要将其从待释放队列中删除
        queuePrepareWithoutConnect(uniqueId);
        sendPrepareWithoutConnectMessage();
    }

    private synchronized void addToRelease(String uniqueId) {
        removeFromPrepareQueue(uniqueId); // 在准备队列中查找并删除
        queueRelease(uniqueId);
        sendReleaseMessage();
    }

    private synchronized void addToReleaseWithoutConnect(String uniqueId) {
        dequeuePrepareWithoutConnect(uniqueId); // 在准备队列中查找并删除
        queueReleaseWithoutConnect(uniqueId);
        sendReleaseWithoutConnectMessage();
    }


    /**
     * Unlike the other send methods it keeps no pending-handler reference and adds no delay, so
     * each passing call schedules its own checkAndAttach on the daemon scheduler. currentStartTime
     * is set on the first call that passes the checks; prepareDevice measures its three-second
     * window from it.
     */
    private void sendPrepareMessage() {
        if (!this.running.get() || !this.connected.get() || (this.prepareDeviceQueue.isEmpty() && this.priorityPrepareDeviceQueue.isEmpty()))
            return;
        if (currentStartTime == 0) {
            currentStartTime = System.currentTimeMillis();//第一次插入
        }
        Observable.just(System.currentTimeMillis())
                .observeOn(scheduler.daemon())
                .subscribe(t -> {
                    checkAndAttach();
                });
    }

    /**
     * Waits on the delay operator's default computation scheduler, then re-runs the flag and queue
     * checks of sendPrepareMessage, so a retry scheduled before stop does nothing after it.
     */
    private void sendPrepareMessage(final long delayInMillis) {
        Observable.just(System.currentTimeMillis())
                .delay(delayInMillis, TimeUnit.MILLISECONDS)
                .subscribe(t -> {
                    sendPrepareMessage();

                });
    }

    /**
     * Schedules at most one checkAndAttachWithoutConnect at a time: the reference is set after
     * subscribing and cleared first thing in the handler, so the handler may itself schedule the
     * next run. On error the reference is cleared and scheduling is tried again.
     */
    private synchronized void sendPrepareWithoutConnectMessage() {
        if (!this.running.get() || !this.connected.get() || this.prepareWithoutConnectCallerRef.get() != null || this.prepareWithoutConnectQueue.isEmpty()) {
            UpDeviceLog.logger().warn("sendPrepareWithoutConnectMessage running.get={},connected.get()={}, prepareCallerRef==null is {},prepareQueue.isEmpty={}",
                    running.get(), connected.get(), prepareCallerRef.get() == null, prepareDeviceQueue.isEmpty());
            return;
        }

        UpDeviceLog.logger().info("准备队列快连设备数量count={}", prepareWithoutConnectQueue.size());

        //使用无连接状态下的准备调度器。
        final Disposable disposable = Observable.just(System.currentTimeMillis())
                .delay(SEND_MESSAGE_DELAY, TimeUnit.MILLISECONDS, scheduler.scannerPrepare())
                .subscribe(t -> {
                            prepareWithoutConnectCallerRef.set(null);
                            checkAndAttachWithoutConnect();

                        }
                        , error -> {
                            UpDeviceLog.logger().warn("sendPrepareWithoutConnectMessage failed: " + error.getMessage(), error);
                            prepareWithoutConnectCallerRef.set(null);

                            sendPrepareWithoutConnectMessage();

                        });

        prepareWithoutConnectCallerRef.set(disposable);
    }

    /**
     * Same single-pending-handler pattern for the connected release queue, timed on the delay
     * operator's default scheduler; its error handler kicks the prepare loop, not the release
     * loop.
     */
    private synchronized void sendReleaseMessage() {
        if (!this.running.get() || !this.connected.get() || this.releaseCallerRef.get() != null || this.releaseQueue.isEmpty()) {
            return;
        }

        final Disposable disposable = Observable.just(System.currentTimeMillis())
                .delay(SEND_MESSAGE_DELAY, TimeUnit.MILLISECONDS)
                .subscribe(t -> {
                            releaseCallerRef.set(null);
                            checkAndDetach();
                        }
                        , error -> {
                            UpDeviceLog.logger().warn("sendReleaseMessage failed: " + error.getMessage(), error);
                            releaseCallerRef.set(null);
                            sendPrepareMessage();
                        });

        releaseCallerRef.set(disposable);
    }

    /**
     * Scanner release counterpart, timed on the scanner prepare scheduler; its error handler kicks
     * the scanner prepare loop.
     */
    private synchronized void sendReleaseWithoutConnectMessage() {
        if (!this.running.get() || !this.connected.get() || this.releaseWithoutConnectCallerRef.get() != null || this.releaseWithoutConnectQueue.isEmpty())
            return;

        final Disposable disposable = Observable.just(System.currentTimeMillis())
                .delay(SEND_MESSAGE_DELAY, TimeUnit.MILLISECONDS, scheduler.scannerPrepare())
                .subscribe(t -> {
                            releaseWithoutConnectCallerRef.set(null);
                            checkAndDetachWithoutConnect();
                        }
                        , error -> {
                            UpDeviceLog.logger().warn("sendReleaseWithoutConnectMessage failed: " + error.getMessage(), error);
                            releaseWithoutConnectCallerRef.set(null);
                            sendPrepareWithoutConnectMessage();
                        });

        releaseWithoutConnectCallerRef.set(disposable);
    }

    /**
     * Duplicates are refused, so the repeated re-queueing in prepareDeviceWithoutConnect and its
     * callbacks keeps one entry per ID.
     */
    private synchronized void queuePrepareWithoutConnect(String uniqueId) {
        if (!this.prepareWithoutConnectQueue.contains(uniqueId)) {
            UpDeviceLog.logger().info("queuePrepareWithoutConnect uniqueId={}", uniqueId);
            this.prepareWithoutConnectQueue.add(uniqueId);
        }
    }

    private synchronized void dequeuePrepareWithoutConnect(String uniqueId) {
        UpDeviceLog.logger().info("dequeuePrepareWithoutConnect uniqueId={}", uniqueId);
        this.prepareWithoutConnectQueue.remove(uniqueId);
    }

    /**
     * Accepts duplicates; LinkedBlockingQueue.remove in dequeueRelease drops one occurrence per
     * call.
     */
    private synchronized void queueRelease(String uniqueId) {
        UpDeviceLog.logger().info("queueRelease uniqueId={}", uniqueId);
        this.releaseQueue.add(uniqueId);
    }

    private synchronized void queueReleaseWithoutConnect(String uniqueId) {
        UpDeviceLog.logger().info("queueReleaseWithoutConnect uniqueId={}", uniqueId);
        this.releaseWithoutConnectQueue.add(uniqueId);
    }

    private synchronized void dequeueRelease(String uniqueId) {
        UpDeviceLog.logger().info("dequeueRelease uniqueId={}", uniqueId);
        this.releaseQueue.remove(uniqueId);
    }

    private synchronized void dequeueReleaseWithoutConnect(String uniqueId) {
        UpDeviceLog.logger().info("dequeueReleaseWithoutConnect uniqueId={}", uniqueId);
        this.releaseWithoutConnectQueue.remove(uniqueId);
    }

    private void putDisposable(String uniqueId, Disposable disposable) {
        UpDeviceLog.logger().info("putDisposable uniqueId={}", uniqueId);
        this.disposables.put(uniqueId, disposable);
    }

    private synchronized void putScannerDisposable(String uniqueId, Disposable disposable) {
        UpDeviceLog.logger().info("putScannerDisposable uniqueId={}", uniqueId);
        this.scannerDisposables.put(uniqueId, disposable);
    }

    private synchronized void removeDisposable(String uniqueId) {
        UpDeviceLog.logger().info("removeDisposable uniqueId={}", uniqueId);
        this.disposables.remove(uniqueId);
    }

    private synchronized void removeScannerDisposable(String uniqueId) {
        UpDeviceLog.logger().info("removeScannerDisposable uniqueId={}", uniqueId);
        this.scannerDisposables.remove(uniqueId);
    }

    /**
     * Attached to devices once they are prepared and detached after a successful release; the
     * single handled event passes the reporting device on as the parent.
     */
    private UpDeviceListener deviceListener = (eventCode, device) -> {
        // 仅处理子设备列表变化事件
        if (eventCode != 16387) {
            return;
        }
        handleSubDevList(device);
    };

    /**
     * Replaces the parent's carrier record with its current sub-device list and queues each
     * current sub-device for prepare under its composite ID. The previous record is read before
     * the carrier entry is cleared, and sub-devices in it missing from the current list are queued
     * for release. Example: old {s1, s2} and new {s2, s3} queue p(s2) and p(s3) for prepare and
     * p(s1) for release.
     */
    private void handleSubDevList(UpDevice parent) {
        if (parent == null) {
            UpDeviceLog.logger().error("parent == null, 无法继续执行子机列表的准备 return ");
            return;
        }
        List<UpDevice> currSubDevs = parent.getSubDevList();
        final String parentUniqueId = parent.uniqueId();
        List<UpDevice> recordSubDevs = subDevCarrier.get(parentUniqueId);
        subDevCarrier.clear(parentUniqueId);

        Set<String> currSubDevIds = new HashSet<>();
        for (UpDevice subDev : currSubDevs) {
            subDevCarrier.put(parentUniqueId, subDev);
            currSubDevIds.add(subDev.uniqueId());

            addToPrepare(genSubUniqueId(parent, subDev));
            UpDeviceLog.logger().info("handleSubDevList 子设备的 parentUniqueId = {}, uniqueId = {}", parentUniqueId, subDev.uniqueId());
        }

        // Find difference...
        for (UpDevice subDev : recordSubDevs) {
            if (!currSubDevIds.contains(subDev.uniqueId())) addToRelease(genSubUniqueId(parent, subDev));
        }
    }

    /**
     * Every entry point and handler that calls this returns early when no scheduler was given.
     */
    private boolean checkScheduler() {
        if (this.scheduler == null) {
            UpDeviceLog.logger().warn("Cannot work without a UpDeviceScheduler.");
            return false;
        }

        return true;
    }

    /**
     * Records each discovered device under the unique ID built from its protocol and device ID;
     * blank device IDs are skipped with a warning, and a null list does nothing.
     */
    public synchronized void addListToUsdkDeviceSet(List<UpDeviceBaseInfo> list) {//批量添加发现的设备列表
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            UpDeviceBaseInfo obj = list.get(i);
            if (!UpDeviceHelper.isBlank(obj.deviceId())) {
                final String uniqueId = UpDeviceHelper.genUniqueId(obj.protocol(), obj.deviceId());
                if (!usdkAddDeviceSet.contains(uniqueId)) {
                    usdkAddDeviceSet.add(uniqueId);
                }
            } else {
                UpDeviceLog.logger().warn("addUsdkDeviceSet deviceId为null或空字符串");
            }
        }
    }

    /**
     * Only an ID already waiting in the ordinary prepare queue can be promoted; it stays in that
     * queue too, and priorityDeviceSet remembers it so a later not-found failure returns it to the
     * front of the priority list.
     */
    void addDeviceToPriorityQueue(String uniqueId) {
        if (!UpDeviceHelper.isBlank(uniqueId) && prepareDeviceQueue.contains(uniqueId)) {
            priorityDeviceSet.add(uniqueId);
            addUniqueIdToPriorityPrepareList(uniqueId);
            sendPrepareMessage();
        } else {
            UpDeviceLog.logger().info("addDeviceToPriorityQueue uniqueId=" + uniqueId + " prepareList not contain this device,return!");

        }
    }

    /**
     * Builds the set of family devices still needing prepare: each non-empty device ID becomes a
     * unique ID, and devices already in deviceMap with state PREPARED are left out. The family ID
     * is stored even for an empty list, but the set is only cleared and rebuilt for a non-empty
     * list, which is also the only case that returns true.
     */
    boolean setCurrentFamilyPriorityQueue(List<String> deviceIds, String currentFamilyId) {

        if (currentFamilyId != null && !currentFamilyId.isEmpty()) {
            this.currentFamilyId = currentFamilyId;
        }
        if (deviceIds == null || deviceIds.isEmpty()) {
            return false;
        }
        currentFamilyDeviceSet.clear();
        for (String deviceId : deviceIds) {
            if (TextUtils.isEmpty(deviceId)) {
                continue;
            }
            final String uniqueId = UpDeviceHelper.genUniqueId("haier-usdk", deviceId);
            final UpDevice device = findDeviceByMap(uniqueId, deviceMap);
            if (device != null && device.getState() == UpDeviceState.PREPARED) {
                //已经连接成功
            } else {
                currentFamilyDeviceSet.add(uniqueId);
            }
        }
        return true;
    }


    private synchronized void addUniqueIdToPriorityPrepareList(String prepareUniqueId) {
        if (prepareUniqueId != null && !priorityPrepareDeviceQueue.contains(prepareUniqueId)) {
            UpDeviceLog.logger().info("priorityPrepareList add uniqueId={}", prepareUniqueId);
            priorityPrepareDeviceQueue.add(prepareUniqueId);
        }
    }

    private synchronized void removeUniqueIdFromPriorityPrepareList(String prepareUniqueId) {
        if (prepareUniqueId != null && priorityPrepareDeviceQueue.contains(prepareUniqueId)) {
            UpDeviceLog.logger().info("priorityPrepareList remove uniqueId={}", prepareUniqueId);
            priorityPrepareDeviceQueue.remove(prepareUniqueId);
        }
    }

    /**
     * Returns and removes the first priority entry, in list order, that also appears in
     * usdkAddDeviceSet; entries not yet reported stay for later calls. The removal is followed at
     * once by return, so the for-each does not continue over the changed list.
     */
    private synchronized String queryMatchUsdkDataContainsUniqueIdFromPriorityPrepareList() {
        if (usdkAddDeviceSet.isEmpty()) {
            return null;
        }
        if (!priorityPrepareDeviceQueue.isEmpty()) {
            for (String uniqueId : priorityPrepareDeviceQueue) {
                if (usdkAddDeviceSet.contains(uniqueId)) {
                    removeUniqueIdFromPriorityPrepareList(uniqueId);
                    UpDeviceLog.logger().info("priorityPrepareList中满足条件uniqueId:{},剩余:{}个", uniqueId, priorityPrepareDeviceQueue.size());
                    return uniqueId;
                }
            }
        }
        return null;
    }

    /**
     * Time in milliseconds of the first prepare scheduling that passed the checks; zero until
     * then.
     */
    private long currentStartTime = 0;

    /**
     * Handles one connected-path ID per run. It returns at once when the ordinary queue is empty,
     * even if the priority list has entries. A priority pick does not remove the ID from the
     * ordinary queue, so the ID is met again later and judged by its state then. RELEASED starts
     * prepareDevice, whose callbacks schedule the next run; PREPARING re-queues and retries after
     * the delay; PREPARED attaches the listener; an unknown ID is dropped and the next one tried
     * at once.
     */
    private void checkAndAttach() {
        if (!checkScheduler()) return;
        if (this.prepareDeviceQueue.isEmpty()) return;
        if (priorityPrepareDeviceQueue != null && priorityPrepareDeviceQueue.size() != 0) {
            UpDeviceLog.logger().info("checkAndAttach priorityPrepareList=" + priorityPrepareDeviceQueue);
        }
        String uniqueId = queryMatchUsdkDataContainsUniqueIdFromPriorityPrepareList();
        if (uniqueId == null) {
            uniqueId = pollFromPrepareQueue();
        }

        if (uniqueId == null) {
            return;
        }
        UpDevice device = findDeviceByMap(uniqueId, deviceMap);
        if (device != null) {
            if (device.getState() == UpDeviceState.RELEASED) {
                UpDeviceGIOManager.getInstance().countPrepareTimes();
                prepareDevice(uniqueId, device);
            } else if (device.getState() == UpDeviceState.PREPARING) {
                // Re-queued at the tail so the other waiting devices get a turn before this one is
                // checked again.
                addToPrepareQueue(uniqueId);
                UpDeviceLog.logger().info("{} 设备准备状态device.getState = {}, 设备正在准备(prepare)中", uniqueId, device.getState());

                sendPrepareMessage(SEND_MESSAGE_DELAY);
            } else if (device.getState() == UpDeviceState.PREPARED) {// 状态的准备状态
                UpDeviceLog.logger().info("{} 设备准备状态device.getState = {}, 已经准备就绪,设备HashCode:{}", uniqueId, device.getState(), device.hashCode());
                device.attach(deviceListener);
                sendPrepareMessage(SEND_MESSAGE_DELAY);
            }
        } else {
            UpDeviceLog.logger().info("{} 未找到对应设备对象，无法连接", uniqueId);
            sendPrepareMessage();
        }
    }

    /**
     * Handles one scanner-path ID per run and schedules the next run after any ID it polls. The
     * in-flight operation is read before the state check, so a RELEASED device with a running
     * operation is not prepared twice; the PREPARING branch puts the ID back, while a PREPARED
     * device is simply dropped from the queue.
     */
    private synchronized void checkAndAttachWithoutConnect() {
        if (!checkScheduler()) return;
        if (this.prepareWithoutConnectQueue.isEmpty()) return;
        UpDeviceLog.logger().info("checkAndAttachWithoutConnect prepareWithoutConnectQueue=" + prepareWithoutConnectQueue);

        final String uniqueId = prepareWithoutConnectQueue.poll();
        final Disposable disposable = this.scannerDisposables.get(uniqueId);
        final UpDevice device = findDeviceByMap(uniqueId, deviceScannerMap);
        if (device != null) {
            if (device.getState() == UpDeviceState.RELEASED) {
                prepareDeviceWithoutConnect(uniqueId, disposable, device);
            } else if (device.getState() == UpDeviceState.PREPARING) {
                queuePrepareWithoutConnect(uniqueId);
                UpDeviceLog.logger().info("{} 快连设备准备状态device.getState = {}, 快连设备正在准备(prepare)中", uniqueId, device.getState());
            } else if (device.getState() == UpDeviceState.PREPARED) {// 状态的准备状态
                UpDeviceLog.logger().info("{} 快连设备准备状态device.getState = {}, 已经准备就绪", uniqueId, device.getState());
            }
            sendPrepareWithoutConnectMessage();
        } else {
            UpDeviceLog.logger().info("{} 未找到对应快连设备对象，无法连接", uniqueId);
            sendPrepareWithoutConnectMessage();
        }
    }

    /**
     * Starts an asynchronous prepare and handles its outcome on the daemon scheduler. Success
     * attaches the listener and kicks the loop; a failed result re-queues the ID at the tail and
     * retries after the delay. Errors split three ways: an unsupported resource still attaches the
     * listener, a missing device goes through addAttachFailureDevice for placement, and any other
     * error re-queues the ID at the tail.
     */
    private void prepareDevice(String uniqueId, UpDevice device) {
        UpDeviceLog.logger().info("prepareDevice uniqueId:{} 开始准备,设备HashCode:{}", uniqueId, device.hashCode());
        //准备耗时统计时间点
        UpDeviceGIOManager.getInstance().devicePrepareBegin();
        device.prepare().observeOn(scheduler.daemon()).subscribe(result -> {
            if (result.isSuccessful()) {
                UpDeviceLog.logger().info("prepareDevice uniqueId:{} 已经准备就绪,result={},状态:{},设备HashCode:{}", uniqueId, result, device.getState(), device.hashCode());
                device.attach(deviceListener);

                sendPrepareMessage();

                //准备耗时统计时间点
                if (device.getInfo() != null) {
                    UpDeviceGIOManager.getInstance().devicePrepareEnd(device.getInfo().deviceId());
                }
            } else {
                UpDeviceLog.logger().info("prepareDevice uniqueId:{} 准备失败，加入准备队列,result={},状态:{},设备HashCode:{}", uniqueId, result, device.getState(), device.hashCode());
                addToPrepareQueue(uniqueId);
                sendPrepareMessage(SEND_MESSAGE_DELAY);
            }
        }, error -> {
            UpDeviceLog.logger().info("prepareDevice uniqueId:{} exception={}", uniqueId, error.toString());
            if (error instanceof UpResourceException.NotSupportException) {
                UpDeviceLog.logger().info("prepareDevice uniqueId:{} NotSupportException", uniqueId);
                device.attach(deviceListener);
            } else if (error instanceof WifiDeviceException.NotExistsException) {
                addAttachFailureDevice(uniqueId);
            } else {
                UpDeviceLog.logger().info("prepareDevice uniqueId:{} 准备异常，加入准备队列,状态:{},设备HashCode:{}", uniqueId, device.getState(), device.hashCode());
                addToPrepareQueue(uniqueId);// Attach失败，再次尝试
            }
            // Errors for a current-family device within three seconds of currentStartTime add the
            // ID to currentFamilyDeviceSet and retry at once; later errors, or other families,
            // wait SEND_MESSAGE_DELAY. Example: first scheduling at 10000 ms and error at 12500 ms
            // give 2500 <= 3000, an immediate retry.
            if (currentFamilyId != null && device.getInfo() != null && device.getInfo().getExtras() != null && currentFamilyId.equals(String.valueOf(device.getInfo().getExtras().get("DI-Relation.familyId")))) {
                long now = System.currentTimeMillis();
                long time = now - currentStartTime; //3s以内的不延迟。
                if (time <= 3 * 1000L) {
                    currentFamilyDeviceSet.add(uniqueId);
                    sendPrepareMessage();
                } else {
                    sendPrepareMessage(SEND_MESSAGE_DELAY);
                }
            } else {
                sendPrepareMessage(SEND_MESSAGE_DELAY);
            }


        });
    }

    /**
     * Chooses where a device that failed as not existing goes back in. A priority device not
     * already on the priority list goes to its front. Devices outside the current family, or any
     * device when queue size minus family-set size is at most three, go to the tail. Otherwise the
     * ID is inserted at family-set size plus two: queue 10 and set 4 give 6 > 3, so index 6; queue
     * 6 and set 4 give 2, so the tail.
     */
    private synchronized void addAttachFailureDevice(String uniqueId) {
        if (priorityDeviceSet.contains(uniqueId) && !priorityPrepareDeviceQueue.contains(uniqueId)) {
            UpDeviceLog.logger().info("addAttachFailureDevice priorityPrepare priorityPrepareList.size() = {} uniqueId ={}, ", priorityPrepareDeviceQueue.size(), uniqueId);
            priorityPrepareDeviceQueue.add(0, uniqueId);
            return;
        }
        if (!currentFamilyDeviceSet.contains(uniqueId)) {
            addToPrepareQueue(uniqueId);
            return;
        }
        if (prepareDeviceQueue.size() - currentFamilyDeviceSet.size() <= 3) {
            addToPrepareQueue(uniqueId);
            return;
        }
        int index = currentFamilyDeviceSet.size() + 2;
        UpDeviceLog.logger().info("addAttachFailureDevice currentFamily uniqueId ={}, prepareList.size() = {}, index = {}", uniqueId, prepareDeviceQueue.size(), index);
        addToPrepareQueue(uniqueId, index);
    }


    /**
     * The ID is put back in the scanner prepare queue before the operation starts and is removed
     * only on success, so the loop keeps revisiting it; the entry stored in scannerDisposables
     * makes those visits skip it until a callback removes the entry. A failed result or error
     * re-queues it, and the error path also kicks the loop.
     */
    private void prepareDeviceWithoutConnect(String uniqueId, Disposable disposable, UpDevice device) {
        queuePrepareWithoutConnect(uniqueId);
        if (disposable == null) {
            //使用无连接状态下的准备调度器。
            final Disposable prepareDisposable = device.prepareWithoutConnect().subscribeOn(scheduler.scannerPrepare()).subscribe(result -> {
                removeScannerDisposable(uniqueId);
                UpDeviceLog.logger().info("prepareDeviceWithoutConnect result={} ", result);
                if (result.isSuccessful()) {
                    UpDeviceLog.logger().info("{} 快连设备已经准备就绪", uniqueId);
                    dequeuePrepareWithoutConnect(uniqueId);
                } else {
                    UpDeviceLog.logger().info("{} 快连设备准备失败，加入准备队列", uniqueId);
                    queuePrepareWithoutConnect(uniqueId);
                }

            }, error -> {
                removeScannerDisposable(uniqueId);
                UpDeviceLog.logger().info("checkAndAttachWithoutConnect exception=" + error.getMessage(), error);

                UpDeviceLog.logger().info("{} 快连设备准备异常，加入准备队列", uniqueId);
                queuePrepareWithoutConnect(uniqueId);
                sendPrepareWithoutConnectMessage();
            });

            UpDeviceLog.logger().info("uniqueId = {}, 快连设备开始准备(prepare)操作", uniqueId);

            putScannerDisposable(uniqueId, prepareDisposable);
        } else {
            UpDeviceLog.logger().info("{} 快连设备正在准备/释放中...", uniqueId);
            sendPrepareWithoutConnectMessage();
        }
    }

    /**
     * Polls one ID and releases the parked device unless an operation for it is already in flight;
     * the device comes from deviceReleaseMap, or from the carrier for composite IDs. Success drops
     * it from deviceReleaseMap, removes one more queued copy of the ID and detaches the listener;
     * a failed result or error queues the ID again. Every outcome schedules the next run.
     */
    private synchronized void checkAndDetach() {
        if (!checkScheduler()) return;
        if (this.releaseQueue.isEmpty()) return;
        final String uniqueId = this.releaseQueue.poll();

        Disposable disposable = this.disposables.get(uniqueId);
        if (disposable == null) {//该设备没有正在进行的操作
            UpDevice device = findDeviceByMap(uniqueId, deviceReleaseMap);
            if (device != null) {
                disposable = device.release()
                        .subscribeOn(scheduler.daemon())
                        .subscribe(result -> {
                            removeDisposable(uniqueId);
                            if (result.isSuccessful()) {
                                // deviceReleaseMap is a HashMap and this callback runs on a
                                // scheduler thread, so the removal takes this object's lock like
                                // the synchronized methods that touch the map.
                                synchronized (this) {
                                    this.deviceReleaseMap.remove(uniqueId);
                                }
                                dequeueRelease(uniqueId);
                                UpDeviceLog.logger().info("{} 已经释放完毕", uniqueId);
                                device.detach(deviceListener);
                            } else {
                                queueRelease(uniqueId);
                            }

                            sendReleaseMessage();
                        }, error -> {
                            UpDeviceLog.logger().info(error.getMessage(), error);
                            removeDisposable(uniqueId);
                            queueRelease(uniqueId);
                            sendReleaseMessage();
                        });
                UpDeviceLog.logger().info("{} 开始释放操作", uniqueId);
                putDisposable(uniqueId, disposable);
            } else {
                UpDeviceLog.logger().info("{} 未找到对应设备对象，无法释放", uniqueId);
                sendReleaseMessage();
            }
        } else {
            UpDeviceLog.logger().info("{} 正在准备/释放中...", uniqueId);
            sendReleaseMessage(); // 继续检查下一个
        }
    }

    /**
     * Scanner counterpart of checkAndDetach, using scannerDisposables, deviceReleaseScannerMap and
     * the scanner prepare scheduler; it does not detach a listener on success.
     */
    private synchronized void checkAndDetachWithoutConnect() {
        if (!checkScheduler()) return;
        if (this.releaseWithoutConnectQueue.isEmpty()) return;
        final String uniqueId = this.releaseWithoutConnectQueue.poll();
        Disposable disposable = this.scannerDisposables.get(uniqueId);
        if (disposable == null) {//该设备没有正在进行的操作
            UpDevice device = findDeviceByMap(uniqueId, deviceReleaseScannerMap);
            if (device != null) {

                disposable = device.releaseWithoutConnect()
                        .subscribeOn(scheduler.scannerPrepare())
                        .subscribe(result -> {
                            removeScannerDisposable(uniqueId);
                            if (result.isSuccessful()) {
                                synchronized (this) {
                                    this.deviceReleaseScannerMap.remove(uniqueId);
                                }
                                dequeueReleaseWithoutConnect(uniqueId);
                                UpDeviceLog.logger().info("{} 快连设备已经释放完毕", uniqueId);
                            } else {
                                queueReleaseWithoutConnect(uniqueId);
                            }

                            sendReleaseWithoutConnectMessage();
                        }, error -> {
                            UpDeviceLog.logger().info(error.getMessage(), error);
                            removeScannerDisposable(uniqueId);
                            queueReleaseWithoutConnect(uniqueId);
                            sendReleaseWithoutConnectMessage();
                        });
                UpDeviceLog.logger().info("{} 快连设备开始释放操作", uniqueId);

                putScannerDisposable(uniqueId, disposable);
            } else {
                UpDeviceLog.logger().info("{} 未找到对应快连设备对象，无法释放", uniqueId);
                sendReleaseWithoutConnectMessage();
            }
        } else {
            UpDeviceLog.logger().info("{} 快连设备正在准备/释放中...", uniqueId);
            sendReleaseWithoutConnectMessage(); // 继续检查下一个
        }
    }

    /**
     * IDs with a parenthesized part are resolved through subDevCarrier under the parsed parent ID,
     * ignoring the given map; other IDs are looked up in the given map. Example: "p1(s2)" returns
     * the sub-device of "p1" whose uniqueId is "s2", or null.
     */
    private UpDevice findDeviceByMap(String uniqueId, Map<String, UpDevice> deviceMap) {
        UpDevice result = null;

        final String subDevId = tryParseSubDevId(uniqueId);
        if (!UpDeviceHelper.isBlank(subDevId)) {
            final String parentId = tryParseParentId(uniqueId);
            List<UpDevice> subDevs = this.subDevCarrier.get(parentId);
            for (UpDevice sub : subDevs) {
                if (UpDeviceHelper.equals(subDevId, sub.uniqueId())) {
                    result = sub;
                    break;
                }
            }
        } else {
            result = deviceMap.get(uniqueId);
        }

        return result;
    }

    /**
     * Accepts null and skips references already disposed.
     */
    private void tryDispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Empties deviceMap without queueing the removed devices for release, unlike remove, and
     * without taking this object's lock.
     */
    public void clearDeviceMap() {
        if (deviceMap != null) {
            deviceMap.clear();
        }
    }
}
