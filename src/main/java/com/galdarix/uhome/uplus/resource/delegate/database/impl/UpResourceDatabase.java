/*
 * Keeps a SQLite store of resources, query conditions and the relations linking them, and mirrors
 * each table in memory so most lookups skip the database. The constructor fills all three caches.
 * Each write runs its SQL and then patches the matching cache, while reads try the cache first and
 * fall back to SQL. Resource entries are grouped under a type + "_" + name key, and rows with
 * r_resStatus "1" are kept out of that cache. Every database step goes through atomicOperate,
 * which takes a reentrant lock with a 2.5 second timeout and wraps the step in a transaction; on
 * timeout or error it returns a default chosen by the caller.
 */
package com.galdarix.uhome.uplus.resource.delegate.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.delegate.database.UpDatabaseDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceQuery;
import com.galdarix.uhome.uplus.resource.domain.UpResourceRelation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UpResourceDatabase implements UpDatabaseDelegate,UpResourceDatabaseTables {

    private final UpResourceSQLiteOpenHelper sqliteOpenHelper;
    /**
     * Guards every atomicOperate call. Because it is reentrant, an operation that calls another
     * atomicOperate-based method while holding it can take it again instead of waiting out the
     * timeout. insertResourceInfo and searchResourceInfo do this through
     * searchResourceBySelection.
     */
    private final Lock lock;
    /* 资源表的缓存 */
    private final ConcurrentHashMap<String, List<UpResourceInfo>> tableResourceCacheList = new ConcurrentHashMap<>();/*<type_name, 资源info列表>*/
    /* 查询表的缓存 */
    private final List<UpResourceQuery> tableConditionCache = new CopyOnWriteArrayList<>();
    /* 关系表的缓存 */
    private final List<UpResourceRelation> tableRelationCache = new CopyOnWriteArrayList<>();

    /**
     * Loads conditions, then relations, then every resource whose status is not "1". Both search
     * methods skip the database only when their cache is non-empty, and the caches are empty here,
     * so each reads its table once. If the lock cannot be taken or a read fails, that cache simply
     * starts empty.
     */
    public UpResourceDatabase(Context context, String databaseName) {
        this.sqliteOpenHelper = new UpResourceSQLiteOpenHelper(context, databaseName);
        this.lock = new ReentrantLock();

        // 读取缓存
        this.searchAllCondition(); //这里返回值不管
        this.searchAllRelation();//这里返回值不管
        this.readAllResourceInfoFromDatabase();
    }

    @Override
    public boolean emptyAllData() {
        tableResourceCacheList.clear();
        tableConditionCache.clear();
        tableRelationCache.clear();

        return atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase sqLiteDatabase) throws Exception {
                // Runs the helper's doDelete and then onCreate on the same handle inside one
                // transaction. If either throws, the transaction is not marked successful and
                // false comes back.
                sqliteOpenHelper.doDelete(sqLiteDatabase);
                sqliteOpenHelper.onCreate(sqLiteDatabase);
                return true;
            }
        }, false);
    }

    /**
     * These three go straight to the writable database without taking the lock. A caller can
     * therefore open an outer transaction around several methods of this class, and the
     * transactions that atomicOperate opens on the same thread nest inside it. Begin, mark
     * successful and end must be called in that order on one thread.
     */
    @Override
    public void beginTransaction() {
        final SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        final SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
        db.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        final SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
        db.endTransaction();
    }

    @Override
    public void batchDeleteRelation(final List<Long> resourceIds) {
        if (resourceIds == null || resourceIds.isEmpty()) return;

        atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                final StringBuffer sb = new StringBuffer();

                int len = resourceIds.size();
                for (int i = 0; i < len; i++) {
                    sb.append(resourceIds.get(i));
                    if (i != len - 1) {
                        sb.append(", ");
                    }
                }

                //remove m_resource_id from ur_relations
                String deleteSql = "DELETE from ur_relations WHERE m_resource_id in ( " + sb.toString() + " )";
                db.execSQL(deleteSql);


                // Matches are collected first and removed with one removeAll, so the copy-on-write
                // list is rebuilt once rather than once per element.
                ArrayList<UpResourceRelation> needRemove = new ArrayList<>();
                for (UpResourceRelation relation : tableRelationCache) {
                    if (resourceIds.contains(relation.getResourceId())) {//读不需要锁
                        needRemove.add(relation);
                    }
                }
                tableRelationCache.removeAll(needRemove);

                return true;
            }
        }, false);
    }

    @Override
    public void batchDeleteResourceInfo(final List<UpResourceInfo> list) {
        if (list == null || list.isEmpty()) return;

        atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {

                //delete from ur_resources
                final String deleteSql = "DELETE from ur_resources WHERE r_id in ( " + getResourceIds(list).toString() + " )";
                db.execSQL(deleteSql);


                // needRemoveQueryIds holds the IDs of the resources being deleted.
                final List<Long> needRemoveQueryIds = new ArrayList<>();
                for (UpResourceInfo queryInfo : list) {
                    needRemoveQueryIds.add(queryInfo.getId());
                }

                // remove from cache
                for (String key : tableResourceCacheList.keySet()) {
                    final List<UpResourceInfo> resourceInfos = tableResourceCacheList.get(key);
                    // A null bucket is dropped from the map. Removing keys from a
                    // ConcurrentHashMap while iterating its key set does not throw.
                    if (resourceInfos == null) {
                        tableResourceCacheList.remove(key);
                        continue;
                    }

                    final List<UpResourceInfo> needRemove = new ArrayList<>();
                    for (UpResourceInfo info : resourceInfos) {
                        if (needRemoveQueryIds.contains(info.getId())) {
                            needRemove.add(info);
                        }
                    }
                    if (needRemove.isEmpty()) continue; //如果需要删除的是空"需要删除的列表"， 则不需要对表进行修改

                    // removeAll changes the bucket in place, and the put stores the same list
                    // object again under its key.
                    resourceInfos.removeAll(needRemove);
                    tableResourceCacheList.put(key, resourceInfos);
                }

                return true;
            }
        }, false);
    }

    @Override
    public List<UpResourceQuery> batchSearchResourceQuery(final List<UpResourceInfo> list) {
        if (list == null || list.isEmpty()) return null;//如果资源列表没有数据，直接返回

        // The ID string is built before the lock is taken.
        final StringBuffer resourceIds = getResourceIds(list);

        return atomicOperate(new UpResourceDatabaseOperation<List<UpResourceQuery>>() {
            @Override
            public List<UpResourceQuery> operate(SQLiteDatabase db) throws Exception {
                final String sql = "SELECT C.* FROM (" +
                        "SELECT m_condition_id FROM ur_relations WHERE m_resource_id IN (" + resourceIds.toString() + ")" +
                        ") AS M LEFT JOIN ur_conditions AS C ON M.m_condition_id = C.c_id";
                UpResourceLog.logger().info("batchSearchResourceQuery sql=" + sql);
                Cursor cursor = db.rawQuery(sql, null);
                return UpResourceCursorHelper.toConditionList(cursor);
            }
        }, new CopyOnWriteArrayList<UpResourceQuery>());
    }

    /**
     * Joins the IDs with ", ", so IDs 4, 9 and 12 give "4, 9, 12", and an empty list gives an
     * empty string. Callers place the result inside an IN ( ... ) clause.
     */
    private StringBuffer getResourceIds(List<UpResourceInfo> list){
        final StringBuffer sb = new StringBuffer();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            sb.append(list.get(i).getId());
            if (i != len - 1) {
                sb.append(", ");
            }
        }

        UpResourceLog.logger().info("getResourceIds=" + sb.toString());
        return sb;
    }

    @Override
    public List<UpResourceRelation> searchAllRelation() {
        if (!tableRelationCache.isEmpty()) return tableRelationCache;
        final List<UpResourceRelation> resourceRelations = atomicOperate(new UpResourceDatabaseOperation<List<UpResourceRelation>>() {
            @Override
            public List<UpResourceRelation> operate(SQLiteDatabase db) throws Exception {
                Cursor cursor = db.query("ur_relations", null, null, null, null, null, null);

                return UpResourceCursorHelper.toUpResourceRelationList(cursor);
            }
        }, new CopyOnWriteArrayList<UpResourceRelation>());
        if (resourceRelations == null) {
            return null;
        } else {
            boolean success = tableRelationCache.addAll(resourceRelations);

            // After a load, each cached relation is logged at error level.
            for (UpResourceRelation upResourceRelation : tableRelationCache){
                if (upResourceRelation!=null){
                    UpResourceLog.logger().error("tableRelationCache --- condition = {}, resource = {}", upResourceRelation.getConditionId(), upResourceRelation.getResourceId());
                }
            }

            return success ? tableRelationCache : resourceRelations;
        }
    }

    @Override
    public List<UpResourceQuery> searchAllCondition() {
        if (!tableConditionCache.isEmpty()) return tableConditionCache;

        final List<UpResourceQuery> resourceQueries = atomicOperate(new UpResourceDatabaseOperation<List<UpResourceQuery>>() {
            @Override
            public List<UpResourceQuery> operate(SQLiteDatabase db) throws Exception {
                Cursor cursor = db.query("ur_conditions", null, null, null, null, null, null);

                return UpResourceCursorHelper.toConditionList(cursor);
            }
        }, new CopyOnWriteArrayList<UpResourceQuery>());
        if (resourceQueries == null) {
            return null;
        } else {
            boolean success = tableConditionCache.addAll(resourceQueries);
            return success ? tableConditionCache : resourceQueries;
        }
    }

    /**
     * Fills the resource cache with every row whose r_resStatus is not "1". Each row goes into the
     * bucket for type + "_" + name, so all versions of one resource share a bucket. For example,
     * type "skin" and name "dark" at versions 1.0 and 1.1 both land in "skin_dark".
     */
    private void readAllResourceInfoFromDatabase() {
        final List<UpResourceInfo> tmpList = this.searchResourceBySelection("r_resStatus<>?", new String[]{"1"});
        if (tmpList == null) {//read db error
            return;
        }

        for (UpResourceInfo item : tmpList) {
            //update to cache list
            String key = item.getType() + "_" + item.getName();

            List<UpResourceInfo> resourceInfos = tableResourceCacheList.get(key);
            if (resourceInfos == null) {
                // Buckets are copy-on-write lists, so later code can iterate them while removing
                // entries.
                resourceInfos = new CopyOnWriteArrayList<>();
            }
            resourceInfos.add(item);
            tableResourceCacheList.put(key, resourceInfos);
        }
    }


    @Override
    public boolean insertResourceQuery(final UpResourceQuery query) {
        final boolean success = atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                final boolean insertSuccess = db.insert("ur_conditions", null, UpResourceCursorHelper.getConditionValues(query)) != -1;//是否插入成功
                final Cursor cursor = db.query("ur_conditions", null,
                        "c_app_version=? AND c_condition=? AND c_from_func=?",
                        new String[]{query.getAppVersion(), query.getCondition(), Integer.toString(query.getFromFunc())},
                        null, null, null);
                final List<UpResourceQuery> resourceQueries = UpResourceCursorHelper.toConditionList(cursor);
                if (!resourceQueries.isEmpty()) tableConditionCache.add(resourceQueries.get(0));//add to cache
                return insertSuccess;
            }
        }, false);
        return success;
    }

    @Override
    public boolean deleteResourceQuery(final UpResourceQuery query) {
        if (query.getId() == null) {
            return this.deleteResourceQuery(query.getAppVersion(), query.getCondition(), query.getFromFunc());
        }
        return this.deleteResourceQuery(query.getId());
    }

    /**
     * A null ID returns false. Cache entries with that ID are dropped only after at least one row
     * was deleted, so a missing row or a lock timeout leaves the cache untouched.
     */
    private boolean deleteResourceQuery(final Long _id) {
        if (_id == null) {
            return false;
        }
        final boolean deleteSuccess = atomicDelete("ur_conditions", "c_id=?", new String[]{_id.toString()});
        if (deleteSuccess) {
            //delete from cache list
            List<UpResourceQuery> needRemoveConditionCache = new ArrayList<>();
            for (UpResourceQuery resourceQuery : tableConditionCache) {
                if (resourceQuery != null && _id.equals(resourceQuery.getId()))
                    needRemoveConditionCache.add(resourceQuery);
            }
            tableConditionCache.removeAll(needRemoveConditionCache);
        }
        return deleteSuccess;
    }

    /**
     * A null appVersion or condition returns false without touching the table. Cache entries are
     * removed only when the DELETE removed at least one row, and an entry must match on all three
     * fields.
     */
    private boolean deleteResourceQuery(final String appVersion, final String condition, final int fromFunc) {
        if (appVersion == null || condition == null) {
            return false;
        }

        final boolean success = atomicDelete("ur_conditions",
                "c_app_version=? AND c_condition=? AND c_from_func=?",
                new String[]{appVersion, condition, Integer.toString(fromFunc)});

        if (success) {

            //delete from cache list
            final List<UpResourceQuery> needRemoveConditionCache = new ArrayList<>();
            for (UpResourceQuery resourceQuery : tableConditionCache) {
                if (resourceQuery == null)
                    continue;
                if (appVersion.equals(resourceQuery.getAppVersion()) &&
                        condition.equals(resourceQuery.getCondition()) &&
                        fromFunc == resourceQuery.getFromFunc()
                        )
                    needRemoveConditionCache.add(resourceQuery);
            }
            tableConditionCache.removeAll(needRemoveConditionCache);
        }

        return success;
    }

    @Override
    public boolean deleteResourceQueryCache(UpResourceQuery query) {
        if (query == null || query.getAppVersion() == null || query.getCondition() == null) {
            return false;
        }

        final String appVersion = query.getAppVersion();
        final String condition = query.getCondition();
        final int fromFunc = query.getFromFunc();

        //from cache list
        final List<UpResourceQuery> delCache = new ArrayList<>();
        for (UpResourceQuery resourceQuery : tableConditionCache) {
            if (resourceQuery == null) continue; //读内存的cache 不需要加锁
            if (appVersion.equals(resourceQuery.getAppVersion()) &&
                    condition.equals(resourceQuery.getCondition()) &&
                    fromFunc == resourceQuery.getFromFunc()
                    ) {
                delCache.add(resourceQuery);
            }
        }
        tableConditionCache.removeAll(delCache);
        return true;
    }

    @Override
    public boolean updateResourceQuery(final UpResourceQuery query) {
        final boolean success = atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                final String[] whereArgs = new String[]{query.getId().toString()};
                final boolean success = db.update("ur_conditions", UpResourceCursorHelper.getConditionValues(query), "c_id=?", whereArgs) > 0;//是否更新成功

                //update the connditioncache
                for (int i = 0; i < tableConditionCache.size(); i++) {
                    UpResourceQuery queryFromCache = tableConditionCache.get(i);
                    if (queryFromCache == null || queryFromCache.getId() == null) continue;
                    if (queryFromCache.getId().equals(query.getId())) {
                        //update the info except ID
                        queryFromCache.setAppVersion(query.getAppVersion());
                        queryFromCache.setCondition(query.getCondition());
                        queryFromCache.setFromFunc(query.getFromFunc());
                        queryFromCache.setCreateTime(query.getCreateTime());
                        queryFromCache.setUpdateTime(query.getUpdateTime());
                    }
                }

                return success;
            }
        }, false);

        return success;
    }

    @Override
    public UpResourceQuery searchResourceQuery(final int fromFunc, final String appVersion, final String condition) {
        if (appVersion == null || condition == null) {
            return null;
        }

        UpResourceLog.logger().error("searchResourceQuery fromFunc:{}, appVersion:{}, condition:{}", fromFunc, appVersion, condition);
        // The synchronized block excludes only code that locks on this same list object. Iterating
        // the copy-on-write list already walks a snapshot.
        synchronized (tableConditionCache) {
        final List<UpResourceQuery> data = new ArrayList<>();
            for (UpResourceQuery upResourceQuery : tableConditionCache) {
            if (upResourceQuery == null)
                continue;

                if (appVersion.equals(upResourceQuery.getAppVersion()) &&
                        condition.equals(upResourceQuery.getCondition()) &&
                        fromFunc == upResourceQuery.getFromFunc()) {
                    data.add(upResourceQuery);
                }
            }
            if (!data.isEmpty()) {
                UpResourceLog.logger().error("searchResourceQuery from cache result:{}", data);
                return data.get(0);
            }
        }

        UpResourceQuery result = atomicOperate(new UpResourceDatabaseOperation<UpResourceQuery>() {
            @Override
            public UpResourceQuery operate(SQLiteDatabase db) throws Exception {
                final Cursor cursor = db.query("ur_conditions", null,
                        "c_app_version=? AND c_condition=? AND c_from_func=?",
                        new String[]{appVersion, condition, Integer.toString(fromFunc)},
                        null, null, null);

                final List<UpResourceQuery> resourceQueries = UpResourceCursorHelper.toConditionList(cursor);
                UpResourceLog.logger().error("searchResourceQuery from db result:{}", resourceQueries);
                return resourceQueries.isEmpty() ? null : resourceQueries.get(0);
            }
        }, null);
        return result;
    }

    @Override
    public boolean insertResourceInfo(final UpResourceInfo info) {
        final boolean insertSuccess = atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                final boolean insertSuccess = db.insert("ur_resources", null, UpResourceCursorHelper.getResourceValues(info)) != -1;

                //update to cache list
                final String name = info.getName();
                final String type = info.getType();
                final String version = info.getVersion();

                final List<UpResourceInfo> tmpList = searchResourceBySelection("r_name=? AND r_type=? AND r_version=?", new String[]{name, type, version});
                if (tmpList == null || tmpList.isEmpty()) {
                    return insertSuccess;
                }

                String key = info.getType() + "_" + info.getName();
                List<UpResourceInfo> resourceInfos = tableResourceCacheList.get(key);
                if (resourceInfos == null) {
                    resourceInfos = new CopyOnWriteArrayList<>();
                }

                //去重
                Set<UpResourceInfo> set = new CopyOnWriteArraySet<>(tmpList);
                // The set drops duplicate rows by equals. Rows with status "1" and rows already in
                // the bucket are skipped, so repeated inserts of the same row do not grow the
                // bucket.
                for (UpResourceInfo item : set) {
                    if ("1".equals(item.getResStatus())) continue;
                    if (resourceInfos.contains(item)) continue;
                    resourceInfos.add(item);
                }
                tableResourceCacheList.put(key, resourceInfos);

                return insertSuccess;
            }
        }, false);
        return insertSuccess;
    }

    @Override
    public boolean deleteResourceInfo(final UpResourceInfo info) {
        if (info.getId() == null) {
            return this.deleteResource(info.getName(), info.getType(), info.getVersion());
        }
        return this.deleteResource(info.getId());
    }

    /**
     * Cache entries with the ID are removed before the table is touched, so they are gone even if
     * the DELETE removes nothing, times out or fails. Removing inside the for-each works because
     * buckets are copy-on-write lists whose iterators walk a snapshot.
     */
    private boolean deleteResource(final Long _id) {
        // delete from cache list
        synchronized (tableResourceCacheList) {
            for (List<UpResourceInfo> list : tableResourceCacheList.values()) {
                if (list == null)
                    continue;
                for (UpResourceInfo info : list) {
                    if (info != null && info.getId() != null && info.getId().equals(_id)) {
                        list.remove(info);
                    }
                }
            }
        }

        // _id is non-null here, because deleteResourceInfo sends null IDs to the other overload.
        return atomicDelete("ur_resources", "r_id=?", new String[]{_id.toString()});
    }

    /**
     * Searches only the type + "_" + name bucket and removes the entries whose version equals the
     * given one. As in the ID overload, the cache changes before the DELETE and regardless of its
     * outcome.
     */
    private boolean deleteResource(final String name, final String type, final String version) {
        // delete from cache list
        synchronized (tableResourceCacheList) {
            List<UpResourceInfo> resourceInfos = tableResourceCacheList.get(type + "_" + name);
            if (resourceInfos != null) {
                for (UpResourceInfo upResourceInfo : resourceInfos) {
                    if (upResourceInfo != null && upResourceInfo.getVersion() != null && upResourceInfo.getVersion().equals(version)) {
                        resourceInfos.remove(upResourceInfo);
                    }
                }
            }
        }

        final boolean success = atomicDelete("ur_resources", "r_name=? AND r_type=? AND r_version=?", new String[]{name, type, version});

        return success;
    }

    @Override
    public boolean updateResourceInfo(final UpResourceInfo info) {
        final boolean success = atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                boolean success = db.update("ur_resources", UpResourceCursorHelper.getResourceValues(info), "r_id=?", new String[]{info.getId() == null ? "" : info.getId().toString()}) > 0;

                if (success) {
                    //update to cache list
                    String key = info.getType() + "_" + info.getName();
                    List<UpResourceInfo> lst = tableResourceCacheList.get(key);
                    // A missing bucket is created and stored by the put below, even when the info
                    // is then removed from it.
                    if (lst == null) {
                        lst = new CopyOnWriteArrayList<>();
                    }
                    if ("1".equals(info.getResStatus())) {
                        lst.remove(info);
                    } else {
                        final int indexOf = lst.lastIndexOf(info);
                        if (indexOf < 0) {
                            lst.add(info);
                        } else {
                            lst.remove(indexOf);
                            lst.add(indexOf, info);
                        }
                    }
                    tableResourceCacheList.put(key, lst);
                }
                return success;
            }
        }, false);
        return success;
    }

    @Override
    public UpResourceInfo searchResourceInfo(final String type, final String name, final String version) {
        final List<UpResourceInfo> resourceInfos = tableResourceCacheList.get(type + "_" + name);
        UpResourceInfo matchResult = null;
        if (resourceInfos != null && !resourceInfos.isEmpty()) {
            for (UpResourceInfo resItem : resourceInfos) {
                if (resItem.getVersion().equals(version)) {
                    matchResult = resItem;
                }
            }
        }
        if (matchResult != null) {
            return matchResult;
        }

        return atomicOperate(new UpResourceDatabaseOperation<UpResourceInfo>() {
            @Override
            public UpResourceInfo operate(SQLiteDatabase db) throws Exception {
                final List<UpResourceInfo> resourceInfos = searchResourceBySelection("r_name=? AND r_type=? AND r_version=? AND r_resStatus<>?", new String[]{name, type, version, "1"});
                return resourceInfos == null || resourceInfos.isEmpty() ? null : resourceInfos.get(0);
            }
        }, null);
    }

    /**
     * 根据资源类型和名字查询资源列表，优先从缓存中读取
     */
    @Override
    public List<UpResourceInfo> searchResourceList(String type, String name) {
        UpResourceLog.logger().error("searchResourceList UpResourceQuery type = {}, name = {} ", type, name);

        //search form List cache
        final List<UpResourceInfo> resourceInfos = tableResourceCacheList.get(type + "_" + name);
        // A non-empty bucket is returned as the live cache list. An empty or missing bucket falls
        // through to the database, and the rows found there are not cached.
        if (resourceInfos != null && !resourceInfos.isEmpty()) {
            UpResourceLog.logger().error("searchResourceList from cache list:{}", resourceInfos);
            return resourceInfos;
        }

        //from database
        String whereRes = appendResourceSelection(null, "r_resStatus<>?");
        final List<String> whereArgs = new ArrayList<>();
        whereArgs.add("1");
        if (type != null) {
            whereRes = appendResourceSelection(whereRes, "r_type=?");
            whereArgs.add(type);
        }
        if (UpResourceHelper.isNotBlank(name)) {
            whereRes = appendResourceSelection(whereRes, "r_name=?");
            whereArgs.add(name);
        }
        final List<UpResourceInfo> list = searchResourceBySelection(whereRes, whereArgs.toArray(new String[0]));
        UpResourceLog.logger().error("searchResourceList from db list:{}", list);
        return list;
    }

    /**
     * 根据查询条件获取资源列表
     * 从缓存的链表中获取Relation
     * 从缓存的链表中获取对应的资源，缓存中没有时查数据库
     */
    @Override
    public List<UpResourceInfo> searchResourceList(final UpResourceQuery query) {
        // A null query or ID returns null. The cache is tried first; an empty cache result runs a
        // join of ur_resources and ur_relations on m_resource_id. That join returns every non-"1"
        // resource linked to the condition, and none of these rows are cached.
        if (query == null || query.getId() == null) return null;
        UpResourceLog.logger().error("searchResourceList UpResourceQuery query = {}, queryId = {} ", query, query.getId());

        //search form List cache
        final List<UpResourceInfo> resourceInfos = getResourceListInCache(query.getId());//get from relation cache(id=query.id) and resource cache (uniqueStr=res.id)
        if (!resourceInfos.isEmpty()) {
            UpResourceLog.logger().error("searchResourceList from cache result:{}", resourceInfos);
            return resourceInfos;
        }

        final List<UpResourceInfo> list = atomicOperate(new UpResourceDatabaseOperation<List<UpResourceInfo>>() {
            @Override
            public List<UpResourceInfo> operate(SQLiteDatabase db) throws Exception {
                final Cursor cursor = db.rawQuery("SELECT * FROM ur_resources, ur_relations WHERE m_condition_id=? AND r_id=m_resource_id AND r_resStatus <> 1;",
                        new String[]{query.getId().toString()});

                final List<UpResourceInfo> resourceList = UpResourceCursorHelper.toResourceList(cursor);
                UpResourceLog.logger().error("searchResourceList from db result:{}", resourceList);
                return resourceList;
            }
        }, new CopyOnWriteArrayList<UpResourceInfo>());

        return list;
    }

    /**
     * Collects the resource IDs linked to the condition from the relation cache, flattens every
     * bucket, and keeps the resources whose ID is among them. Status "1" resources are never in
     * the buckets, so they drop out, just as in the database query. An empty result, from no
     * cached relation or no cached resource, sends the caller to the database. The work grows with
     * relations plus resources times matched IDs.
     */
    private List<UpResourceInfo> getResourceListInCache(Long id) {
        /**
         * 遍历tableRelationCache表，
         * 获取和查询条件关联的资源id集合
         */
        final List<Long> resourceIds = new ArrayList<>();//保存与id关联的资源id。
        for (UpResourceRelation relation : tableRelationCache) {
            if (relation.getConditionId().equals(id)) {
                resourceIds.add(relation.getResourceId());
            }
        }

        /**
         * 遍历tableResourceCacheList表，并拷贝整个资源表中的数据。
         * 资源表中的资源用于和资源关系表中的资源进行比较，
         * 留下和id有关联的资源
         */
        final List<UpResourceInfo> info = new ArrayList<>();
        for (List<UpResourceInfo> list : tableResourceCacheList.values()) {
            if (list != null && !list.isEmpty()) {
                info.addAll(list);
            }
        }

        /**
         * 比较：留下和查询条件相关的资源
         */
        final List<UpResourceInfo> resourceInfos = new ArrayList<>();
        for (UpResourceInfo resourceInfo : info) {
            if (resourceIds.contains(resourceInfo.getId())) {
                resourceInfos.add(resourceInfo);
            }
        }

        return resourceInfos;
    }

    /**
     * Null and "r_resStatus=?" give "r_resStatus=?"; appending "r_type=?" to that gives
     * "r_resStatus=? AND r_type=?".
     */
    private String appendResourceSelection(final String whereRes, final String condition) {
        return UpResourceHelper.isBlank(whereRes) ? condition : whereRes + " AND " + condition;
    }

    /**
     * Returns an empty copy-on-write list, not null, on a lock timeout or error, and also when
     * toResourceList returns null.
     */
    private List<UpResourceInfo> searchResourceBySelection(final String selection, final String[] selectionArgs) {
        return atomicOperate(new UpResourceDatabaseOperation<List<UpResourceInfo>>() {
            @Override
            public List<UpResourceInfo> operate(SQLiteDatabase db) throws Exception {
                final Cursor cursor = db.query("ur_resources", null, selection, selectionArgs, null, null, null);

                return UpResourceCursorHelper.toResourceList(cursor);
            }
        }, new CopyOnWriteArrayList<UpResourceInfo>());
    }

    @Override
    public boolean insertRelation(final UpResourceQuery query, final UpResourceInfo info) {

        /**
         * 保证关系表的unique性
         * 从缓存中查找是否有相同的条件和资源
         */
        List<UpResourceRelation> samelist = new ArrayList<>();
        for (UpResourceRelation relation : tableRelationCache) {
            if (relation != null && query.getId().equals(relation.getConditionId()) &&
                    info.getId().equals(relation.getResourceId())) {
                samelist.add(relation);
            }
        }
        if (!samelist.isEmpty()) return true;


        //加锁，保证insert整个过程的原子性
        final boolean relationSuccess = atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                // A row found in the table but missing from the cache also counts as success, so
                // the code below adds it to the cache and brings the two in line.
                final Cursor cursor = db.query("ur_relations", null, "m_condition_id=? AND m_resource_id=? ", new String[]{query.getId().toString(), info.getId()
                        .toString()}, null, null, null);


                try {
                    if (cursor != null && cursor.moveToNext()) {
                        return true;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                ContentValues values = new ContentValues();
                values.put("m_condition_id", query.getId());
                values.put("m_resource_id", info.getId());
                boolean ret = db.insert("ur_relations", null, values) == -1 ? false : true;

                return ret;
            }
        }, false);

        // The cache is updated after the lock is released, and only when the row already existed
        // or was just inserted.
        if (relationSuccess) {
            //add to relation cache
            final UpResourceRelation relation = new UpResourceRelation();
            relation.setConditionId(query.getId());
            relation.setResourceId(info.getId());
            tableRelationCache.add(relation);
            UpResourceLog.logger().error("insertRelation ConditionId = {}, ResourceId = {}", relation.getConditionId(),relation.getResourceId());
        }
        return relationSuccess;
    }

    /**
     * 删除查询条件对应的关系，删除失败时只清除该条件的缓存
     */
    @Override
    public boolean deleteRelation(UpResourceQuery query) {
        // The query must carry an ID; a null ID throws here, outside atomicOperate.
        final String[] selectionArgs = new String[1];
        selectionArgs[0] = query.getId().toString();

        int matchingRelation = atomicOperate(new UpResourceDatabaseOperation<Integer>() {
            @Override
            public Integer operate(SQLiteDatabase db) throws Exception {
                final Cursor cursor = db.query("ur_relations", new String[]{"count(*) matching_count"},
                        "m_condition_id=?", selectionArgs, null, null, null);
                // COUNT(*) yields one row, aliased matching_count. The value -1 remains only when
                // no row could be read, the operation failed or the lock timed out.
                int count = -1;
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            count = cursor.getInt(cursor.getColumnIndex("matching_count"));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return count;
            }
        }, -1);

        // atomicDelete reports false when no row is deleted, so the count is taken first. Zero
        // rows count as success and clear the cached relations of this query. A count of -1, from
        // a null cursor, a lock timeout or an error, falls through to the delete.
        final boolean deleteSuccess = matchingRelation == 0 || atomicDelete("ur_relations", "m_condition_id=?", selectionArgs);

        // On success, every cached relation of this condition is dropped.
        if (deleteSuccess) {
            // delete the relation from cache list
            List<UpResourceRelation> delList = new ArrayList<>();
            for (UpResourceRelation relation : tableRelationCache) {
                if (query.getId().equals(relation.getConditionId())) {
                    delList.add(relation);
                }
            }
            tableRelationCache.removeAll(delList);
        } else {
            // On failure, the relation cache is left as is, and deleteResourceQueryCache removes
            // the condition itself from the condition cache.
            deleteResourceQueryCache(query);
        }
        return deleteSuccess;
    }

    @Override
    public boolean batchDeleteResourceQuery(final List<UpResourceQuery> uselessQueryList) {
        if (uselessQueryList != null&&!uselessQueryList.isEmpty()) {
            final boolean success = atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
                @Override
                public Boolean operate(SQLiteDatabase db) throws Exception {

                    //delete from ur_conditions
                    final String deleteSql = "DELETE from ur_conditions WHERE c_id in ( " + getQueryIds(uselessQueryList).toString() + " )";
                    db.execSQL(deleteSql);


                    final List<Long> needRemoveQueryIds = new ArrayList<>();
                    for (UpResourceQuery queryInfo : uselessQueryList) {
                        needRemoveQueryIds.add(queryInfo.getId());
                    }
                    List<UpResourceQuery> delCache = new ArrayList<>();
                    for (UpResourceQuery info : tableConditionCache) {
                        if (info != null && needRemoveQueryIds.contains(info.getId())) {
                            delCache.add(info);
                        }
                    }

                    tableConditionCache.removeAll(delCache);
                    return true;
                }
            }, false);

            return success;
        } else {
            return true;
        }
    }

    /**
     * 根据状态、资源类型、名字和版本查询资源列表
     */
    @Override
    public List<UpResourceInfo> searchResourceListByStatus(String status, String type, String name, String version) {
        // Always filters on status. Type is added when non-null, and name and version when not
        // blank. For example, ("0", null, "home", "") gives "r_resStatus=? AND r_name=?" with
        // ["0", "home"]. This reads the table on every call and never consults the cache.
        String whereRes = appendResourceSelection(null, "r_resStatus=?");
        final List<String> whereArgs = new ArrayList<>();
        whereArgs.add(status);
        if (type != null) {
            whereRes = appendResourceSelection(whereRes, "r_type=?");
            whereArgs.add(type);
        }
        if (UpResourceHelper.isNotBlank(name)) {
            whereRes = appendResourceSelection(whereRes, "r_name=?");
            whereArgs.add(name);
        }

        if (UpResourceHelper.isNotBlank(version)) {
            whereRes = appendResourceSelection(whereRes, "r_version=?");
            whereArgs.add(version);
        }
        return searchResourceBySelection(whereRes, whereArgs.toArray(new String[0]));
    }

    /**
     * Joins condition IDs the same way getResourceIds joins resource IDs, for example "5, 8".
     */
    private StringBuffer getQueryIds(List<UpResourceQuery> list){
        final StringBuffer sb = new StringBuffer();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            sb.append(list.get(i).getId());
            if (i != len - 1) {
                sb.append(", ");
            }
        }

        UpResourceLog.logger().info("getQueryIds =" + sb.toString());
        return sb;
    }

    /**
     * Zero rows, a lock timeout and an error all give false, and the caller cannot tell them
     * apart. The deleted-row count is logged for each call that reaches the database.
     */
    private boolean atomicDelete(final String table, final String selection, final String[] selectionArgs) {
        boolean success = atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                final int delete = db.delete(table, selection, selectionArgs);
                UpResourceLog.logger().error("atomicDelete: {} -> {}", table, delete);
                return delete > 0;
            }
        }, false);
        return success;
    }


    /**
     * 在lock.trylock 和unlock之间执行realOperate
     */
    private <T> T atomicOperate(UpResourceDatabaseOperation<T> realOperate, T defVal) {

        try {
            // Waits up to 2500 ms for the lock. On timeout or interrupt it logs and returns defVal
            // without opening the database.
            if (!lock.tryLock(2500l, TimeUnit.MILLISECONDS)) {
                UpResourceLog.logger().error("tryLock == false. can't get the lock");
                return defVal;
            }
        } catch (InterruptedException e) {
            UpResourceLog.logger().error("tryLock throw InterruptedException " + e.getMessage(), e);
            return defVal;
        }
        SQLiteDatabase db = null;
        T t = defVal;

        try {
             db = sqliteOpenHelper.getWritableDatabase();

            // Each operation runs in its own transaction. When another transaction is already open
            // on this thread, the platform nests this one inside it.
            db.beginTransaction();

            t = realOperate.operate(db);
            // Success is marked only after operate returns, so an exception leaves the transaction
            // unmarked and endTransaction rolls it back.
            db.setTransactionSuccessful();

            if (t == null) {//realOperate返回null时返回默认值
                return defVal;
            } else {
                return t;
            }
        } catch (Throwable e) {
            UpResourceLog.logger().error(e.getMessage(), e);
            // realOperate已执行完时仍返回其结果
            return t == null ? defVal : t;
        } finally {
            // Unlock runs first, then endTransaction commits or rolls back. With nested calls,
            // each level's unlock lowers the reentrant hold count by one, so the outer operation
            // still holds the lock.
            this.lock.unlock();
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    UpResourceLog.logger().error(e.getMessage(), e);
                }
            }
        }
    }
}
