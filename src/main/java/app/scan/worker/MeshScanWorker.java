/*
 * Searches for unprovisioned Bluetooth mesh devices and publishes each one it can decode. Found
 * devices arrive through a callback registered on start. The native client decodes the raw
 * advertisement bytes into JSON, which is then filled in with the address, the name and a Base64
 * form of the bytes and published on Scan_Mesh_Res. When a discovery manager is given but is not
 * ready, found devices are dropped and authorization is requested instead.
 */
package app.scan.worker;

import app.device.session.DeviceDiscovery;
import app.device.session.DeviceErrorCodes;
import app.discovery.SearchNativeClient;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.mesh.api.MeshScannerManager;
import com.galdarix.uhome.mesh.api.callback.MeshScannerCallback;
import com.galdarix.uhome.search.service.entity.MeshDeviceUUIDInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;

/**
 * Mesh设备搜索
 *
 */
public class MeshScanWorker extends ScanWorker {

    public final MeshScannerManager meshScanner;

    /**
     * May be null, in which case every parsed device is published without the readiness check.
     */
    public final DeviceDiscovery meshManager;

    public final MeshScannerCallback meshCallback = new MeshScannerCallback() {
        @Override
        public void onUnProvDeviceFound(String address, String name, byte[] bytes) {
            // 解析mesh搜索数据结构
            MeshDeviceUUIDInfo info = parseUuidInfo(address, name, bytes);
            uSDKLogger.d("MeshV2 Found %s %s", name, address);

            // Devices whose bytes cannot be parsed are dropped after the log line.
            if (info == null) {
                return;
            }

            // Mesh未就绪时不添加到搜索结果
            if (meshManager != null && !meshManager.isReady()) {
                // Each device seen while the manager is not ready triggers another request, with
                // null and 15 passed as they are. The device is not kept, so it reaches the topic
                // only through a later callback made after the manager is ready.
                meshManager.requestAuth(null, 15);
                uSDKLogger.d("MeshV2 Found %s with Mesh No Ready %s", name, address);
                return;
            }

            publishTopic("Scan_Mesh_Res", info);
        }

        @Override
        public void onProxyDeviceFound(String address, String name, int value) {

        }
    };

    public MeshScanWorker(DeviceErrorCodes params, DeviceDiscovery meshManager) {
        super(params);
        this.meshScanner = MeshScannerManager.getInstance();
        this.meshManager = meshManager;
    }

    @Override
    public boolean checkPermissions() {
        // These are the same three checks as in the BLE worker, run with no early return so each
        // failure is reported; the result is true if any of them failed.
        boolean fail = false;

        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("MeshV2 search: adapter is off!");
            params.funDisable(10);
            fail = true;
        }

        Context context = SDKRuntime.getInstance().getContext();

        // 位置服务状态
        if (!AndroidDeviceUtil.isLocationEnable(context)) {
            uSDKLogger.w("MeshV2 search: location service disabled!");
            params.funDisable(30);
            fail = true;
        }

        if (!AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            uSDKLogger.w("MeshV2 search: location permission is denied!");
            params.permissionInvalid(11);
            fail = true;
        }

        return fail;
    }

    @Override
    public String getName() {
        return "MeshV2";
    }

    @Override
    public uSDKError doStart() {
        // 注册搜索回调
        this.meshScanner.registerCallback(this.meshCallback);
        // 搜索Mesh未认证设备
        this.meshScanner.scanProv(e -> uSDKLogger.d("MeshV2 onStart %s", e));
        // Success is returned at once; the outcome of starting the scan is only logged by the
        // lambda.
        return uSDKError.RET_USDK_OK;
    }

    @Override
    public uSDKError doStop() {
        // 注销搜索回调
        this.meshScanner.unRegisterCallback(this.meshCallback);
        // 停止搜索Mesh未认证设备
        this.meshScanner.stopScanProv(e -> uSDKLogger.d("MeshV2 onStop %s", e));
        return uSDKError.RET_USDK_OK;
    }

    /**
     * Returns null when the native parse gives null or empty text, or when JSON binding fails. The
     * type argument receives the advertised name from the callback.
     */
    public final MeshDeviceUUIDInfo parseUuidInfo(String address, String type, byte[] p) {
        // 解析mesh搜索数据结构
        String json = SearchNativeClient.getInstance().parseDeviceUuid(p);

        if (TextUtils.isEmpty(json)) {
            uSDKLogger.w("MeshV2 parse uuid error json is empty!");
            return null;
        }

        MeshDeviceUUIDInfo info = JSON.parseObject(json, MeshDeviceUUIDInfo.class);

        if (info == null) {
            uSDKLogger.w("MeshV2 parse MeshDeviceUUIDInfo is null!");
            return null;
        }

        info.decodeProperties();
        // NO_WRAP keeps the Base64 text on one line, so the stored id holds no newline characters.
        info.setDevUuid(Base64.encodeToString(p, Base64.NO_WRAP));
        info.setAddress(address);
        info.setName(type);

        return info;
    }

    @Override
    public uSDKError checkParams() {
        return null;
    }
}
