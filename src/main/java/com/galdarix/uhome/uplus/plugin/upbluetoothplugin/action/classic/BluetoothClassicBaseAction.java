package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.BluetoothBaseAction;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.util.BluetoothClassicUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Base of the classic Bluetooth actions: the adapter checks of the BLE actions, and the
 * Bluetooth permission (API 31 and above) asked before the calls that need it.
 */
public abstract class BluetoothClassicBaseAction extends BluetoothBaseAction {

    public BluetoothClassicBaseAction(PluginPlatform platform) {
        super(platform);
    }

    /**
     * Answers 220003 without Bluetooth and 220001 with Bluetooth off; true when it can be used.
     */
    protected boolean checkAdapter() {
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isAvailable()) {
            onResult(createFailureResult("220003", "设备不支持蓝牙"));
            return false;
        }
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isEnabled()) {
            onResult(createFailureResult("220001", "蓝牙未开启"));
            return false;
        }
        return true;
    }

    /**
     * Runs the call when the app needs no runtime Bluetooth permission or the user grants it;
     * a refusal answers 220002.
     */
    protected void withPermission(Activity activity, String permission, final Runnable call) {
        if (!BluetoothClassicUtil.isNeedRequestBlueToothPermission(AppContext.getContext())) {
            call.run();
            return;
        }
        UpBluetoothPluginManager.getInstance().getPermissionProvider().requestPermissions(activity, new String[]{permission})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            call.run();
                        } else {
                            Log.logger().info("blue unauthorized");
                            onResult(createFailureResult("220002", "蓝牙未授权"));
                        }
                    }
                }, throwableConsumer());
    }
}
