/*
 * Converts between resource-module domain objects and SQLite rows. The get*Values methods turn a
 * resource or query condition into ContentValues keyed by column name. The to*List methods drain a
 * cursor into a CopyOnWriteArrayList and close it in every case. Resource rules travel as JSON
 * text through a Gson instance cached behind a soft reference.
 */
package com.galdarix.uhome.uplus.resource.delegate.database.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceQuery;
import com.galdarix.uhome.uplus.resource.domain.UpResourceRelation;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class UpResourceCursorHelper implements UpResourceDatabaseTables {

    private static final int TRUE_BY_INT = 1;
    private static final int FALSE_BY_INT = 0;

    /**
     * Soft reference, so the GC may reclaim the Gson under memory pressure; getGson rebuilds it.
     * Access is unsynchronized, so concurrent callers may each create their own instance.
     */
    private static SoftReference<Gson> gsonRef;

    private static Gson getGson() {
        Gson gson;
        if (null == gsonRef) {
            gson = new Gson();
            gsonRef = new SoftReference<>(gson);
            return gson;
        }

        // The referent may have been cleared since it was cached, so null here means rebuild.
        gson = gsonRef.get();
        if (null == gson) {
            gson = new Gson();
            gsonRef = new SoftReference<>(gson);
        }

        return gson;
    }

    /**
     * r_id is not set, so inserts receive an autoincrement id and updates leave the existing id
     * alone.
     */
    static ContentValues getResourceValues(UpResourceInfo resource) {
        ContentValues result = new ContentValues();

        result.put("r_create_time", resource.getCreateTime());
        result.put("r_update_time", resource.getUpdateTime());
        result.put("r_path", resource.getPath());
        result.put("r_index_path", resource.getIndexPath());
        result.put("r_preset", resource.getPreset());
        result.put("r_name", resource.getName());
        result.put("r_type", resource.getType());
        result.put("r_version", resource.getVersion());
        result.put("r_server_latest", resource.getServerLatest());
        result.put("r_resource_type", resource.getResourceType());
        result.put("r_link", resource.getLink());
        result.put("r_hash", resource.getHashStr());

        result.put("rd_model", resource.getModel());
        result.put("rd_type_id", resource.getTypeId());
        result.put("rd_prod_no", resource.getProdNo());
        result.put("rd_type_no", resource.getTypeCode());

        // hideStatusBar is stored as text "1"/"0" but forceUpgrade as integer 1/0, matching the
        // TEXT and INTEGER column types; toResourceList reads each back the same way.
        result.put("r_hideStatusBar", resource.isHideStatusBar() ? "1" : "0");
        // Null rules are written as "", which toResourceList treats as no rules and leaves
        // resRules unset.
        result.put("r_resRules", resource.getResRules() == null ? "" : getGson().toJson(resource.getResRules()));
        result.put("r_forceUpgrade", resource.isForceUpgrade() ? TRUE_BY_INT : FALSE_BY_INT);
        // Always written as "0" regardless of the resource's take-off flag, so a row written here
        // reads back with takeOff false.
        result.put("r_resourceTakeOff", "0");
        // Null or empty status becomes "0", the same value as the column's NOT NULL DEFAULT.
        String resStatus = "0";
        if (!TextUtils.isEmpty(resource.getResStatus())) {
            resStatus = resource.getResStatus();
        }
        result.put("r_resStatus", resStatus);
        result.put("r_remoteUrl", resource.getRemoteUrl());
        return result;
    }

    /**
     * A null cursor yields an empty list; otherwise every row is read and the cursor is closed in
     * finally, so callers must not touch it afterwards.
     */
    static List<UpResourceInfo> toResourceList(Cursor cursor) {
        List<UpResourceInfo> result = new CopyOnWriteArrayList<>();

        if (null == cursor) {
            return result;
        }

        try {
            while (cursor.moveToNext()) {
                UpResourceInfo resource = new UpResourceInfo();

                // getColumnIndex returns -1 for a column missing from the projection, so the
                // cursor must select every column read below.
                resource.setId(cursor.getLong(cursor.getColumnIndex("r_id")));
                resource.setCreateTime(cursor.getLong(cursor.getColumnIndex("r_create_time")));
                resource.setUpdateTime(cursor.getLong(cursor.getColumnIndex("r_update_time")));
                resource.setPath(cursor.getString(cursor.getColumnIndex("r_path")));
                resource.setIndexPath(cursor.getString(cursor.getColumnIndex("r_index_path")));
                resource.setPreset(cursor.getInt(cursor.getColumnIndex("r_preset")));
                resource.setName(cursor.getString(cursor.getColumnIndex("r_name")));
                resource.setType(cursor.getString(cursor.getColumnIndex("r_type")));
                resource.setVersion(cursor.getString(cursor.getColumnIndex("r_version")));
                resource.setServerLatest(cursor.getInt(cursor.getColumnIndex("r_server_latest")));
                resource.setResourceType(cursor.getString(cursor.getColumnIndex("r_resource_type")));
                resource.setLink(cursor.getString(cursor.getColumnIndex("r_link")));
                resource.setHashStr(cursor.getString(cursor.getColumnIndex("r_hash")));

                resource.setModel(cursor.getString(cursor.getColumnIndex("rd_model")));
                resource.setTypeId(cursor.getString(cursor.getColumnIndex("rd_type_id")));
                resource.setProdNo(cursor.getString(cursor.getColumnIndex("rd_prod_no")));
                resource.setTypeCode(cursor.getString(cursor.getColumnIndex("rd_type_no")));

                // Only the exact text "1" counts as true; null or "0" give false.
                resource.setHideStatusBar("1".equals(cursor.getString(cursor.getColumnIndex("r_hideStatusBar"))));
                resource.setForceUpgrade((TRUE_BY_INT == cursor.getInt(cursor.getColumnIndex("r_forceUpgrade"))));

                // Null or empty text leaves rules unset; malformed JSON is logged and rules are
                // set to null instead of failing the whole read.
                String needUpdateRules = cursor.getString(cursor.getColumnIndex("r_resRules"));
                if (!TextUtils.isEmpty(needUpdateRules)) {
                    JsonObject rules = null;
                    try {
                        rules = getGson().fromJson(needUpdateRules, JsonObject.class);
                    } catch (JsonSyntaxException e) {
                        UpResourceLog.logger().warn(" db resRules is not json", e);
                    }
                    resource.setResRules(rules);
                }

                resource.setTakeOff("1".equals(cursor.getString(cursor.getColumnIndex("r_resourceTakeOff"))));
                resource.setResStatus(cursor.getString(cursor.getColumnIndex("r_resStatus")));
                resource.setRemoteUrl(cursor.getString(cursor.getColumnIndex("r_remoteUrl")));
                result.add(resource);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * c_id is omitted so the database assigns it; these three fields form the unique key
     * idx_condition.
     */
    static ContentValues getConditionValues(UpResourceQuery condition) {
        ContentValues result = new ContentValues();

        result.put("c_create_time", condition.getCreateTime());
        result.put("c_update_time", condition.getUpdateTime());
        result.put("c_app_version", condition.getAppVersion());
        result.put("c_condition", condition.getCondition());
        result.put("c_from_func", condition.getFromFunc());

        return result;
    }

    /**
     * Same contract as toResourceList: null cursor gives an empty list, and the cursor is always
     * closed.
     */
    static List<UpResourceQuery> toConditionList(Cursor cursor) {
        List<UpResourceQuery> result = new CopyOnWriteArrayList<>();

        if (null == cursor) {
            return result;
        }

        try {
            while (cursor.moveToNext()) {
                UpResourceQuery condition = new UpResourceQuery();

                condition.setId(cursor.getLong(cursor.getColumnIndex("c_id")));
                condition.setCreateTime(cursor.getLong(cursor.getColumnIndex("c_create_time")));
                condition.setUpdateTime(cursor.getLong(cursor.getColumnIndex("c_update_time")));
                condition.setAppVersion(cursor.getString(cursor.getColumnIndex("c_app_version")));
                condition.setCondition(cursor.getString(cursor.getColumnIndex("c_condition")));
                condition.setFromFunc(cursor.getInt(cursor.getColumnIndex("c_from_func")));

                result.add(condition);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Each row links one condition id to one resource id; the cursor is closed when done.
     */
    static List<UpResourceRelation> toUpResourceRelationList(Cursor cursor) {
        List<UpResourceRelation> result = new CopyOnWriteArrayList<>();

        if (null == cursor) {
            return result;
        }

        try {
            while (cursor.moveToNext()) {
                UpResourceRelation relation = new UpResourceRelation();

                relation.setResourceId(cursor.getLong(cursor.getColumnIndex("m_resource_id")));
                relation.setConditionId(cursor.getLong(cursor.getColumnIndex("m_condition_id")));

                result.add(relation);
            }
        } finally {
            cursor.close();
        }

        return result;
    }
}
