/*
 * Bluetooth side of the network configuration: it switches the adapter on, reads its state and
 * opens its settings screen through the plugin's BluetoothAdapterProvider, and it runs BLE scans.
 * startBleScan checks the adapter, then checks location permission on an IO thread. On the main
 * thread it stores the caller's OnScanCallback and starts a legacy LE scan with this object as
 * LeScanCallback. Each scan result becomes a BleInfo passed to the stored callback, which
 * stopBleScan clears. Only one scan listener is held at a time, so a newer successful start
 * replaces the older one.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;

import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.ErrConstant;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.delegate.NetworkConfigDelegate;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BaseResult;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BleInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchState;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchStateResult;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.BluetoothAdapterProvider;
import com.galdarix.uhome.uppermission.Permission;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

public class BleProtocolConfig implements INetworkConfig, BluetoothAdapter.LeScanCallback {

    /**
     * Read by notifyBleScan for each scan result; while null, results are dropped.
     */
    private OnScanCallback mScanCallback = null;

    @Override
    public void turnOnSwitch(Activity activity, int switchType, OnBaseResultCallback callback) {
        // switchType 0 enables the adapter directly and 1 opens the system enable request; any
        // other value is rejected before a thread starts.
        if (switchType != 0 && switchType != 1) {
            callback.onResult(new BaseResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT));
            return;
        }
        // The work runs on a new named thread, so callback is invoked on that thread, not on the
        // caller's.
        Thread openBLEThread = new Thread(() -> {
            NetworkConfigDelegate configDelegate = UpWifiPluginManager.getInstance().getNetworkConfigDelegate();
            BluetoothAdapterProvider bluetoothAdapterProvider = configDelegate.getBluetoothAdapterProvider();
            boolean isEnable = bluetoothAdapterProvider.isEnabled();
            if (!isEnable) {
                try {
                    //蓝牙没打开
                    if (switchType == 0) {
                        // The provider's boolean alone picks between the success and failure code
                        // pairs.
                        boolean enable = bluetoothAdapterProvider.enable(activity);
                        callback.onResult(new BaseResult(enable ? "000000" : "900000",
                                enable ? "操作成功" : "操作失败"));
                    } else {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Reported as success as soon as the request screen is started, without
                        // waiting for the user's choice.
                        activity.startActivity(intent);
                        callback.onResult(new BaseResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UpWifiPluginLog.logger().debug("BleProtocolConfig openBLE is fail, exception : " + e.getMessage());
                    callback.onResult(new BaseResult(UpPluginErrors.ExtraCode.FAILURE, UpPluginErrors.ExtraInfo.FAILURE));
                }
            } else {
                // An adapter that is already on reports success for either switchType and does
                // nothing else.
                callback.onResult(new BaseResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS));
            }
        }, "network_OpenBLE");
        openBLEThread.start();
    }

    @Override
    public void isSwitchEnable(OnSwitchEnableCallback callback) {
        NetworkConfigDelegate configDelegate = UpWifiPluginManager.getInstance().getNetworkConfigDelegate();
        BluetoothAdapterProvider bluetoothAdapterProvider = configDelegate.getBluetoothAdapterProvider();
        // A missing adapter gives SYS_ERROR with UNKNOWN state, unlike an adapter that is merely
        // off, which reports success with OFF.
        if (!bluetoothAdapterProvider.isAvailable()) {
            SwitchStateResult stateResult = new SwitchStateResult(ErrConstant.ErrCode.SYS_ERROR, ErrConstant.ErrInfo.SYS_ERROR);
            stateResult.setSwitchState(SwitchState.UNKNOWN);
            callback.onSwitchEnableResult(stateResult);
            return;
        }
        boolean isEnable = bluetoothAdapterProvider.isEnabled();
        if (isEnable) {
            SwitchStateResult stateResult = new SwitchStateResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS);
            stateResult.setSwitchState(SwitchState.ON);
            callback.onSwitchEnableResult(stateResult);
        } else {
            SwitchStateResult stateResult = new SwitchStateResult(UpPluginErrors.ExtraCode.SUCCESS, UpPluginErrors.ExtraInfo.SUCCESS);
            stateResult.setSwitchState(SwitchState.OFF);
            callback.onSwitchEnableResult(stateResult);
        }
    }

    @Override
    public void jumpToSettingPage(Activity activity, OnJumpSettingPageCallBack back) {
        try {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            // A null activity reports failure and returns.
            if (activity == null) {
                back.onFailure();
                return;
            }
            // startActivity is tried only when the count of activities able to handle the intent
            // is above zero; otherwise failure is reported.
            int count = UpWifiPluginManager.getInstance().getNetworkConfigDelegate().queryIntentActivities(activity, intent);
            if (count > 0) {
                activity.startActivity(intent);
                back.onSuccess();
            } else {
                back.onFailure();
            }
        } catch (Exception exception) {
            UpWifiPluginLog.logger().error("BleProtocolConfig.jumpToSettingPage() error", exception);
            back.onFailure();
        }
    }

    public void startBleScan(final OnScanCallback callback) {
        final NetworkConfigDelegate configDelegate = UpWifiPluginManager.getInstance().getNetworkConfigDelegate();
        BluetoothAdapterProvider bluetoothAdapterProvider = configDelegate.getBluetoothAdapterProvider();
        // A missing or switched-off adapter fails at once with BLE_OFF_ERROR, before any
        // permission check.
        if (!bluetoothAdapterProvider.isAvailable() || !bluetoothAdapterProvider.isEnabled()) {
            callback.onFailure(ErrConstant.ErrCode.BLE_OFF_ERROR, ErrConstant.ErrInfo.BLE_OFF_ERROR);
            return;
        }
        // The single empty item only starts the chain: the permission check runs on io and the
        // result is handled on the main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(s -> {
                    // The scan is gated on the location permission alone.
                    EnumSet<Permission> permissionEnumSet = EnumSet.of(Permission.LOCATION);
                    return configDelegate.getPermissionProvider()
                            .checkPermissions(configDelegate.getAppContext().getContext(), permissionEnumSet);
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSatisfied -> {
                    if (isSatisfied) {
                        if (callback != null) {
                            callback.onStartScan();
                        }
                        // Stored before startScan so results that arrive at once already find a
                        // listener.
                        mScanCallback = callback;
                        bluetoothAdapterProvider.startScan(this);
                    } else {
                        if (callback != null) {
                            callback.onFailure(ErrConstant.ErrCode.REQUEST_PERMISSION_ERROR, ErrConstant.ErrInfo.REQUEST_PERMISSION_ERROR);
                        }
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onFailure(ErrConstant.ErrCode.REQUEST_PERMISSION_ERROR, ErrConstant.ErrInfo.REQUEST_PERMISSION_ERROR);
                    }
                });
    }

    public void stopBleScan() {
        BluetoothAdapterProvider bluetoothAdapterProvider = UpWifiPluginManager.getInstance()
                .getNetworkConfigDelegate().getBluetoothAdapterProvider();
        // With no adapter, neither the scan nor the stored callback is touched.
        if (bluetoothAdapterProvider.isAvailable()) {
            bluetoothAdapterProvider.stopScan(this);
            mScanCallback = null;
        }
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        if (device != null) {
            BleInfo bleInfo = new BleInfo();
            bleInfo.setMac(device.getAddress());
            bleInfo.setName(device.getName());
            bleInfo.setRssi(rssi);
            // The raw advertisement bytes are decoded as ISO-8859-1, one char per byte, so every
            // byte can be read back from the text.
            bleInfo.setScanRecord(new String(scanRecord, StandardCharsets.ISO_8859_1));
            notifyBleScan(bleInfo);
        }
    }

    public void notifyBleScan(BleInfo bleInfo) {
        // Copied to a local so a stopBleScan that nulls the field between the check and the call
        // cannot cause a NullPointerException.
        OnScanCallback scanCallback = mScanCallback;
        if (scanCallback != null) {
            scanCallback.onSuccess(bleInfo);
        }
    }
}
