/*
 * Singleton holding the texts of the dialog for several permissions in the current language,
 * chosen by DocLanguage from a PermissionDocConfig when initialize runs. Items are looked up by
 * the group's lowercase name. Before initialize, or when nothing matches, the text getters return
 * an empty string, the icon getter returns -1 and isPermissionConfigured returns false.
 */
package com.galdarix.uhome.uppermission.config;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upconfig.utils.ResUtil;
import com.galdarix.uhome.uppermission.Permission;

/**
 * 多个权限弹框的文案。
 */
public class MultiDocManager {
    private static final MultiDocManager INSTANCE = new MultiDocManager();

    private volatile PermissionDocConfig.MultiDoc doc;
    private volatile String agreeTextColor;

    public static MultiDocManager getInstance() {
        return INSTANCE;
    }

    public void initialize(PermissionDocConfig config) {
        // The language is chosen only here, so a later locale change takes effect only after
        // another initialize call.
        doc = DocLanguage.select(config.getMulti());
        agreeTextColor = config.getAgreeTextColor();
    }

    public boolean isPermissionConfigured(Permission permission) {
        return item(permission) != null;
    }

    public String getTitle() {
        // Read into a local so a concurrent initialize cannot swap the doc between the check and
        // the use.
        PermissionDocConfig.MultiDoc current = doc;
        return current == null ? "" : current.getTitle();
    }

    public String getContent() {
        PermissionDocConfig.MultiDoc current = doc;
        return current == null ? "" : current.getContent();
    }

    public String getAgreeTextColor() {
        return agreeTextColor;
    }

    public String getPermissionTitle(Permission permission) {
        PermissionDocConfig.ItemDoc item = item(permission);
        // A configured item with a null title still returns null.
        return item == null ? "" : item.getTitle();
    }

    public String getPermissionDescription(Permission permission) {
        PermissionDocConfig.ItemDoc item = item(permission);
        return item == null ? "" : item.getDescription();
    }

    /**
     * 图标的 drawable id；未配置或找不到时为 -1。
     */
    public int getPermissionIcon(Permission permission) {
        PermissionDocConfig.ItemDoc item = item(permission);
        if (item == null || item.getIcon() == null || item.getIcon().isEmpty()) {
            return -1;
        }
        int id = ResUtil.getResId(AppContext.getContext(), item.getIcon(), ResUtil.ResType.Drawable);
        // Results of 0 or below from getResId are mapped to -1.
        return id > 0 ? id : -1;
    }

    private PermissionDocConfig.ItemDoc item(Permission permission) {
        PermissionDocConfig.MultiDoc current = doc;
        // A null doc and a null permissions map both mean the group is not configured.
        if (current == null || current.getPermissions() == null) {
            return null;
        }
        return current.getPermissions().get(permission.getGroupName());
    }
}
