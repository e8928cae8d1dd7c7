/*
 * Plain data classes for the permission dialog configuration. They have getters only, so their
 * fields are filled by whatever builds the object. single is keyed by language code and then group
 * name; multi is keyed by language code, and each MultiDoc holds items keyed by group name.
 */
package com.galdarix.uhome.uppermission.config;

import java.util.Map;

/**
 * 配置模块 Permissions：是否使用自定义弹框、同意按钮颜色，以及按语言分的单个与多个权限弹框文案。
 */
public class PermissionDocConfig {
    /**
     * Stays false unless the configuration sets it.
     */
    private boolean showCustomAlert;
    private String agreeTextColor;
    /**
     * The outer key is the language code and the inner key the lowercase group name, as
     * SingleDocManager reads them.
     */
    private Map<String, Map<String, SingleDoc>> single;
    private Map<String, MultiDoc> multi;

    public boolean isShowCustomAlert() {
        return showCustomAlert;
    }

    public String getAgreeTextColor() {
        return agreeTextColor;
    }

    public Map<String, Map<String, SingleDoc>> getSingle() {
        return single;
    }

    public Map<String, MultiDoc> getMulti() {
        return multi;
    }

    /**
     * 单个权限弹框：标题与内容。
     */
    public static class SingleDoc {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * 多个权限弹框：标题、内容与每个权限组的条目。
     */
    public static class MultiDoc {
        private String title;
        private String content;
        /**
         * Keyed by lowercase group name, e.g. location.
         */
        private Map<String, ItemDoc> permissions;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public Map<String, ItemDoc> getPermissions() {
            return permissions;
        }
    }

    /**
     * 多个权限弹框中的一个权限组：名称、说明与图标（drawable 名）。
     */
    public static class ItemDoc {
        private String title;
        private String description;
        /**
         * Resolved to a drawable id by MultiDocManager; a missing or unknown name gives -1.
         */
        private String icon;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }
    }
}
