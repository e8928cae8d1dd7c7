/*
 * Wraps a caller's PermissionCallBack: each result or error is logged with the requested groups,
 * and only the first of them is forwarded while later ones are only logged.
 */
package com.galdarix.uhome.uppermission;

import android.content.Context;

import com.galdarix.uhome.uppermission.error.PermissionError;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 把结果转给调用方，只转一次（结果或错误），并记录日志；调用方未给回调时只记录。
 */
class PermissionCallBackProxy implements PermissionCallBack {
    private final Context context;
    private final EnumSet<Permission> permissions;
    private final PermissionCallBack callBack;
    /**
     * Shared by onResult and onError, so neither an error after a result nor a second result is
     * forwarded.
     */
    private final AtomicBoolean delivered = new AtomicBoolean(false);

    PermissionCallBackProxy(Context context, EnumSet<Permission> permissions, PermissionCallBack callBack) {
        this.context = context;
        this.permissions = permissions;
        this.callBack = callBack;
    }

    @Override
    public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
        UpPermissionLog.logger().debug("permission result {} for {} from {}: allowed = {}, disAllowed = {}",
                isAllowed, permissions, context == null ? null : context.getClass().getSimpleName(), allowed, disAllowed);
        // compareAndSet flips the flag once even if two threads deliver at the same time; with a
        // null callBack the flag is never set.
        if (callBack != null && delivered.compareAndSet(false, true)) {
            callBack.onResult(isAllowed, allowed, disAllowed);
        }
    }

    @Override
    public void onError(PermissionError error) {
        UpPermissionLog.logger().debug("permission error {} for {}", error, permissions);
        if (callBack != null && delivered.compareAndSet(false, true)) {
            callBack.onError(error);
        }
    }
}
