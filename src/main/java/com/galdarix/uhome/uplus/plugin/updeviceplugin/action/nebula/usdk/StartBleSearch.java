/*
 * Answers startBleSearchForDevice by resuming device scanning and starting a BLE search through
 * uSDK, then reporting success to the caller. Before the search starts, the scanner's
 * configurable-device scan and the system capability manager's BLE and Wi-Fi scans are resumed.
 * Each of these is skipped when DeviceHelper returns null for it. The work runs on the io
 * scheduler and the reply is sent on the ui scheduler. Success, a failure callback and an
 * Observable error all end in the same success reply, so failures show only in the log.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import android.app.Activity;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.DeviceScannerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.uSDKSystemCapabilityManagerDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

public class StartBleSearch extends UpDevicePluginAction {
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.StartBleSearch";
    public static final String ACTION = "startBleSearchForDevice";

    @Override
    public String getAction() {
        return ACTION;
    }

    public StartBleSearch(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(final String action, final JSONObject jsonparams, Activity context) {
        super.execute(action, jsonparams, context);
        Observable<UpDeviceResult> observable = Observable.create(new ObservableOnSubscribe<UpDeviceResult>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult> emitter) throws Exception {
                DeviceScannerDelegate deviceScanner = DeviceHelper.getDeviceScanner();
                if (deviceScanner != null) {
                    deviceScanner.startScanConfigurableDevice(null);
                }
                // The BLE scan and the Wi-Fi scan are both resumed before startBleSearch is called
                // below.
                uSDKSystemCapabilityManagerDelegate systemCapabilityManager = DeviceHelper.getSystemCapabilityManager();
                if (systemCapabilityManager != null) {
                    systemCapabilityManager.bleScanResume();
                    systemCapabilityManager.wifiScanResume();
                }

                // An exception thrown by this call inside subscribe goes to the error handler,
                // which still answers with success.
                DeviceHelper.getUSDKDeviceManager().startBleSearch(new ICallbackDelegate<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        Log.logger().info("startBleSearch onSuccess ");
                        emitter.onNext(new UpDeviceResult(UpDeviceResult.ErrorCode.SUCCESS, ""));
                    }

                    @Override
                    public void onFailure(UsdkErrorDelegate error) {
                        Log.logger().error("startBleSearch failed: {} ", error);
                        // A failed search is logged and then emitted as a SUCCESS result, so the
                        // subscriber treats it the same as onSuccess.
                        emitter.onNext(new UpDeviceResult(UpDeviceResult.ErrorCode.SUCCESS, ""));
                    }
                });
            }
        });

        observable
                .subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(result -> {
                    // The emitted result is not inspected, and the reply is always the fixed text.
                    invokeSuccessResult("startBleSearch success");
                }, throwable -> {
                    Log.logger().error("startBleSearch throwable: {} ", throwable);
                    // Errors are also answered with the success text rather than a failure reply.
                    invokeSuccessResult("startBleSearch success");
                });
    }
}
