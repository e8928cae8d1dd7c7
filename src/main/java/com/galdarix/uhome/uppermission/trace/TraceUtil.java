/*
 * Passes a permission-dialog event id and its properties to UpEventTrace unchanged.
 */
package com.galdarix.uhome.uppermission.trace;

import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import java.util.Map;

/**
 * 权限弹框的埋点。
 */
public class TraceUtil {
    public static void trace(String eventId, Map<String, Object> properties) {
        UpEventTrace.trace(eventId, properties);
    }
}
