/*
 * A lazily created singleton (holder-class idiom) that writes launch timestamps into a map the
 * caller supplies.
 */
package com.galdarix.uhome.componentinit.lite;

import java.util.Map;

/**
 * 持有启动时间戳的缓存Map，并向其中写入时间戳
 */

public class LaunchTimeReportHelper {
    private Map<String, Long> launchTimeMap;

    private static class Singleton {
        private static final LaunchTimeReportHelper INSTANCE = new LaunchTimeReportHelper();
    }

    public static LaunchTimeReportHelper getInstance() {
        return Singleton.INSTANCE;
    }

    public void setLaunchTimeCacheMap(Map<String, Long> launchTimeMap) {
        this.launchTimeMap = launchTimeMap;
    }

    public void putIntervalTimeCount(String key, long value) {
        // Puts are silently dropped until a non-null map is set. The stored map is the caller's
        // own object, so each put lands in it directly.
        if (launchTimeMap == null) {
            return;
        }
        launchTimeMap.put(key, value);
    }
}
