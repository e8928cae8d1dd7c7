/*
 * Runs a request for several permission groups. A dialog lists the groups and lets the user
 * uncheck some. Agreeing asks the system only for the still-ungranted permissions of the checked
 * groups. Cancelling reports the whole request as denied without showing the system prompt. The
 * static requestSystem and reportDenied are also used by SingleLocationPermission. After the
 * prompt, the outcome comes from the current grant state of every permission in the request set,
 * not from the prompt itself, and the 48-hour records in Limit48hManager are updated to match.
 */
package com.galdarix.uhome.uppermission.executor;

import android.app.Activity;

import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.config.Limit48hManager;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;
import com.galdarix.uhome.uppermission.request.PermissionRequest;
import com.galdarix.uhome.uppermission.util.PermissionUtil;
import com.galdarix.uhome.uppermission.widget.DialogClickListener;
import com.galdarix.uhome.uppermission.widget.MultiPermissionDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个权限：先以自定义弹框列出各组（可取消勾选），同意后只向系统申请勾选的组，取消则都算未授予。
 */
public class MultiPermission {
    private final Activity activity;

    public MultiPermission(Activity activity) {
        this.activity = activity;
    }

    public void execute(PermissionRequest request, PermissionCallBack callBack) {
        MultiPermissionDialog dialog = new MultiPermissionDialog(activity);
        dialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onAgreeClick() {
                List<String> toRequest = new ArrayList<>();
                for (Permission group : dialog.getSelectGroupList()) {
                    for (String item : group.getPermissions()) {
                        // Only permissions the request marked as needing a request are asked. A
                        // permission shared by two checked groups is added once. Permissions of
                        // unchecked groups, and those in noNeedRequestList, are left out.
                        if (request.getDisAllowed().contains(item) && !toRequest.contains(item)) {
                            toRequest.add(item);
                        }
                    }
                }
                requestSystem(activity, request, toRequest, callBack);
            }

            @Override
            public void onCancelClick() {
                reportDenied(request, callBack);
            }
        });
        dialog.show();
        dialog.update(request);
    }

    /**
     * 向系统申请，结束后按实际状态回调：授予的清除 48 小时记录，未授予的记下拒绝时间。
     */
    static void requestSystem(Activity activity, PermissionRequest request, List<String> toRequest,
                              PermissionCallBack callBack) {
        // An empty list skips the system prompt but still reports the real state through
        // reportFinal, so the callback is still answered.
        if (toRequest.isEmpty()) {
            reportFinal(activity, request, callBack);
            return;
        }
        // The Boolean from the prompt is ignored. Both the success path and the error path
        // recompute the outcome in reportFinal, so a failing request stream still reaches the
        // callback.
        new RxPermissions(activity).request(toRequest.toArray(new String[0])).subscribe(
                granted -> reportFinal(activity, request, callBack),
                e -> {
                    UpPermissionLog.logger().error("request system permission error", e);
                    reportFinal(activity, request, callBack);
                });
    }

    static void reportDenied(PermissionRequest request, PermissionCallBack callBack) {
        // Only disAllowed gets a new denial time. The noNeedRequestList entries are reported as
        // denied too, but they keep their older time.
        Limit48hManager.getInstance().updateLimitTime(request.getDisAllowed());
        List<String> disAllowed = new ArrayList<>(request.getDisAllowed());
        disAllowed.addAll(request.getNoNeedRequestList());
        callBack.onResult(false, request.getAllowed(), disAllowed);
    }

    private static void reportFinal(Activity activity, PermissionRequest request, PermissionCallBack callBack) {
        List<String> allowed = new ArrayList<>();
        List<String> disAllowed = new ArrayList<>();
        PermissionUtil.splitPermission(activity, request.getRequestSet(), allowed, disAllowed);
        Limit48hManager.getInstance().clearLimitRecord(allowed);
        List<String> newlyDenied = new ArrayList<>(disAllowed);
        // Example: if disAllowed is [CAMERA, RECORD_AUDIO] and noNeedRequestList is
        // [RECORD_AUDIO], only CAMERA gets a new denial time.
        newlyDenied.removeAll(request.getNoNeedRequestList());
        Limit48hManager.getInstance().updateLimitTime(newlyDenied);
        // isAllowed is true only when every permission of every requested group is now granted.
        callBack.onResult(disAllowed.isEmpty(), allowed, disAllowed);
    }
}
