/*
 * Initializes Bluetooth for the caller in two stages. First it checks synchronously that the
 * device supports BLE. Then it requests coarse and fine location permission asynchronously and
 * observes the answer on the Android main thread. Only when permission is granted does
 * initCallBackElse read the adapter state and turn it into a success or failure result. Errors
 * from the permission stream go to throwableConsumer() instead of the result paths.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class InitManagerAction extends BluetoothBaseAction {
    public static final String ACTION = "initManagerAction";

    /**
     * Both location permissions are requested together in a single requestPermissions call, and
     * one Boolean answer decides the outcome.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public InitManagerAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);

        // 检查是否支持蓝牙
        if (!UpBluetoothPluginManager.getInstance().getSystemApiProvider().isBleSupported(activity)) {

            Log.logger().info("blue unsupported");
            onResult(createFailureResult("220003", "设备不支持蓝牙"));

        } else {

            // observeOn moves the grant handling to the main thread, so initCallBackElse and its
            // onResult run there whatever thread the permission provider emits on.
            UpBluetoothPluginManager.getInstance().getPermissionProvider().requestPermissions(activity, PERMISSIONS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {

                                Log.logger().info("blue unauthorized");
                                onResult(createFailureResult("220002", "蓝牙未授权"));

                            } else {
                                initCallBackElse();
                            }
                        }
                    }, throwableConsumer());
        }

    }

    private void initCallBackElse() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        JSONObject jsonObject;

        // The adapter state maps to results as follows: turning on or turning off gives 220004,
        // off gives 220001, on gives success with null data, and any other value gives 220000.
        int bleState = UpBluetoothPluginManager.getInstance().getSystemApiProvider().getBleState(bluetoothAdapter);
        // 检测当前蓝牙状态
        switch (bleState) {
            case BluetoothAdapter.STATE_TURNING_ON:
            case BluetoothAdapter.STATE_TURNING_OFF:
                Log.logger().info("blue resetting");
                jsonObject = createFailureResult("220004", "正在重置状态");
                break;
            case BluetoothAdapter.STATE_OFF:
                Log.logger().info("blue poweredOff");
                jsonObject = createFailureResult("220001", "蓝牙未开启");
                break;
            case BluetoothAdapter.STATE_ON:
                Log.logger().info("blue poweredOn");
                jsonObject = createSuccessResult(null);
                break;
            default:
                Log.logger().info("blue unknown");
                jsonObject = createFailureResult("220000", "蓝牙初始化失败");
                break;
        }
        onResult(jsonObject);
    }

}
