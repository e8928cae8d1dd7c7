/*
 * Static helpers that filter and select resource records: one applies a caller-supplied filter and
 * sorts by name, the others keep only the newest record per type and name, preferring records the
 * server marks as latest. filterByServerLatestAndVersion chains filterByServerLatest, isBlank and
 * filterByLatestVersion. filterByLatestVersion relies on compareVersion, which logs an error and
 * reports equal when the underlying comparison throws.
 */
package com.galdarix.uhome.uplus.resource.strategy;

import com.galdarix.uhome.uplus.resource.UpResourceFilter;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.VersionCompareHelper;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceHelper {

    /**
     * 对资源进行过滤,并且按照名称排序
     *
     * @param resourceList   --资源列表
     * @param resourceFilter --过滤条件
     *
     * @return --过滤后的资源列表
     */
    public static List<UpResourceInfo> filterInfoList(List<UpResourceInfo> resourceList, UpResourceFilter resourceFilter) {
        // An empty input returns the shared immutable empty list; every other path returns a new,
        // mutable ArrayList.
        if (resourceList == null || resourceList.isEmpty()) {
            return Collections.emptyList();
        }
        List<UpResourceInfo> list;
        // A null filter keeps every record, but still in a fresh copy so the sort below never
        // reorders the caller's list.
        if (resourceFilter == null) {
            list = new ArrayList<>(resourceList);
        } else {
            list = new ArrayList<>();
            for (UpResourceInfo r : resourceList) {
                if (resourceFilter.accept(r)) {
                    list.add(r);
                }
            }
        }
        // Sorts ascending by name using String's natural order, so "B" sorts before "a".
        Collections.sort(list, (o1, o2) -> o1.getName().compareTo(o2.getName()));
        return list;
    }

    /**
     * 优先返回标记为服务端最新版本的数据集,如果没有,返回版本最大的数据集
     *
     * @param resourceList ：资源列表
     */
    public static List<UpResourceInfo> filterByServerLatestAndVersion(List<UpResourceInfo> resourceList) {
        // Null input returns null, while an empty list returns an empty list.
        if (resourceList == null) {
            return null;
        }
        List<UpResourceInfo> filterList = filterByServerLatest(resourceList);
        // The fallback applies only when no record at all is server-latest. If any record is
        // marked, names that have no marked record are dropped from the result entirely.
        if (isBlank(filterList)) {
            return filterByLatestVersion(resourceList);
        } else {
            return filterByLatestVersion(filterList);
        }
    }

    /**
     * 检索标记为serverLatest为true的数据集
     *
     * @param resourceList ：资源列表
     */
    public static List<UpResourceInfo> filterByServerLatest(List<UpResourceInfo> resourceList) {
        if (resourceList == null) {
            return null;
        }
        List<UpResourceInfo> list = new ArrayList<>();
        for (UpResourceInfo resourceInfo : resourceList) {
            // Null entries are skipped, so the result never contains null.
            if (resourceInfo == null) {
                continue;
            }
            if (resourceInfo.isServerLatest()) {
                list.add(resourceInfo);
            }
        }
        return list;
    }

    /**
     * 判断List是否为空没有数据
     *
     * @param list ：list
     */
    public static boolean isBlank(List<?> list) {
        if (list == null || list.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检索最大版本的数据集
     *
     * @param resourceList ：资源列表
     */
    public static List<UpResourceInfo> filterByLatestVersion(List<UpResourceInfo> resourceList) {
        if (resourceList == null) {
            return null;
        }
        Map<String, UpResourceInfo> map = new HashMap<>();
        for (UpResourceInfo resourceInfo : resourceList) {
            if (resourceInfo == null) {
                continue;
            }
            // The grouping key joins type and name, e.g. type "X" and name "a" give "X&a". Records
            // of the same name but different type are therefore kept apart.
            String resourceId = String.format("%s&%s", resourceInfo.getType(), resourceInfo.getName());
            UpResourceInfo mapResource = map.get(resourceId);
            if (mapResource == null) {
                map.put(resourceId, resourceInfo);
                continue;
            }
            // Only a strictly greater version replaces the stored one, so on a tie, or when
            // compareVersion fails and returns 0, the first record met stays.
            int result = compareVersion(resourceInfo.getVersion(), mapResource.getVersion());
            if (result > 0) {
                map.put(resourceId, resourceInfo);
            }
        }
        // The output order follows HashMap iteration, not the input order.
        return new ArrayList<>(map.values());
    }

    /**
     * 比较版本号
     *
     * @param versionA 版本
     * @param versionB 版本
     *
     * @return 大于 0  VersionA大
     */
    public static int compareVersion(String versionA, String versionB) {
        int result = 0;
        try {
            result = VersionCompareHelper.compareVersion(versionA, versionB);
        } catch (Exception e) {
            UpResourceLog.logger().error("compareVersion happen error.", e);
        }
        UpResourceLog.logger().info("compareVersion, compare result:{}", result == 0 ? "版本相同" : result > 0 ? versionA : versionB);
        return result;
    }
}
