/*
 * Keeps an in-memory map of device entries keyed by device id and mirrors it to a JSON file in the
 * app cache directory. evictExpired seeds the map from that file, or creates an empty file when
 * none exists; get, put and the removal methods then work on the map under the instance lock.
 * remove and removeAll call flush, which hands a snapshot-and-write job to saveTask, while put
 * changes only memory and clear deletes the file directly. The map is the shared state, and every
 * writer and the save job hold the monitor on this instance while touching it.
 */
package app.devicecache;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.DeduplicationTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.FileUtils;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.TypeReference;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;


import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设备缓存类
 */
public final class DeviceCache implements device.cache.DeviceCache<DeviceEntry> {

  public static final String TAG = "DeviceCache";

  /**
   * Delay passed to saveTask when AndroidDeviceUtil.isLowPlatform() is true: 1000 * 10 = 10 000
   * ms, against DELAY_MS of 1 000 ms otherwise.
   */
  public static final long LOW_PLATFORM_DELAY_MS = 1000 * 10;
  public static final long DELAY_MS = 1000;
  // 保存设备
  public final Map<String, DeviceEntry> devices = new HashMap<>();
  // 文件
  public final File file;
  // 保存任务
  public final DeduplicationTask saveTask;

  public DeviceCache(String fileName) {
    // 获取应用外部缓存目录，不可用时使用内部缓存目录
    Context context = SDKRuntime.getInstance().getContext();
    File cacheDir = context.getExternalCacheDir();
    if(cacheDir == null || !cacheDir.exists()) {
      cacheDir = context.getCacheDir();
    }
    file = new File(cacheDir, fileName);
    Runnable saveRunnable = () -> {
      try{
        String json;
        // The map is serialised under the lock so the JSON is one consistent snapshot; the file is
        // then written outside it, so disk I/O does not block get, put or the removals.
        synchronized (DeviceCache.this) {
          json = JSON.toJSONString(devices);
        }
        FileUtils.writeStringToFile(file, json, StandardCharsets.UTF_8);
      } catch (Exception e) {
        // A failed write is only logged; the map stays as it is and the next flush serialises the
        // whole map again.
        uSDKLogger.e(TAG + ": store cache error", e);
      }
    };
    if(AndroidDeviceUtil.isLowPlatform()) {
      saveTask = new DeduplicationTask(saveRunnable, LOW_PLATFORM_DELAY_MS);
    } else {
      saveTask = new DeduplicationTask(saveRunnable, DELAY_MS);
    }
  }

  /**
   * 删除缓存设备
   */
  @Override
  public synchronized boolean remove(String devId) {
    devices.remove(devId);
    // The file is updated through saveTask rather than before returning, and true comes back even
    // when devId was not cached.
    flush();
    return true;
  }

  /**
   *  查询缓存设备
   */
  @Override
  public synchronized DeviceEntry get(String devId) {
    return devices.get(devId);
  }

  @Override
  public synchronized void clear() {
    devices.clear();
    // The file is removed at once rather than flushing an empty map; a later evictExpired
    // recreates it empty.
    deleteLocalFile();
  }

  /**
   * 删除文件
   */
  public final void deleteLocalFile() {
    if (file.exists()) {
      logMessage("delete local file %s", file.delete());
    }
  }

  /**
   * 从文件加载缓存
   */
  public final void loadFromFile() throws IOException {
    String jsonStr = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    // A blank file, as left when evictExpired has just created it, leaves the map untouched.
    if (StringUtil.isBlank(jsonStr)) {
      logMessage("load cache json is empty!");
      return;
    }

    // Parsing runs outside the lock; the result is merged, so ids already in memory take the
    // file's copy and ids missing from the file stay as they are.
    Map<String, DeviceEntry> devices = JSON.parseObject(jsonStr, new TypeReference<HashMap<String, DeviceEntry>>(){});
    synchronized (this) {
      if (devices != null && devices.size() > 0) {
        this.devices.putAll(devices);
      }
    }
  }

  @Override
  public Collection<DeviceEntry> values() {
    Collection<DeviceEntry> devices = this.devices.values();
    List<DeviceEntry> dataList = new ArrayList<>(this.devices.size());
    synchronized (this) {
      dataList.addAll(devices);
    }
    return dataList;
  }

  @Override
  public Collection<String> keys() {
    Set<String> devices = this.devices.keySet();
    List<String> dataList = new ArrayList<>(this.devices.size());
    synchronized (this) {
      dataList.addAll(devices);
    }
    return dataList;
  }

  @Override
  public void evictExpired() {
    try{
      // With no file yet an empty one is created, otherwise its contents are loaded; any I/O or
      // parse error is logged and the cache keeps whatever is already in memory.
      if(!file.exists()) {
        logMessage("create cache file result = %s", file.createNewFile());
      }
      else {
        loadFromFile();
      }
    }catch(Exception e) {
      uSDKLogger.e(TAG + ": create or load cache error", e);
    }
  }

  @Override
  public void flush() {
    saveTask.execute();
  }

  public final void logMessage(String msg, Object... args) {
    uSDKLogger.d(TAG + ": " + msg, args);
  }

  @Override
  public synchronized boolean put(String devId, DeviceEntry entry) {
    // put does not call flush, so a new or updated entry reaches the file only with a later
    // remove, removeAll or flush.
    DeviceEntry oldEntry = devices.put(devId, entry);
    if (oldEntry == null) {
      logMessage("dev %s cached!", entry);
    }
    else {
      logMessage("dev %s cache update!, old = %s new = %s", devId, oldEntry, entry);
    }
    return true;
  }

  @Override
  public synchronized int removeAll(List<String> dataList) {
    int result = 0;
    // Only ids actually present are counted: for ["a","b","a"] with only a cached the result is 1,
    // since the second a is already gone; flush runs even when the count is 0.
    for(String id : dataList) {
      DeviceEntry entry = devices.remove(id);
      if(entry != null) {
        ++result;
      }
    }
    flush();
    return result;
  }

  @Override
  public int putAll(List<DeviceEntry> dataList) {
    return 0;
  }
}
