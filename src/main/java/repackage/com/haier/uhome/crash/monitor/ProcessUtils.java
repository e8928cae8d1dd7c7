/*
 * Resolves and caches the current process name and classifies the process as main or secondary by
 * its ':' suffix. getProcessName tries Application.getProcessName on API 28+, then the hidden
 * ActivityThread.currentProcessName by reflection, then CrashProxy's pid lookup, then the
 * ActivityManager process list, stopping at the first non-empty answer and keeping it in a static
 * field.
 */
package repackage.com.haier.uhome.crash.monitor;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

import xcrash.CrashProxy;

public class ProcessUtils {
  /**
   * Shared cache without synchronization, so concurrent first calls may each run the lookups.
   */
  private static String processName;

  public static String getProcessName(Context context) {
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    processName = getProcessNameFromApi();
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    processName = getCurrentProcessName();
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    processName = CrashProxy.INSTANCE.getProcessName2(android.os.Process.myPid());
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    // This last result is stored even when empty, and an empty cache makes the next call retry
    // every source.
    processName = getProcessNameFromActivityManager(context);

    return processName;
  }

  public static String getProcessNameFromActivityManager(Context context) {
    int pid = android.os.Process.myPid();
    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Application.ACTIVITY_SERVICE);
    if (activityManager != null) {
      List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
      if (processInfoList != null) {
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
          if (appProcess.pid == pid) {
            return appProcess.processName;
          }
        }
      }
    }

    // Empty rather than null when the pid is not listed.
    return "";
  }

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static boolean isMainProcess(Context context) {
    final String processName = ProcessUtils.getProcessName(context);
    return isMainProcessName(processName);
  }

  public static boolean isMainProcessName(String processName) {
    // A name counts as main unless a non-empty suffix follows a ':', e.g. "com.app" and "com.app:"
    // are main while "com.app:push" is not.
    return TextUtils.isEmpty(getProcessSuffix(processName));
  }

  public static String getProcessNameFromApi() {
    try {
      // Application.getProcessName exists only from API 28; older levels return null so the caller
      // falls through.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Application.getProcessName();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @SuppressLint("PrivateApi")
  private static String getCurrentProcessName() {
    String name = null;

    final String activeThreadCls = "android.app.ActivityThread";
    try {
      @SuppressLint("PrivateApi") final Class<?> activityThread = Class.forName(activeThreadCls, false, Application.class.getClassLoader());
      final Method declaredMethod = activityThread.getDeclaredMethod("currentProcessName");
      declaredMethod.setAccessible(true);
      final Object processName = declaredMethod.invoke(null);
      if (processName instanceof String) {
        name = (String) processName;
      }
    } catch (Throwable th) {
      th.printStackTrace();
    }

    return name;
  }

  /**
   * 获取进程名中 ':' 之后的后缀，主进程返回空串
   */
  private static String getProcessSuffix(String processName) {
    String suffix = "";
    int index = processName.lastIndexOf(':');
    // index > 0 ignores a leading ':'; the length test rejects a trailing ':'. A null name throws
    // at lastIndexOf.
    if (index > 0 && (index + 1 < processName.length())) {
      suffix = processName.substring(index + 1);
    }
    return suffix;
  }
}
