/*
 * Immutable holder of one pending request: the groups to ask for, the callback to answer and the
 * useAlert flag, all of which PermissionActivity passes to PermissionManager.requestPermission.
 */
package com.galdarix.uhome.uppermission.activity;

import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;

import java.util.EnumSet;

/**
 * 交给 PermissionActivity 执行的一次申请。
 */
public class RequestPermissionAction {
    private final EnumSet<Permission> permissions;
    private final PermissionCallBack callBack;
    /**
     * Passed unchanged as the last argument of requestPermission.
     */
    private final boolean useAlert;

    public RequestPermissionAction(EnumSet<Permission> permissions, PermissionCallBack callBack, boolean useAlert) {
        this.permissions = permissions;
        this.callBack = callBack;
        this.useAlert = useAlert;
    }

    public EnumSet<Permission> getPermissions() {
        return permissions;
    }

    public PermissionCallBack getCallBack() {
        return callBack;
    }

    public boolean isUseAlert() {
        return useAlert;
    }
}
