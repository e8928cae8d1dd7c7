/*
 * Static helpers for the resource module that tolerate null. They cover comparisons and blank
 * checks, quiet closing, log-friendly text for resource infos, and list selection and filtering
 * that the filters and the manager build on.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.strategy.ResourceHelper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 资源管理的通用工具方法。
 */
public final class UpResourceHelper {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private UpResourceHelper() {
    }

    public static boolean equals(Object a, Object b) {
        // Two nulls are equal; a null and a non-null value are not.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank: "  " is blank, but " a " is not.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean isBlank(Collection<?> collection) {
        // Null or empty counts as blank; the elements themselves are not inspected.
        return collection == null || collection.isEmpty();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // Close failures are only logged as a warning and never thrown.
            UpResourceLog.logger().warn("closeQuietly: {}", e.getMessage());
        }
    }

    /**
     * @return 形如 type@name@version 的文本，用于日志。
     */
    public static String formatResStr(UpResourceInfo info) {
        if (info == null) {
            return "null";
        }
        return info.getType() + "@" + info.getName() + "@" + info.getVersion();
    }

    /**
     * @return 形如 type/name 的文本。
     */
    public static String formatTypeName(UpResourceInfo info) {
        if (info == null) {
            return "null";
        }
        return info.getType() + "/" + info.getName();
    }

    /**
     * @return 列表中类型、名称和版本都相同的资源，没有时为 null。
     */
    public static UpResourceInfo selectSpecificInfo(List<UpResourceInfo> infoList, UpResourceType type, String name, String version) {
        // A null list or type gives null. Name and version must match exactly, and null matches
        // only null.
        if (infoList == null || type == null) {
            return null;
        }
        for (UpResourceInfo info : infoList) {
            // Null entries are skipped, and the first match in list order is returned.
            if (info != null && equals(type.getText(), info.getType())
                    && equals(name, info.getName()) && equals(version, info.getVersion())) {
                return info;
            }
        }
        return null;
    }

    /**
     * @return 满足过滤条件的资源，filter 为 null 时返回全部。
     */
    public static List<UpResourceInfo> filterInfoList(List<UpResourceInfo> infoList, UpResourceFilter filter) {
        // Always returns a new list, empty for a null input, so callers can change it.
        List<UpResourceInfo> result = new ArrayList<>();
        if (infoList == null) {
            return result;
        }
        for (UpResourceInfo info : infoList) {
            // With a null filter every entry is copied, null entries included.
            if (filter == null || filter.accept(info)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 在已安装的资源中，优先取服务端标记为最新的，其次取版本最大的。
     *
     * @return 选中的资源，没有已安装的资源时为 null。
     */
    public static UpResourceInfo filterByServerLatestInstalled(List<UpResourceInfo> infoList) {
        // Only active entries go to filterByServerLatestAndVersion, and the first element of its
        // result is returned, or null if that result is null or empty.
        List<UpResourceInfo> installed = filterInfoList(infoList, new UpResourceFilter.ActiveFilter());
        List<UpResourceInfo> latest = ResourceHelper.filterByServerLatestAndVersion(installed);
        return isBlank(latest) ? null : latest.get(0);
    }
}
