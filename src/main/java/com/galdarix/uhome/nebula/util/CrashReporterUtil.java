/*
 * Sends named exception reports to the crash manager, with each reason switched on or off by a
 * stored boolean flag. reportException puts the URL under baseInfo and the caller's detail object
 * under detail, logs the JSON, then forwards it. Exceptions raised along the way are logged and
 * swallowed rather than thrown to the caller.
 */
package com.galdarix.uhome.nebula.util;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.crash.monitor.config.UpCrashManager;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

public class CrashReporterUtil {
    /**
     * Report and reason names come in pairs; the reason name is also the storage key that
     * getEnable reads.
     */
    public static final String REPORT_NAME_LOADING_FAILURE = "Nebula-Java-LoadingFailure";
    public static final String REASON_NAME_LOADING_FAILURE = "NebulaLoadingFailure";

    public static final String REPORT_NAME_NATIVE_EXCEPTION = "Nebula-Java-NativeException";
    public static final String REASON_NAME_NATIVE_EXCEPTION = "NebulaNativeException";

    public static final String REPORT_NAME_LOADING_TIMEOUT = "Nebula-Java-LoadingTimeout";
    public static final String REASON_NAME_LOADING_TIMEOUT = "NebulaLoadingTimeout";

    public static void reportException(String reportName, String reasonName, String url, JSONObject detailInfo) {
        try {
            // Because the reason name is the flag key, each reason can be disabled separately
            // without touching the others.
            boolean enable = getEnable(reasonName);
            if (enable) {
                JSONObject jsonObject = new JSONObject();
                JSONObject baseInfo = new JSONObject();
                baseInfo.put("URL", url);
                jsonObject.put("baseInfo", baseInfo);
                jsonObject.put("detail", detailInfo);
                NebulaLog.logger().error("reportException reportName={},reasonName={},detail={}",
                        reportName, reasonName, jsonObject.toString());
                UpCrashManager.INSTANCE.reportUserException(reportName, reasonName, jsonObject.toString());
            }
        } catch (Exception e) {
            NebulaLog.logger().error("reportException exception", e);
        }
    }

    public static boolean getEnable(String key) {
        // The default of true means a reason with no stored flag is still reported.
        return UpStorageInjection.INSTANCE.getStorage().getBooleanValue(key, true);
    }

}
