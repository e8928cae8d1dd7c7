/*
 * Acts as a short-lived pass-through screen that asks the system to enable Bluetooth as soon as it
 * is created. It forwards whatever result comes back to the OpenSystemPermission singleton, which
 * delivers it to the caller's callback, and then finishes itself.
 */
package com.galdarix.uhome.uppermission;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uppermission.executor.OpenSystemPermission;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;

/**
 * 请求开启蓝牙的中转界面，结果通过 OpenSystemPermission 回调
 */
public class SystemOptions extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_for_result);
        UpPermissionLog.logger().debug("SystemOptions start");
        // Adds the translucent status-bar window flag to this pass-through screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 请求开启蓝牙
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Uses OpenSystemPermission's request code so the singleton can match the returned result
        // to this request.
        startActivityForResult(enableBtIntent, OpenSystemPermission.openBlueToothCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UpPermissionLog.logger().debug("SystemOptions onActivityResult");
        // Every result is forwarded without filtering on request code, and the activity then
        // closes.
        OpenSystemPermission.getInstance().onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced by whatever LocalManageUtil.setLocal returns before the
        // activity attaches it.
        super.attachBaseContext(LocalManageUtil.setLocal(base ));
    }
}
