/*
 * Activity that runs a stored permission request. onCreate reads an action id from its intent,
 * takes the action from PermissionManager and requests the action's groups with itself as host.
 * Both callback paths hand the outcome to the action's callback and then finish the activity.
 */
package com.galdarix.uhome.uppermission.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.PermissionManager;
import com.galdarix.uhome.uppermission.error.PermissionError;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;

import java.util.List;

/**
 * 没有 Activity 的调用方（requestPermissionWithContext）借用的透明界面：取出待处理的申请，
 * 在此申请，把结果交给原回调后关闭。
 */
public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String actionId = getIntent().getStringExtra(PermissionManager.REQUEST_ACTION_ID);
        RequestPermissionAction action = actionId == null ? null : PermissionManager.getInstance().removeAction(actionId);
        // With a missing id or no stored action, it logs and closes without calling any callback.
        if (action == null) {
            UpPermissionLog.logger().warn("PermissionActivity no request for id {}", actionId);
            finish();
            return;
        }
        PermissionManager.getInstance().requestPermission(this, action.getPermissions(), new PermissionCallBack() {
            @Override
            public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
                action.getCallBack().onResult(isAllowed, allowed, disAllowed);
                // finish runs after the callback, so the caller gets the result before the
                // activity closes.
                finish();
            }

            @Override
            public void onError(PermissionError error) {
                action.getCallBack().onError(error);
                finish();
            }
        }, action.isUseAlert());
    }
}
