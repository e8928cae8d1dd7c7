/*
 * A per-user cache of DeviceEntry objects keyed by devId, with a map in memory and
 * CloudDeviceRepository on disk. A read-write lock guards the map. Changes update the map and the
 * database together under the write lock. get and values return clones, so callers cannot change
 * cached objects through them. get reads the database on a miss, evictExpired reloads all of this
 * user's rows into the map, and clear, remove and removeAll delete from both stores.
 */
package app.devicecache;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntryExample;
import com.galdarix.uhome.usdk.base.db.Repository;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import device.cache.DeviceCache;
import device.cache.DeviceDbHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DeviceCacheImpl implements DeviceCache<DeviceEntry> {

    /**
     * put and putAll store the caller's own objects here. get and values hand out clones.
     */
    public final Map<String, DeviceEntry> cache = new HashMap<String, DeviceEntry>();

    public final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    public final Lock readLock = rwLock.readLock();

    public final Lock writeLock = rwLock.writeLock();

    public final Repository<DeviceEntry, DeviceEntryExample, Integer> repository;

    /**
     * Stamped onto entries whose userId is blank. It also filters every query this class builds,
     * so one instance only ever sees one user's rows.
     */
    public final String userId;

    /**
     * The repository is built from the SDKRuntime context, which must already be set when this
     * constructor runs.
     */
    public DeviceCacheImpl(String userId) {
        this.userId = userId;
        Context context = SDKRuntime.getInstance().getContext();
        repository = new CloudDeviceRepository(new DeviceDbHelper(context),
                new DeviceEntryMapper(), new DeviceSqlBuilder());
    }

    /**
     * Blank user ids are filled in before locking. The whole list is saved through saveAll, then
     * each entry is cached by devId. If two entries share a devId, the later one wins in the map.
     * The returned count comes from saveAll, which counts entries in batches that did not throw.
     */
    @Override
    public int putAll(List<DeviceEntry> entries) {
        if (entries == null || entries.size() == 0) {
            return 0;
        }
        for (DeviceEntry entry : entries) {
            if (StringUtil.isNullOrBlank(entry.getUserId())) {
                entry.setUserId(userId);
            }
        }
        int count;
        writeLock.lock();
        try {
            count = repository.saveAll(entries);
            uSDKLogger.d("DeviceCacheImpl: save batch count = %d!", count);
            for (DeviceEntry entry : entries) {
                cache.put(entry.getDevId(), entry);
            }
        } finally {
            writeLock.unlock();
        }
        return count;
    }

    /**
     * First tries a read-locked lookup. On a miss it checks again under the write lock, because
     * another thread may have loaded the entry in between. Only then does it query the database by
     * user and devId and cache the row it finds.
     */
    @Override
    public DeviceEntry get(String devId) {
        if (StringUtil.isNullOrBlank(devId)) {
            return null;
        }
        readLock.lock();
        try {
            DeviceEntry entry = cache.get(devId);
            if (entry != null) {
                return entry.clone();
            }
        } finally {
            readLock.unlock();
        }
        DeviceEntryExample example = new DeviceEntryExample();
        example.createCriteria().andUserIdEqualTo(userId).andDevIdEqualTo(devId);
        writeLock.lock();
        try {
            DeviceEntry entry = cache.get(devId);
            if (entry != null) {
                return entry.clone();
            }
            entry = repository.findByExample(example);
            if (entry == null) {
                return null;
            }
            cache.put(entry.getDevId(), entry);
            return entry.clone();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Only this user's rows are deleted from the database, but the whole map is emptied.
     */
    @Override
    public void clear() {
        DeviceEntryExample example = new DeviceEntryExample();
        example.createCriteria().andUserIdEqualTo(userId);
        writeLock.lock();
        try {
            cache.clear();
            int count = repository.deleteByExample(example);
            uSDKLogger.d("DeviceCacheImpl: clear cache device for user = %s count = %d!", userId, count);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public Collection<DeviceEntry> values() {
        List<DeviceEntry> entries = new ArrayList<DeviceEntry>(cache.size());
        readLock.lock();
        try {
            for (DeviceEntry entry : cache.values()) {
                entries.add(entry.clone());
            }
        } finally {
            readLock.unlock();
        }
        return entries;
    }

    /**
     * Rather than removing anything, this reloads every row for the user and puts each into the
     * map. Rows overwrite cached entries, and map entries with no row stay. The query runs before
     * the lock is taken. An empty result returns without touching the map.
     */
    @Override
    public void evictExpired() {
        DeviceEntryExample example = new DeviceEntryExample();
        example.createCriteria().andUserIdEqualTo(userId);
        List<DeviceEntry> entries = repository.findAllByExample(example);
        if (entries == null || entries.isEmpty()) {
            uSDKLogger.w("DeviceCacheImpl: cache devices is empty for uid = %s", userId);
            return;
        }
        writeLock.lock();
        try {
            for (DeviceEntry entry : entries) {
                cache.put(entry.getDevId(), entry);
            }
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void flush() {
    }

    /**
     * Returns true only when a new entry was inserted with a positive row id, or when an update
     * matched and the row could be read back. A blank devId or a null entity returns false at
     * once.
     */
    @Override
    public boolean put(String devId, DeviceEntry entity) {
        if (StringUtil.isNullOrBlank(devId) || entity == null) {
            return false;
        }
        if (StringUtil.isNullOrBlank(entity.getUserId())) {
            entity.setUserId(userId);
        }
        readLock.lock();
        DeviceEntry devEntry;
        try {
            devEntry = cache.get(devId);
        } finally {
            readLock.unlock();
        }
        // The second lookup under the write lock catches an entry inserted by another thread in
        // the meantime. In that case the code falls through to the update path using that entry.
        if (devEntry == null) {
            writeLock.lock();
            try {
                devEntry = cache.get(devId);
                if (devEntry == null) {
                    cache.put(devId, entity);
                    int count = repository.save(entity);
                    return count > 0;
                }
            } finally {
                writeLock.unlock();
            }
        }
        // Entries equal in their persisted fields cause no database write and return false.
        if (devEntry.sameAsPersistEntry(entity)) {
            uSDKLogger.d("DeviceCacheImpl: no need update %s for persistent property!", entity);
            return false;
        }
        DeviceEntryExample example = new DeviceEntryExample();
        DeviceEntryExample.Criteria criteria = example.createCriteria();
        criteria.andUserIdEqualTo(userId);
        // The entity's own devId is preferred for the query over the key. If the two differ, the
        // row for the entity's devId is updated while the map is keyed by devId.
        if (StringUtil.isNotBlank(entity.getDevId())) {
            criteria.andDevIdEqualTo(entity.getDevId());
        } else {
            criteria.andDevIdEqualTo(devId);
        }
        writeLock.lock();
        try {
            int updated = repository.updateByExample(example, entity);
            if (updated > 0) {
                uSDKLogger.d("DeviceCacheImpl: update entry %s for %s return %d!",
                        entity, devId, updated);
                // Reading the row back makes the map hold the database's version, including its
                // id, rather than the caller's object.
                devEntry = repository.findByExample(example);
                if (devEntry != null) {
                    cache.put(devId, devEntry);
                    return true;
                }
                uSDKLogger.d("DeviceCacheImpl: failed update deviceMap entry %s for %s", entity, devId);
            } else {
                uSDKLogger.d("DeviceCacheImpl: failed update entry %s for %s", entity, devId);
            }
        } finally {
            writeLock.unlock();
        }
        return false;
    }

    /**
     * Returns false whenever the key is not in the map, even if a database row exists. A cached
     * non-zero id deletes by primary key. Otherwise the row is deleted by user and devId.
     */
    @Override
    public boolean remove(String devId) {
        if (StringUtil.isBlank(devId)) {
            uSDKLogger.w("DeviceCacheImpl: devId is null or empty!");
            return false;
        }
        writeLock.lock();
        try {
            DeviceEntry cached = cache.remove(devId);
            if (cached == null) {
                uSDKLogger.d("DeviceCacheImpl: can't find cache device of key = %s!", devId);
                return false;
            }
            if (cached.getId() != 0) {
                int count = repository.deleteById(cached.getId());
                return count > 0;
            }
            DeviceEntryExample example = new DeviceEntryExample();
            example.createCriteria().andUserIdEqualTo(userId).andDevIdEqualTo(devId);
            int count = repository.deleteByExample(example);
            return count > 0;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public Collection<String> keys() {
        List<String> keys = new ArrayList<String>(cache.size());
        readLock.lock();
        try {
            keys.addAll(cache.keySet());
        } finally {
            readLock.unlock();
        }
        return keys;
    }

    @Override
    public int removeAll(List<String> devIds) {
        if (devIds == null || devIds.isEmpty()) {
            uSDKLogger.w("DeviceCacheImpl: devId is null or empty!");
            return 0;
        }
        writeLock.lock();
        try {
            DeviceEntry cached;
            Iterator<String> iterator = devIds.iterator();
            while (iterator.hasNext()) {
                String devId = iterator.next();
                cached = cache.remove(devId);
                if (cached == null) {
                    iterator.remove();
                }
                uSDKLogger.d("DeviceCacheImpl: removed device of key = %s, entry = %s!", devId, cached);
            }
            // With no cached id left, the criteria would hold only the user id and match every row.
            if (devIds.isEmpty()) {
                return 0;
            }
            DeviceEntryExample example = new DeviceEntryExample();
            example.createCriteria().andUserIdEqualTo(userId).andDevIdIn(devIds);
            return repository.deleteByExample(example);
        } finally {
            writeLock.unlock();
        }
    }
}
