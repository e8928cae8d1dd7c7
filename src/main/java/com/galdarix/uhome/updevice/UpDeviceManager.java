/*
 * Keeps this app's set of device objects in step with the device list from the data source, and
 * drives the one toolkit reached through the broker. prepare readies the toolkit, registers the
 * scanner and detect listeners, and then starts the daemon; release releases the toolkit, detaches
 * the listeners and stops the daemon. updateDeviceList fetches device info, drops daemon entries
 * whose unique id is gone, and creates or updates the rest through the creator. It then marks the
 * list complete, which getDeviceList and the family queries need before they return anything.
 * Listener calls are copied out of their synchronized sets and delivered on the scheduler's UI
 * thread, and current-family change checks run on a single-thread executor.
 */
package com.galdarix.uhome.updevice;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.broker.impl.DefaultDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceGIOManager;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpDeviceTracker;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSourceWrapper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceBase;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.device.api.CurrentFamilyDeviceListListener;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.model.DeviceBasic;
import com.galdarix.uhome.updevice.model.DeviceInfo;
import com.galdarix.uhome.updevice.model.DevicePermission;
import com.galdarix.uhome.updevice.model.DeviceProduct;
import com.galdarix.uhome.updevice.model.DeviceRelation;
import com.galdarix.uhome.updevice.model.UpdeviceStrongInfoBean;
import com.galdarix.uhome.updevice.source.UpDeviceCacheManager;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitImpl;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ConfigurableDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpDeviceScannerListener;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.utils.CurrentFamilyDeviceListManager;
import com.galdarix.uhome.updevice.utils.DeviceHelper;
import com.galdarix.uhome.updevice.utils.FamilyUtils;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One instance owns the broker, daemon, creator and listener sets, so every device object it hands
 * out comes from its own daemon or creator.
 */
public class UpDeviceManager implements UpDeviceCenter {

    public static final String VERSION = "2.4.1";
    /**
     * Timeout value that executeOperation passes to executeCommand for every command it sends.
     */
    public static final int DEFAULT_OPERATION_TIMEOUT = 15;
    /**
     * Storage key under which saveCheckBleDeviceResult writes whether the fetched list holds a
     * device with a BLE-type bind type.
     */
    private static final String USER_HAS_BLE_DEVICE = "CurrentUserHasBleDevice";

    /**
     * Built once in the constructor as a DefaultDeviceBroker; checkBroker emits this same instance
     * to every chained operation.
     */
    private final UpDeviceBroker broker;
    private final UpDeviceScheduler scheduler;
    private final UpDeviceDataSourceWrapper sourceWrapper;
    private final UpDeviceCreator creator;
    /**
     * Holds the device objects keyed by unique id, the scanner devices and the prepare queues;
     * updateDeviceList compares its ids against each new fetch.
     */
    private final UpDeviceDaemon deviceDaemon;
    private final UpDeviceCacheManager cacheManager;
    /**
     * Registered with the UpDeviceGIOManager singleton at construction, then fed the raw info list
     * before each creation pass and the current family id.
     */
    private final UpDeviceGIOImpl deviceGIO;

    /**
     * Created lazily by the first batchSubscribeDeviceChange; while it is still null,
     * unsubscribing does nothing.
     */
    private BatchDeviceStatusManager batchDeviceStatusManager;
    /**
     * Every device report that reaches upDeviceListener is forwarded here, and batch subscriptions
     * point it at the batch status manager.
     */
    private MultiDeviceReportMonitor reportMonitor;

    /**
     * Insertion-ordered set, so listeners are notified in registration order and adding one twice
     * has no effect; all access synchronizes on the set itself, and notifications iterate a copy
     * taken under that lock.
     */
    private final Set<Listener> listenerSet;
    private final Set<UpDeviceToolkitListener> toolkitListenerSet;
    private final Set<UpDeviceDetectListener> detectListenerSet;
    /**
     * Turns true only after a full creation pass in tryUpdateDeviceList, and both disconnect
     * methods reset it to false; while false, getDeviceList() and getDeviceListByFamilyId return
     * null.
     */
    private final AtomicReference<Boolean> isDeviceListCreateComplete = new AtomicReference<>(false);

    /**
     * Flipped to true by the first updateDeviceList call and only ever set, never cleared, in this
     * class; attach reads it to skip starting its own refresh once any update has been requested.
     */
    private final AtomicReference<Boolean> isUpdateDeviceList = new AtomicReference<>(false);

    /**
     * One worker thread, so current-family comparisons run one at a time in submission order and
     * cannot interleave their cache updates.
     */
    private ExecutorService familyDeviceListThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Passed to BatchDeviceStatusManager; null devices are dropped and every other report is
     * queued on the report monitor.
     */
    private final UpDeviceListener upDeviceListener = new UpDeviceListener() {
        @Override
        public void onDeviceReport(int event, UpDevice upDevice) {
            if (upDevice == null) {
                return;
            }
            UpDeviceLog.logger().info("UpDeviceManager onDeviceReport deviceId = {} event = {}.", upDevice.deviceId(), event);
            reportMonitor.report(upDevice);
        }
    };

    /**
     * Attached by subscribeCurrentFamilyDeviceListChange, so every full-list notification also
     * triggers the current-family comparison.
     */
    Listener deviceListListener = new Listener() {
        @Override
        public void onDeviceListChange(List<UpDevice> deviceList) {
            compareCurrentFamilyDeviceListAndNotify();
        }
    };

    /**
     * Only one family listener is held; a later subscribeCurrentFamilyDeviceListChange replaces
     * the earlier one.
     */
    CurrentFamilyDeviceListListener familyDeviceListListener = null;

    /**
     * Construction order matters: the scheduler must be defaulted before the broker and daemon
     * receive it, and the cache manager must be set on the broker before any list fetch; a null
     * toolkit or data source is rejected at once.
     */
    public UpDeviceManager(UpDeviceScheduler scheduler, UpDeviceToolkit deviceToolkit, UpDeviceDataSource dataSource) {
        if (deviceToolkit == null || dataSource == null) {
            throw new IllegalArgumentException("UpDeviceManager deviceToolkit and dataSource cannot be NULL!");
        }
        // A null scheduler is replaced, so every later getScheduler call has a non-null scheduler
        // to use.
        if (scheduler == null) {
            scheduler = new UpAndroidScheduler();
        }
        this.scheduler = scheduler;

        reportMonitor = new MultiDeviceReportMonitor();

        listenerSet = new LinkedHashSet<>();

        broker = new DefaultDeviceBroker(deviceToolkit, this.scheduler);
        // The cache manager gets the shared storage and this manager; the cast on the next line
        // holds because the broker was created as a DefaultDeviceBroker just above.
        cacheManager = new UpDeviceCacheManager(UpStorageInjection.INSTANCE.getStorage(), this);
        ((DefaultDeviceBroker) broker).setDeviceCacheManager(cacheManager);

        sourceWrapper = new UpDeviceDataSourceWrapper();

        creator = new UpDeviceCreator();

        deviceDaemon = new UpDeviceDaemon(scheduler);

        toolkitListenerSet = new LinkedHashSet<>();
        detectListenerSet = new LinkedHashSet<>();

        deviceGIO = new UpDeviceGIOImpl();
        // Publishes this instance's deviceGIO through the global manager so code without a
        // reference to this manager can reach it.
        UpDeviceGIOManager.getInstance().setDeviceGIO(deviceGIO);

        // The data source goes into the wrapper, which tryUpdateDeviceList, getGroupMemberList and
        // updateCurrentFamilyDeviceInfo all read through.
        setDeviceDataSource(dataSource);

        // Leaves the list marked incomplete until the first creation pass finishes.
        isDeviceListCreateComplete.set(false);

    }

    public UpDeviceCacheManager getCacheManager() {
        return cacheManager;
    }

    public void setTracker(UpDeviceTracker tracker) {
        // The tracker is handed to the broker's toolkit rather than kept here.
        getBroker().getToolkit().setTracker(tracker);
    }

    /**
     * Factories added here are consulted by the creator when createDevice, createDeviceByInfo or
     * createUpDeviceByDConfigDevice build a device object.
     */
    public void appendDeviceFactory(UpDeviceFactory factory) {
        creator.append(factory);
    }

    public void removeDeviceFactory(UpDeviceFactory factory) {
        creator.remove(factory);
    }

    /**
     * Sets the factory the creator falls back to; it goes through the same creator used by all
     * three creation paths.
     */
    public void setupDefaultFactory(UpDeviceFactory factory) {
        creator.setFallbackFactory(factory);
    }

    /**
     * Swaps the source inside the same wrapper object, so later fetches use the new source without
     * rebuilding the manager.
     */
    public void setDeviceDataSource(UpDeviceDataSource dataSource) {
        this.sourceWrapper.setDataSource(dataSource);
    }

    public UpDeviceScheduler getScheduler() {
        // Reads the scheduler from the daemon, which was built with the same scheduler stored in
        // the field.
        return this.deviceDaemon.getScheduler();
    }

    @Override
    public UpDeviceBroker getBroker() {
        return broker;
    }

    @Override
    public String getSupportProtocol() {
        // Yields an empty string when the broker has no toolkit.
        return getBrokerSupportProtocol(broker);
    }

    @Override
    public boolean isReady() {
        // Ready only when the broker exists and reports its toolkit ready; this does not check
        // whether prepare has run.
        return broker != null && broker.isToolkitReady();
    }

    @Override
    public Observable<UpDeviceResult<String>> prepare() {
        // A null broker surfaces as an onError from checkBroker; the daemon starts only after a
        // successful result has already been passed downstream, and a failure leaves it stopped.
        return checkBroker().flatMap(deviceBroker -> {
            return tryPrepare(deviceBroker);
        }).doAfterNext(stringUpDeviceResult -> {
            if (stringUpDeviceResult.isSuccessful()) {
                deviceDaemon.start();
            }
        });
    }

    private Observable<UpDeviceResult<String>> tryPrepare(final UpDeviceBroker deviceBroker) {
        // Prepares the toolkit first and tags the result with its protocol; only on success does
        // it register the scanner listener and attach both toolkit listeners, otherwise the
        // ProtocolResult itself is emitted as the final result.
        return Observable.just(deviceBroker).flatMap(deviceBroker1 -> {
            UpDeviceToolkit deviceToolkit = deviceBroker1.getToolkit();
            return doPrepare(deviceBroker1, deviceToolkit.getSupportProtocol());
        }).flatMap(protocolResult -> {
            if (protocolResult.isSuccessful()) {
                // The success branch expects a WifiDeviceToolkitImpl, the only toolkit type for
                // which getUsdkDeviceManager returns a delegate.
                UsdkDeviceManagerDelegate usdkDeviceManagerDelegate = getUsdkDeviceManager();
                usdkDeviceManagerDelegate.addDeviceScannerListener(upDeviceScannerListener);
                return deviceBroker.attachToolkit(toolkitListener, detectListener, true);
            } else {
                return Observable.just(protocolResult);
            }
        });
    }

    /**
     * Mirrors configurable devices into the daemon's scanner map, which getScannerDevice reads by
     * deviceId.
     */
    private final UpDeviceScannerListener upDeviceScannerListener = new UpDeviceScannerListener() {
        @Override
        public void onDeviceAdd(ConfigurableDeviceDelegate device) {
            UpDeviceLog.logger().debug("DeviceScanner onDeviceAdd deviceId = {} controlState = {}", device.deviceId(), device.getDeviceControlState());
            // Devices whose control state is NONE are not recorded at all.
            if (device.getDeviceControlState() != UpDeviceControlState.NONE) {
                UpDevice upDevice = createUpDeviceByDConfigDevice(device);
                deviceDaemon.putScannerDevice(upDevice.uniqueId(), upDevice);
            }
        }

        @Override
        public void onDeviceUpdate(ConfigurableDeviceDelegate device) {
            UpDeviceLog.logger().debug("DeviceScanner onDeviceUpdate deviceId = {} controlState = {}", device.deviceId(), device.getDeviceControlState());
            if (device.getDeviceControlState() != UpDeviceControlState.NONE) {
                // getScannerDevice builds its key from the same fixed protocol string, so an
                // update and a later lookup hit the same scanner entry.
                String uniqueId = UpDeviceHelper.genUniqueId("haier-usdk", device.deviceId());
                UpDevice upDevice = deviceDaemon.getScannerDevice(uniqueId);
                // An existing object is updated in place (control state and base info) so holders
                // of it see the change; if none exists, a fresh one is built. Either way the entry
                // is put back.
                if (upDevice != null) {
                    upDevice.setDeviceControlState(device.getDeviceControlState());
                    UpDeviceBaseInfo baseInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
                    upDevice.getInfo().updateBaseInfo(baseInfo);
                } else {
                    UpDeviceLog.logger().debug("DeviceScanner onDeviceUpdate new UpDevice");
                    upDevice = createUpDeviceByDConfigDevice(device);
                }
                deviceDaemon.putScannerDevice(upDevice.uniqueId(), upDevice);
            }
        }

        @Override
        public void onDeviceRemove(ConfigurableDeviceDelegate device) {
            // Removal is only logged; the scanner entry stays in the map.
            UpDeviceLog.logger().debug("DeviceScanner onDeviceRemove deviceId = {} controlState = {}", device.deviceId(), device.getDeviceControlState());

        }
    };

    /**
     * Builds a device object from scanner data alone; empty basic, product, relation and
     * permission parts are attached so the info object carries none of them as null.
     */
    private UpDevice createUpDeviceByDConfigDevice(ConfigurableDeviceDelegate device) {
        DeviceBaseInfo baseInfo = WifiDeviceHelper.createDeviceBaseInfo(device);
        DeviceInfo info = new DeviceInfo(baseInfo);
        info.setBasic(new DeviceBasic());
        info.setProduct(new DeviceProduct());
        info.setRelation(new DeviceRelation());
        info.setPermission(new DevicePermission());
        // The key combines the info's protocol and deviceId in the same way genUniqueId is used
        // everywhere else in this class.
        String uniqueId = UpDeviceHelper.genUniqueId(info.protocol(), info.deviceId());
        UpDevice upDevice = this.creator.create(uniqueId, info, broker, this.creator, getScheduler());
        // The control state is set after creation because the creator only receives the info.
        upDevice.setDeviceControlState(device.getDeviceControlState());
        return upDevice;
    }

    /**
     * Wraps the toolkit's prepare result so it also carries the protocol string in its toString.
     */
    private Observable<ProtocolResult> doPrepare(final UpDeviceBroker deviceBroker, final String protocol) {
        UpDeviceLog.logger().info("doPrepare Usdk初始化");
        return deviceBroker.prepareToolkit().map(result -> {
            return new ProtocolResult(result, protocol);
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> release() {
        // Like prepare: a null broker errors, and the daemon stops only after a successful result
        // has been delivered.
        return checkBroker().flatMap(deviceBroker -> {
            return tryRelease(deviceBroker);
        }).doAfterNext(stringUpDeviceResult -> {
            if (stringUpDeviceResult.isSuccessful()) {
                deviceDaemon.stop();
            }
        });
    }

    private Observable<UpDeviceResult<String>> tryRelease(final UpDeviceBroker deviceBroker) {
        // Releases the toolkit first and detaches the listeners only if that succeeded; a failed
        // release is emitted as is and leaves the listeners attached.
        return Observable.just(deviceBroker).flatMap(deviceBroker1 -> {
            return doRelease(deviceBroker1, getBrokerSupportProtocol(deviceBroker1));
        }).flatMap(protocolResult -> {
            if (protocolResult.isSuccessful()) {
                return deviceBroker.detachToolkit(toolkitListener, detectListener);
            } else {
                return Observable.just(protocolResult);
            }
        });
    }

    private Observable<ProtocolResult> doRelease(final UpDeviceBroker deviceBroker, final String protocol) {
        return deviceBroker.releaseToolkit().map(result -> new ProtocolResult(result, protocol));
    }

    @Override
    public Observable<UpDeviceResult<List<UpDevice>>> updateDeviceList(final boolean immediate) {
        UpDeviceLog.logger().info("updateDeviceList immediate ={}", immediate);
        isUpdateDeviceList.compareAndSet(false, true);
        if (immediate) {
            tryRefreshUsdkDeviceList();
        }
        return this.tryUpdateDeviceList(immediate);
    }

    /**
     * Fetches device info, reconciles daemon entries by unique id, sorts by the current family's
     * card order, then creates or updates one device object per info. A failed fetch becomes an
     * UpDeviceException, so subscribers get onError rather than a failure result.
     */
    public Observable<UpDeviceResult<List<UpDevice>>> tryUpdateDeviceList(final boolean immediate) {
        final AtomicBoolean isNotify = new AtomicBoolean(false);
        return this.sourceWrapper.getDeviceList(immediate)
                .map(result -> {
                    // Throwing here ends the stream with an error, so the id comparison and device
                    // creation below run only for a successful fetch.
                    if (result.isSuccessful()) {
                        UpDeviceLog.logger().info("UpDeviceManager 刷新列表成功,获取到设备总数：{}", result.getExtraData().size());
                    } else {
                        throw new UpDeviceException(result.getExtraCode(), result.getExtraInfo());
                    }
                    // Old ids are taken before anything is removed, so the comparison below sees
                    // the daemon as it was before this fetch.
                    Set<String> oldDeviceIds = deviceDaemon.getUniqueIds();
                    Set<String> newDeviceIds = new HashSet<>();
                    deviceGIO.beginPrepare(result.getExtraData());
                    for (UpDeviceInfo upDeviceInfo : result.getExtraData()) {
                        String uniqueId = UpDeviceHelper.genUniqueId(upDeviceInfo.protocol(), upDeviceInfo.deviceId());
                        newDeviceIds.add(uniqueId);
                    }
                    if (newDeviceIds.isEmpty()) {
                        UpDeviceLog.logger().error("tryUpdateDeviceList new deviceIds is empty");
                    }

                    // Only for non-immediate fetches: the toolkit list is refreshed when the id
                    // sets differ, since an immediate fetch already refreshed it in
                    // updateDeviceList.
                    refreshUSdkDeviceListIfNeeded(immediate, oldDeviceIds, newDeviceIds);
                    // Example: old {A,B} and new {B,C} remove A here, and C is created in the next
                    // map step; B is kept and updated with its new info.
                    if (!oldDeviceIds.isEmpty()) {
                        for (String uniqueId : oldDeviceIds) {
                            if (!newDeviceIds.contains(uniqueId)) {
                                UpDeviceLog.logger().info("tryUpdateDeviceList deviceDaemon.remove  uniqueId={}", uniqueId);
                                this.deviceDaemon.remove(uniqueId);
                                isNotify.set(true);
                            }
                        }
                        for (String uniqueId : newDeviceIds) {
                            if (!oldDeviceIds.contains(uniqueId)) {
                                isNotify.set(true);
                                break;
                            }
                        }
                    } else if (newDeviceIds.size() > 0) {
                        isNotify.set(true);
                    }

                    UpDeviceLog.logger().debug("createDev -> begin isNotify = " + isNotify.get());
                    long threadId = Thread.currentThread().getId();
                    UpDeviceLog.logger().debug("createDev -> begin threadId = " + threadId);
                    // The sorted order is the order in which device objects are created and then
                    // returned.
                    return sortUpDeviceInfoList(result.getExtraData());

                }).map(list -> {
                    // createDevice reuses the daemon's object for a known id, so subscribers get
                    // the same instances across fetches.
                    List<UpDevice> upDevices = new ArrayList<>();
                    for (UpDeviceInfo upDeviceInfo : list) {
                        UpDevice upDevice = createDevice(upDeviceInfo);
                        upDevices.add(upDevice);

                    }
                    // Only the first completed pass flips the flag; later passes leave it true
                    // until a disconnect resets it.
                    isDeviceListCreateComplete.compareAndSet(false, true);
                    long threadId = Thread.currentThread().getId();
                    UpDeviceLog.logger().debug("createDevice -> ALL end ################################################## threadId = " + threadId);
                    return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, upDevices);
                })
                .doAfterNext(listUpDeviceResult -> {
                    UpDeviceLog.logger().info("getDeviceList result={}", listUpDeviceResult.toString());
                    if (listUpDeviceResult.isSuccessful()) {
                        saveCheckBleDeviceResult(listUpDeviceResult.getExtraData());
                        if (immediate) {
                            connectRemoteDevices();
                        }
                    }

                })
                .doOnComplete(() -> {
                });
    }

    /**
     * With no current family id, the fetched order is kept unchanged.
     */
    private List<UpDeviceInfo> sortUpDeviceInfoList(List<UpDeviceInfo> deviceInfoList) {
        String currentFamilyId = FamilyUtils.getCurrentFamilyId();
        if (TextUtils.isEmpty(currentFamilyId)) {
            return deviceInfoList;
        }
        return UpDeviceCardManager.sortDeviceCardList(deviceInfoList, currentFamilyId);
    }

    /**
     * An empty or null group id gives a FAILURE result with an empty list without querying the
     * source. Members are built in parallel on the shared pool, so the result list follows
     * completion order, not source order.
     */
    public Observable<UpDeviceResult<List<UpDevice>>> getGroupMemberList(String groupId) {
        if (groupId == null || groupId.isEmpty()) {
            return Observable.just(new UpDeviceResult<List<UpDevice>>(UpDeviceResult.ErrorCode.FAILURE, new ArrayList<>()));
        }
        return this.sourceWrapper.getGroupMemberList(groupId)
                .map(result -> {
                    if (result.isSuccessful()) {
                        return result.getExtraData();
                    } else {
                        throw new UpDeviceException(result.getExtraCode(), result.getExtraInfo());
                    }
                }).flatMap(Observable::fromIterable)
                .flatMap(memberDeviceInfo -> {
                    return Observable.just(memberDeviceInfo)
                            .map(upDeviceInfo -> {
                                long threadId = Thread.currentThread().getId();
                                UpDeviceLog.logger().debug("createDev -> threadId = " + threadId + ", devId = " + upDeviceInfo.deviceId());
                                // Members go through createDeviceByInfo, so they are new objects
                                // and are not stored in the daemon.
                                return createDeviceByInfo(memberDeviceInfo);
                            }).subscribeOn(Schedulers.from(UpThreadPool.getInstance().getExecutor()));
                }).toList().toObservable().map(list -> {
                    long threadId = Thread.currentThread().getId();
                    UpDeviceLog.logger().debug("createDev -> ALL end ################################################## threadId = " + threadId);
                    return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, list);
                });
    }

    /**
     * Synchronized on the manager like createDevice; every call builds a new object and stores
     * nothing.
     */
    private synchronized UpDevice createDeviceByInfo(final UpDeviceInfo upDeviceInfo) {
        final String uniqueId = UpDeviceHelper.genUniqueId(upDeviceInfo.protocol(), upDeviceInfo.deviceId());
        return this.creator.create(uniqueId, upDeviceInfo, broker, this.creator, getScheduler());
    }

    /**
     * Example for a non-immediate fetch: {A,B} against {A,C} has equal sizes but B is missing, so
     * a refresh starts; {A,B} against {A,B,C} refreshes on size alone; identical sets do nothing.
     */
    private void refreshUSdkDeviceListIfNeeded(boolean immediate, Set<String> oldDeviceIds, Set<String> newDeviceIds) {
        if (immediate == true) {
            return;
        }
        if (oldDeviceIds.size() == newDeviceIds.size()) {
            for (String uniqueId : oldDeviceIds) {
                if (!newDeviceIds.contains(uniqueId)) {
                    UpDeviceLog.logger().info("refreshUSdkDeviceListIfNeeded immediate false device changed update uSdk device list!");
                    tryRefreshUsdkDeviceList();
                    break;
                }
            }
        } else {
            UpDeviceLog.logger().info("refreshUSdkDeviceListIfNeeded immediate false size changed update uSdk device list!");
            tryRefreshUsdkDeviceList();
        }

    }

    @Override
    public void attach(final Listener listener, final boolean immediate) {
        final boolean curImmediate = immediate;
        final Listener curListener = listener;
        if (curListener == null) {
            return;
        }
        synchronized (this.listenerSet) {
            this.listenerSet.add(curListener);
        }
        // getDeviceList() returns null while the list is incomplete, which is why the second
        // branch checks for null as well as empty.
        List<UpDevice> deviceList = getDeviceList();

        if (curImmediate && isDeviceListCreateComplete.get()) {
            notifyDeviceListChange(deviceList, UpDeviceHelper.asList(curListener));
        } else if (curImmediate && !isUpdateDeviceList.get() && (deviceList == null || deviceList.isEmpty())) {
            //刷新列表
            boolean isRefreshDeviceListComplete = UpUserDomainInjection.provideUserDomain().isRefreshDeviceListCompleted();
            UpDeviceLog.logger().debug("upDeviceManager attach, updateDeviceList isRefreshDeviceListComplete {}", isRefreshDeviceListComplete);
            // The update starts only when the user domain reports that its own device-list refresh
            // has completed.
            if (isRefreshDeviceListComplete) {
                // Runs on the daemon scheduler; the result goes to every registered listener, not
                // just the one being attached, and errors are only logged.
                updateDeviceList(false).subscribeOn(this.scheduler.daemon()).subscribe(listUpDeviceResult -> {
                    UpDeviceLog.logger().info("upDeviceManager attach, updateDeviceList complete! result is {}", listUpDeviceResult.isSuccessful());
                    List<Listener> list = null;
                    synchronized (listenerSet) {
                        if (listenerSet != null) {
                            list = new ArrayList<>(listenerSet);
                        }
                    }
                    notifyDeviceListChange(listUpDeviceResult.getExtraData(), list);

                }, throwable -> {
                    UpDeviceLog.logger().info("upDeviceManager attach, updateDeviceList error is {}", throwable.getMessage());
                });
            }

        }
    }

    @Override
    public void detach(final Listener listener) {
        // A null listener is ignored; removal takes the same lock as attach and the notifiers'
        // copies.
        final Listener curListener = listener;
        if (curListener == null) {
            return;
        }
        synchronized (this.listenerSet) {
            this.listenerSet.remove(curListener);
        }
    }

    /**
     * Synchronized so two passes cannot both create an object for the same unique id. A known id
     * keeps its object; when the model differs, a UpDeviceBase has its logic engine config state
     * reset, and its info is updated and stored again; an unchanged model only updates the info.
     */
    private synchronized UpDevice createDevice(final UpDeviceInfo upDeviceInfo) {
        final String uniqueId = UpDeviceHelper.genUniqueId(upDeviceInfo.protocol(), upDeviceInfo.deviceId());
        UpDevice device = this.deviceDaemon.getOwnerDevice(uniqueId);
        if (device == null) {
            UpDeviceLog.logger().info("createDev -> create start ，创建设备子类对象, uniqueId={}, deviceInfo = {}, deviceId={}, device = {}", uniqueId, upDeviceInfo, upDeviceInfo.deviceId(), device);
            device = this.creator.create(uniqueId, upDeviceInfo, broker, this.creator, getScheduler());
            this.deviceDaemon.put(uniqueId, device);
        } else {
            UpDeviceLog.logger().info("设备子类对象已经存在，更新设备信息uniqueId={},deviceId={}", uniqueId, upDeviceInfo.deviceId());
            if (deviceModChanged(device, upDeviceInfo)) {
                if (device instanceof UpDeviceBase) {
                    UpDeviceLog.logger().info("设备型号变化，重置configStatus状态，uniqueId={},deviceId={}", uniqueId, upDeviceInfo.deviceId());
                    ((UpDeviceBase) device).resetLogicEngineConfigState();
                } else {
                    UpDeviceLog.logger().info("设备型号变化，没有重置configStatus状态，uniqueId={},deviceId={}", uniqueId, upDeviceInfo.deviceId());
                }
                device.getInfo().updateInfo(upDeviceInfo);
                this.deviceDaemon.put(uniqueId, device);
            } else {
                device.getInfo().updateInfo(upDeviceInfo);
            }
        }
        return device;
    }

    /**
     * Returns whatever the daemon removed for the protocol and deviceId key.
     */
    private UpDevice destroyDevice(final String protocol, final String deviceId) {
        final String uniqueId = UpDeviceHelper.genUniqueId(protocol, deviceId);
        return this.deviceDaemon.remove(uniqueId);
    }

    /**
     * Compares the new info's model with the device's current one and reports a change on
     * mismatch; a device with no info always counts as changed.
     */
    private boolean deviceModChanged(UpDevice device, UpDeviceInfo upDeviceInfo) {
        if (device.getInfo() != null) {
            boolean isEquals = UpDeviceHelper.equals(upDeviceInfo.model(), device.getInfo().model());
            UpDeviceLog.logger().info("检查设备型号是否变化，deviceId={},isEquals={},old model={},new model={}", device.deviceId(), isEquals, device.getInfo().model(), upDeviceInfo.model());
            return !isEquals;
        } else {
            UpDeviceLog.logger().info("设备型号变化，deviceId={},device.getInfo() ===== null");
        }
        return true;
    }

    @Override
    public UpDevice getDevice(String protocol, String deviceId) {
        final String uniqueId = UpDeviceHelper.genUniqueId(protocol, deviceId);

        UpDevice upDevice = this.deviceDaemon.get(uniqueId);
        if (upDevice != null) {
            UpDeviceInfo deviceInfo = upDevice.getInfo();
            if (deviceInfo instanceof DeviceInfo) {
                String prodNo = ((DeviceInfo) deviceInfo).prodNo();
                UpDeviceControlState upDeviceControlState = upDevice.getDeviceControlState();
                if (upDeviceControlState != null && !upDeviceControlState.equals(UpDeviceControlState.NONE) && prodNo != null && !prodNo.isEmpty()) {
                    // 补充UpStorage中设备信息
                    UpdeviceStrongInfoBean upDeviceStrongInfoBean = createStrongInfoBean(UpStorageInjection.INSTANCE.getStorage(), prodNo);
                    // The base info is copied from the current info before the cached data changes
                    // anything, then receives the cached model.
                    DeviceBaseInfo baseInfo = this.createDeviceBaseInfo(deviceInfo);
                    // When no cached entry exists or it fails to parse, the bean is null and both
                    // the base info and the product stay as they were.
                    updateUpDeviceForStrong((DeviceInfo) deviceInfo, baseInfo, upDeviceStrongInfoBean);
                    upDevice.getInfo().updateInfo(deviceInfo);
                    upDevice.getInfo().updateBaseInfo(baseInfo);
                } else {
                    UpDeviceLog.logger().info("getDevice->UpDeviceControlState:" + upDeviceControlState + ",prodNo:" + prodNo);
                }
            } else {
                UpDeviceLog.logger().info("getDevice 补充UpStorage UpDeviceInfo 不是 DeviceInfo ");
            }
        } else {
            UpDeviceLog.logger().error("getDevice is null, getDevice->protocol = {},deviceId:{} ", uniqueId, deviceId);
        }
        UpDeviceLog.logger().info("getDevice->protocol:{},deviceId:{}", protocol, deviceId);
        return upDevice;
    }

    /**
     * Looks the device up by deviceId alone over the whole daemon list, ignoring protocol and the
     * completion flag, and returns the first match in list order; an empty id returns null.
     */
    public UpDevice getDevice(final String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        List<UpDevice> list = getDeviceList(new UpDeviceFilter() {
            @Override
            public boolean accept(UpDevice upDevice) {
                return deviceId.equals(upDevice.deviceId());
            }
        });
        if (list == null || list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }

    /**
     * Copies the identity fields of any info into a new base info; a null input gives null.
     */
    private DeviceBaseInfo createDeviceBaseInfo(final UpDeviceInfo upDeviceInfo) {
        if (upDeviceInfo == null) {
            UpDeviceLog.logger().info("createDeviceBaseInfo,upDeviceInfo为null");
            return null;
        }

        DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo(upDeviceInfo.protocol(), upDeviceInfo.deviceId(),
                upDeviceInfo.typeId(), upDeviceInfo.typeName(),
                upDeviceInfo.typeCode(), upDeviceInfo.model(),
                upDeviceInfo.prodNo(), upDeviceInfo.parentId(),
                upDeviceInfo.subDevNo());

        return deviceBaseInfo;
    }


    /**
     * Reads the memory entry keyed by the product number (for example "P1" gives key
     * "productInfo-P1") and parses it as JSON. A missing entry or a parse error yields null, and
     * the parse error is only logged.
     */
    private UpdeviceStrongInfoBean createStrongInfoBean(UpStorage upStorage, String prodno) {

        UpdeviceStrongInfoBean upDeviceStrongInfoBean = null;
        String key = "productInfo-" + prodno;
        String strongInfo = upStorage.getMemoryString(key, null);
        UpDeviceLog.logger().info("UpStorage中取值" + prodno + "，结果为：" + strongInfo);
        if (strongInfo != null) {
            try {
                Gson gson = new Gson();
                upDeviceStrongInfoBean = gson.fromJson(strongInfo, new TypeToken<UpdeviceStrongInfoBean>() {
                }.getType());
            } catch (Exception e) {
                UpDeviceLog.logger().info("UpStorage中值解析失败：{}", e.getMessage());
            }
        }
        return upDeviceStrongInfoBean;
    }


    // 根据UpStorage中存的产品信息，填充DeviceInfo和DeviceBaseInfo对象
    private void updateUpDeviceForStrong(DeviceInfo deviceInfo, DeviceBaseInfo deviceBaseInfo, UpdeviceStrongInfoBean upDeviceStrongInfoBean) {
        // Only the model is copied to the base info; the product also gets brand and image, and
        // both category and device type are filled from the same app type name.
        if (upDeviceStrongInfoBean != null) {
            deviceBaseInfo.setModel(upDeviceStrongInfoBean.getModel());
        }
        if (upDeviceStrongInfoBean != null && deviceInfo != null) {
            DeviceProduct deviceProduct = deviceInfo.getProduct();
            // A missing product is replaced by a new one, so the fields below always land on a
            // product attached to the info.
            if (deviceProduct == null) {
                deviceProduct = new DeviceProduct();
            }
            deviceProduct.setModel(upDeviceStrongInfoBean.getModel());
            deviceProduct.setBrand(upDeviceStrongInfoBean.getBrand());
            deviceProduct.setCategory(upDeviceStrongInfoBean.getAppTypeName());
            deviceProduct.setImageAddr1(upDeviceStrongInfoBean.getImageUrl());
            deviceProduct.setDeviceType(upDeviceStrongInfoBean.getAppTypeName());
            deviceInfo.setProduct(deviceProduct);

            UpDeviceLog.logger().info("补充UpStorage设备详情信息UpdeviceStrongInfoBean:" + upDeviceStrongInfoBean + ",DeviceProduct:" + deviceProduct.toString());

        } else {
            UpDeviceLog.logger().error("strongInfoBean:" + upDeviceStrongInfoBean + ",deviceInfo:" + deviceInfo);
        }
    }

    @Override
    public List<UpDevice> getDeviceList() {
        if (!isDeviceListUpdateComplete()) {
            return null;
        }
        return getDeviceList(null);
    }

    @Override
    public List<UpDevice> getDeviceList(UpDeviceFilter filter) {
        return this.deviceDaemon.list(filter);
    }

    @Override
    public void clearDeviceList() {
        UpDeviceLog.logger().info("upDeviceManager >> clearDeviceList begin");

        List<UpDevice> upDeviceList = getDeviceList(null);
        if (upDeviceList != null) {
            for (UpDevice upDevice : upDeviceList) {
                if (upDevice != null) {
                    destroyDevice(upDevice.protocol(), upDevice.deviceId());
                } else {
                    UpDeviceLog.logger().info("upDeviceManager >> clearDeviceList device is null");
                }
            }
        }
        UpDeviceLog.logger().info("upDeviceManager >> clearDeviceList end, upDeviceList:{}", upDeviceList);

        List<Listener> list;
        synchronized (this.listenerSet) {
            list = new ArrayList<>(this.listenerSet);
        }
        // Listeners get a fresh empty list, not null.
        notifyDeviceListChange(new ArrayList<>(), list);
        CurrentFamilyDeviceListManager.clearData();
        UpDeviceLog.logger().info("upDeviceManager >> clearDeviceList end, notifyDeviceListChange");
    }

    /**
     * Fire-and-forget: the refresh runs on the IO scheduler and its result or error is only
     * logged.
     */
    private void tryRefreshUsdkDeviceList() {
        refreshUsdkDeviceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(upDeviceResult -> {
                    UpDeviceLog.logger().info("usdk设备列表刷新成功，result={}", upDeviceResult.toString());
                }, throwable -> {
                    throwable.printStackTrace();
                    UpDeviceLog.logger().info("usdk设备列表刷新异常，throwable={}", throwable);
                });
    }

    /**
     * The map holds at most one entry: the broker's own toolkit under its protocol. A blank
     * protocol leaves it empty, so the stream completes without emitting. A toolkit whose protocol
     * no longer matches yields an INVALID result with extra code 100001.
     */
    private Observable<UpDeviceResult<String>> refreshUsdkDeviceList() {
        UpDeviceLog.logger().info("=====refreshUsdkDeviceList=====");
        return checkBroker().flatMap(deviceBroker -> {
            Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
            String protocol = getBrokerSupportProtocol(deviceBroker);
            if (UpDeviceHelper.isNotBlank(protocol)) {
                UpDeviceToolkit toolkit = deviceBroker.getToolkit();
                toolkitMap.put(protocol, toolkit);
            }

            return Observable.fromIterable(toolkitMap.entrySet());
        }).flatMap(entry -> {
            String protocol = entry.getKey();
            UpDeviceToolkit toolkit = entry.getValue();
            UpDeviceLog.logger().info("refreshUsdkDeviceList protocol = {}", protocol);
            if (toolkit != null && UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                UpDeviceLog.logger().info("refreshUsdkDeviceList start, protocol = {}", protocol);
                return toolkit.refreshUsdkDeviceList();
            } else {
                return Observable.just(new UpDeviceResult<String>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'"));
            }
        });
    }

    /**
     * Used wherever a protocol is needed, so a broker without a toolkit maps to an empty protocol
     * instead of throwing.
     */
    private String getBrokerSupportProtocol(UpDeviceBroker broker) {
        return broker.getToolkit() != null ? broker.getToolkit().getSupportProtocol() : "";
    }

    /**
     * Gives the delegate only when the broker's toolkit is a WifiDeviceToolkitImpl; any other
     * toolkit gives null.
     */
    public UsdkDeviceManagerDelegate getUsdkDeviceManager() {
        UpDeviceToolkit toolkit = getBroker().getToolkit();
        if (toolkit instanceof WifiDeviceToolkitImpl) {
            return ((WifiDeviceToolkitImpl) toolkit).getUsdkDeviceManager();
        }
        return null;
    }

    /**
     * 连接USDK远端设备
     */
    public void connectRemoteDevices() {
        UpDeviceLog.logger().warn("===========connectRemoteDevices===========");
        UpDeviceScheduler scheduler = getScheduler();
        checkBroker().flatMap(deviceBroker -> {
            Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
            String protocol = getBrokerSupportProtocol(deviceBroker);
            if (UpDeviceHelper.isNotBlank(protocol)) {
                UpDeviceToolkit toolkit = deviceBroker.getToolkit();
                toolkitMap.put(protocol, toolkit);
            }

            return Observable.fromIterable(toolkitMap.entrySet());
        }).flatMap(entry -> {
            String protocol = entry.getKey();
            UpDeviceToolkit toolkit = entry.getValue();
            Map<String, ? super Object> gatewayParams = getBroker().getGatewayParams();
            UpDeviceLog.logger().info("connectRemoteDevices protocol = {}, gatewayParams = {}", protocol, gatewayParams);
            if (toolkit != null && UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                return toolkit.connectRemoteDevices(null, gatewayParams);
            } else {
                return Observable.just(new UpDeviceResult<String>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'"));
            }
        }).subscribeOn(scheduler.ui())
                .subscribe(upDeviceResult -> {
                    UpDeviceLog.logger().info("connectRemoteDevices: result = {}", upDeviceResult);
                    deviceDaemon.setConnected();
                    if (upDeviceResult.isSuccessful()) {
                        UpDeviceLog.logger().info("connectRemoteDevices: false");
                    } else {
                        UpDeviceLog.logger().info("connectRemoteDevices: true");
                    }
                }, e -> {
                    e.printStackTrace();
                    UpDeviceLog.logger().warn("connectRemoteDevices exception: error = {}", e);
                });
    }

    /**
     * Same flow as connectRemoteDevices but returned to the caller, so nothing runs until it is
     * subscribed; the daemon is marked connected for each emitted result.
     */
    public Observable<UpDeviceResult<String>> conRemoteDevices() {
        UpDeviceLog.logger().warn("===========connectRemoteDevices Observable===========");
        return checkBroker().flatMap(deviceBroker -> {
            Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
            String protocol = getBrokerSupportProtocol(deviceBroker);
            if (UpDeviceHelper.isNotBlank(protocol)) {
                UpDeviceToolkit toolkit = deviceBroker.getToolkit();
                toolkitMap.put(protocol, toolkit);
            }

            return Observable.fromIterable(toolkitMap.entrySet());
        }).flatMap(new Function<Map.Entry<String, UpDeviceToolkit>, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(Map.Entry<String, UpDeviceToolkit> entry) throws Exception {
                String protocol = entry.getKey();
                UpDeviceToolkit toolkit = entry.getValue();
                Map<String, ? super Object> gatewayParams = getBroker().getGatewayParams();
                UpDeviceLog.logger().info("connectRemoteDevices protocol = {}, gatewayParams = {}", protocol, gatewayParams);
                if (toolkit != null && UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                    return toolkit.connectRemoteDevices(null, gatewayParams);
                } else {
                    return Observable.just(new UpDeviceResult<String>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'"));
                }
            }
        }).doOnNext(new Consumer<UpDeviceResult<String>>() {
            @Override
            public void accept(UpDeviceResult<String> result) throws Exception {
                deviceDaemon.setConnected();
            }
        });
    }

    /**
     * The completion flag is cleared as soon as this is called, before any subscription, so
     * getDeviceList() returns null from then on; the gateway token is cleared for each result the
     * subscriber receives, successful or not.
     */
    public Observable<UpDeviceResult<String>> disconRemoteDevices() {
        UpDeviceLog.logger().warn("===========disconRemoteDevices Observable===========");
        isDeviceListCreateComplete.set(false);
        return checkBroker().flatMap(deviceBroker -> {
            Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
            String protocol = getBrokerSupportProtocol(deviceBroker);
            if (UpDeviceHelper.isNotBlank(protocol)) {
                UpDeviceToolkit toolkit = deviceBroker.getToolkit();
                toolkitMap.put(protocol, toolkit);
            }

            return Observable.fromIterable(toolkitMap.entrySet());
        }).flatMap(new Function<Map.Entry<String, UpDeviceToolkit>, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(Map.Entry<String, UpDeviceToolkit> entry) throws Exception {
                String protocol = entry.getKey();
                UpDeviceToolkit toolkit = entry.getValue();
                if (toolkit != null && UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                    return toolkit.disconnectRemoteDevices();
                } else {
                    return Observable.just(new UpDeviceResult<String>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'"));
                }
            }
        }).doOnNext(new Consumer<UpDeviceResult<String>>() {
            @Override
            public void accept(UpDeviceResult<String> result) throws Exception {
                clearToken();
            }
        });
    }

    /**
     * 断开USDK远端设备,并清除token
     */
    public void disconnectRemoteDevices() {
        UpDeviceScheduler scheduler = getScheduler();
        UpDeviceLog.logger().warn("===========disconnectRemoteDevices===========");
        isDeviceListCreateComplete.set(false);
        checkBroker().flatMap(deviceBroker -> {
            Map<String, UpDeviceToolkit> toolkitMap = new HashMap<>();
            String protocol = getBrokerSupportProtocol(deviceBroker);
            if (UpDeviceHelper.isNotBlank(protocol)) {
                UpDeviceToolkit toolkit = deviceBroker.getToolkit();
                toolkitMap.put(protocol, toolkit);
            }

            return Observable.fromIterable(toolkitMap.entrySet());
        }).flatMap(entry -> {
            String protocol = entry.getKey();
            UpDeviceToolkit toolkit = entry.getValue();
            if (toolkit != null && UpDeviceHelper.equals(protocol, toolkit.getSupportProtocol())) {
                return toolkit.disconnectRemoteDevices();
            } else {
                return Observable.just(new UpDeviceResult<String>(UpDeviceResult.ErrorCode.INVALID, null, "100001", "不支持的协议: '" + protocol + "'"));
            }
        }).subscribeOn(scheduler.daemon()).observeOn(scheduler.ui())
                .subscribe(upDeviceResult -> {
                    UpDeviceLog.logger().info("disconnectRemoteDevices: result={}", upDeviceResult);
                    clearToken();
                }, e -> {
                    e.printStackTrace();
                    UpDeviceLog.logger().warn("disconnectRemoteDevices exception: error = {}", e.getMessage());
                });
    }

    /**
     * Overwrites the user-id and access-token gateway parameters on the broker, which
     * connectRemoteDevices and getDeviceBindInfo later read back through getGatewayParams.
     */
    private void clearToken() {
        UpDeviceLog.logger().warn("===========clearToken===========");
        Map<String, Object> tokenMap = new HashMap<>();
        tokenMap.put("usdk-user-id", "");
        tokenMap.put("usdk-access-token", "");
        this.broker.setGatewayParams(tokenMap);
    }

    /**
     * Null is ignored and a listener already present is not added twice; changes take the set's
     * own lock.
     */
    public void appendToolkitListener(UpDeviceToolkitListener toolkitListener) {
        final UpDeviceToolkitListener curToolkitListener = toolkitListener;
        if (curToolkitListener == null) {
            return;
        }
        synchronized (this.toolkitListenerSet) {
            this.toolkitListenerSet.add(curToolkitListener);
        }
    }

    public void removeToolkitListener(UpDeviceToolkitListener toolkitListener) {
        final UpDeviceToolkitListener curToolkitListener = toolkitListener;
        if (curToolkitListener == null) {
            return;
        }
        synchronized (this.toolkitListenerSet) {
            this.toolkitListenerSet.remove(curToolkitListener);
        }
    }

    /**
     * Detect listeners added here receive onFind and onLose on the UI scheduler through
     * notifyOnFind and notifyOnLose.
     */
    public void appendDetectListener(UpDeviceDetectListener detectListener) {
        final UpDeviceDetectListener curDetectListener = detectListener;
        if (curDetectListener == null) {
            return;
        }
        synchronized (this.detectListenerSet) {
            this.detectListenerSet.add(curDetectListener);
        }
    }

    public void removeDetectListener(UpDeviceDetectListener detectListener) {
        final UpDeviceDetectListener curDetectListener = detectListener;
        if (curDetectListener == null) {
            return;
        }
        synchronized (this.detectListenerSet) {
            this.detectListenerSet.remove(curDetectListener);
        }
    }

    /**
     * 判定指定设备是否已绑定至当前账户
     */
    public Observable<UpDeviceResult<Boolean>> isBound(String deviceId) {
        UpDeviceLog.logger().debug("UpDeviceManager >> isBound >> begin {}", deviceId);
        return checkBroker().flatMap(deviceBroker -> {
            return deviceBroker.getToolkit().isBound(deviceId);
        });
    }

    /**
     * 判断指定设备是否已经绑定至当前账户以及绑定源
     */
    public Observable<UpDeviceResult<String>> getDeviceBindInfo(String deviceId) {
        UpDeviceLog.logger().debug("UpDeviceManager >> getDeviceBindInfo >> begin {}", deviceId);
        // The gateway parameters are captured when this method is called, not when the returned
        // stream is subscribed.
        Map<String, ? super Object> map = getBroker().getGatewayParams();
        return checkBroker().flatMap(deviceBroker -> {
            return deviceBroker.getToolkit().getDeviceBindInfo(deviceId, map);
        });
    }

    /**
     * Deferred: the broker is read at subscription time, and the thrown NullPointerException is
     * delivered by RxJava as onError rather than thrown to the caller.
     */
    private Observable<UpDeviceBroker> checkBroker() {
        return Observable.create(emitter -> {
            UpDeviceBroker broker = getBroker();
            if (broker == null) {
                throw new NullPointerException("UpDeviceBroker is missing.");
            } else {
                emitter.onNext(broker);
                emitter.onComplete();
            }
        });
    }

    /**
     * Attached and detached together with the detect listener; state changes are only logged.
     */
    private final UpDeviceToolkitListener toolkitListener = (toolkit, state) -> {
        UpDeviceLog.logger().info("onStateChange: {}-> {}", toolkit, state);
    };

    /**
     * Passed to attachToolkit in tryPrepare; found and lost devices go to the notifiers, and a
     * list change schedules a delayed refresh.
     */
    private final UpDeviceDetectListener detectListener = new UpDeviceDetectListener() {
        @Override
        public void onFind(List<UpDeviceBaseInfo> infoList) {
            notifyOnFind(infoList);
        }

        @Override
        public void onLose(List<UpDeviceBaseInfo> infoList) {
            notifyOnLose(infoList);
        }

        @Override
        public void onDeviceListChanged() {
            UpDeviceLog.logger().info("===onDeviceListChanged===");
            autoUpdateDeviceList();
        }
    };

    /**
     * Waits five seconds, runs an immediate update, then notifies every listener with the
     * manager's stored list. Each call schedules its own delayed update, so changes reported
     * within five seconds of one another each trigger a fetch.
     */
    private void autoUpdateDeviceList() {
        UpDeviceLog.logger().info("autoUpdateDeviceList: start");
        Observable.just("1").delay(5, TimeUnit.SECONDS)
                .flatMap(new Function<String, ObservableSource<UpDeviceResult<List<UpDevice>>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<List<UpDevice>>> apply(String s) throws Exception {
                        UpDeviceLog.logger().info("autoUpdateDeviceList: request");
                        return updateDeviceList(true);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpDeviceResult<List<UpDevice>>>() {
                    @Override
                    public void accept(UpDeviceResult<List<UpDevice>> listUpDeviceResult) throws Exception {
                        UpDeviceLog.logger().info("autoUpdateDeviceList: {}", listUpDeviceResult.toString());
                        // Notifies through notifyDeviceListChange(), which re-reads the stored
                        // list instead of using the emitted result.
                        notifyDeviceListChange();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.toString();
                        UpDeviceLog.logger().info("autoUpdateDeviceList: {}", throwable);
                    }
                });
    }

    /**
     * A null or empty list returns before the daemon is touched. Otherwise the daemon records the
     * devices and works through its prepare queue on the calling thread, and only then are
     * listeners called on the UI scheduler.
     */
    private void notifyOnFind(final List<UpDeviceBaseInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) {
            return;
        }
        deviceDaemon.addListToUsdkDeviceSet(infoList);
        deviceDaemon.loopPrepareQueue();
        callOnUI(() -> {
            List<UpDeviceDetectListener> list = null;
            synchronized (detectListenerSet) {
                list = new ArrayList<>(detectListenerSet);
            }
            for (UpDeviceDetectListener listener : list) {
                listener.onFind(infoList);
            }
        });
    }

    /**
     * Unlike onFind there is no empty check: the release queue is processed on every call, and
     * listeners get the list as received, even null.
     */
    private void notifyOnLose(final List<UpDeviceBaseInfo> infoList) {
        deviceDaemon.loopReleaseQueue();
        callOnUI(() -> {
            List<UpDeviceDetectListener> list = null;
            synchronized (detectListenerSet) {
                list = new ArrayList<>(detectListenerSet);
            }
            for (UpDeviceDetectListener listener : list) {
                listener.onLose(infoList);
            }
        });
    }

    /**
     * Delivers the stored list, which is null while the list is incomplete, to a snapshot of the
     * current listeners.
     */
    public void notifyDeviceListChange() {
        List<UpDevice> upDeviceList = getDeviceList();

        List<Listener> list;
        synchronized (UpDeviceManager.this.listenerSet) {
            list = new ArrayList<>(UpDeviceManager.this.listenerSet);
        }

        notifyDeviceListChange(upDeviceList, list);

    }

    /**
     * Null listener entries are skipped, and an empty or null listener list does nothing.
     */
    private void notifyDeviceListChange(List<UpDevice> upDeviceList, List<Listener> listenerList) {
        callOnUI(() -> {
            if (isEmpty(listenerList)) {
                return;
            }
            for (Listener l : listenerList) {
                if (l == null) {
                    continue;
                }
                l.onDeviceListChange(upDeviceList);
            }
        });
    }


    /**
     * Emits one timestamp observed on the UI scheduler and runs the action there. An exception
     * from the action is logged through the error consumer, which also means listeners after a
     * throwing one in the same batch are skipped.
     */
    private void callOnUI(Action action) {
        UpDeviceScheduler scheduler = getScheduler();
        Observable.just(System.currentTimeMillis()).observeOn(scheduler.ui())
                .subscribe(d -> {
                    UpDeviceLog.logger().debug("callOnUI: {}, action={}", d, action);
                    if (action != null) {
                        action.run();
                    }
                }, e -> UpDeviceLog.logger().warn(e.getMessage(), e));
    }

    private boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    @Override
    public List<UpDevice> getDeviceListByFamilyId(String familyId) {
        if (familyId == null || familyId.isEmpty()) {
            return null;
        }
        if (!isDeviceListUpdateComplete()) {
            return null;
        }
        UpDeviceLog.logger().info("execute getDeviceListByFamilyId[{}] ", familyId);
        return getDeviceList(new UpDeviceFilter() {
            @Override
            public boolean accept(UpDevice upDevice) {
                return familyId.equals(upDevice.getInfo().getFamilyId()) || upDevice.getInfo().isSharedDevice();
            }
        });
    }

    @Override
    public void subscribeDeviceChangeWithFamilyId(String familyId, UpDeviceChangeObserver observer) {
        if (familyId == null || familyId.isEmpty()) {
            return;
        }
        List<UpDevice> deviceList = getDeviceListByFamilyId(familyId);
        if (deviceList == null || deviceList.isEmpty()) {
            UpDeviceLog.logger().warn("subscribeDeviceChangeWithFamilyId[{}] deviceList is empty", familyId);
            return;
        }
        UpDeviceLog.logger().info("execute subscribeDeviceChangeWithFamilyId[{}] ", familyId);
        batchSubscribeDeviceChange(deviceList, observer);
        // The immediate call lets the observer render current values before any report arrives.
        observer.handleDevicePropertyChanged(deviceList);
    }

    @Override
    public void unsubscribeDeviceChangeWithFamilyId(String familyId, UpDeviceChangeObserver observer) {
        if (familyId == null || familyId.isEmpty()) {
            return;
        }
        List<UpDevice> deviceList = getDeviceListByFamilyId(familyId);
        if (deviceList == null || deviceList.isEmpty()) {
            UpDeviceLog.logger().warn("unSubscribeDeviceChangeWithFamilyId[{}] deviceList is empty", familyId);
            return;
        }
        UpDeviceLog.logger().info("execute unSubscribeDeviceChangeWithFamilyId[{}] ", familyId);
        batchUnsubscribeDeviceChange(deviceList, observer);

    }

    @Override
    public void subscribeDeviceChangeWithDeviceIds(List<String> deviceIdList, UpDeviceChangeObserver observer) {
        if (deviceIdList == null || deviceIdList.isEmpty()) {
            return;
        }

        List<UpDevice> deviceList = getDeviceList(new UpDeviceFilter() {
            @Override
            public boolean accept(UpDevice upDevice) {
                if (TextUtils.isEmpty(upDevice.deviceId())) {
                    return false;
                }
                return deviceIdList.contains(upDevice.deviceId());
            }
        });
        if (deviceList == null || deviceList.isEmpty()) {
            UpDeviceLog.logger().warn("subscribeDeviceChangeWithDeviceIds[{}] deviceList is empty", deviceIdList);
            return;
        }
        UpDeviceLog.logger().info("execute subscribeDeviceChangeWithDeviceIds[{}] ", deviceIdList);
        batchSubscribeDeviceChange(deviceList, observer);
        observer.handleDevicePropertyChanged(deviceList);

    }

    @Override
    public void unsubscribeDeviceChangeWithDeviceIds(List<String> deviceIdList, UpDeviceChangeObserver observer) {
        if (deviceIdList == null || deviceIdList.isEmpty()) {
            return;
        }
        List<UpDevice> deviceList = getDeviceList(new UpDeviceFilter() {
            @Override
            public boolean accept(UpDevice upDevice) {
                if (TextUtils.isEmpty(upDevice.deviceId())) {
                    return false;
                }
                return deviceIdList.contains(upDevice.deviceId());
            }
        });
        if (deviceList == null || deviceList.isEmpty()) {
            UpDeviceLog.logger().warn("unSubscribeDeviceChangeWithDeviceIds[{}] deviceList is empty", deviceIdList);
            return;
        }
        UpDeviceLog.logger().info("execute unSubscribeDeviceChangeWithDeviceIds[{}] ", deviceIdList);
        batchUnsubscribeDeviceChange(deviceList, observer);
    }

    /**
     * The batch manager is built once around upDeviceListener; every subscription restarts
     * consuming on the report monitor and points it at that same manager before adding the
     * observer.
     */
    private void batchSubscribeDeviceChange(List<UpDevice> upDeviceList, UpDeviceChangeObserver observer) {
        if (batchDeviceStatusManager == null) {
            batchDeviceStatusManager = new BatchDeviceStatusManager(upDeviceListener);
        }
        if (reportMonitor != null) {
            reportMonitor.startConsuming();
            reportMonitor.setBatchDeviceStatusManager(batchDeviceStatusManager);
        }
        batchDeviceStatusManager.addObserver(upDeviceList, observer);
    }

    /**
     * Before the first subscription there is no manager, so this call has no effect.
     */
    private void batchUnsubscribeDeviceChange(List<UpDevice> upDeviceList, UpDeviceChangeObserver observer) {
        if (batchDeviceStatusManager != null) {
            batchDeviceStatusManager.removeObserver(upDeviceList, observer);
        }
    }

    /**
     * Carries the protocol alongside a prepare or release result; being an UpStringResult, it
     * flows on as the UpDeviceResult<String> that prepare and release emit.
     */
    private class ProtocolResult extends UpStringResult {
        private final String protocol;

        private ProtocolResult(UpDeviceResult<String> result, String protocol) {
            this(result.getErrorCode(), result.getExtraData(), result.getExtraCode(),
                    result.getExtraInfo(), protocol);
        }

        private ProtocolResult(ErrorCode errorCode, String data, String extraCode, String extraInfo, String protocol) {
            super(errorCode, data, extraCode, extraInfo);
            this.protocol = protocol;
        }

        @Override
        public String toString() {
            return "ProtocolResult{" +
                    "protocol='" + protocol + '\'' +
                    "} " + super.toString();
        }
    }

    @Override
    public Observable<UpDeviceResult<String>> executeOperation(String deviceId, Map<String, String> actionParam, String subDeviceId, String groupName) {
        return (Observable.just(actionParam))
                .onErrorReturn(new Function<Throwable, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(Throwable throwable) throws Exception {
                        return new HashMap<>();
                    }
                })
                .flatMap(new Function<Map<String, String>, ObservableSource<UpDeviceResult<String>>>() {
                    @Override
                    public ObservableSource<UpDeviceResult<String>> apply(Map<String, String> stringStringMap) throws Exception {
                        UpDevice upDevice = DeviceHelper.getDeviceWithoutProtocol(UpDeviceManager.this, deviceId);
                        if (subDeviceId != null) {
                            upDevice = DeviceHelper.getSubDevWithoutProtocol(UpDeviceManager.this, deviceId, subDeviceId);
                        }
                        if (upDevice == null) {
                            return Observable.error((Throwable) new UpException("120000", "设备不存在"));
                        }
                        LinkedHashMap<String, String> action = new LinkedHashMap<>(stringStringMap);
                        return upDevice.executeCommand(new DeviceCommand(groupName, action), DEFAULT_OPERATION_TIMEOUT);
                    }
                });
    }

    @Override
    public UpDevice getScannerDevice(String deviceId) {
        final String uniqueId = UpDeviceHelper.genUniqueId("haier-usdk", deviceId);

        return this.deviceDaemon.getScannerDevice(uniqueId);
    }

    /**
     * Blank ids are logged and ignored; otherwise the device's key moves into the daemon's
     * priority queue.
     */
    public void priorityPrepareDevice(String protocol, String deviceId) {

        if (UpDeviceHelper.isBlank(deviceId)) {
            UpDeviceLog.logger().error("moveDeviceToQueueHead deviceId is empty!");
            return;
        }

        String uniqueId = UpDeviceHelper.genUniqueId(protocol, deviceId);
        deviceDaemon.addDeviceToPriorityQueue(uniqueId);
    }

    /**
     * The daemon gets the id list and the family id, deviceGIO gets the family id, and the
     * daemon's result is only logged.
     */
    public void setCurrentFamilyPriorityPrepareQueue(List<String> deviceIds, String currentFamilyId) {
        boolean result = deviceDaemon.setCurrentFamilyPriorityQueue(deviceIds, currentFamilyId);
        deviceGIO.setCurrentFamilyId(currentFamilyId);
        UpDeviceLog.logger().error("setCurrentFamilyPriorityPrepareQueue result:{}", result);
    }

    /**
     * Remote means immediate: the toolkit list is refreshed and, after success, remote devices are
     * connected.
     */
    public Observable<UpDeviceResult<List<UpDevice>>> updateDeviceListFromRemote() {
        return updateDeviceList(true);
    }

    /**
     * Local means non-immediate; the toolkit list is refreshed only when the fetched ids differ
     * from the stored ones.
     */
    public Observable<UpDeviceResult<List<UpDevice>>> updateDeviceListFromLocal() {
        return updateDeviceList(false);
    }


    /**
     * Reads the current family from the user domain and refetches without the immediate flag. It
     * only refreshes info on device objects that already exist, with no creation, removal or
     * listener notification; errors are only printed.
     */
    public void updateCurrentFamilyDeviceInfo() {
        String familyId = UpUserDomainInjection.provideUserDomain().getUser().getCurrentFamily().familyId();
        UpDeviceLog.logger().info("updateCurrentFamilyDeviceInfo familyId:{}", familyId);
        if (familyId == null || familyId.isEmpty()) {
            return;
        }
        sourceWrapper.getDeviceList(false).subscribe(listUpDeviceResult -> {
            UpDeviceLog.logger().info("updateCurrentFamilyDeviceInfo listUpDeviceResult:{}", listUpDeviceResult);
            if (listUpDeviceResult != null && listUpDeviceResult.isSuccessful()) {
                updateFamilyDeviceInfo(familyId, listUpDeviceResult.getExtraData());
            }
        }, e -> {
            e.printStackTrace();
        });
    }

    /**
     * Public view of the completion flag.
     */
    public boolean isDeviceListUpdateComplete() {
        return isDeviceListCreateComplete.get();
    }

    /**
     * Replaces any earlier family listener and clears the cached family data so the next
     * comparison counts as a family change and notifies. Attaching the same list listener again is
     * absorbed by the listener set.
     */
    public void subscribeCurrentFamilyDeviceListChange(CurrentFamilyDeviceListListener listener) {
        UpDeviceLog.logger().info("subscribeCurrentFamilyDeviceListChange listener is {}", listener);
        if (listener == null) {
            return;
        }
        this.familyDeviceListListener = listener;
        CurrentFamilyDeviceListManager.clearData();
        attach(deviceListListener, true);
    }

    /**
     * 保存当前用户是否拥有BLE相关设备的检查结果
     */
    private void saveCheckBleDeviceResult(List<UpDevice> list) {
        try {
            UpStorage upStorage = UpStorageInjection.INSTANCE.getStorage();
            if (list == null || list.isEmpty()) {
                UpDeviceLog.logger().info("checkIsBleDevice devices is empty");
                upStorage.putBooleanValue(USER_HAS_BLE_DEVICE, false);
            } else {
                upStorage.putBooleanValue(USER_HAS_BLE_DEVICE, isHaveBleSupportedDevice(list));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否包含BLE相关类型的设备
     */
    private boolean isHaveBleSupportedDevice(List<UpDevice> list) {
        for (UpDevice upDevice : list) {
            if (upDevice == null || upDevice.getInfo() == null) {
                continue;
            }
            if (isBleSupportedDevice(getDeviceBindType(upDevice))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从upDevice里面获取bindType信息
     */
    private String getDeviceBindType(UpDevice upDevice) {
        if (upDevice != null) {
            UpDeviceInfo upDeviceInfo = upDevice.getInfo();
            if (upDeviceInfo != null) {
                Object bindTypeObj = upDeviceInfo.getExtra("DI-Product.bindType");
                if (bindTypeObj != null) {
                    return (String) bindTypeObj;
                }
            }
        }
        return null;
    }

    /**
     * 根据bindType判断是否为Ble相关设备类型
     */
    private boolean isBleSupportedDevice(String bindType) {
        return "BLE&SoftAP".equalsIgnoreCase(bindType) || "BT".equalsIgnoreCase(bindType)
                || "BLE".equalsIgnoreCase(bindType) || "safety_Directlink_ble".equalsIgnoreCase(bindType)
                || "BLEBroadcast".equalsIgnoreCase(bindType) || "BLEMesh".equalsIgnoreCase(bindType);
    }

    /**
     * Updates stored objects for shared devices and for devices whose family id matches ignoring
     * case. The key uses the fixed scanner protocol string, and devices without a stored object
     * are skipped.
     */
    private void updateFamilyDeviceInfo(String familyId, List<UpDeviceInfo> upDeviceInfoList) {
        UpDeviceLog.logger().error("updateFamilyDeviceInfo currentFamilyId:{}", familyId);
        for (UpDeviceInfo upDeviceInfo : upDeviceInfoList) {
            if (upDeviceInfo == null || upDeviceInfo.getDeviceId() == null) {
                continue;
            }
            String currentFamilyId = upDeviceInfo.getFamilyId();
            if (upDeviceInfo.isSharedDevice() || familyId.equalsIgnoreCase(currentFamilyId)) {
                String uniqueId = UpDeviceHelper.genUniqueId("haier-usdk", upDeviceInfo.getDeviceId());
                UpDevice upDevice = deviceDaemon.get(uniqueId);
                if (upDevice == null || upDevice.getInfo() == null) {
                    continue;
                }
                upDevice.getInfo().updateInfo(upDeviceInfo);
            }
        }
    }

    /**
     * Does nothing without a family listener or before the list is complete. The family id is read
     * on the calling thread, and the comparison runs on the single-thread executor.
     */
    public void compareCurrentFamilyDeviceListAndNotify() {
        UpDeviceLog.logger().info("compareCurrentFamilyDeviceListAndNotify familyDeviceListListener is {}", familyDeviceListListener);
        if (familyDeviceListListener == null || !isDeviceListUpdateComplete()) {
            UpDeviceLog.logger().info("compareCurrentFamilyDeviceListAndNotify onDeviceListChange return is {}", isDeviceListUpdateComplete());
            return;
        }
        final String familyId = FamilyUtils.getCurrentFamilyId();
        familyDeviceListThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                UpDeviceLog.logger().info("compareCurrentFamilyDeviceListAndNotify familyId {}", familyId);
                List<UpDevice> upDeviceList = getDeviceListByFamilyId(familyId);
                // On a family change the listener is always told and the cache stores this
                // family's list; within the same family it is told only when the list is reported
                // as changed.
                if (CurrentFamilyDeviceListManager.isFamilyChange(familyId)) {
                    UpDeviceLog.logger().info("compareCurrentFamilyDeviceListAndNotify notify family change {}", familyId);
                    familyDeviceListListener.onDeviceListChange(upDeviceList, familyId);
                    CurrentFamilyDeviceListManager.updateDeviceListHashMap(familyId, upDeviceList);
                } else {
                    boolean isCurrentFamilyDeviceListChange = CurrentFamilyDeviceListManager.isCurrentFamilyDeviceListChange(familyId, upDeviceList);
                    if (isCurrentFamilyDeviceListChange) {
                        UpDeviceLog.logger().info("compareCurrentFamilyDeviceListAndNotify notify hashcode change {}", familyId);
                        familyDeviceListListener.onDeviceListChange(upDeviceList, familyId);
                    }
                }
            }
        });
    }

    /**
     * Empties the daemon map in one call instead of removing device by device, then sends
     * listeners an empty list and clears the cached family data; listeners stay attached and the
     * completion flag is left as it is.
     */
    public void clearDeviceListWithoutDetach() {
        UpDeviceLog.logger().info("upDeviceManager >> clearDeviceListWithoutDetach begin");
        deviceDaemon.clearDeviceMap();
        List<Listener> list;
        synchronized (this.listenerSet) {
            list = new ArrayList<>(this.listenerSet);
        }
        notifyDeviceListChange(new ArrayList<>(), list);
        CurrentFamilyDeviceListManager.clearData();
        UpDeviceLog.logger().info("upDeviceManager >> clearDeviceListWithoutDetach end, notifyDeviceListChange");
    }
}
