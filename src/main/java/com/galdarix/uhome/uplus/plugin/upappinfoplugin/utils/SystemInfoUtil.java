/*
 * Reports two device figures: the CPU core count, taken from the runtime with a sysfs directory
 * listing as fallback, and total RAM read through ActivityManager.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class SystemInfoUtil {

    private static final String TAG = "SystemInfoUtil";

    /**
     * Returns availableProcessors when it is positive. Otherwise it counts the entries under
     * /sys/devices/system/cpu/ named cpu followed by digits, so cpu0 to cpu7 gives 8, while names
     * like cpufreq are skipped. Any exception, or a listing that comes back null, yields 1.
     */
    public static int getCpuCoreCount() {
        try {
            int availableProcessors = Runtime.getRuntime().availableProcessors();
            if (availableProcessors > 0) {
                return availableProcessors;
            }
            File[] files = new File("/sys/devices/system/cpu/")
                    .listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // 匹配 cpu+数字 的目录名
                            return Pattern.matches("cpu[0-9]+", pathname.getName());
                        }
                    });

            if (files != null) {
                return files.length;
            }
        } catch (Exception e) {
            Log.e(TAG, "获取 CPU 核心数失败", e);
        }
        return 1; // 默认为单核
    }


    /**
     * The value is MemoryInfo.totalMem, in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(mi);
        return mi.totalMem; // 获取总内存
    }


}
