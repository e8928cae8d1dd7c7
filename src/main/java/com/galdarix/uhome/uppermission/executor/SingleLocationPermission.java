/*
 * Requests a single permission group in two steps. A custom dialog first explains the request. On
 * agreement, a notice stays on screen while the system prompt runs and is closed when the result
 * arrives. Cancel and the system request reuse MultiPermission's static helpers, so the 48-hour
 * records and the result lists follow the same rules as the multi-group flow.
 */
package com.galdarix.uhome.uppermission.executor;

import android.app.Activity;

import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.error.PermissionError;
import com.galdarix.uhome.uppermission.request.PermissionRequest;
import com.galdarix.uhome.uppermission.widget.DialogClickListener;
import com.galdarix.uhome.uppermission.widget.SingleLocationPermissionDialog;
import com.galdarix.uhome.uppermission.widget.SinglePermissionDialog;

import java.util.List;

/**
 * 单个权限组：先以自定义弹框说明用途，同意后在屏幕上方保留说明条并弹出系统申请，结束后说明条关闭。
 */
public class SingleLocationPermission {
    private final Activity activity;
    private final PermissionRequest request;
    private final PermissionCallBack callBack;

    public SingleLocationPermission(Activity activity, PermissionRequest request, PermissionCallBack callBack) {
        this.activity = activity;
        this.request = request;
        this.callBack = callBack;
    }

    public void execute() {
        SinglePermissionDialog dialog = new SinglePermissionDialog(activity);
        dialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onAgreeClick() {
                // The notice is shown before the system prompt and stays until the wrapped
                // callback below dismisses it.
                SingleLocationPermissionDialog notice = new SingleLocationPermissionDialog(activity);
                notice.show();
                notice.update(request);
                // Every permission in disAllowed is requested; there is no group selection as in
                // the multi-group dialog.
                MultiPermission.requestSystem(activity, request, request.getDisAllowed(), new PermissionCallBack() {
                    @Override
                    public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
                        // Dismissed on both the result path and the error path before forwarding,
                        // so the notice never outlives the request.
                        notice.dismiss();
                        callBack.onResult(isAllowed, allowed, disAllowed);
                    }

                    @Override
                    public void onError(PermissionError error) {
                        notice.dismiss();
                        callBack.onError(error);
                    }
                });
            }

            @Override
            public void onCancelClick() {
                // Cancel reports denial without showing the notice or asking the system.
                MultiPermission.reportDenied(request, callBack);
            }
        });
        dialog.show();
        dialog.update(request);
    }
}
