/*
 * Compares dot-separated numeric versions segment by segment as longs, treating a shorter version
 * as padded with zero segments.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 比较以点分隔的数字版本号，如 1.2.10 大于 1.2.9。
 */
public final class VersionCompareHelper {

    private VersionCompareHelper() {
    }

    /**
     * @return 大于 0 时 versionA 较大，小于 0 时 versionB 较大，0 为相同。
     * @throws NumberFormatException 版本号中含有非数字的段。
     */
    public static int compareVersion(String versionA, String versionB) {
        // A null argument throws NullPointerException; an empty segment, such as the middle of
        // "1..2", fails in parseLong with NumberFormatException.
        String[] partsA = versionA.split("\\.");
        String[] partsB = versionB.split("\\.");
        int length = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < length; i++) {
            // Missing segments count as 0, so "1.2" equals "1.2.0"; "1.2.10" against "1.2.9" first
            // differs at 10 > 9 and returns 1.
            long a = i < partsA.length ? Long.parseLong(partsA[i].trim()) : 0;
            long b = i < partsB.length ? Long.parseLong(partsB[i].trim()) : 0;
            if (a != b) {
                return a > b ? 1 : -1;
            }
        }
        return 0;
    }
}
