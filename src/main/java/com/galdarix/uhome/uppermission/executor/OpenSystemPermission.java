/*
 * Turns on a system switch (Bluetooth, location or notifications) by opening the screen that
 * controls it. A switch that is already on is answered true at once. Bluetooth goes through the
 * SystemOptions activity, and its answer waits for onActivityResult, which reads the callback
 * stored in the shared singleton. Location and notifications are answered true as soon as their
 * settings page opens, whatever the user then does. Unknown names and failed launches report a
 * PermissionError.
 */
package com.galdarix.uhome.uppermission.executor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.galdarix.uhome.uppermission.callback.SinglePermissionCallBack;
import com.galdarix.uhome.uppermission.error.PermissionError;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;

/**
 * 打开系统开关：已开启时直接回调 true。蓝牙经中转界面 SystemOptions 请求打开，以其结果回调；
 * 定位与通知打开系统设置页，回调 true 表示设置页已打开。
 */
public class OpenSystemPermission {
    /**
     * onActivityResult ignores every request code except this one.
     */
    public static final int openBlueToothCode = 0x5101;
    private static final String SYSTEM_OPTIONS = "com.galdarix.uhome.uppermission.SystemOptions";
    private static final OpenSystemPermission INSTANCE = new OpenSystemPermission();

    /**
     * Guarded by this. A later Bluetooth request replaces it. onActivityResult takes it and clears
     * it, so a stored callback is answered at most once.
     */
    private SinglePermissionCallBack bluetoothCallBack;

    public static OpenSystemPermission getInstance() {
        return INSTANCE;
    }

    public void execute(Activity activity, String permissionName, SinglePermissionCallBack callBack) {
        if (QuerySystemPermission.isEnabled(activity, permissionName)) {
            callBack.onResult(true);
            return;
        }
        Intent intent;
        if (QuerySystemPermission.BLUETOOTH.equals(permissionName)) {
            synchronized (this) {
                bluetoothCallBack = callBack;
            }
            intent = new Intent().setClassName(activity, SYSTEM_OPTIONS);
        } else if (QuerySystemPermission.LOCATION.equals(permissionName)) {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        } else if (QuerySystemPermission.NOTIFICATION.equals(permissionName)) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                    .setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else {
            // Error 10002 means an unsupported switch name. Error 10003 below means the screen
            // could not be started.
            callBack.onError(new PermissionError(10002, "不支持的系统权限: " + permissionName));
            return;
        }
        try {
            activity.startActivity(intent);
            // Bluetooth answers later, in onActivityResult. The other switches answer true once
            // the settings page is open, not once the switch is on.
            if (!QuerySystemPermission.BLUETOOTH.equals(permissionName)) {
                callBack.onResult(true);
            }
        } catch (Exception e) {
            UpPermissionLog.logger().error("openSystemPermission error", e);
            callBack.onError(new PermissionError(10003, "打开系统设置失败: " + permissionName));
        }
    }

    /**
     * SystemOptions 收到的结果。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SinglePermissionCallBack callBack;
        synchronized (this) {
            if (requestCode != openBlueToothCode) {
                return;
            }
            callBack = bluetoothCallBack;
            bluetoothCallBack = null;
        }
        if (callBack != null) {
            // Only RESULT_OK counts as turned on. A cancel or any other code answers false.
            callBack.onResult(resultCode == Activity.RESULT_OK);
        }
    }
}
