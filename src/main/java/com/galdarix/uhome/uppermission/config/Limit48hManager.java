/*
 * Singleton that records when system permissions were denied, in a ConcurrentHashMap mirrored to
 * private SharedPreferences keyed by permission name. initLimitData reloads the map from storage,
 * while updateLimitTime and clearLimitRecord change memory and storage together. isLimited
 * combines the per-group switch map with the stored times.
 */
package com.galdarix.uhome.uppermission.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArrayMap;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uppermission.Permission;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 48 小时限制：用户拒绝某个系统权限后 48 小时内不再申请。拒绝时间保存在 SharedPreferences。
 * setLimit48hMap 可逐组关闭限制（值为 "false"）；未设置或为 null 时所有组都受限制。
 */
public class Limit48hManager {
    /**
     * 48 h × 60 min × 60 s × 1000 ms = 172,800,000 ms; the L suffix keeps the product a long.
     */
    static final long LIMIT_MILLIS = 48L * 60 * 60 * 1000;
    private static final String PREFS_NAME = "uppermission_limit_48h";
    private static final Limit48hManager INSTANCE = new Limit48hManager();

    private final Map<String, Long> deniedTimes = new ConcurrentHashMap<>();
    private volatile ArrayMap<Permission, String> limitMap;

    public static Limit48hManager getInstance() {
        return INSTANCE;
    }

    public void initLimitData() {
        // Clearing first makes a reload drop entries that are no longer in storage.
        deniedTimes.clear();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // Only Long values are loaded; preferences of other types are skipped.
            if (entry.getValue() instanceof Long) {
                deniedTimes.put(entry.getKey(), (Long) entry.getValue());
            }
        }
    }

    public void setLimit48hMap(ArrayMap<Permission, String> map) {
        limitMap = map;
    }

    public void clearLimitRecord(List<String> permissions) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String permission : permissions) {
            deniedTimes.remove(permission);
            editor.remove(permission);
        }
        // apply writes to storage asynchronously, but the in-memory map is already updated, so
        // later checks see the change at once.
        editor.apply();
    }

    public void updateLimitTime(List<String> permissions) {
        // One timestamp is used for the whole list, so permissions denied together expire
        // together.
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs().edit();
        for (String permission : permissions) {
            deniedTimes.put(permission, now);
            editor.putLong(permission, now);
        }
        editor.apply();
    }

    public boolean hasRecord(String permission) {
        // True for any stored time, including one older than 48 hours.
        return deniedTimes.containsKey(permission);
    }

    /**
     * 该组受限制，且此系统权限在 48 小时内被拒绝过。
     */
    public boolean isLimited(Permission group, String permission) {
        ArrayMap<Permission, String> map = limitMap;
        // Only the exact string "false" turns the limit off; a missing group or any other value
        // keeps it.
        if (map != null && "false".equals(map.get(group))) {
            return false;
        }
        Long time = deniedTimes.get(permission);
        // Example: a denial 47 hours ago is below LIMIT_MILLIS, so this returns true; at 48 hours
        // or later it returns false.
        return time != null && System.currentTimeMillis() - time < LIMIT_MILLIS;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
