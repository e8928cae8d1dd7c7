/*
 * Helpers for checking permission state. convertPermissionRequest builds the PermissionRequest
 * that the executors act on, using the current grants and the 48-hour records. splitPermission
 * recomputes grants after the system prompt.
 */
package com.galdarix.uhome.uppermission.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.config.Limit48hManager;
import com.galdarix.uhome.uppermission.request.PermissionRequest;

import java.util.EnumSet;
import java.util.List;

/**
 * 权限状态的查询与拆分。
 */
public class PermissionUtil {

    public static boolean isSystemUnderSix() {
        // Below Android 6 there are no runtime permissions, so isGranted reports every permission
        // as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isGranted(Context context, String permission) {
        return isSystemUnderSix() || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 按当前授予状态把各组的系统权限分入 allowed 与 disAllowed。
     */
    public static void splitPermission(Context context, EnumSet<Permission> permissions,
                                       List<String> allowed, List<String> disAllowed) {
        for (Permission permission : permissions) {
            for (String item : permission.getPermissions()) {
                // A permission already placed through an earlier group is skipped, so the lists
                // hold no duplicates.
                if (allowed.contains(item) || disAllowed.contains(item)) {
                    continue;
                }
                if (isGranted(context, item)) {
                    allowed.add(item);
                } else {
                    disAllowed.add(item);
                }
            }
        }
    }

    /**
     * 拆分一次申请。useAlert 时遵守 48 小时限制：48 小时内被拒绝过的权限不再申请，直接算作未授予。
     */
    public static PermissionRequest convertPermissionRequest(Context context, EnumSet<Permission> permissions, boolean useAlert) {
        PermissionRequest request = new PermissionRequest(permissions);
        Limit48hManager limit = Limit48hManager.getInstance();
        for (Permission permission : permissions) {
            request.getRequestGroupList().add(permission);
            boolean needRequest = false;
            for (String item : permission.getPermissions()) {
                // Same de-duplication as in splitPermission, but it also checks noNeedRequestList.
                if (request.getAllowed().contains(item) || request.getDisAllowed().contains(item)
                        || request.getNoNeedRequestList().contains(item)) {
                    continue;
                }
                if (isGranted(context, item)) {
                    request.getAllowed().add(item);
                } else if (useAlert && limit.isLimited(permission, item)) {
                    request.getNoNeedRequestList().add(item);
                } else {
                    request.getDisAllowed().add(item);
                    needRequest = true;
                    // A permission that was never denied also gives false from
                    // shouldShowRequestPermissionRationale. The hasRecord check keeps such
                    // permissions out, so noAskList only gets denied ones that the system will no
                    // longer prompt for.
                    if (context instanceof Activity && limit.hasRecord(item)
                            && !((Activity) context).shouldShowRequestPermissionRationale(item)) {
                        request.getNoAskList().add(item);
                    }
                }
            }
            // A group whose permissions were all granted, limited, or seen in an earlier group is
            // left out of disAllowGroup.
            if (needRequest) {
                request.getDisAllowGroup().add(permission);
            }
        }
        return request;
    }
}
