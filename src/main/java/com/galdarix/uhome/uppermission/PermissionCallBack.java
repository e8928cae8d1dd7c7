/*
 * Callback contract for requests of several permissions: either a result with granted and denied
 * system permission names, or an error.
 */
package com.galdarix.uhome.uppermission;

import com.galdarix.uhome.uppermission.error.PermissionError;

import java.util.List;

/**
 * 权限结果：isAllowed 为全部授予；allowed 与 disAllowed 为系统权限名。
 */
public interface PermissionCallBack {
    void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed);

    void onError(PermissionError error);
}
