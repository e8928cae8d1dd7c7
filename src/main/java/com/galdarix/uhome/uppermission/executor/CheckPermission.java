/*
 * Reports the current grant state of the given groups through the callback, without showing any
 * request.
 */
package com.galdarix.uhome.uppermission.executor;

import android.content.Context;

import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.util.PermissionUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 只查询，不申请。
 */
public class CheckPermission {
    private final Context context;

    public CheckPermission(Context context) {
        this.context = context;
    }

    /**
     * Answers synchronously on the calling thread, and onError is never called.
     */
    public void execute(EnumSet<Permission> permissions, PermissionCallBack callBack) {
        List<String> allowed = new ArrayList<>();
        List<String> disAllowed = new ArrayList<>();
        // The two empty lists are filled here by splitPermission.
        PermissionUtil.splitPermission(context, permissions, allowed, disAllowed);
        // isAllowed is true exactly when the denied list is empty, which includes the case of an
        // empty permissions set.
        callBack.onResult(disAllowed.isEmpty(), allowed, disAllowed);
    }
}
