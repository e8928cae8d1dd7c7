/*
 * Wraps the database delegate so that each resource record it hands out carries the file delegate,
 * the time delegate and the current reporter. It also keeps each request's result linked to the
 * condition that produced it. Saving a result list does four things: it upserts each resource,
 * clears the server-latest flag on other versions with the same type and name, finds or creates a
 * condition row keyed by source, app version and condition string, and links each resource to that
 * row. A later read with the same key returns the linked resources. The batch-delete methods prune
 * conditions and relations against a list of useful resource IDs, which getResourceIds builds from
 * records.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.delegate.database.UpDatabaseDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceQuery;
import com.galdarix.uhome.uplus.resource.domain.UpResourceRelation;
import com.galdarix.uhome.uplus.resource.loadreport.UpResourceReporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地资源信息的存取：在数据库之上补全资源信息所需的文件、时间与上报对象，并保存请求结果及其条件。
 */
public class UpResourceRepository {

    /**
     * 请求条件的来源：通用资源列表与设备资源列表。
     */
    public static final int FROM_NORMAL = 0;
    public static final int FROM_DEVICE = 1;

    private final UpDatabaseDelegate database;
    private final FileDelegate fileDelegate;
    private final TimeDelegate timeDelegate;
    /**
     * Not final and null until set; attach copies the value at call time, so records attached
     * before setResourceReporter keep a null reporter.
     */
    private UpResourceReporter resourceReporter;

    public UpResourceRepository(UpDatabaseDelegate database, FileDelegate fileDelegate, TimeDelegate timeDelegate) {
        this.database = database;
        this.fileDelegate = fileDelegate;
        this.timeDelegate = timeDelegate;
    }

    public TimeDelegate getTimeDelegate() {
        return timeDelegate;
    }

    public void setResourceReporter(UpResourceReporter resourceReporter) {
        this.resourceReporter = resourceReporter;
    }

    /**
     * Mutates and returns the same instance; null passes through untouched.
     */
    private UpResourceInfo attach(UpResourceInfo info) {
        if (info != null) {
            info.setFileDelegate(fileDelegate);
            info.setTimeDelegate(timeDelegate);
            info.setResourceReporter(resourceReporter);
        }
        return info;
    }

    /**
     * Always returns a new list, never null; null entries are dropped, so the result can be
     * shorter than the input.
     */
    private List<UpResourceInfo> attach(List<UpResourceInfo> list) {
        List<UpResourceInfo> result = new ArrayList<>();
        if (list != null) {
            for (UpResourceInfo info : list) {
                if (info != null) {
                    result.add(attach(info));
                }
            }
        }
        return result;
    }

    public UpResourceInfo searchResourceInfo(String type, String name, String version) {
        return attach(database.searchResourceInfo(type, name, version));
    }

    public List<UpResourceInfo> searchResourceList(String type, String name) {
        return attach(database.searchResourceList(type, name));
    }

    public List<UpResourceInfo> searchResourceListByStatus(String status, String type, String name, String version) {
        return attach(database.searchResourceListByStatus(status, type, name, version));
    }

    /**
     * @return 该条件上次请求得到的资源列表，没有请求过时为空列表。
     */
    public List<UpResourceInfo> searchResourceList(int fromFunc, String appVersion, UpResourceCondition condition) {
        // A null app version is looked up as an empty string, matching how saveQuery stores it;
        // condition itself must be non-null because toConditionString is called on it.
        UpResourceQuery query = database.searchResourceQuery(fromFunc, appVersion == null ? "" : appVersion, condition.toConditionString());
        if (query == null) {
            return new ArrayList<>();
        }
        return attach(database.searchResourceList(query));
    }

    public List<UpResourceQuery> searchAllCondition() {
        return database.searchAllCondition();
    }

    public List<UpResourceRelation> searchAllRelation() {
        return database.searchAllRelation();
    }

    /**
     * 更新资源信息；还没有数据库记录时先插入。
     */
    public boolean updateResourceInfo(UpResourceInfo info) {
        // A record without an id is looked up by type, name and version and inserted if absent; if
        // the row still cannot be read back, nothing is updated and false is returned.
        UpResourceInfo stored = info.getId() == null ? findOrInsert(info) : info;
        if (stored == null) {
            return false;
        }
        info.setId(stored.getId());
        // The stored create time replaces whatever the caller set, so a record's creation stamp
        // survives later updates.
        info.setCreateTime(stored.getCreateTime());
        // Stamped even right after an insert, so update time is always at least the create time.
        info.setUpdateTime(timeDelegate.currentTimeMillis());
        return database.updateResourceInfo(info);
    }

    public boolean deleteResourceInfo(UpResourceInfo info) {
        return database.deleteResourceInfo(info);
    }

    public void batchDeleteResourceInfo(List<UpResourceInfo> list) {
        database.batchDeleteResourceInfo(list);
    }

    public boolean emptyAllData() {
        return database.emptyAllData();
    }

    private UpResourceInfo findOrInsert(UpResourceInfo info) {
        // Insert then re-read, because the id is assigned by the database; the insert's boolean is
        // ignored and a failed insert shows up as a null return.
        UpResourceInfo stored = database.searchResourceInfo(info.getType(), info.getName(), info.getVersion());
        if (stored == null) {
            long now = timeDelegate.currentTimeMillis();
            info.setCreateTime(now);
            info.setUpdateTime(now);
            database.insertResourceInfo(info);
            stored = database.searchResourceInfo(info.getType(), info.getName(), info.getVersion());
        }
        return stored;
    }

    /**
     * 保存一次请求的结果：逐个写入（或更新）资源信息，记下请求条件与资源的关系；同名资源中不在结果里的版本不再是服务端最新。
     *
     * @return 数据库中的资源信息，顺序与结果一致。
     */
    public List<UpResourceInfo> saveResourceList(int fromFunc, String appVersion, UpResourceCondition condition, List<UpResourceInfo> remoteList) {
        List<UpResourceInfo> result = new ArrayList<>();
        // Runs before the null check, so even a call with no results refreshes or creates the
        // condition row.
        UpResourceQuery query = saveQuery(fromFunc, appVersion, condition.toConditionString());
        if (remoteList == null) {
            return result;
        }
        for (UpResourceInfo remote : remoteList) {
            if (remote == null) {
                continue;
            }
            UpResourceInfo stored = database.searchResourceInfo(remote.getType(), remote.getName(), remote.getVersion());
            if (stored == null) {
                stored = findOrInsert(remote);
            } else {
                // For an existing version only link, hash, server-latest flag and hide-status-bar
                // flag take the remote values; other stored fields, such as status, are kept.
                stored.setLink(remote.getLink());
                stored.setHashStr(remote.getHashStr());
                stored.setServerLatest(remote.getServerLatest());
                stored.setHideStatusBar(remote.isHideStatusBar());
                stored.setUpdateTime(timeDelegate.currentTimeMillis());
                database.updateResourceInfo(stored);
            }
            // Reached only when findOrInsert could not read the inserted row back; that resource
            // is skipped, gets no relation and is left out of the result.
            if (stored == null) {
                continue;
            }
            // Uses the remote flag, so a resource the server still marks latest demotes its other
            // local versions.
            markOlderVersions(remote);
            if (query != null) {
                // A null condition row (insert not readable) still saves resources but leaves them
                // unlinked, so a later condition read will not return them.
                database.insertRelation(query, stored);
            }
            // Adds the database copy, which carries the id, rather than the remote object.
            result.add(attach(stored));
        }
        return result;
    }

    /**
     * Example: the server returns version 2.0 marked latest while local 1.0 is still marked
     * latest; 1.0 is set to not-latest and saved, and 2.0 is skipped by the version check.
     */
    private void markOlderVersions(UpResourceInfo remote) {
        if (!remote.isServerLatest()) {
            return;
        }
        for (UpResourceInfo local : database.searchResourceList(remote.getType(), remote.getName())) {
            if (local != null && local.isServerLatest()
                    && !UpResourceHelper.equals(local.getVersion(), remote.getVersion())) {
                local.setServerLatest(UpResourceInfo.FLAG_NOT_LATEST);
                database.updateResourceInfo(local);
            }
        }
    }

    /**
     * Returns the row with its database id, re-read after insert; it can return null if that
     * re-read finds nothing, and callers must handle that.
     */
    private UpResourceQuery saveQuery(int fromFunc, String appVersion, String condition) {
        String version = appVersion == null ? "" : appVersion;
        UpResourceQuery query = database.searchResourceQuery(fromFunc, version, condition);
        long now = timeDelegate.currentTimeMillis();
        if (query == null) {
            query = new UpResourceQuery();
            query.setFromFunc(fromFunc);
            query.setAppVersion(version);
            query.setCondition(condition);
            query.setCreateTime(now);
            query.setUpdateTime(now);
            database.insertResourceQuery(query);
            query = database.searchResourceQuery(fromFunc, version, condition);
        } else {
            query.setUpdateTime(now);
            database.updateResourceQuery(query);
        }
        return query;
    }

    /**
     * Records that are null or have no id yet are skipped, so the result can be shorter than the
     * input.
     */
    public List<Long> getResourceIds(List<UpResourceInfo> list) {
        List<Long> ids = new ArrayList<>();
        if (list != null) {
            for (UpResourceInfo info : list) {
                if (info != null && info.getId() != null) {
                    ids.add(info.getId());
                }
            }
        }
        return ids;
    }

    /**
     * 删除不再关联任何有用资源的请求条件。
     *
     * @param usefulResIds 有用的资源 ID。
     */
    public void batchDeleteResourceQuery(List<Long> usefulResIds, List<UpResourceQuery> queries, List<UpResourceRelation> relations) {
        // Example: relations (c1,r1), (c1,r2), (c2,r3) with useful IDs [r2] give used conditions
        // {c1}, so only c2 is deleted; with null useful IDs or null relations, every non-null
        // condition is deleted.
        if (queries == null || queries.isEmpty()) {
            return;
        }
        Set<Long> usedQueryIds = new HashSet<>();
        if (relations != null) {
            for (UpResourceRelation relation : relations) {
                // Each relation entry must be non-null, since its resource id is read without a
                // check.
                if (usefulResIds != null && usefulResIds.contains(relation.getResourceId())) {
                    usedQueryIds.add(relation.getConditionId());
                }
            }
        }
        List<UpResourceQuery> useless = new ArrayList<>();
        for (UpResourceQuery query : queries) {
            if (query != null && !usedQueryIds.contains(query.getId())) {
                useless.add(query);
            }
        }
        database.batchDeleteResourceQuery(useless);
    }

    /**
     * 删除指向无用资源的关系。
     *
     * @param usefulResIds 有用的资源 ID。
     */
    public void batchDeleteRelations(List<Long> usefulResIds, List<UpResourceRelation> relations) {
        // Example: relations for resources r1, r1, r3 with useful IDs [r1] give [r3]; the contains
        // check keeps duplicates out, and null useful IDs mark every distinct resource ID as
        // useless.
        if (relations == null || relations.isEmpty()) {
            return;
        }
        List<Long> uselessIds = new ArrayList<>();
        for (UpResourceRelation relation : relations) {
            Long resourceId = relation.getResourceId();
            if ((usefulResIds == null || !usefulResIds.contains(resourceId)) && !uselessIds.contains(resourceId)) {
                uselessIds.add(resourceId);
            }
        }
        // Passes resource IDs, so all relations of those resources are removed whatever their
        // condition; an empty list is still passed through.
        database.batchDeleteRelation(uselessIds);
    }
}
