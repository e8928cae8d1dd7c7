/*
 * Drives Bluetooth LE device search through the shared native search client, and reports each
 * unmet precondition through the error-code params before a scan starts. Both start and stop defer
 * to search activity already under way. They return success without touching the native search
 * when a search is already running or when a control scan is active.
 */
package app.scan.worker;

import app.ble.BleHal;
import app.device.session.DeviceErrorCodes;
import app.discovery.BleSearcher;
import app.discovery.SearchNativeClient;

import android.Manifest;
import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

public class BleScanWorker extends ScanWorker {

    public final SearchNativeClient bleManager;

    public BleScanWorker(DeviceErrorCodes params) {
        super(params);
        // The Bluetooth layer is initialized before the native client is fetched, so it is ready
        // by the first start.
        BleHal.getInstance().init();
        this.bleManager = SearchNativeClient.getInstance();
    }

    @Override
    public boolean checkPermissions() {
        // All three checks run with no early return, so every unmet condition is reported through
        // params, and the result is true if any of them failed.
        boolean fail = false;

        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("BleV2 search: adapter is off!");
            params.funDisable(10);
            fail = true;
        }

        Context context = SDKRuntime.getInstance().getContext();

        // 位置服务状态
        if (!AndroidDeviceUtil.isLocationEnable(context)) {
            uSDKLogger.w("SEARCH", "BLE", "BleV2 search: location service disabled!");
            params.funDisable(30);
            fail = true;
        }

        if (!AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            uSDKLogger.w("SEARCH", "BLE", "BleV2 search: location permission is denied!");
            params.permissionInvalid(11);
            fail = true;
        }

        return fail;
    }

    @Override
    public String getName() {
        return "BLE";
    }

    @Override
    public uSDKError doStart() {
        // 已在搜索时直接返回成功
        if (this.bleManager.getLanSearchRunning()) {
            return uSDKError.RET_USDK_OK;
        }

        // startSearch2 and stopSearch2 take the same argument, and ErrorUtil maps their integer
        // results to uSDKError.
        return ErrorUtil.ret2Error(this.bleManager.startSearch2(2));
    }

    @Override
    public uSDKError doStop() {
        // 控制搜索进行中时不停止搜索
        if (BleSearcher.getInstance().isControlScanning()) {
            return uSDKError.RET_USDK_OK;
        }

        return ErrorUtil.ret2Error(this.bleManager.stopSearch2(2));
    }

    @Override
    public uSDKError checkParams() {
        return null;
    }
}
