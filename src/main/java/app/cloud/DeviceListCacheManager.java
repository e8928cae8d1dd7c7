/*
 * Keeps a per-owner, file-backed cache of DeviceEntry records and replays it at startup. init
 * opens the cache, queues loadCache on a background SerialExecutor and gives the cache to
 * SearchManager through CachedDeviceIdProvider. Every write (update, save, state change, removal,
 * clear) is queued on that same executor. The update, save and state tasks first run loadCache if
 * it hasn't run yet, so stored entries are replayed before new ones replace them. loadCache drops
 * expired entries, feeds each cached device that isn't already cloud-active to DeviceAddHandler
 * through CloudEventDispatcher, reports the list and asks SearchManager to refresh.
 */
package app.cloud;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;
import com.galdarix.uhome.control.cloud.cache.entity.ServiceDeviceResponse;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.control.cloud.handler.DeviceAddHandler;
import com.galdarix.uhome.control.cloud.handler.DevicePrepareGate;
import com.galdarix.uhome.control.cloud.handler.DevicesAddBatchHandler;
import com.galdarix.uhome.control.cloud.json.notify.DeviceCloudAddNotify;
import com.galdarix.uhome.control.cloud.json.notify.DevicesCloudAddNotify;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import device.cache.CacheFactory;
import device.cache.DeviceCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备列表本地文件缓存管理类，使用后台专用SerialExecutor执行
 */
public class DeviceListCacheManager {

    /**
     * Pause in ms after each replayed device on a low platform when uSDKAsyncTask isn't busy; see
     * loadCache.
     */
    public static final long IDLE_WAIT_MS = 20;

    /**
     * Longer pause used instead while uSDKAsyncTask reports busy, to space out the replay of
     * cached devices.
     */
    public static final long BUSY_WAIT_MS = 200;

    /**
     * Null until init runs; while it is null, the methods that read it return early, an empty list
     * or null.
     */
    public static DeviceCache<DeviceEntry> cache;

    /**
     * Background executor on which loadCache and every cache write run, off the caller's thread.
     */
    public static SerialExecutor executor = SerialExecutor.getNewInstance("DeviceListCacheManager");

    /**
     * Set by loadCache through compareAndSet and never reset in this class, including by init or
     * clearCache, so the replay runs at most once.
     */
    public static AtomicBoolean cacheLoaded = new AtomicBoolean(false);

    /**
     * The user the cached list belongs to; its id names the cache file.
     */
    public static String owner;

    /**
     * Only records the owner; call init() afterward to open that owner's cache.
     */
    public static void setOwner(String owner) {
        DeviceListCacheManager.owner = owner;
    }

    /**
     * Opens the cache of the current owner.
     */
    public static void init() {
        // The owner is used as the cache file name, so setOwner must be called first.
        init(owner);
    }

    /**
     * 初始化设备缓存列表
     * @param fileName 缓存列表文件名
     */
    public static void init(String fileName) {
        log("cache file name = %s", fileName);
        // Replaces any earlier cache instance. cacheLoaded isn't reset here, so loadCache replays
        // only the first cache opened.
        cache = CacheFactory.create(2, fileName);

        // The replay runs on the executor, so init returns before loadCache has run.
        executor.dispatchToThread(DeviceListCacheManager::loadCache);

        // SearchManager reads device ids straight from this cache instance through the provider.
        SearchManager.getInstance().registerDeviceListHook(new CachedDeviceIdProvider(cache));
    }

    /**
     * 当获取到新的设备列表时更新设备缓存列表
     * @param devices 当前新的设备列表
     */
    public static void updateDevices(final List<DeviceEntry> devices) {
        // Checked on the caller's thread; with no cache, the update is dropped after a warning.
        if (cache == null) {
            uSDKLogger.w("DeviceCacheManager: Cache instance is null!");
            return;
        }
        // The devices list is read later on the executor, so the caller should not change it after
        // this call.
        executor.dispatchToThread(() -> {
            // Makes sure the stored list is replayed before it is changed.
            if (!cacheLoaded.get()) {
                uSDKLogger.w("DeviceCacheManager: updateCacheDevices Cache not loaded yet, so load");
                loadCache();
            }

            for (DeviceEntry entry : devices) {
                // Entries are keyed by device id, so an entry with an id already present replaces
                // the old one.
                cache.put(entry.getDevId(), entry);
            }

            // Writes the changes to the cache's file before SearchManager is asked to refresh.
            cache.flush();

            // SearchManager picks up the changed list, which it reads through
            // CachedDeviceIdProvider.
            SearchManager.getInstance().refreshBACDevices();
        });
    }

    /**
     * Caches one device built from a cloud add notice. When the entry already stored under that id
     * matches, the write, flush and refresh are all skipped.
     */
    public static void updateDevice(DeviceCloudAddNotify cloudAddNotify) {
        if (cache == null) {
            uSDKLogger.w("DeviceCacheManager: Cache instance is null!");
            return;
        }
        executor.dispatchToThread(() -> {
            if (!cacheLoaded.get()) {
                uSDKLogger.w("DeviceCacheManager: updateDevice cache not loaded yet, so load");
                loadCache();
            }
            DeviceEntry deviceEntry = DeviceEntry.of(cloudAddNotify);
            if (deviceEntry.sameAsDeviceEntry(cache.get(cloudAddNotify.getDevId()))) {
                uSDKLogger.w("DeviceCacheManager: device<%s> cache no need update!", cloudAddNotify.getDevId());
                return;
            }

            cache.put(cloudAddNotify.getDevId(), deviceEntry);

            cache.flush();

            SearchManager.getInstance().refreshBACDevices();
        });
    }

    /**
     * Returns a sorted copy using DeviceEntry's natural order, or an empty list when there is no
     * cache. It reads the cache directly and doesn't wait for loadCache.
     */
    public static List<DeviceEntry> getCachedDevices() {
        List<DeviceEntry> list = new ArrayList<>(8);
        // Reads the static field once, so a concurrent init can't swap the instance between the
        // null check and its use.
        DeviceCache<DeviceEntry> cache = DeviceListCacheManager.cache;
        if (cache == null) {
            uSDKLogger.w("DeviceCacheManager: Cache instance is null!");
            return list;
        }
        list.addAll(cache.values());
        // A list of zero or one entry is already sorted.
        if (list.size() > 1) {
            Collections.sort(list);
        }
        return list;
    }

    /**
     * Fetches the user's device list over HTTP. On success the payload goes to
     * DevicesAddBatchHandler, and this method itself doesn't write the cache. Both outcomes report
     * the elapsed time to DITraceFactory.
     */
    public static void cacheHttpDeviceList() {
        final long startTime = System.currentTimeMillis();
        HttpRequestManager.getInstance().getDeviceUserList(new ArrayList<>(), new IResponseCallback<ServiceDeviceResponse>() {
            @Override
            public void onSuccess(ServiceDeviceResponse result) {
                long time = System.currentTimeMillis() - startTime;
                DITraceFactory.getSingleInstance().diGetDeviceListByHttp(result.getRetCode(), time);
                if (result.isSuccess()) {
                    new DevicesAddBatchHandler().handle(DevicesCloudAddNotify.create(result.getPayload()));
                } else {
                    uSDKLogger.w("DeviceCacheManager: cacheHttpCloudDeviceList %s!", result.toString());
                }
            }

            @Override
            public void onError(Exception e) {
                uSDKLogger.w("DeviceCacheManager: cacheHttpCloudDeviceList onError!");
                long time = System.currentTimeMillis() - startTime;
                // On a network failure the network-exception error id is turned into a string for
                // the trace call.
                DITraceFactory.getSingleInstance().diGetDeviceListByHttp
                        (
                                ErrorConst.ERR_USDK_NETWORK_EXCEPTION.getErrorId() + "",
                                time
                        );
            }
        });
    }

    /**
     * Looks up one entry by id without waiting for loadCache. It returns null when there is no
     * cache, and otherwise whatever cache.get returns.
     */
    public static DeviceEntry getDevice(String devId) {
        DeviceCache<DeviceEntry> cache = DeviceListCacheManager.cache;
        if (cache == null) {
            uSDKLogger.w("DeviceCacheManager: Cache instance is null!");
            return null;
        }
        return cache.get(devId);
    }

    /**
     * 载入缓存文件到内存中组织成设备列表。
     */
    public static void loadCache() {
        // Runs on the executor from init, or inline from a write task that finds the cache not yet
        // loaded.
        if (cache == null) {
            uSDKLogger.w("DeviceCacheManager: Cache instance is null!");
            return;
        }
        // compareAndSet lets only the first caller go on; later calls only log.
        if (!cacheLoaded.compareAndSet(false, true)) {
            uSDKLogger.w("DeviceCacheManager: Cache already loaded!");
            return;
        }

        // Expired entries are dropped before both the replay and the report.
        cache.evictExpired();

        //载入用户缓存设备记录
        Collection<DeviceEntry> dev = cache.values();
        // With an empty cache, neither the report nor the SearchManager refresh happens.
        if (dev.isEmpty()) {
            log("cache device list is empty!");
            return;
        }
        log("cache device list size = %d", dev.size());

        // With the local cache option off, cached devices are still reported and SearchManager
        // refreshed, but they aren't replayed as add events.
        if (SDKRuntime.getInstance().isUseDevListLocalCache()) {
            boolean lowerPlatform = AndroidDeviceUtil.isLowPlatform();
            // All replayed devices share one handler instance.
            DeviceAddHandler handler = new DeviceAddHandler(true);
            for (DeviceEntry d : dev) {
                final String mac = d.getDeviceTmpId();
                final String devId = d.getDevId();
                // Skips devices the device manager already reports as cloud-active, and devices
                // the prepare gate doesn't let through. A skipped device also skips the pause
                // below.
                if (isDeviceCloudActive(devId, mac)) {
                    continue;
                }
                if (!DevicePrepareGate.shouldDispatchDirectly(devId)) {
                    continue;
                }
                // Dispatched per device id. Both checks are repeated on that thread because state
                // may change before the task runs.
                CloudEventDispatcher.getInstance().dispatchToThread(d.getDevId(), () -> {
                    if (isDeviceCloudActive(devId, mac)) {
                        return;
                    }
                    if (!DevicePrepareGate.shouldDispatchDirectly(devId)) {
                        return;
                    }
                    log("cache device is %s", d);
                    // The cached entry is converted to the notice type that DeviceAddHandler
                    // takes.
                    DeviceCloudAddNotify cloudAddNotify = DeviceCloudAddNotify.create(d);
                    handler.handle(cloudAddNotify);
                });

                // 如果当前CPU空闲，则缩短延时
                if (lowerPlatform) {
                    try {
                        if (uSDKAsyncTask.isBusy()) {
                            Thread.sleep(BUSY_WAIT_MS);
                        } else {
                            Thread.sleep(IDLE_WAIT_MS);
                        }
                    } catch (InterruptedException e) {
                        // After an interrupt the stack trace is printed and the loop goes on with
                        // the next device.
                        e.printStackTrace();
                    }
                }
            }
        } else {
            log("isUseDevListLocalCache false, skip notify cached devices!");
        }

        // Reports the id and online state of every remaining entry, whether or not the replay ran.
        reportCachedDevices(dev);

        SearchManager.getInstance().refreshBACDevices();
    }

    /**
     * True only when the device manager finds the device by mac and id and its cloud info says
     * active; a device it doesn't know counts as inactive.
     */
    public static boolean isDeviceCloudActive(final String devId, String macAddress) {
        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoById(macAddress, devId, "");
        if (deviceInfo == null) {
            return false;
        }
        return deviceInfo.getDeviceInfo().getCloudInfo().isCloudActive();
    }

    /**
     * Bulk form of updateDevices that stores the whole list with putAll. It keeps the same null
     * check and the same load, write, flush and refresh order.
     */
    public static void saveDevices(final List<DeviceEntry> devices) {
        if (cache == null) {
            uSDKLogger.w("DeviceCacheManager: Cache instance is null!");
            return;
        }
        executor.dispatchToThread(() -> {
            if (!cacheLoaded.get()) {
                uSDKLogger.w("DeviceCacheManager: Cache not loaded yet, so load");
                loadCache();
            }

            cache.putAll(devices);

            cache.flush();

            SearchManager.getInstance().refreshBACDevices();
        });
    }

    /**
     * Empties the cache on the executor. Unlike the other writes, it doesn't flush, refresh
     * SearchManager or reset cacheLoaded, and it skips a null cache without a warning.
     */
    public static void clearCache() {
        executor.dispatchToThread(() -> {
            DeviceCache<DeviceEntry> cache = DeviceListCacheManager.cache;
            if (cache != null) {
                cache.clear();
            }
        });
    }

    /**
     * Sets the online state of a device that is already cached. Unknown ids are ignored, an
     * unchanged state writes nothing, and nothing is flushed or refreshed.
     */
    public static void updateDeviceState(final String deviceId, final int onlineState) {
        if (cache == null) {
            uSDKLogger.w("DeviceCacheManager: Cache instance is null!");
            return;
        }
        executor.dispatchToThread(() -> {
            if (!cacheLoaded.get()) {
                uSDKLogger.w("DeviceCacheManager: cacheDeviceState Cache not loaded yet, so load");
                loadCache();
            }
            DeviceEntry oldState = cache.get(deviceId);
            if (oldState != null && oldState.getOnline() != onlineState) {
                // The entry returned by get is changed in place and then put back under the same
                // id.
                oldState.setOnline(onlineState);
                cache.put(deviceId, oldState);
            }
        });
    }

    /**
     * Removes one id on the executor without running loadCache or flushing first, then refreshes
     * SearchManager.
     */
    public static void removeDevice(final String devId) {
        if (cache == null) {
            uSDKLogger.w("DeviceCacheManager: Cache instance is null!");
            return;
        }
        executor.dispatchToThread(() -> {
            // cache.remove is a log argument. Java evaluates it before log checks the debug flag,
            // so the removal happens whether or not debug logging is on.
            log("remove cache device %s result %s", devId, cache.remove(devId));
            SearchManager.getInstance().refreshBACDevices();
        });
    }

    /**
     * List form of removeDevice using removeAll; the removal likewise runs as a log argument.
     */
    public static void removeDevices(final List<String> devIds) {
        if (cache == null) {
            uSDKLogger.w("DeviceCacheManager: Cache instance is null!");
            return;
        }
        executor.dispatchToThread(() -> {
            log("remove cache devices %s result %s", devIds, cache.removeAll(devIds));
            SearchManager.getInstance().refreshBACDevices();
        });
    }

    /**
     * 打印log
     * @param format 格式化字符串
     * @param args 参数
     */
    public static void log(String format, Object ... args) {
        // Nothing is logged unless debug logging is on, although the arguments have already been
        // evaluated by the caller.
        if (!uSDKLogger.isDebug()) {
            return;
        }
        uSDKLogger.d("DeviceCacheManager: " + format, args);
    }

    /**
     * Sends the id and online state of each entry to DITraceFactory as a JSON array.
     */
    public static void reportCachedDevices(Collection<DeviceEntry> dev) {
        // 上报设备列表至DI中心
        JSONArray jsonArray = toJsonArray(dev);
        DITraceFactory.getSingleInstance().diCacheDeviceList(jsonArray);
    }

    /**
     * Builds one object per entry, with the device id under "mac" and the online value under "st";
     * for example, id A with online 1 gives {"mac":"A","st":1}. An empty collection gives an empty
     * array.
     */
    public static JSONArray toJsonArray(Collection<DeviceEntry> dev) {
        JSONArray jsonArray = new JSONArray();
        for (DeviceEntry deviceEntry : dev) {
            JSONObject object = new JSONObject();
            object.put("mac", deviceEntry.getDevId());
            object.put("st", deviceEntry.getOnline());
            jsonArray.add(object);
        }
        return jsonArray;
    }
}
