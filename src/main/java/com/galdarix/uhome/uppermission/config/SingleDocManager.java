/*
 * Singleton holding the single-permission dialog texts of the current language. They are taken
 * from PermissionDocConfig on initialize and looked up by group name, and missing entries give
 * empty strings.
 */
package com.galdarix.uhome.uppermission.config;

import com.galdarix.uhome.uppermission.Permission;

import java.util.Map;

/**
 * 单个权限弹框的文案。
 */
public class SingleDocManager {
    private static final SingleDocManager INSTANCE = new SingleDocManager();

    private volatile Map<String, PermissionDocConfig.SingleDoc> docs;
    private volatile String agreeTextColor;

    public static SingleDocManager getInstance() {
        return INSTANCE;
    }

    public void initialize(PermissionDocConfig config) {
        // Selects the inner map for one language; the lookup by group happens later, in doc.
        docs = DocLanguage.select(config.getSingle());
        agreeTextColor = config.getAgreeTextColor();
    }

    public boolean isPermissionConfigured(Permission permission) {
        // Returns false before initialize and for groups absent from the chosen language.
        return doc(permission) != null;
    }

    public String getPermissionTitle(Permission permission) {
        PermissionDocConfig.SingleDoc doc = doc(permission);
        return doc == null ? "" : doc.getTitle();
    }

    public String getPermissionContent(Permission permission) {
        PermissionDocConfig.SingleDoc doc = doc(permission);
        return doc == null ? "" : doc.getContent();
    }

    public String getAgreeTextColor() {
        return agreeTextColor;
    }

    private PermissionDocConfig.SingleDoc doc(Permission permission) {
        // A local copy of the volatile map makes the null check and the lookup use the same map.
        Map<String, PermissionDocConfig.SingleDoc> current = docs;
        return current == null ? null : current.get(permission.getGroupName());
    }
}
