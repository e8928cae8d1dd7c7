/*
 * Callback for a single request: either one granted flag or an error.
 */
package com.galdarix.uhome.uppermission.callback;

import com.galdarix.uhome.uppermission.error.PermissionError;

/**
 * 打开系统权限（如蓝牙）的结果。
 */
public interface SinglePermissionCallBack {
    void onResult(boolean isAllowed);

    void onError(PermissionError error);
}
